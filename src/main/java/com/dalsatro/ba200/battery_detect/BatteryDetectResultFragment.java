/*
 * Shows the outcome of a battery test. A stored BatteryTestResultBean is drawn as the health
 * percentage, test time, status text and the voltage, resistance, charge and CCA indicators; when
 * there is no result, the screen is reset to an empty state. Callers pass data in through
 * setBatteryTestResult or setResultEmpty. Both store it in resultBean and battery, but they only
 * touch views once isViewInit is true, so data that arrives before onViewCreated is drawn there
 * instead. showTestingLayout and updateTestingProgress switch to and feed the in-progress display
 * while a test runs, and the share button turns parts of the host activity into two image files
 * plus a text summary for Utils.share.
 */
package com.dalsatro.ba200.battery_detect;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.ba200.HistoryDetailActivity;
import com.dalsatro.ba200.MainActivity;
import com.dalsatro.ba200.QuestionActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.ShareActivity;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.customview.BaseFragment;
import com.dalsatro.ba200.customview.BatteryDetectProgress;
import com.dalsatro.ba200.customview.StillWaitDialog;
import com.dalsatro.ba200.customview.StripeProgress;
import com.dalsatro.ba200.tools.ResultType;
import com.dalsatro.ba200.tools.TimerUtil;
import com.dalsatro.ba200.tools.Utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 电池检测结果页面
 *
 */
