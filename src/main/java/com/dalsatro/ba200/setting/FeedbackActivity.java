/*
 * Collects a feedback report and uploads it. The user picks one of four question types in a grid,
 * which sets reportType, adds up to four photos through the image picker, and types a description
 * and an email address. Submitting checks these in order, compresses the photos, and posts the
 * compressed paths to uploadHandler, which sends a multipart POST with OkGo. The picked paths live
 * in mImgPathList, which selectPhoto, onActivityResult, initViewPager and deletePic all read or
 * change, and the pager of photo cards is rebuilt from that list after each activity result.
 */
package com.dalsatro.ba200.setting;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalsatro.ba200.BaseActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.adapter.CardPagerAdapter;
import com.dalsatro.ba200.bean.FeedbackType;
import com.dalsatro.ba200.imagepicker.ImageGridActivity;
import com.dalsatro.ba200.imagepicker.ImageItem;
import com.dalsatro.ba200.imagepicker.ImagePicker;
import com.dalsatro.ba200.util.CompressPhotoUtils;
import com.dalsatro.ba200.util.GlideImageLoader;
import com.dalsatro.ba200.util.Utils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {
    /**
     * Adapter for the question-type grid, backed by questionTypes.
     */
    private MyGridViewAdapter mAdapter;
    private TextView backBT;
    @BindView(R.id.gridview)
    MyGridView mGridview;
    @BindView(R.id.iv_photo)
    ImageView mIvPhoto;
    @BindView(R.id.submit)
    TextView mSubmit;
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.et_question_des)
    EditText mEtQuestionDes;
    @BindView(R.id.et_email_address)
    EditText mEmailAddress;
    @BindView(R.id.ll_content)
    LinearLayout mLlContent;
    @BindView(R.id.history_title_layout)
    RelativeLayout mHistoryTitleLayout;
    private CardPagerAdapter mCardPagerAdapter;

    /**
     * The four question types filled by initData; at most one has isSelect set after a tap, and
     * its index plus one is reportType.
     */
    private List<FeedbackType> questionTypes = new ArrayList<>();

    /**
     * The message.what value for the upload request sent from the compression callback to
     * uploadHandler.
     */
    private final static int UPLOAD_FEEDBACK = 1001;
    /**
     * 0 means no type has been chosen yet and blocks submit; a tap on grid position p sets it to p
     * + 1, so a chosen type runs from 1 to 4.
     */
    private int reportType = 0;
    /**
     * Trimmed text of the description and email fields, stored by onClick just before compression
     * and read later by uploadHandler.
     */
    private String mQuestion_des;
    private String mEmail_address;

    /**
     * Paths of the photos picked so far, in pick order; selectPhoto refuses to open the picker
     * once it holds four.
     */
    private List<String> mImgPathList = new ArrayList<>();
    /**
     * Request code passed to startActivityForResult for the picker; onActivityResult does not
     * check it and goes by the result code alone.
     */
    public static final int GET_PIC_NATIVE = 100;
    public ImagePicker mImagePicker;
    /**
     * Created with the activity on the main thread, so the upload and the waiting dialog start
     * there, whichever thread the compression callback runs on.
     */
    Handler uploadHandler = new Handler(new Handler
            .Callback() {
        @Override
        public boolean handleMessage(Message message) {

            switch (message.what) {
                case UPLOAD_FEEDBACK:
                    // A screen left while its photos were compressed sends nothing.
                    if (isFinishing() || isDestroyed()) {
                        break;
                    }
                    // obj holds the compressed image paths given to the compression callback; each
                    // becomes a File for the photos part, and an empty list sends no photo files.
                    List<String> img_list = (List<String>) message.obj;
                    List<File> files = new ArrayList<>();
                    if (img_list.size() > 0) {
                        for (int i = 0; i < img_list.size(); i++) {
                            files.add(new File(img_list.get(i)));
                        }
                    }
                    // The waiting dialog stays up until onSuccess or onError closes it.
                    showWaitingDialog(getString(R.string.wait_for_upload));
                    HttpParams parmaMap = new HttpParams();
                    parmaMap.put("method", "uploadReport");
                    parmaMap.put("reportType", reportType);
                    // substring(1) drops the first character of the version string, so that string
                    // must be at least one character long.
                    parmaMap.put("appVm", Utils.getVersion(FeedbackActivity.this).substring(1));
                    parmaMap.put("osType", 1);
                    parmaMap.put("osVm", Build.VERSION.SDK_INT);
                    parmaMap.put("content", mQuestion_des);
                    parmaMap.put("email", mEmail_address);
                    parmaMap.put("typeCode", "YOUR_TYPE_CODE");

                    // Tagged with the activity so onDestroy can cancel the request through
                    // cancelTag.
                    OkGo.<String>post("http://api.report-service.example:8080/v1/reportInterface?")
                            .tag(FeedbackActivity.this)
                            .params(parmaMap)
                            .addFileParams("photos", files)
                            .execute(new StringCallback() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    closeWaitingDialog();
                                    Log.d("upload_debug", "onSuccess: " + response.body());
                                    // On success the held paths are cleared and a fixed directory
                                    // is deleted before the screen closes.
                                    mImgPathList.clear();
                                    Utils.deleteDir("mnt/sdcard/贝贝宠/");
                                    finish();
                                }

                                @Override
                                public void onError(Response<String> response) {
                                    // On failure the paths and the stored form text are kept, so
                                    // the user can submit again.
                                    super.onError(response);
                                    closeWaitingDialog();
                                    Log.d("upload_debug", "onError: " + response.message());
                                    Toast.makeText(FeedbackActivity.this, getString(R.string.upload_failed_tip), Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        // ButterKnife.bind must follow setContentView, since it looks up the @BindView fields in
        // the layout just set.
        ButterKnife.bind(this);
        backBT = (TextView) findViewById(R.id.back_tv);
        backBT.setText(getString(R.string.back));
        TextView titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText(R.string.setting_fragment_feedback);
        // The activity's onClick handles the back text, the photo image and the submit text.
        backBT.setOnClickListener(this);
        // Forces the title bar height to 46 dp, converted to pixels.
        ViewGroup.LayoutParams linearParams = mHistoryTitleLayout.getLayoutParams();
        int height = Utils.dpToPx(this, 46);
        linearParams.height = height;
        mHistoryTitleLayout.setLayoutParams(linearParams);
        mAdapter = new MyGridViewAdapter();
        mGridview.setAdapter(mAdapter);
        mIvPhoto.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        mCardPagerAdapter = new CardPagerAdapter(this);
        mViewPager.setAdapter(mCardPagerAdapter);
        // Keeps up to three pages on each side alive; since there are at most four cards, all of
        // them stay created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.ui_5_dip));
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int clientWidth = dm.widthPixels;
        // Right padding is the screen width minus 114 dp, so if the pager spans the screen each
        // card is about 109 dp wide (114 minus the 5 dp left padding) and the following cards show
        // beside it; on a 1080 px wide screen at 3 px per dp the right padding is 1080 - 342 = 738
        // px.
        mViewPager.setPadding(Utils.dpToPx(this, 5), 0, clientWidth - Utils.dpToPx(this, 114), 0);
        initData();
    }

    /**
     * Adds the four types in grid order; getView colours positions 0 to 3 and the type sent is
     * position + 1, so this order fixes the reportType values.
     */
    private void initData() {
        questionTypes.add(new FeedbackType(getString(R.string.functional_suggestions), false));
        questionTypes.add(new FeedbackType(getString(R.string.connection_exception), false));
        questionTypes.add(new FeedbackType(getString(R.string.data_exception), false));
        questionTypes.add(new FeedbackType(getString(R.string.other_question), false));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out animation that mirrors the slide-in SettingFragment uses when it
        // opens this screen.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The image picker returned selected items.
        if (resultCode == ImageGridActivity.RESULT_CODE_ITEMS) {
            if (data != null) {
                // The extra is read as a list of ImageItem, and each path is appended after those
                // already held.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImageGridActivity.EXTRA_RESULT_ITEMS);
                if (images != null && images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {
                        mImgPathList.add(images.get(i).path);
                    }
                }
            } else {
                // A RESULT_CODE_ITEMS result with no data shows the no-photo tip.
                Toast.makeText(this, getString(R.string.no_native_photo_tip), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs for every result, including a cancelled pick, so the cards always match
        // mImgPathList.
        initViewPager();
    }

    /**
     * Shows the card pager in place of the add-photo image when there are paths, and the reverse
     * when there are none.
     */
    private void initViewPager() {
        if (mImgPathList.size() > 0) {
            mViewPager.setVisibility(View.VISIBLE);
            mIvPhoto.setVisibility(View.GONE);
            // The cards are built again from the whole list.
            mCardPagerAdapter.clearData();
            for (int i = 0; i < mImgPathList.size(); i++) {
                mCardPagerAdapter.addCardItem(mImgPathList.get(i));
            }
            // Adds a trailing "pic" card only while fewer than four photos are held: two photos
            // give three cards, and four photos give four cards with no extra.
            if (mImgPathList.size() < 4 && mImgPathList.size() > 0) {
                mCardPagerAdapter.addCardItem("pic");
            }
            mCardPagerAdapter.notifyDataSetChanged();
        } else {
            mViewPager.setVisibility(View.GONE);
            mIvPhoto.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Renders one selectable chip per question type; a tap selects that type alone and sets
     * reportType.
     */
    private class MyGridViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questionTypes != null ? questionTypes.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return questionTypes != null ? questionTypes.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Standard view reuse: a new row gets a ViewHolder stored as its tag, and a recycled
            // row reads it back.
            if (convertView == null) {
                convertView = View.inflate(FeedbackActivity.this, R.layout.grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.gridItem = (TextView) convertView.findViewById(R.id.tv_item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.gridItem.setText(questionTypes.get(position).des);
            // Each of the four positions has its own colour and background selector, and a
            // selected chip gets white text; only positions 0 to 3 are styled, matching the four
            // types from initData.
            switch (position) {
                case 0:
                    if (questionTypes.get(0).isSelect) {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.white));
                        viewHolder.gridItem.setSelected(true);
                    } else {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.red));
                        viewHolder.gridItem.setSelected(false);
                    }
                    viewHolder.gridItem.setBackground(getResources().getDrawable(R.drawable.red_bg_selector));
                    break;
                case 1:
                    if (questionTypes.get(1).isSelect) {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.white));
                        viewHolder.gridItem.setSelected(true);
                    } else {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.blue));
                        viewHolder.gridItem.setSelected(false);
                    }
                    viewHolder.gridItem.setBackground(getResources().getDrawable(R.drawable.blue_bg_selector));
                    break;
                case 2:
                    if (questionTypes.get(2).isSelect) {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.white));
                        viewHolder.gridItem.setSelected(true);
                    } else {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.soil_yellow));
                        viewHolder.gridItem.setSelected(false);
                    }
                    viewHolder.gridItem.setBackground(getResources().getDrawable(R.drawable.soil_yellow_bg_selector));
                    break;
                case 3:
                    if (questionTypes.get(3).isSelect) {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.white));
                        viewHolder.gridItem.setSelected(true);
                    } else {
                        viewHolder.gridItem.setTextColor(getResources().getColor(R.color.orange));
                        viewHolder.gridItem.setSelected(false);
                    }
                    viewHolder.gridItem.setBackground(getResources().getDrawable(R.drawable.orange_bg_selector));
                    break;
            }

            // The position is kept in the view's tag so the listener reads the row the view was
            // last bound to, even after recycling.
            viewHolder.gridItem.setTag(position);
            viewHolder.gridItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current_position = (int) v.getTag();
                    // For example, tapping the third chip (position 2) sets reportType to 3 and
                    // clears isSelect on the other three.
                    reportType = current_position + 1;
                    for (int i = 0; i < questionTypes.size(); i++) {
                        questionTypes.get(i).isSelect = (i == current_position) ? true : false;
                    }
                    // Redraws all chips so the colours follow the new selection.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    private class ViewHolder {
        TextView gridItem;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the upload requests tagged with this activity when it is destroyed.
        OkGo.getInstance().cancelTag(this);
        mImgPathList.clear();
    }

    @Override
    public void onClick(View v) {
        // Tells the three views registered in onCreate apart by identity.
        if (v == backBT) {
            this.onBackPressed();
        } else if (v == mIvPhoto) {
            selectPhoto();
        } else if (v == mSubmit) {
            // The checks run in order: question type, then description, then email; the first one
            // missing shows its tip and nothing is sent. The email is only checked for being
            // non-empty.
            if (reportType == 0) {
                Toast.makeText(FeedbackActivity.this, getString(R.string.no_type_tip), Toast.LENGTH_SHORT).show();
            } else if (mEtQuestionDes.getText().toString().trim().equals("")) {
                Toast.makeText(FeedbackActivity.this, getString(R.string.no_des_tip), Toast.LENGTH_SHORT).show();
            } else {
                mQuestion_des = mEtQuestionDes.getText().toString().trim();
                if (mEmailAddress.getText().toString().trim().equals("")) {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.no_email_tip), Toast.LENGTH_SHORT).show();
                } else {
                    mEmail_address = mEmailAddress.getText().toString().trim();
                    // Compresses the held photos; the success callback hands the resulting paths
                    // to uploadHandler as an UPLOAD_FEEDBACK message.
                    new CompressPhotoUtils().CompressPhoto(this, mImgPathList, new CompressPhotoUtils.CompressCallBack() {
                        @Override
                        public void success(List<String> imgList) {
                            Message msg = new Message();
                            msg.what = UPLOAD_FEEDBACK;
                            msg.obj = imgList;
                            uploadHandler.sendMessage(msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the multi-select picker with the camera option, up to 4 images in all with those
     * already held, and no cropping.
     */
    public void selectPhoto() {
        // At four photos only the tip shows and the picker is not opened.
        if (mImgPathList.size() >= 4) {
            Toast.makeText(FeedbackActivity.this, getString(R.string.photo_exceed_tip), Toast.LENGTH_SHORT).show();
        } else {
            // The picker is a shared instance, so these settings are applied again on every open.
            mImagePicker = ImagePicker.getInstance();
            mImagePicker.setImageLoader(new GlideImageLoader());
            mImagePicker.setMultiMode(true);
            mImagePicker.setShowCamera(true);
            mImagePicker.setSelectLimit(4);
            // The photos already held count against the limit.
            mImagePicker.setHasSelectPicNum(mImgPathList.size());
            mImagePicker.setCrop(false);
            Intent intent = new Intent(FeedbackActivity.this, ImageGridActivity.class);
            startActivityForResult(intent, GET_PIC_NATIVE);
        }
    }

    /**
     * Removes the path at position, which must be a valid index, and shows the add-photo image
     * again once no paths are left.
     */
    public void deletePic(int position) {
        mImgPathList.remove(position);
        if (mImgPathList.size() == 0) {
            mIvPhoto.setVisibility(View.VISIBLE);
        }
    }
}
