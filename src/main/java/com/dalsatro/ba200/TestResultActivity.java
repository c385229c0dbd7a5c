/*
 * Shows an editable battery test report and renders it into two image files for ShareActivity. The
 * report is built from the static MainPresenter.mResultShareBean and four user fields remembered
 * in SharedPreferenceStore. onCreate binds the views with ButterKnife, enlarges the share layout
 * and fills every field. The confirm button saves the user fields, shows a wait dialog and, after
 * a short timer, captures the preview and share views. The result Intent carries both file paths
 * and the unchanged share text with result code 0, and the activity finishes so the caller can
 * reload its screen.
 */
package com.dalsatro.ba200;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalsatro.ba200.customview.StillWaitDialog;
import com.dalsatro.ba200.db.SharedPreferenceStore;
import com.dalsatro.ba200.tools.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class TestResultActivity extends BaseActivity {
    /**
     * ButterKnife.bind in onCreate fills the fields below; they are null before that call.
     */
    @BindView(R.id.back_tv)
    TextView mBackTv;
    @BindView(R.id.title_tv)
    TextView mTitleTv;
    @BindView(R.id.title_layout_line)
    View mTitleLayoutLine;
    @BindView(R.id.history_title_layout)
    RelativeLayout mHistoryTitleLayout;
    @BindView(R.id.store_name)
    EditText mStoreName;
    @BindView(R.id.vehicle_registration)
    EditText mVehicleRegistration;
    @BindView(R.id.battery_name)
    EditText mBatteryName;
    @BindView(R.id.battery_model)
    EditText mBatteryModel;
    @BindView(R.id.date)
    TextView mDate;
    @BindView(R.id.battery_test_result)
    TextView mBatteryTestResult;
    @BindView(R.id.battery_type)
    TextView mBatteryType;
    @BindView(R.id.rated_cca)
    TextView mRatedCca;
    @BindView(R.id.measured_value)
    TextView mMeasuredValue;
    @BindView(R.id.battery_voltage)
    TextView mBatteryVoltage;
    @BindView(R.id.internal_resistance)
    TextView mInternalResistance;
    @BindView(R.id.state_of_charge)
    TextView mStateOfCharge;
    @BindView(R.id.charge_triangle_progress)
    ProgressBar mChargeTriangleProgress;
    @BindView(R.id.state_of_health)
    TextView mStateOfHealth;
    @BindView(R.id.health_triangle_progress)
    ProgressBar mHealthTriangleProgress;
    @BindView(R.id.start_test_result)
    TextView mStartTestResult;
    @BindView(R.id.crank_voltage)
    TextView mCrankVoltage;
    @BindView(R.id.start_time)
    TextView mStartTime;
    @BindView(R.id.charge_test_result)
    TextView mChargeTestResult;
    @BindView(R.id.loaded_vol)
    TextView mLoadedVol;
    @BindView(R.id.unloaded_vol)
    TextView mUnloadedVol;
    @BindView(R.id.ripple_vol)
    TextView mRippleVol;
    @BindView(R.id.date_tv)
    TextView mDateTv;
    @BindView(R.id.share_pic)
    ImageView mSharePic;
    @BindView(R.id.ll_share_content)
    LinearLayout mLlShareContent;
    /**
     * Text received from ShareActivity; it is not edited here and goes back unchanged in the
     * result.
     */
    private String mShare_text_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_result_activity_layout);
        // Must follow setContentView, since binding looks up the annotated ids in the inflated
        // layout.
        ButterKnife.bind(this);

        // Read before initView and bindTestResult; a missing extra gives null, which
        // toShareActivity passes back as is.
        mShare_text_content = getIntent().getStringExtra("share_text_content");
        initView();
        bindTestResult();
    }

    private void initView() {
        mTitleTv.setText(getString(R.string.battery_test_report));
        mTitleTv.setTextSize(22);

        // date_tv acts as the confirm button here, and its click runs the save-and-render path in
        // onViewClicked.
        mDateTv.setText(getString(R.string.confirm));
        mDateTv.setTextSize(18);

        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Makes the share container three times the screen size in each direction, with side
        // padding of 0.9 screen widths. On a 1080 x 1920 screen it becomes 3240 x 5760 with 972 px
        // on each side, leaving 1296 px for content. generateSharePic later captures this view.
        ViewGroup.LayoutParams layoutParams = mLlShareContent.getLayoutParams();
        layoutParams.width = width * 3;
        layoutParams.height = height * 3;
        mLlShareContent.setLayoutParams(layoutParams);
        mLlShareContent.setPadding((int) (width * 0.9), 0, (int) (width * 0.9), 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Reads MainPresenter.mResultShareBean, which must be set before this screen starts. A null
     * optional string field shows no_value, and a null test verdict is formatted as
     * no_test_result.
     */
    public void bindTestResult() {
        // Restores the four user fields saved at the last confirm. When the store returns null,
        // the field keeps its layout text; otherwise the cursor moves to the end of the restored
        // text.
        if (SharedPreferenceStore.getStringValue(this, "store_name", null) != null) {
            String store_name = SharedPreferenceStore.getStringValue(this, "store_name", null);
            mStoreName.setText(store_name);
            mStoreName.setSelection(mStoreName.getText().length());
        }
        if (SharedPreferenceStore.getStringValue(this, "vehicle_registration", null) != null) {
            mVehicleRegistration.setText(SharedPreferenceStore.getStringValue(this, "vehicle_registration", null));
            mVehicleRegistration.setSelection(mVehicleRegistration.getText().length());
        }
        if (SharedPreferenceStore.getStringValue(this, "battery_name", null) != null) {
            mBatteryName.setText(SharedPreferenceStore.getStringValue(this, "battery_name", null));
            mBatteryName.setSelection(mBatteryName.getText().length());
        }
        if (SharedPreferenceStore.getStringValue(this, "battery_model", null) != null) {
            mBatteryModel.setText(SharedPreferenceStore.getStringValue(this, "battery_model", null));
            mBatteryModel.setSelection(mBatteryModel.getText().length());
        }


        mDate.setText(MainPresenter.mResultShareBean.test_date);
        if (MainPresenter.mResultShareBean.battery_test_result == null) {
            mBatteryTestResult.setText(String.format(getString(R.string.voltage_test_result), getString(R.string.no_test_result)));
        } else {
            mBatteryTestResult.setText(String.format(getString(R.string.voltage_test_result),MainPresenter.mResultShareBean.battery_test_result));
        }
        if (MainPresenter.mResultShareBean.battery_type == null) {
            mBatteryType.setText(getString(R.string.no_value));
        } else {
            mBatteryType.setText(MainPresenter.mResultShareBean.battery_type);
        }
        if (MainPresenter.mResultShareBean.rated_cca == null) {
            mRatedCca.setText(getString(R.string.no_value));
        } else {
            mRatedCca.setText(MainPresenter.mResultShareBean.rated_cca);
        }
        if (MainPresenter.mResultShareBean.measured_value == null) {
            mMeasuredValue.setText(getString(R.string.no_value));
        } else {
            mMeasuredValue.setText(MainPresenter.mResultShareBean.measured_value);
        }
        if (MainPresenter.mResultShareBean.battery_voltage == null) {
            mBatteryVoltage.setText(getString(R.string.no_value));
        } else {
            mBatteryVoltage.setText(MainPresenter.mResultShareBean.battery_voltage);
        }
        if (MainPresenter.mResultShareBean.internal_resistance == null) {
            mInternalResistance.setText(getString(R.string.no_value));
        } else {
            mInternalResistance.setText(MainPresenter.mResultShareBean.internal_resistance);
        }

        // One value drives both the text and the progress bar. For 80, the text is the
        // battery_power string formatted with 80 plus a percent sign, and the bar is set to 80.
        mStateOfCharge.setText(String.format(getString(R.string.battery_power), MainPresenter.mResultShareBean.state_of_charge) + "%");
        mChargeTriangleProgress.setProgress(MainPresenter.mResultShareBean.state_of_charge);

        mStateOfHealth.setText(String.format(getString(R.string.health_state), MainPresenter.mResultShareBean.state_of_health) + "%");
        mHealthTriangleProgress.setProgress(MainPresenter.mResultShareBean.state_of_health);

        // The start and charge verdicts use the same voltage_test_result template as the battery
        // verdict.
        if (MainPresenter.mResultShareBean.start_test_result == null) {
            mStartTestResult.setText(String.format(getString(R.string.voltage_test_result), getString(R.string.no_test_result)));
        } else {
            mStartTestResult.setText(String.format(getString(R.string.voltage_test_result),MainPresenter.mResultShareBean.start_test_result));
        }
        if (MainPresenter.mResultShareBean.crank_voltage == null) {
            mCrankVoltage.setText(getString(R.string.no_value));
        } else {
            mCrankVoltage.setText(MainPresenter.mResultShareBean.crank_voltage);
        }
        if (MainPresenter.mResultShareBean.start_time == null) {
            mStartTime.setText(getString(R.string.no_value));
        } else {
            mStartTime.setText(MainPresenter.mResultShareBean.start_time);
        }
        if (MainPresenter.mResultShareBean.charge_test_result == null) {
            mChargeTestResult.setText(String.format(getString(R.string.voltage_test_result), getString(R.string.no_test_result)));
        } else {
            mChargeTestResult.setText(String.format(getString(R.string.voltage_test_result),MainPresenter.mResultShareBean.charge_test_result));
        }
        if (MainPresenter.mResultShareBean.loaded_vol == null) {
            mLoadedVol.setText(getString(R.string.no_value));
        } else {
            mLoadedVol.setText(MainPresenter.mResultShareBean.loaded_vol);
        }
        if (MainPresenter.mResultShareBean.unloaded_vol == null) {
            mUnloadedVol.setText(getString(R.string.no_value));
        } else {
            mUnloadedVol.setText(MainPresenter.mResultShareBean.unloaded_vol);
        }
        if (MainPresenter.mResultShareBean.ripple_vol == null) {
            mRippleVol.setText(getString(R.string.no_value));
        } else {
            mRippleVol.setText(MainPresenter.mResultShareBean.ripple_vol);
        }
    }

    @OnClick({R.id.back_tv, R.id.date_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_tv:
                onBackPressed();
                break;
            case R.id.date_tv:
                /**
                 * 分享用户信息的保存
                 */
                String store_name = mStoreName.getText().toString().trim();
                SharedPreferenceStore.saveStringValue(this, "store_name", store_name);

                String vehicle_registration = mVehicleRegistration.getText().toString().trim();
                SharedPreferenceStore.saveStringValue(this, "vehicle_registration", vehicle_registration);

                String battery_name = mBatteryName.getText().toString().trim();
                SharedPreferenceStore.saveStringValue(this, "battery_name", battery_name);

                String battery_model = mBatteryModel.getText().toString().trim();
                SharedPreferenceStore.saveStringValue(this, "battery_model", battery_model);

                // The dialog stays up until toShareActivity dismisses it, just before finishing.
                final StillWaitDialog stillWaitDialog = new StillWaitDialog(this);
                stillWaitDialog.show();
                // The 100 ms timer is observed on the main thread, so toShareActivity and its view
                // captures run there. The delay first returns control to the main looper, so the
                // wait dialog can be drawn.
                Observable.timer(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        toShareActivity(stillWaitDialog);
                    }
                });

                break;
        }
    }

    /**
     * Renders the preview first, because generateSharePic puts that bitmap into mSharePic before
     * capturing the share layout. The extra paths are built under external storage /ba200 with the
     * same file names passed to viewToBitmap. Result code 0 is what ShareActivity checks before
     * reading them.
     */
    private void toShareActivity(StillWaitDialog stillWaitDialog) {
        Bitmap bitmap = generatePrePic();
        generateSharePic(bitmap);
        Intent intent = new Intent();
        intent.putExtra("com.preview.pic", Environment.getExternalStorageDirectory() + "/ba200/detect-result-preview2.jpg");
        intent.putExtra("com.share.pic", Environment.getExternalStorageDirectory() + "/ba200/detect-result-share2.jpg");
        intent.putExtra("com.from.main.activity", true);
        intent.putExtra("com.content.text", mShare_text_content);
        setResult(0, intent);
        stillWaitDialog.dismiss();
        // Finishing returns to ShareActivity, whose onActivityResult reloads the pictures and
        // text.
        finish();
    }

    /**
     * Called on the main thread, so runOnUiThread runs the Runnable at once and sets mSharePic
     * before ll_share_content goes to viewToBitmap with the name detect-result-share2.jpg.
     */
    private void generateSharePic(final Bitmap bitmap) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSharePic.setImageBitmap(bitmap);
            }
        });
        View[] views = new View[1];
        views[0] = findViewById(R.id.ll_share_content);
        Utils.viewToBitmap("detect-result-share2.jpg", views, null);
    }

    /**
     * Passes main_view1 and the preview file name to Utils.viewToBitmap and returns the bitmap it
     * gives back.
     */
    private Bitmap generatePrePic() {
        View[] views = new View[1];
        views[0] = findViewById(R.id.main_view1);
        Bitmap bitmap = Utils.viewToBitmap("detect-result-preview2.jpg", views, null);
        return bitmap;
    }
}
