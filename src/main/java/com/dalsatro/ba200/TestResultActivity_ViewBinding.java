/*
 * Binds the test result screen's views to fields of a TestResultActivity and sends clicks on the
 * back and date text views to its onViewClicked method, following the ButterKnife Unbinder
 * contract. The constructor finds each view by id under a root view, casts it to the field's type
 * and assigns it. unbind later nulls those same fields and detaches the two click listeners.
 * Create one instance per bound activity and call unbind at most once, because a second call
 * throws.
 */
package com.dalsatro.ba200;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TestResultActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind, and null afterwards marks the bindings as cleared.
   */
  private TestResultActivity target;

  /**
   * Kept apart from target.mBackTv so that unbind can still remove this view's listener after that
   * field has been nulled.
   */
  private View backTvView;

  /**
   * Same role as backTvView, for the date view.
   */
  private View dateTvView;

  @UiThread
  public TestResultActivity_ViewBinding(TestResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TestResultActivity_ViewBinding(final TestResultActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back_tv, "field 'mBackTv' and method 'onViewClicked'");
    target.mBackTv = Utils.castView(view, R.id.back_tv, "field 'mBackTv'", TextView.class);
    backTvView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not call
    // onViewClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is passed on, so the single onViewClicked handler serves both back_tv
        // and date_tv.
        target.onViewClicked(p0);
      }
    });
    target.mTitleTv = Utils.findRequiredViewAsType(source, R.id.title_tv, "field 'mTitleTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.date_tv, "field 'mDateTv' and method 'onViewClicked'");
    target.mDateTv = Utils.castView(view, R.id.date_tv, "field 'mDateTv'", TextView.class);
    dateTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Bound as a plain View with no cast, so any view type is accepted for this id.
    target.mTitleLayoutLine = Utils.findRequiredView(source, R.id.title_layout_line, "field 'mTitleLayoutLine'");
    target.mHistoryTitleLayout = Utils.findRequiredViewAsType(source, R.id.history_title_layout, "field 'mHistoryTitleLayout'", RelativeLayout.class);
    target.mStoreName = Utils.findRequiredViewAsType(source, R.id.store_name, "field 'mStoreName'", EditText.class);
    target.mVehicleRegistration = Utils.findRequiredViewAsType(source, R.id.vehicle_registration, "field 'mVehicleRegistration'", EditText.class);
    target.mBatteryName = Utils.findRequiredViewAsType(source, R.id.battery_name, "field 'mBatteryName'", EditText.class);
    target.mBatteryModel = Utils.findRequiredViewAsType(source, R.id.battery_model, "field 'mBatteryModel'", EditText.class);
    target.mDate = Utils.findRequiredViewAsType(source, R.id.date, "field 'mDate'", TextView.class);
    target.mBatteryTestResult = Utils.findRequiredViewAsType(source, R.id.battery_test_result, "field 'mBatteryTestResult'", TextView.class);
    target.mBatteryType = Utils.findRequiredViewAsType(source, R.id.battery_type, "field 'mBatteryType'", TextView.class);
    target.mRatedCca = Utils.findRequiredViewAsType(source, R.id.rated_cca, "field 'mRatedCca'", TextView.class);
    target.mMeasuredValue = Utils.findRequiredViewAsType(source, R.id.measured_value, "field 'mMeasuredValue'", TextView.class);
    target.mBatteryVoltage = Utils.findRequiredViewAsType(source, R.id.battery_voltage, "field 'mBatteryVoltage'", TextView.class);
    target.mInternalResistance = Utils.findRequiredViewAsType(source, R.id.internal_resistance, "field 'mInternalResistance'", TextView.class);
    target.mStateOfCharge = Utils.findRequiredViewAsType(source, R.id.state_of_charge, "field 'mStateOfCharge'", TextView.class);
    target.mChargeTriangleProgress = Utils.findRequiredViewAsType(source, R.id.charge_triangle_progress, "field 'mChargeTriangleProgress'", ProgressBar.class);
    target.mStateOfHealth = Utils.findRequiredViewAsType(source, R.id.state_of_health, "field 'mStateOfHealth'", TextView.class);
    target.mHealthTriangleProgress = Utils.findRequiredViewAsType(source, R.id.health_triangle_progress, "field 'mHealthTriangleProgress'", ProgressBar.class);
    target.mStartTestResult = Utils.findRequiredViewAsType(source, R.id.start_test_result, "field 'mStartTestResult'", TextView.class);
    target.mCrankVoltage = Utils.findRequiredViewAsType(source, R.id.crank_voltage, "field 'mCrankVoltage'", TextView.class);
    target.mStartTime = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'mStartTime'", TextView.class);
    target.mChargeTestResult = Utils.findRequiredViewAsType(source, R.id.charge_test_result, "field 'mChargeTestResult'", TextView.class);
    target.mLoadedVol = Utils.findRequiredViewAsType(source, R.id.loaded_vol, "field 'mLoadedVol'", TextView.class);
    target.mUnloadedVol = Utils.findRequiredViewAsType(source, R.id.unloaded_vol, "field 'mUnloadedVol'", TextView.class);
    target.mRippleVol = Utils.findRequiredViewAsType(source, R.id.ripple_vol, "field 'mRippleVol'", TextView.class);
    target.mLlShareContent = Utils.findRequiredViewAsType(source, R.id.ll_share_content, "field 'mLlShareContent'", LinearLayout.class);
    target.mSharePic = Utils.findRequiredViewAsType(source, R.id.share_pic, "field 'mSharePic'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestResultActivity target = this.target;
    // Makes unbind one-shot: after the first call target is null and any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a re-entrant call during cleanup also hits the
    // guard.
    this.target = null;

    // Nulling every bound field lets the view hierarchy be collected even if the activity object
    // outlives it.
    target.mBackTv = null;
    target.mTitleTv = null;
    target.mDateTv = null;
    target.mTitleLayoutLine = null;
    target.mHistoryTitleLayout = null;
    target.mStoreName = null;
    target.mVehicleRegistration = null;
    target.mBatteryName = null;
    target.mBatteryModel = null;
    target.mDate = null;
    target.mBatteryTestResult = null;
    target.mBatteryType = null;
    target.mRatedCca = null;
    target.mMeasuredValue = null;
    target.mBatteryVoltage = null;
    target.mInternalResistance = null;
    target.mStateOfCharge = null;
    target.mChargeTriangleProgress = null;
    target.mStateOfHealth = null;
    target.mHealthTriangleProgress = null;
    target.mStartTestResult = null;
    target.mCrankVoltage = null;
    target.mStartTime = null;
    target.mChargeTestResult = null;
    target.mLoadedVol = null;
    target.mUnloadedVol = null;
    target.mRippleVol = null;
    target.mLlShareContent = null;
    target.mSharePic = null;

    // The anonymous listeners hold target, so removing them breaks the path from these views back
    // to the activity.
    backTvView.setOnClickListener(null);
    backTvView = null;
    dateTvView.setOnClickListener(null);
    dateTvView = null;
  }
}
