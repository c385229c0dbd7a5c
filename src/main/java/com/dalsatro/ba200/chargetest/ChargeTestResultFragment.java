/*
 * Shows one charging test result held in a RechargingTestResultBean and lets the user share it.
 * setChargeTestResult stores the bean and draws it at once if the view exists; otherwise
 * onViewCreated draws it later. setDataInView classifies the no-load, on-load and ripple voltages
 * through Utils, then updates a StripeProgress bar and a coloured label for each one. The share
 * button shows a wait dialog and, after a 100 ms timer delivered on the main thread, toShareAction
 * builds a text summary and two screenshot files and hands them to Utils.share. The re-test
 * listener can be given before or after the view is built.
 */
package com.dalsatro.ba200.chargetest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatro.ba200.HistoryDetailActivity;
import com.dalsatro.ba200.MainActivity;
import com.dalsatro.ba200.QuestionActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.ShareActivity;
import com.dalsatro.ba200.battery_detect.HistoryActivity;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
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

public class ChargeTestResultFragment extends Fragment implements View.OnClickListener {

    /**
     * Set to true only after onViewCreated has found and filled the views, so setChargeTestResult
     * calls setDataInView only when the TextViews are non-null.
     */
    public boolean hasInit = false;

    View questionBT;
    View shareBT;

    TextView testTimeTextView;
    TextView testResultTextView;
    TextView unloadingVoltageTextView;
    TextView loadingVoltageTextView;
    TextView waveVoltageTextView;
    TextView batteryInfoTextView;
    View reTestButton;
    private StillWaitDialog mStillWaitDialog;

    /**
     * May arrive before or after view creation; while null, setDataInView and
     * setBatteryInfoTextView leave the views untouched.
     */
    RechargingTestResultBean bean;

    /**
     * Built in the order green, orange, red, which is the same order as the normal, low and high
     * text arrays in setDataInView; each colour array is passed to Utils together with those text
     * arrays.
     */
    private int[] labelTextColor;

