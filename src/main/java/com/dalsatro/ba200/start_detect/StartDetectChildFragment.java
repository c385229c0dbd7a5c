/*
 * Shows the outcome of one engine-start test: test time, battery details, a pass or fail label, a
 * start-voltage bar and text, and a voltage curve. It also offers a share action and a help
 * screen. The hosting StartDetectFragment supplies the test button's listener through
 * setTestButtonOnClick. It then feeds either setStartTextResult, which stores a result and renders
 * it through initDataOnView, or setHistoryEmpty, which clears every result view. A bus
 * subscription keeps the test button's colour matched to the BLE connection state. Sharing renders
 * views into two image files and passes them, with a text summary, to Utils.share.
 */
package com.dalsatro.ba200.start_detect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsatro.ba200.HistoryDetailActivity;
import com.dalsatro.ba200.MainActivity;
import com.dalsatro.ba200.QuestionActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.ShareActivity;
import com.dalsatro.ba200.battery_detect.HistoryActivity;
import com.dalsatro.ba200.bean.BAMessage;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.customview.BaseFragment;
import com.dalsatro.ba200.customview.StartVolStatisticsGraphView;
import com.dalsatro.ba200.customview.StillWaitDialog;
import com.dalsatro.ba200.customview.StripeProgress;
import com.dalsatro.ba200.tools.ResultType;
import com.dalsatro.ba200.tools.TimerUtil;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.ba200.util.RxBus;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class StartDetectChildFragment extends BaseFragment {
    Button testButton;
    Handler handler = new Handler();
    /**
     * Held so that a listener given before the view exists can still be attached in initView. The
     * host calls setTestButtonOnClick before the child's view is created.
     */
    View.OnClickListener onClickListener;

    StartVolStatisticsGraphView startVolStatisticsGraphView;//启动电压统计图
    private StripeProgress volProgress;
    private TextView batteryInfoTextView;
    private TextView testTimeTextView;
    private TextView testResultTextView;
    private TextView startVolTextView;
    private View shareBT;
    private View questionBT;
    /**
     * Null while no result is shown. initDataOnView and toShareAction both do nothing in that
     * case.
     */
    private StartTestResultBean startTestResultBean;
    private BatteryInformationBean battery;

    private StillWaitDialog mStillWaitDialog;
    /**
     * Set in onViewCreated and disposed in onDestroyView, so it never outlives the view it
     * updates.
     */
    private Disposable busDisposable;
    @Override
    protected int getCreateViewId() {
        return R.layout.start_detect_child_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Any BAMessage on the bus re-colours the test button. Delivery is moved to the main
        // thread because the handler touches a view. The subscription ends with the view.
        Flowable<BAMessage> flowable = RxBus.getInstance().register(BAMessage.class);
        busDisposable = flowable.observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BAMessage>() {
            @Override
            public void accept(@NonNull BAMessage baMessage) throws Exception {
                setTestBtnBackGround();

            }
        });
    }

    private void initView(View view) {
        shareBT = view.findViewById(R.id.share_bt);
        questionBT = view.findViewById(R.id.question_bt);
        testResultTextView = (TextView) view.findViewById(R.id.testResultTextView);
        testTimeTextView = (TextView) view.findViewById(R.id.testTimeTextView);
        batteryInfoTextView = (TextView) view.findViewById(R.id.battery_info_tv);
        volProgress = (StripeProgress) view.findViewById(R.id.start_vol_progress);
        startVolTextView = (TextView) view.findViewById(R.id.start_vol_tv);
        startVolStatisticsGraphView = (StartVolStatisticsGraphView) view.findViewById(R.id.graph);
        batteryInfoTextView.setVisibility(View.INVISIBLE);
        // Both buttons use the fragment itself as their listener, and onClick tells them apart by
        // view identity.
        shareBT.setOnClickListener(this);
        questionBT.setOnClickListener(this);
        testButton = (Button) view.findViewById(R.id.testButton);
        // Must run after testButton is looked up on the line above, because setTestBtnBackGround
        // dereferences it.
        setTestBtnBackGround();
        // May attach null if the host has not set a listener yet; setTestButtonOnClick then
        // attaches it later.
        testButton.setOnClickListener(onClickListener);
        testTimeTextView.setVisibility(View.INVISIBLE);
        batteryInfoTextView.setVisibility(View.INVISIBLE);
        testResultTextView.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the listener for initView and attaches it at once only when the button already
     * exists.
     */
    public void setTestButtonOnClick(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        if (testButton != null) {
            testButton.setOnClickListener(onClickListener);
        }
    }
    /**
     * Blue selector while BLE is connected, gray otherwise. Called from initView and from every
     * bus message, and needs testButton to be non-null.
     */
    public void setTestBtnBackGround() {
        boolean isConnected = BLEUtil.getInstance(getContext()).isBLEConnected();
        int background = isConnected ? R.drawable.blue_button_selector : R.drawable.gray_button_selector;
        testButton.setBackground(getResources().getDrawable(background));
    }

    /**
     * The bean must be non-null because getBattery is called on it. The share button appears at
     * once, while the full rendering is posted to the handler and runs on a later loop pass.
     */
    public void setStartTextResult(StartTestResultBean startTestResultBean) {
        this.startTestResultBean = startTestResultBean;
        this.battery = startTestResultBean.getBattery();
        shareBT.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                initDataOnView();
            }
        });
    }

    /**
     * Resets the screen to a no-result state and drops any stored result, so share and
     * initDataOnView have nothing to act on. Battery details stay visible only when a battery is
     * given.
     */
    public void setHistoryEmpty(BatteryInformationBean battery) {
        shareBT.setVisibility(View.INVISIBLE);
        this.battery = battery;
        this.startTestResultBean = null;
        testTimeTextView.setVisibility(View.INVISIBLE);
        if (this.battery == null) {
            batteryInfoTextView.setVisibility(View.INVISIBLE);
        } else {
            batteryInfoTextView.setVisibility(View.VISIBLE);
            setBatteryInfoTextView(this.battery);
        }
        testResultTextView.setVisibility(View.INVISIBLE);
        startVolTextView.setVisibility(View.INVISIBLE);
        // An empty point list clears the voltage curve.
        startVolStatisticsGraphView.setData(new ArrayList<StartVolStatisticsGraphView.GraphPoint>());
        testButton.setText(R.string.test);
        Utils.setStartVolProgress(volProgress, null, null);

    }

    /**
     * Runs only while the fragment is attached and a result exists, so a posted call that arrives
     * after detaching does nothing.
     */
    public void initDataOnView() {
        if (isAdded() && startTestResultBean != null) {
            testTimeTextView.setVisibility(View.VISIBLE);
            String testTimeStr = getString(R.string.test_time);
            testTimeStr = String.format(testTimeStr, TimerUtil.getTimeString(startTestResultBean.getTestTime(), getString(R.string.date_format_1)));
            testTimeTextView.setText(testTimeStr);
            setBatteryInfoTextView(startTestResultBean.getBattery());
            testResultTextView.setVisibility(View.VISIBLE);
            // Status 0 means fine; any other status shows the not-fine text and marks the label as
            // selected.
            testResultTextView.setText(startTestResultBean.getStatus() == 0 ? R.string.start_detect_fragment_detect_state_fine : R.string.start_detect_fragment_detect_state_not_fine);
            testResultTextView.setSelected(startTestResultBean.getStatus() == 0 ? false : true);
            // One voltage classification drives both the progress bar and the choice of text and
            // colour below.
            ResultType resultType = Utils.calculateStartVolType(startTestResultBean.getVoltage());
            Utils.setStartVolProgress(volProgress, resultType, startTestResultBean);
            // Both templates are filled with the same values, for example "12.1 V" plus the start
            // time. The contents and colors arrays are parallel, and Utils picks from them by
            // resultType.
            String[] contents = new String[2];
            contents[0] = getString(R.string.start_detect_fragment_start_vol_);
            contents[1] = getString(R.string.start_detect_fragment_start_vol_fail);
            for (int i = 0; i < contents.length; i++) {
                contents[i] = String.format(contents[i], startTestResultBean.getVoltage() + " " + getString(R.string.unit_v), startTestResultBean.getStartTimes());
            }
            int[] colors = new int[2];
            colors[0] = getResources().getColor(R.color.result_color_green);
            colors[1] = getResources().getColor(R.color.result_color_orange);
            Utils.setTextColorAndContentByResultType(resultType, startVolTextView, colors, contents);
            startVolTextView.setVisibility(View.VISIBLE);
            //电池电压数据
            int unitTime = 10;
            List<StartVolStatisticsGraphView.GraphPoint> graphPointList = new ArrayList<>();
            for (int i = 0; i < startTestResultBean.getVoltageDataList().size(); i++) {
                StartVolStatisticsGraphView.GraphPoint point = new StartVolStatisticsGraphView.GraphPoint(unitTime * i, startTestResultBean.getVoltageDataList().get(i));
                graphPointList.add(point);
            }
            startVolStatisticsGraphView.setData(graphPointList, true);
            // Once a result is shown, the button reads as a retest.
            testButton.setText(R.string.retest);
        }

    }

    /**
     * The view becomes visible even when the bean is null; the earlier text then stays in place.
     */
    public void setBatteryInfoTextView(BatteryInformationBean batteryInformationBean) {
        if (batteryInfoTextView != null) {
            batteryInfoTextView.setVisibility(View.VISIBLE);
            if (batteryInformationBean != null) {
                batteryInfoTextView.setText(Utils.getBatteryInfoString(getContext(), batteryInformationBean));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        busDisposable.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        // The 100 ms timer delivers its callback on the main thread. This moves the view capture
        // out of the click handler, after the wait dialog has been shown.
        if(v == shareBT) {
            if (getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).bindExtraInfo();
            }
            mStillWaitDialog = new StillWaitDialog(getContext());
            mStillWaitDialog.show();
            Observable.timer(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) throws Exception {
                            toShareAction();
                            // Closes the dialog also when nothing was shared (no result or no
                            // battery).
                            mStillWaitDialog.dismiss();
                        }
                    });
        }else if (v == questionBT){
            Intent intent = new Intent(getActivity(), QuestionActivity.class);
            intent.putExtra(QuestionActivity.QUESTION_TYPE_KEY, 1);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
    }

    /**
     * Does nothing unless both a result and its battery exist. The summary reuses the label
     * already shown in testResultTextView, so it reflects the last render.
     */
    public void toShareAction() {
        if (startTestResultBean != null) {
            BatteryInformationBean battery = startTestResultBean.getBattery();
            if (battery != null) {
                String shareText = getString(R.string.share_battery_name_) + battery.getCarType() + "\n" + Utils.getBatteryInfoString(getContext(), battery) + "\n" + testResultTextView.getText().toString()
                        + "\n" + getString(R.string.share_start_vol_) + startTestResultBean.getVoltage() + getString(R.string.unit_v) + "\n" + getString(R.string.share_start_time_) + (((int) startTestResultBean.getStartTimes())) + "ms";
                // Passed to every viewToBitmap call as its list of views to hide: the share and
                // test buttons.
                List<View> hideViews = new ArrayList<>();
                hideViews.add(shareBT);
                hideViews.add(testButton);
                View[] previewViews;
                View[] shareViews;
                String previewBitmapPath = "detect-result-preview.jpg";
                String shareBitmapPath = "detect-result-share.jpg";
                // MainActivity writes the preview from main_view2, also shown in share_pic, and the
                // share image from ll_share_content. The other branches write both from the same
                // views.
                if (getActivity() instanceof MainActivity) {
                    previewViews = new View[]{getActivity().findViewById(R.id.main_view2)};
                    final Bitmap previewBitmap = Utils.viewToBitmap(previewBitmapPath, previewViews, hideViews);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).share_pic.setImageBitmap(previewBitmap);
                        }
                    });
                    shareViews = new View[]{getActivity().findViewById(R.id.ll_share_content)};
                    Utils.viewToBitmap(shareBitmapPath, shareViews, hideViews);
                } else if (getActivity() instanceof HistoryDetailActivity) {
                    // The history title, its divider line and this fragment's view are passed in
                    // that order, and the same views are used for both files.
                    previewViews = new View[3];
                    previewViews[0] = getActivity().findViewById(R.id.history_title_layout);
                    previewViews[1] = getActivity().findViewById(R.id.title_layout_line);
                    previewViews[2] = getView();
                    Utils.viewToBitmap(previewBitmapPath, previewViews, hideViews);
                    Utils.viewToBitmap(shareBitmapPath, previewViews, hideViews);
                } else {
                    previewViews = new View[1];
                    previewViews[0] = getView();
                    Utils.viewToBitmap(previewBitmapPath, previewViews, hideViews);
                    Utils.viewToBitmap(shareBitmapPath, previewViews, hideViews);
                }
                //如果是从历史进来的，则隐藏编辑按钮
                ShareActivity.editIsVisible = HistoryActivity.isHistory ? false : true;
                mStillWaitDialog.dismiss();
                // The text and both file names go to Utils.share.
                Utils.share(getActivity(), shareText, previewBitmapPath, shareBitmapPath);
            }
        }

    }
}
