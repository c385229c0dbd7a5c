/*
 * Looks up eight views of the feedback form by id, each checked against its declared type, and
 * stores them straight into the target's fields; unbind sets every one back to null. Both
 * constructors end in the two-argument one, so the activity's layout must already be set, since
 * each lookup fails when its id is missing.
 */
package com.dalsatro.ba200.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalsatro.ba200.R;

/**
 * Binds FeedbackActivity's form views by id; unbind() clears them. Its clicks are wired by the
 * activity itself.
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // The window's decor view is the root, so ids are searched in the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view is of another type;
    // mGridview must be a MyGridView.
    target.mGridview = Utils.findRequiredViewAsType(source, R.id.gridview, "field 'mGridview'", MyGridView.class);
    target.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mIvPhoto'", ImageView.class);
    target.mSubmit = Utils.findRequiredViewAsType(source, R.id.submit, "field 'mSubmit'", TextView.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    target.mEtQuestionDes = Utils.findRequiredViewAsType(source, R.id.et_question_des, "field 'mEtQuestionDes'", EditText.class);
    target.mEmailAddress = Utils.findRequiredViewAsType(source, R.id.et_email_address, "field 'mEmailAddress'", EditText.class);
    target.mLlContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'mLlContent'", LinearLayout.class);
    target.mHistoryTitleLayout = Utils.findRequiredViewAsType(source, R.id.history_title_layout, "field 'mHistoryTitleLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridview = null;
    target.mIvPhoto = null;
    target.mSubmit = null;
    target.mViewPager = null;
    target.mEtQuestionDes = null;
    target.mEmailAddress = null;
    target.mLlContent = null;
    target.mHistoryTitleLayout = null;
  }
}
