/*
 * Pages through feedback photo thumbnails plus an add tile, backed by a list of image paths in
 * which the literal "pic" marks the add tile. Deleting a photo edits that list, restores or drops
 * the add tile, refreshes the pager and reports the removed index to FeedbackActivity. Tapping the
 * add tile hands off to FeedbackActivity's picker and empties the list. The context must be a
 * FeedbackActivity for either click to work.
 */
package com.dalsatro.ba200.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.setting.FeedbackActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter {

  private List<RelativeLayout> mViews;
  private Context context;
  /**
   * Image paths in page order; the entry "pic" stands for the add tile.
   */
  private List<String> mData;

  public CardPagerAdapter(Context context) {
    mData = new ArrayList<>();
    mViews = new ArrayList<>();
    this.context = context;
  }

  public void addCardItem(String imagePath) {
    mViews.add(null);
    mData.add(imagePath);
  }

  /**
   * Empties only the paths, so the pager shows no pages until items are added again.
   */
  public void clearData() {
    mData.clear();
  }

  @Override
  public int getCount() {
    return mData.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view = LayoutInflater.from(context).inflate(R.layout.photo_item, container, false);
    container.addView(view);
    view.setTag(mData.get(position));
    bind(mData.get(position), view, position);
    return view;
  }

  /**
   * POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged, so the
   * positions captured in click listeners match the list after a delete.
   */
  @Override
  public int getItemPosition(Object object) {
    return PagerAdapter.POSITION_NONE;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }

  private void bind(String imagePath, View view, int position) {
    if (!imagePath.equals("pic")) {
      RoundedImageView feedback_img = (RoundedImageView) view.findViewById(R.id.feedback_img);
      Glide.with(context).load(imagePath).into(feedback_img);
      ImageView icon_delete = (ImageView) view.findViewById(R.id.icon_delete);
      feedback_img.setTag(position);
      icon_delete.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // For example, deleting b from [a,b,c,d] leaves [a,c,d], which gets "pic" appended.
          // Deleting a from [a,pic] leaves only [pic], which is cleared so no page remains.
          mData.remove(position);
          if (mData.size() < 4 && mData.size() > 0 && !mData.contains("pic")) {
            mData.add("pic");
          }
          if (mData.size() == 1 && mData.contains("pic")) {
            mData.clear();
          }
          notifyDataSetChanged();
          ((FeedbackActivity) context).deletePic(position);
        }
      });
    } else {
      RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.feedback_img);
      imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.battery_add_pre));
      ImageView delete = (ImageView) view.findViewById(R.id.icon_delete);
      delete.setVisibility(View.GONE);
      // This branch runs only for the "pic" entry, so size minus one is the number of real photos
      // already chosen.
      imageView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ((FeedbackActivity)context).mImagePicker.setHasSelectPicNum(mData.size()-1);
          ((FeedbackActivity)context).selectPhoto();
          // The list is emptied after the picker opens, so the caller must rebuild the pages
          // through addCardItem.
          clearData();
        }
      });
    }
  }

}