    private StripeProgress noLoadVolProgress;
    private StripeProgress onLoadVolProgress;
    private StripeProgress waveVolProgress;
    /**
     * Keeps a re-test listener that was set before the view existed, so initView can attach it
     * later.
     */
    View.OnClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.charge_test_result_fragment_layout, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resolved here because getResources needs the attached host, and it must come before
        // setDataInView, which passes these colours to Utils.
        labelTextColor = new int[] {
                getResources().getColor(R.color.result_color_green),
                getResources().getColor(R.color.result_color_orange),
                getResources().getColor(R.color.result_color_red)
        };
        // initView must run first so setDataInView writes into found views, and hasInit is set
        // last so that later setChargeTestResult calls redraw directly.
        initView(view);
        setDataInView();
        hasInit = true;
    }

    /**
     * Before the view exists, this only stores the bean, and onViewCreated draws it later;
     * fromHistory true hides the re-test button with GONE so it takes no space.
     */
    public void setChargeTestResult(RechargingTestResultBean bean, boolean fromHistory) {
        this.bean = bean;
        if (hasInit) {
            setDataInView();
        }

        if (fromHistory){
            reTestButton.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        shareBT = view.findViewById(R.id.share_bt);
        questionBT = view.findViewById(R.id.questionImageView);
        testTimeTextView = (TextView)view.findViewById(R.id.testTimeTextView);

        batteryInfoTextView = (TextView)view.findViewById(R.id.battery_info_tv);
        
        testResultTextView = (TextView)view.findViewById(R.id.testResultTextView);

        unloadingVoltageTextView = (TextView)view.findViewById(R.id.unloadingVoltageTextView);

        loadingVoltageTextView = (TextView)view.findViewById(R.id.loadingVoltageTextView);

        waveVoltageTextView = (TextView)view.findViewById(R.id.waveVoltageTextView);

        // Made visible again only in setBatteryInfoTextView, once a bean is present.
        batteryInfoTextView.setVisibility(View.INVISIBLE);//默认不显示

        noLoadVolProgress = (StripeProgress)view.findViewById(R.id.no_load_vol_progress);

        onLoadVolProgress = (StripeProgress)view.findViewById(R.id.on_load_vol_progress);

        waveVolProgress = (StripeProgress)view.findViewById(R.id.wave_vol_progress);

        reTestButton = view.findViewById(R.id.reTestButton);
        // Covers a setReTestClick call made before onCreateView.
        if (clickListener != null){
            reTestButton.setOnClickListener(clickListener);
        }
        shareBT.setOnClickListener(this);
        questionBT.setOnClickListener(this);
    }

    /**
     * Each of the three readings goes through the same steps: classify it, update its bar, build
     * three label variants, and let Utils pick the text and colour by result type.
     */
    private void setDataInView() {
        if (bean != null) {
            // The test time is formatted with the date_format_1 pattern and then inserted into the
            // test_time template.
            testTimeTextView.setText(String.format(getString(R.string.test_time), TimerUtil.getTimeString(bean.getTestTime(), getString(R.string.date_format_1))));
            setBatteryInfoTextView();
            setRechargeStatus();

            ResultType noLoadResultType = Utils.calculateNoLoadResultType(bean.getNoloadVoltage());
            Utils.setNoLoadVolProgress(noLoadVolProgress, noLoadResultType, bean);
            String temp = getString(R.string.voltage_unloading);
            // The three variants differ only in the status word; a reading of 12.6, for example,
            // appears in each as "12.6 " followed by the unit_v string.
            String[] textArray = new String[]{
                    String.format(temp, bean.getNoloadVoltage() + " " +getString(R.string.unit_v), getString(R.string.charge_voltage_normal)),
                    String.format(temp, bean.getNoloadVoltage() + " " +getString(R.string.unit_v), getString(R.string.charge_voltage_low)),
                    String.format(temp, bean.getNoloadVoltage() + " " +getString(R.string.unit_v), getString(R.string.charge_voltage_high))
            };
            Utils.setTextColorAndContentByResultType(noLoadResultType, unloadingVoltageTextView, labelTextColor, textArray);

            ResultType onLoadResultType = Utils.calculateOnLoadResultType(bean.getOnloadVoltage());
            Utils.setOnLoadVolProgress(onLoadVolProgress, onLoadResultType, bean);
            temp = getString(R.string.voltage_loading);
            String[] textArray1 = new String[]{
                    String.format(temp, bean.getOnloadVoltage() + " " +getString(R.string.unit_v), getString(R.string.charge_voltage_normal)),
                    String.format(temp, bean.getOnloadVoltage() + " " +getString(R.string.unit_v), getString(R.string.charge_voltage_low)),
                    String.format(temp, bean.getOnloadVoltage() + " "  + getString(R.string.unit_v), getString(R.string.charge_voltage_high))
            };
            Utils.setTextColorAndContentByResultType(onLoadResultType, loadingVoltageTextView, labelTextColor, textArray1);

            ResultType waveVolResultType = Utils.calculateWaveVolResultType(bean.getRippleVoltage());
            Utils.setWaveVolProgress(waveVolProgress, waveVolResultType, bean);
            // The ripple reading uses the unit_mv string instead of unit_v.
            temp = getString(R.string.voltage_ripple);
            String[] textArray2 = new String[]{
                    String.format(temp, bean.getRippleVoltage() + " "  + getString(R.string.unit_mv), getString(R.string.charge_voltage_normal)),
                    String.format(temp, bean.getRippleVoltage() + " "  + getString(R.string.unit_mv), getString(R.string.charge_voltage_low)),
                    String.format(temp, bean.getRippleVoltage() + " "  + getString(R.string.unit_mv), getString(R.string.charge_voltage_high))
            };
            Utils.setTextColorAndContentByResultType(waveVolResultType, waveVoltageTextView, labelTextColor, textArray2);
        }

    }

    // status: 0 normal, 1 high, 2 low, 3 abnormal output
    private void setRechargeStatus() {
        // Any status other than 0 to 3 leaves the text and selected state from the previous bean;
        // every non-normal status sets selected so the view's state styling marks it.
        switch (bean.getStatus()) {
            case 0:
                testResultTextView.setText(getString(R.string.recharge_normal));
                // Clearing selected is needed because a previously shown bean may have set it.
                testResultTextView.setSelected(false);
                break;
            case 1:
                testResultTextView.setText(getString(R.string.recharge_high));
                testResultTextView.setSelected(true);
                break;
            case 2:
                testResultTextView.setText(getString(R.string.recharge_low));
                testResultTextView.setSelected(true);
                break;
            case 3:
                testResultTextView.setText(getString(R.string.recharge_output));
                testResultTextView.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        // bindExtraInfo runs first on a MainActivity host; the 100 ms timer lets the dialog appear
        // before toShareAction's screenshot work runs on the main thread, where observeOn delivers
        // the tick.
        if (shareBT == v) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).bindExtraInfo();
            }
            mStillWaitDialog = new StillWaitDialog(getContext());
            mStillWaitDialog.show();
            Observable.timer(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
                @Override
                public void accept(@NonNull Long tick) throws Exception {
                    toShareAction();
                    // Closes the dialog also when nothing was shared (no bean or no battery).
                    mStillWaitDialog.dismiss();
                }
            });
        } else if (v == questionBT) {
            Intent intent = new Intent(getActivity(), QuestionActivity.class);
            // Question type 2 is passed to QuestionActivity, which opens with a
            // slide-in-from-right transition.
            intent.putExtra(QuestionActivity.QUESTION_TYPE_KEY, 2);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Does nothing when the bean or its battery is null. The text is built from the labels'
     * current contents, so it matches what setDataInView last drew.
     */
    public void toShareAction() {
        if (bean != null) {
            BatteryInformationBean batteryInformationBean = bean.getBattery();
            if (batteryInformationBean != null) {

                String content = getString(R.string.share_battery_name_) + batteryInformationBean.getCarType() + "\n"
                        + Utils.getBatteryInfoString(getContext(), batteryInformationBean) + "\n"
                        + testResultTextView.getText().toString() + "\n"
                        + unloadingVoltageTextView.getText().toString() + "\n"
                        + loadingVoltageTextView.getText().toString() + "\n"
                        + waveVoltageTextView.getText().toString();

                // The share and re-test buttons are passed as the hide list to every viewToBitmap
                // call below.
                List<View> hideViews = new ArrayList<>();
                hideViews.add(shareBT);
                hideViews.add(reTestButton);
                // 将fragment下半部分内容截图为bitmap，用于share
                if (getActivity() instanceof MainActivity) {
                    // In MainActivity the preview is taken from main_view2 and also shown in
                    // MainActivity's share_pic, while the share file comes from ll_share_content.
                    // When called from onClick, runOnUiThread is already on the UI thread and runs
                    // at once.
                    View[] preViews = new View[]{getActivity().findViewById(R.id.main_view2)};
                    final Bitmap bitmap = Utils.viewToBitmap("detect-result-preview.jpg", preViews, hideViews);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).share_pic.setImageBitmap(bitmap);
                        }
                    });

                    View[] views = new View[]{getActivity().findViewById(R.id.ll_share_content)};
                    Utils.viewToBitmap("detect-result-share.jpg", views, hideViews);
                }else if(getActivity() instanceof HistoryDetailActivity){
                    // The history title, its divider line and this fragment's main_content are
                    // captured into both files.
                    View[] views = new View[]{getActivity().findViewById(R.id.history_title_layout),
                            getActivity().findViewById(R.id.title_layout_line),
                            getView().findViewById(R.id.main_content)};
                    Utils.viewToBitmap("detect-result-preview.jpg", views, hideViews);
                    Utils.viewToBitmap("detect-result-share.jpg", views, hideViews);
                }else {
                    // Any other host captures the whole fragment view into both files.
                    View[] views = new View[]{getView()};
                    Utils.viewToBitmap("detect-result-preview.jpg", views, hideViews);
                    Utils.viewToBitmap("detect-result-share.jpg", views, hideViews);
                }

                // The edit option in ShareActivity is hidden whenever the static
                // HistoryActivity.isHistory flag is set.
                ShareActivity.editIsVisible = HistoryActivity.isHistory ? false : true;
                // The dialog closes before the share screen starts; onClick's consumer dismisses
                // it again once this method returns.
                mStillWaitDialog.dismiss();
                // The two file names must match those written by viewToBitmap above, because
                // Utils.share receives only the names.
                Utils.share(getActivity(), content, "detect-result-preview.jpg", "detect-result-share.jpg");
            }
        }
    }

    /**
     * Safe to call at any time: the listener is stored for initView and attached now if the button
     * already exists.
     */
    public void setReTestClick(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        if (reTestButton != null){
            reTestButton.setOnClickListener(clickListener);
        }
    }

    public void setBatteryInfoTextView() {
        // The null guards let this run before the view or the bean exists; with a null battery the
        // view becomes visible but keeps its old text.
        if (batteryInfoTextView != null && bean != null) {
            batteryInfoTextView.setVisibility(View.VISIBLE);
            BatteryInformationBean battery = bean.getBattery();
            if(battery != null) {
                batteryInfoTextView.setText(Utils.getBatteryInfoString(getContext(), battery));
            }
        }
    }
}