public class BatteryDetectResultFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set only after initView has found every view. setBatteryTestResult and setResultEmpty check
     * it, so calls made before the layout exists just store their data for onViewCreated to draw.
     */
    public boolean isViewInit = false;
    // 分享按钮
    View shareBT;

    // 问号按钮
    View questionImageView;

    //正在测试的提示View
    View testingLayout;
    //正在测试电池的状态提示
    TextView testingProgressTV;
    //电池测试过程中自定义差的的圆环进度
    private BatteryDetectProgress batteryDetectProgress;

    //电池健康度View
    View healthTextLayout;

    //电池检测时间
    TextView detectTimeTextView;

    //检测的电池、
    TextView detectBatteryTV;

    //电池状态
    TextView batteryDetectStateTV;

    //CCA值的进度条
    private StripeProgress ccaProgress;
    //电压值的进度条
    private StripeProgress volProgress;
    //内阻值的进度条
    private StripeProgress resistanceProgress;

    //电量的进度条
    private StripeProgress socProgress;

    /**
     * Three text colours (normal font, orange, red), handed with a ResultType to
     * Utils.setTextColorAndContentByResultType for the voltage, resistance and charge labels.
     */
    private int[] labelTextColor;
    /**
     * Same three-slot order for the health percentage, but with green in the first slot.
     */
    private int[] healthTextColor;

    //电池的包裹View
    View detectProgressCircle;
    //冷启动正常与否说明文字
    TextView coldStartTextView;
    TextView voltageTextView;
    TextView resistanceTextView;
    TextView batteryQuanTextView;

    //冷启动正常与否图标
    ImageView coldStartIcon;
    ImageView batteryVolIcon; //电池电压图标
    ImageView batteryResistanceIcon;//电池内阻图标
    ImageView batteryQuaIcon;//电池电量图标

    //测试图标
    TextView testTextView;
    //健康度
    TextView detectHealthTextView;

    /**
     * 测试结果信息
     */
    BatteryTestResultBean resultBean;
    //当前测试的电池
    BatteryInformationBean battery;

    //测试监听器 初始化时记录 方便后面使用
    View.OnClickListener testButtonClickListener;

    private Dialog mDialog;

    /**
     * Created in onClick for the share button and dismissed in toShareAction, so toShareAction
     * relies on onClick having run first.
     */
    private StillWaitDialog mStillWaitDialog;
    @Override
    protected int getCreateViewId() {
        return R.layout.battery_detect_result_fragment_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Colours are looked up here rather than in field initialisers because getResources needs
        // the fragment attached to a context.
        labelTextColor = new int[]{getResources().getColor(R.color.text_font_color),
                getResources().getColor(R.color.result_color_orange), getResources().getColor(R.color.result_color_red)};
        healthTextColor = new int[]{getResources().getColor(R.color.result_color_green),
                getResources().getColor(R.color.result_color_orange), getResources().getColor(R.color.result_color_red)};
        // The views must exist before either drawing path below, and isViewInit flips only after
        // they do.
        initView(view);
        isViewInit = true;
        // A result stored before the view existed is drawn now. Otherwise the empty state shows
        // whatever battery was last given, which may be null.
        if (resultBean != null) {
            setBatteryTestResult(resultBean);
        } else {
            setResultEmpty(battery);
        }
    }

    /**
     * Binds every widget and hooks the share and question buttons to onClick. It also hides the
     * time, battery and status text until a result or battery is set.
     */
    private void initView(View view) {
        shareBT = view.findViewById(R.id.share_bt);
        shareBT.setOnClickListener(this);
        questionImageView = view.findViewById(R.id.questionImageView);
        questionImageView.setOnClickListener(this);
        testingLayout = view.findViewById(R.id.testing_text_layout);
        testingLayout.setVisibility(View.INVISIBLE);
        testingProgressTV = (TextView) view.findViewById(R.id.testing_progress_tv);
        batteryDetectProgress = (BatteryDetectProgress) view.findViewById(R.id.battery_detect_progress);
        batteryDetectProgress.setVisibility(View.GONE);
        healthTextLayout = view.findViewById(R.id.healthTextLayout);
        detectTimeTextView = (TextView) view.findViewById(R.id.battery_detect_time_tv);
        detectBatteryTV = (TextView) view.findViewById(R.id.battery_info_tv);
        batteryDetectStateTV = (TextView) view.findViewById(R.id.testResultTextView);
        ccaProgress = (StripeProgress) view.findViewById(R.id.cca_progress);
        volProgress = (StripeProgress) view.findViewById(R.id.vol_progress);
        resistanceProgress = (StripeProgress) view.findViewById(R.id.resistance_progress);
        socProgress = (StripeProgress) view.findViewById(R.id.soc_progress);
        detectTimeTextView.setVisibility(View.INVISIBLE);
        detectBatteryTV.setVisibility(View.INVISIBLE);
        batteryDetectStateTV.setVisibility(View.INVISIBLE);
        detectProgressCircle = view.findViewById(R.id.detect_progress_circle);
        // Attaches a listener stored by an earlier setTestButtonOnClick call; if none was stored,
        // this passes null.
        detectProgressCircle.setOnClickListener(testButtonClickListener);

        coldStartTextView = (TextView) view.findViewById(R.id.coldStartTextView);
        voltageTextView = (TextView) view.findViewById(R.id.voltageTextView);
        resistanceTextView = (TextView) view.findViewById(R.id.resistanceTextView);
        batteryQuanTextView = (TextView) view.findViewById(R.id.batteryQuanTextView);

        coldStartIcon = (ImageView) view.findViewById(R.id.cold_start_icon);
        batteryVolIcon = (ImageView) view.findViewById(R.id.battery_vol_icon);
        batteryResistanceIcon = (ImageView) view.findViewById(R.id.battery_resistance_icon);
        batteryQuaIcon = (ImageView) view.findViewById(R.id.battery_qua_icon);

        detectHealthTextView = (TextView) view.findViewById(R.id.detectHealthTextView);
        testTextView = (TextView) view.findViewById(R.id.testTextView);
        // On the main thread runOnUiThread runs the task at once, so this "100" is replaced
        // straight away by the text that setBatteryTestResult or setResultEmpty sets in
        // onViewCreated.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                detectHealthTextView.setText(String.valueOf(100));
            }
        });
    }

    /**
     * 设置测试按钮的点击事件
     */
    public void setTestButtonOnClick(View.OnClickListener listener) {
        // Works before or after the view exists. The listener is applied directly when the circle
        // is bound, and is kept in testButtonClickListener so initView can attach it later.
        if (detectProgressCircle != null) {
            detectProgressCircle.setOnClickListener(listener);
        }
        testButtonClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == shareBT) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).bindExtraInfo();
            }
            // The wait dialog is shown first. The capture waits 100 ms on a timer and then runs
            // toShareAction on the main thread, so the dialog can be drawn before the bitmap work
            // takes over that thread.
            mStillWaitDialog = new StillWaitDialog(getContext());
            mStillWaitDialog.show();
            Observable.timer(100L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            toShareAction();
                        }
                    });
        } else if (view == questionImageView) {
            // Question type 0 is passed under QUESTION_TYPE_KEY, and the slide animation pair is
            // applied right after the activity is started.
            Intent intent = new Intent(getActivity(), QuestionActivity.class);
            intent.putExtra(QuestionActivity.QUESTION_TYPE_KEY, 0);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Builds a multi-line text summary and two image files, detect-result-preview.jpg and
     * detect-result-share.jpg, from the current result, then hands them to Utils.share. When
     * resultBean or its battery information is null it only closes the wait dialog. It expects
     * mStillWaitDialog to have been created by onClick.
     */
    public void toShareAction() {
        if (resultBean != null) {
            BatteryInformationBean batteryInformationBean = resultBean.getBatteryInformationBean();
            if (null != batteryInformationBean) {
                // Health and charge are cast to int. A SOH of 87.6 is therefore shared as 87,
                // while the result screen, which formats with %.0f, shows 88.
                String content = getString(R.string.share_battery_name_) + batteryInformationBean.getCarType() + "\n" +
                        Utils.getBatteryInfoString(getContext(), batteryInformationBean) + "\n" +
                        getString(R.string.share_battery_health_) + (int) resultBean.getSoh() + getString(R.string.unit_rate) + "\n" +
                        getString(R.string.share_cold_start_elec_) + Utils.getBatteryElectricity(resultBean) + Utils.getUnit(this.getContext(), batteryInformationBean) + "\n" +
                        getString(R.string.share_battery_vol_) + resultBean.getVoltage() + getString(R.string.unit_v) + "\n" +
                        getString(R.string.share_battery_resistance_) + resultBean.getResistance() + getString(R.string.unit_o) + "\n" +
                        getString(R.string.share_battery_qua_) + (int) resultBean.getSoc() + getString(R.string.unit_rate);
                // The share button is passed as a view to hide, so it does not appear in the
                // captured images.
                List<View> hideViews = new ArrayList<>();
                hideViews.add(shareBT);
                if (getActivity() instanceof MainActivity) {
                    // In MainActivity the preview is taken from main_view2 and shown in that
                    // activity's share_pic. The shared image comes from ll_share_content.
                    View[] preViews = {getActivity().findViewById(R.id.main_view2)};
                    final Bitmap bitmap = Utils.viewToBitmap("detect-result-preview.jpg", preViews, hideViews);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity)getActivity()).share_pic.setImageBitmap(bitmap);
                        }
                    });
                    View[] views = {getActivity().findViewById(R.id.ll_share_content)};
                    Utils.viewToBitmap("detect-result-share.jpg", views, hideViews);
                } else if (getActivity() instanceof HistoryDetailActivity) {
                    // In HistoryDetailActivity the title bar, its divider line and this fragment's
                    // main_view are captured together, and both files use the same views. If the
                    // fragment has no view, the third slot is null.
                    View[] views = {getActivity().findViewById(R.id.history_title_layout), getActivity().findViewById(R.id.title_layout_line),
                            (getView() == null ? null : getView().findViewById(R.id.main_view))};
                    Utils.viewToBitmap("detect-result-preview.jpg", views, hideViews);
                    Utils.viewToBitmap("detect-result-share.jpg", views, hideViews);
                } else {
                    // Any other host gets just this fragment's root view for both files.
                    View[] views = {getView()};
                    Utils.viewToBitmap("detect-result-preview.jpg", views, hideViews);
                    Utils.viewToBitmap("detect-result-share.jpg", views, hideViews);
                }
                Utils.closeWaitDialog(mDialog);
                // The share screen's edit flag is the opposite of HistoryActivity.isHistory.
                ShareActivity.editIsVisible = !HistoryActivity.isHistory;
                mStillWaitDialog.dismiss();
                Utils.share(getActivity(), content, "detect-result-preview.jpg", "detect-result-share.jpg");
            }
        }
        // With nothing to share the wait dialog is closed here; after a share it is closed already.
        mStillWaitDialog.dismiss();
    }

    /**
     * 设置测试状态View的显示
     */
    public void showTestingLayout(boolean show) {
        // Skipped when the fragment is not attached, because the animations are loaded through
        // getActivity().
        if (isAdded()) {
            Animation animationOut = AnimationUtils.loadAnimation(getActivity(), R.anim.testing_state_translate_out);
            Animation animatioIn = AnimationUtils.loadAnimation(getActivity(), R.anim.testing_state_translate_in);
            // While testing, the start circle is disabled and hidden so it cannot start a second
            // test, and the progress ring and testing text replace the health figure. The else
            // branch reverses each change and swaps which views get the in and out animations.
            if (show) {
                detectProgressCircle.setEnabled(false);
                detectProgressCircle.setVisibility(View.INVISIBLE);
                testingLayout.setVisibility(View.VISIBLE);
                batteryDetectProgress.setVisibility(View.VISIBLE);
                healthTextLayout.setVisibility(View.INVISIBLE);
                detectProgressCircle.setAnimation(animationOut);
                healthTextLayout.startAnimation(animationOut);
                testingLayout.startAnimation(animatioIn);
            } else {
                detectProgressCircle.setEnabled(true);
                detectProgressCircle.setVisibility(View.VISIBLE);
                testingLayout.setVisibility(View.INVISIBLE);
                batteryDetectProgress.setVisibility(View.GONE);
                healthTextLayout.setVisibility(View.VISIBLE);
                testingLayout.startAnimation(animationOut);
                detectProgressCircle.setAnimation(animatioIn);
                healthTextLayout.startAnimation(animatioIn);

            }
        }

    }

    /**
     * 更新正在检测电池的进度
     */
    @SuppressLint("DefaultLocale")
    public void updateTestingProgress(int progress) {
        // For progress 45, the text becomes "45" followed by the unit_rate string.
        testingProgressTV.setText(String.format("%d%s", progress, getString(R.string.unit_rate)));
    }

    /**
     * 设置电池检测的结果
     */
    @SuppressLint("DefaultLocale")
    public void setBatteryTestResult(BatteryTestResultBean bean) {
        // shareBT is null until initView runs, so its visibility is only set once the view exists.
        if (shareBT != null) {
            shareBT.setVisibility(View.VISIBLE);
        }
        resultBean = bean;
        // Stored even when the view is not ready, so onViewCreated and toShareAction see the
        // latest result.
        battery = resultBean.getBatteryInformationBean();
        if (isViewInit) {

            BatteryInformationBean batteryInfo;
            // A result without its own battery information falls back to
            // MainActivity.currentBattery for the header line.
            if (bean.getBatteryInformationBean() == null) {
                batteryInfo = MainActivity.currentBattery;
            } else {
                batteryInfo = bean.getBatteryInformationBean();
            }
            batteryInfo.getBatterySys();
            String time = TimerUtil.getTimeString(bean.getTestTime(), getString(R.string.date_format_1));
            detectTimeTextView.setText(String.format(getString(R.string.test_time), time));
            detectTimeTextView.setVisibility(View.VISIBLE);
            setBatteryInfoTV(batteryInfo);
            setTestStatusTextView(bean.getStatus().getValue());

            // %.0f rounds the health value, so 87.6 becomes "88" plus unit_rate. Its colour comes
            // from healthTextColor, chosen by the SOH result type.
            detectHealthTextView.setText(String.format("%.0f%s", bean.getSoh(), getString(R.string.unit_rate)));
            Utils.setTextColorAndContentByResultType(Utils.calculateSohResultType(bean.getSoh()), detectHealthTextView, healthTextColor, null);

            Utils.setCCAProgress(ccaProgress, bean);

            // Each measurement's ResultType is worked out once and reused for its progress bar,
            // icon and label colour, so the three always agree.
            ResultType volResultType = Utils.calculateBatteryVolResultType(bean.getVoltage());

            Utils.setVolProgress(volProgress, volResultType, bean);

            // The icon arrays follow the same three-slot order as the colour arrays: normal first,
            // then orange, then the last variant.
            Utils.setImageViewContentByResultType(volResultType, batteryVolIcon, new int[]{R.drawable.icon_v, R.drawable.icon_v_org, R.drawable.icon_v_pre});

            Utils.setTextColorAndContentByResultType(volResultType, voltageTextView, labelTextColor, null);

            ResultType resistanceResultType = Utils.calculateResistanceResultType(bean.getResistance());

            Utils.setResistanceProgress(resistanceProgress, resistanceResultType, bean);

            Utils.setImageViewContentByResultType(resistanceResultType, batteryResistanceIcon, new int[]{R.drawable.icon_r, R.drawable.icon_r_org, R.drawable.icon_r_pre});

            Utils.setTextColorAndContentByResultType(resistanceResultType, resistanceTextView, labelTextColor, null);

            ResultType socResultType = Utils.calculateSocResultType(bean.getSoc());

            Utils.setSocProgress(socProgress, socResultType, bean);

            Utils.setImageViewContentByResultType(socResultType, batteryQuaIcon, new int[]{R.drawable.icon_battery, R.drawable.icon_battery_org, R.drawable.icon_battery_pre});

            Utils.setTextColorAndContentByResultType(socResultType, batteryQuanTextView, labelTextColor, null);

            // After a result the button shows the retest label; setResultEmpty puts back the plain
            // test label.
            testTextView.setText(R.string.retest);
        }

    }

    /**
     * 当测试到的电池数据为空时 仅仅显示电池的状况
     */
    public void setResultEmpty(BatteryInformationBean bean) {
        // Hidden because there is no result to share.
        if (shareBT != null) {
            shareBT.setVisibility(View.INVISIBLE);
        }
        battery = bean;
        // Clearing the result makes toShareAction share nothing. It also makes onViewCreated take
        // the empty path when the view is rebuilt.
        resultBean = null;
        if (isViewInit) {
            detectTimeTextView.setVisibility(View.INVISIBLE);
            // A null battery hides the battery line; otherwise the battery's description is shown.
            if (bean == null) {
                detectBatteryTV.setVisibility(View.INVISIBLE);
            } else {
                detectBatteryTV.setVisibility(View.VISIBLE);
                setBatteryInfoTV(bean);
            }
            batteryDetectStateTV.setVisibility(View.INVISIBLE);

            detectHealthTextView.setText("--");

            testTextView.setText(R.string.test);

            // Icons and label colours go back to the first, normal slot, whatever the earlier
            // result was.
            batteryVolIcon.setImageResource(R.drawable.icon_v);

            voltageTextView.setTextColor(getResources().getColor(R.color.text_font_color));

            batteryResistanceIcon.setImageResource(R.drawable.icon_r);

            resistanceTextView.setTextColor(getResources().getColor(R.color.text_font_color));

            batteryQuaIcon.setImageResource(R.drawable.icon_battery);

            batteryQuanTextView.setTextColor(getResources().getColor(R.color.text_font_color));

            // The progress bars are reset by passing null for both the bean and the result type.
            Utils.setCCAProgress(ccaProgress, null);
            Utils.setVolProgress(volProgress, null, null);
            Utils.setResistanceProgress(resistanceProgress, null, null);
            Utils.setSocProgress(socProgress, null, null);
        }
    }

    /**
     * 设置电池的状态
     */
    private void setTestStatusTextView(int status) {
        // Picks an entry from the batteryStatus string array by status value. A value past the end
        // uses the last entry, so with three entries status 5 shows entry 2. Statuses 0, 2 and 3
        // leave the view unselected; every other value marks it selected.
        batteryDetectStateTV.setVisibility(View.VISIBLE);
        String[] statusText = getResources().getStringArray(R.array.batteryStatus);
        batteryDetectStateTV.setText(statusText[status > statusText.length - 1 ? statusText.length - 1 : status]);
        if (status == 0 || status == 2 || status == 3) {
            batteryDetectStateTV.setSelected(false);
        } else {
            batteryDetectStateTV.setSelected(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Shows the battery line even for a null bean, but only replaces its text when a bean is
     * given, so the previous text stays.
     */
    private void setBatteryInfoTV(BatteryInformationBean bean){
        if (detectBatteryTV!=null){
            detectBatteryTV.setVisibility(View.VISIBLE);
            if (bean !=null)
                detectBatteryTV.setText(Utils.getBatteryInfoString(getContext(),bean));
        }

    }
}
