/*
 * Drives a three-page charge test screen. Page 0 starts the recharge test. Page 1 loops a
 * speed-pointer animation and, after a countdown, lets the user start the speed-up test. Page 2
 * shows the result through a child result fragment. Button clicks pass Bluetooth, connection and
 * battery checks before going to the presenter, whose callbacks arrive on the main thread to move
 * the pager and feed in results. One Handler carries the deferred history lookup (what 0), the
 * button countdown (what 1) and the 5-second speed-up timeout, and the isTimeout flag links that
 * timeout to the speed-up reply.
 */
package com.dalsatro.ba200.chargetest;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.dalsatro.ba200.DetectFragmentActivityListener;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.battery_detect.BatterySettingDialog;
import com.dalsatro.ba200.bean.BAMessage;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.customview.CustomViewPager;
import com.dalsatro.ba200.customview.SimpleAnimatorListenerAdapter;
import com.dalsatro.ba200.customview.SimplePageAdapter;
import com.dalsatro.ba200.customview.SimplePageChangeListenerAdapter;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.ba200.util.RxBus;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the presenter's view, the battery dialog's listener and the Callback of its own
 * uiHandler, so handleMessage runs on the looper of the thread that built the fragment.
 */
public class ChargeTestFragment
        extends
        Fragment
        implements
        View.OnClickListener,
        ChargeTestContract.View,
        BatterySettingDialog.BatterySettingDialogListener,
        Handler.Callback {

    /**
     * Created in onViewCreated, so it is null until the view exists; setBattery and handleMessage
     * check for that.
     */
    ChargeTestPresenter chargeTestPresenter;
    private CustomViewPager vPager;
    List<View> viewList;
    Button rechargeTestButton;
    Button toTestButton;
    Animation animation;
    ChargeTestResultFragment chargeTestResultFragment;
    /**
     * Must be set through setHistory before the view is built, because only initView reads it to
     * open on the result page.
     */
    private boolean isHistory;
    /**
     * Replaced by each showSpeedAnim call; this initial empty set only lets stopSpeedAnim run
     * before any animation has started.
     */
    AnimatorSet animatorSet = new AnimatorSet();
    BLEUtil bleUtil;
    /**
     * Battery that tests and history lookups apply to; it is replaced by setBattery, by the
     * battery dialog and by the battery of each shown result.
     */
    private BatteryInformationBean battery;
    private DetectFragmentActivityListener activityListener;
    Handler uiHandler = new Handler(this);
    /**
     * Cleared by any speed-up reply, success or failure; the 5-second timeout runnable acts only
     * while it is still true.
     */
    private boolean isTimeout = true;
    private Disposable busDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.charge_test_fragment_layout, container, false);
    }

    public void setActivityListener(DetectFragmentActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    public void setHistory(boolean isHistory) {
        this.isHistory = isHistory;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        chargeTestPresenter = new ChargeTestPresenter(getContext(), this);
        initView(view);
        bleUtil = BLEUtil.getInstance(getContext());
        // Any BAMessage on the bus recolours the test button. observeOn keeps that view change on
        // the main thread. The subscription ends with the view in onDestroyView.
        Flowable<BAMessage> flowable = RxBus.getInstance().register(BAMessage.class);
        busDisposable = flowable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BAMessage>() {
                    @Override
                    public void accept(@NonNull BAMessage baMessage) throws Exception {
                        setTestBtnBackGround();
                    }
                });
    }
    /**
     * Before onViewCreated the presenter is null, so the lookup is deferred 100 ms through message
     * 0, and handleMessage queries only if the presenter exists by then. Otherwise any pending
     * deferred lookup is dropped and the last result for this battery is fetched at once, ending
     * in showLastHistory or onHistoryEmpty.
     */
    public void setBattery(BatteryInformationBean battery) {
        this.battery = battery;
        if (chargeTestPresenter == null) {
            uiHandler.sendEmptyMessageDelayed(0, 100);
        } else {
            uiHandler.removeMessages(0);
            chargeTestPresenter.getLastHistory(battery);
        }
    }
    /**
     * Builds the three pager pages from separate layouts; view2 is only a page container, and the
     * result content is driven through the result fragment found by id in the fragment manager.
     */
    private void initView(View view){
        vPager = view.findViewById(R.id.vPager);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        viewList = new ArrayList<>();
        View view0 = inflater.inflate(R.layout.recharge_test_view0, vPager, false);
        viewList.add(view0);
        View view1 = inflater.inflate(R.layout.recharge_test_view1, vPager, false);
        viewList.add(view1);
        toTestButton = view1.findViewById(R.id.toTestButton);
        toTestButton.setOnClickListener(this);
        View view2 = inflater.inflate(R.layout.recharge_test_view2, vPager, false);
        // The cast result is used unchecked below, so the layout must host a
        // ChargeTestResultFragment with this id.
        chargeTestResultFragment =
                (ChargeTestResultFragment) getFragmentManager().findFragmentById(R.id.resultFragment);
        viewList.add(view2);

        rechargeTestButton = view0.findViewById(R.id.rechargeTestButton);
        setTestBtnBackGround();
        rechargeTestButton.setOnClickListener(this);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.speed_anim);

        vPager.setAdapter(new MyPageAdapter(viewList));
        vPager.addOnPageChangeListener(new PageChangeListener());

        if(isHistory){
            vPager.setCurrentItem(2);  //跳转到History页面
        }

        chargeTestResultFragment.setReTestClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reTest();
            }
        });
    }

    /**
     * Blue selector while the BLE link is up, gray otherwise; it runs at setup and again on every
     * bus message, so the colour follows connection changes announced on the bus.
     */
    private void setTestBtnBackGround() {
        boolean blueToothIsConnected = BLEUtil.getInstance(getContext()).isBLEConnected();
        int resBackGround ;
        if (blueToothIsConnected) {
            resBackGround = R.drawable.blue_button_selector;
        } else {
            resBackGround = R.drawable.gray_button_selector;
        }
        rechargeTestButton.setBackground(getResources().getDrawable(resBackGround));
    }

    /**
     * A click on either test button must pass a chain of guards, and each guard can stop it: a
     * listener must exist with no test running, Bluetooth must be on, a device must be connected,
     * and no battery dialog may be shown. Only then is a command sent, and the activity is marked
     * as testing until a result callback clears it.
     */
    @Override
    public void onClick(View v) {
        // Returns early when this helper reports that it showed a dialog, before the clicked
        // button is even checked.
        if (Utils.showBluetoothConnectDialog(getContext())) {
            return;
        }
        if (v == rechargeTestButton || v == toTestButton) {
            if (activityListener == null || activityListener.isOnTesting()) {
                return;
            }
            if (!BLEUtil.getInstance(getContext()).isBluetoothOpen()) {
                Utils.showBluetoothConnectDialog(getActivity());
                return;
            }
            if (!BLEUtil.getInstance(getContext()).isBLEConnected()) {
                // Picking a device only starts the connection, so the user has to click again once
                // it is connected.
                Utils.showDeviceConnect(getActivity(), new BluetoothListDialog.SelectListener() {
                    @Override
                    public void onSelected(BluetoothBean bean) {
                        BLEUtil.getInstance(getContext()).connect(bean);
                        if (activityListener != null) {
                            activityListener.showWaittingConnectBluetooth();
                        }
                    }

                    @Override
                    public void onUpdateAlias(BluetoothBean bean) {

                    }
                });
                return;
            }
            // When the dialog is shown, onSelected later stores the chosen battery and re-clicks
            // the recharge button.
            if (Utils.showIfCreateBatteryDialog(getActivity(), battery, this)) {
                return;
            }

            if (v == toTestButton) {
                chargeTestPresenter.sendSpeedUp(battery);
                // Reset before scheduling, so that a reply to an earlier click, which left this
                // false, cannot suppress this click's timeout.
                isTimeout = true;
                // If no speed-up reply arrives within 5000 ms, the user is told, the pager returns
                // to page 0 and the testing flag is cleared. The runnable is never removed when a
                // reply comes; the isTimeout check is what turns it into a no-op.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isTimeout) {
                            Toast.makeText(getActivity(), R.string.recharge_timeout_tip,
                                    Toast.LENGTH_SHORT).show();
                            vPager.setCurrentItem(0, true);
                            if (activityListener != null) {
                                activityListener.onTesting(false);
                            }
                        }
                    }
                }, 5000);
                if (activityListener != null) {
                    activityListener.onTesting(true);
                }
            } else {
                // This path schedules no timeout; the presenter reports failure itself once its
                // retries run out.
                chargeTestPresenter.sendRechargeTest();
                if (activityListener != null) {
                    activityListener.onTesting(true);
                }
            }
        }
    }

    public void reTest() {
        vPager.setCurrentItem(0);
    }

    /**
     * Also adopts the result's battery so that a later speed-up or history lookup uses the same
     * battery.
     */
    public void setChargeTestResult(RechargingTestResultBean result) {
        chargeTestResultFragment.setChargeTestResult(result, false);
        battery = result.getBattery();
    }

    /**
     * A null result is ignored; otherwise the pager jumps to page 2 without a smooth scroll.
     */
    public void showLastHistoryResult(RechargingTestResultBean result) {
        if (result != null) {
            chargeTestResultFragment.setChargeTestResult(result, false);
            battery = result.getBattery();
            vPager.setCurrentItem(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the presenter for BLE results only while resumed; onPause removes it, so
        // results arriving while paused do not reach this view.
        chargeTestPresenter.initCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        chargeTestPresenter.finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        busDisposable.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the speed-up timeout, the button countdown and the deferred lookup, which need an
        // attached fragment.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Listeners are removed before cancel because cancel also ends the set, and SpeedAnimListener
     * would otherwise restart it from onAnimationEnd.
     */
    public void stopSpeedAnim(){
        animatorSet.removeAllListeners();
        animatorSet.cancel();
    }

    /**
     * Swings the pointer through four 800 ms rotations: 270 to 330, back to 280, up to 330 and
     * down to 270 degrees. One pass takes 3200 ms.
     */
    public void showSpeedAnim(View view){
        View speedPointerImageView=view.findViewById(R.id.speedPointerImageView);
        ObjectAnimator animator1 = createAnim(speedPointerImageView, 270, 290, 330);
        ObjectAnimator animator2 = createAnim(speedPointerImageView, 330, 315, 280);
        ObjectAnimator animator3 = createAnim(speedPointerImageView, 280, 310, 330);
        ObjectAnimator animator4 = createAnim(speedPointerImageView, 330, 300, 270);

        // Chains the four animators in order: 1, then 2, then 3, then 4, in a new set each time so
        // the animators and listener of an earlier visit do not run along.
        animatorSet = new AnimatorSet();
        animatorSet.play(animator1).before(animator2);
        animatorSet.play(animator3).after(animator2);
        animatorSet.play(animator4).after(animator3);
        animatorSet.addListener(new SpeedAnimListener());
        animatorSet.start();
    }



    /**
     * Makes the animation loop: each end restarts the same set after a 200 ms start delay, so a
     * pass repeats about every 3400 ms until stopSpeedAnim runs.
     */
    private class SpeedAnimListener extends SimpleAnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            animatorSet.setStartDelay(200);//设置每次执行动画集合前，延迟200ms
            animatorSet.start();//重新启动动画
        }
    }
    /**
     * Builds an 800 ms rotation animator that passes through the three given angles in degrees.
     */
    private ObjectAnimator createAnim(View item, float start, float turn, float end){
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(item, "rotation", new float[] {start, turn, end});
        animator1.setDuration(800);
        return animator1;
    }
    /**
     * On success the pager moves to page 1 and toTestButton stays disabled through a countdown; on
     * failure only a toast is shown.
     */
    @Override
    public void onSendRechargeTestResult(boolean isSuccess) {
        // Presenter callbacks are posted to the main thread and may arrive after the fragment is
        // detached, so each one returns when the fragment is not added.
        if (!isAdded()) {
            return;
        }
        if (activityListener != null) {
            activityListener.onTesting(false);
        }
        if(isSuccess){
            vPager.setCurrentItem(1);  //跳转到Speedup页面
            toTestButton.setEnabled(false);
            // Countdown trace: the label reads (5) now, and the message with arg1 5 arrives after
            // 1 s and keeps (5). Then 4, 3, 2 and 1 follow a second apart, and the message with
            // arg1 0 re-enables the button about 6 s after success.
            int time = 5;
            toTestButton.setText(getString(R.string.to_testing) + "(" + time + ")");
            toTestButton.setBackgroundResource(R.drawable.button_gray);
            sendToTestButtonEnableCountdown(time);
        }else{
            Utils.showToast(getActivity(), getString(R.string.recharge_detect_fail));
        }
    }

    @Override
    public void onSendSpeedUpTestResult(boolean isSuccess, RechargingTestResultBean result) {
        if (!isAdded()) {
            return;
        }
        if (activityListener != null) {
            activityListener.onTesting(false);
        }
        isTimeout = false;
        if(!isSuccess) {
            Utils.showToast(getActivity(), getString(R.string.request_fail));
        }else{
            vPager.setCurrentItem(2, true);  //跳转到Result页面
            setChargeTestResult(result);
        }
    }

    @Override
    public void onHistoryEmpty() {
        if (!isAdded()) {
            return;
        }
        reTest();
    }

    @Override
    public void showLastHistory(RechargingTestResultBean result) {
        if (!isAdded()) {
            return;
        }
        setChargeTestResult(result);
        vPager.setCurrentItem(2, true);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Dropping other queued what-0 messages means several quick setBattery calls lead
                // to a single deferred lookup.
                uiHandler.removeMessages(0);
                if (chargeTestPresenter != null) {
                    chargeTestPresenter.getLastHistory(battery);
                }
                break;
            case 1:
                // Each tick queues the next one with arg1 one lower and shows the current value;
                // at 0 the button gets back its enabled blue state.
                if (msg.arg1 <= 0) {
                    toTestButton.setEnabled(true);
                    toTestButton.setText(R.string.to_testing);
                    toTestButton.setBackgroundResource(R.drawable.blue_button_selector);
                } else {
                    sendToTestButtonEnableCountdown(msg.arg1 - 1);
                    toTestButton.setText(getString(R.string.to_testing) + "(" + msg.arg1 + ")");
                }
                break;
            default:
                break;
        }
        // Returning false also lets the Handler run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * Queues a what-1 message carrying the remaining seconds, delivered to handleMessage 1 s
     * later.
     */
    private void sendToTestButtonEnableCountdown(int time) {
        Message msg = Message.obtain();
        msg.setTarget(uiHandler);
        msg.arg1 = time;
        msg.what = 1;
        uiHandler.sendMessageDelayed(msg, 1000);
    }

    /**
     * Reached after the battery dialog picks or creates a battery. It stores that battery, reports
     * it to the activity and re-clicks the recharge button, which starts the recharge test even
     * when the speed-up button was the original click.
     */
    @Override
    public void onSelected(BatteryInformationBean bean) {
        battery = bean;
        if (activityListener != null) {
            activityListener.onCreateBattery(bean);
        }
        rechargeTestButton.callOnClick();
    }

    /**
     * Only page 1 runs the speed animation; moving to either other page stops the loop.
     */
    private class PageChangeListener extends SimplePageChangeListenerAdapter{

        @Override
        public void onPageSelected(int position) {
            View view = viewList.get(position);
            if (position == 2) {
                stopSpeedAnim();
            } else if (position == 1) {
                showSpeedAnim(view);
            } else {
                stopSpeedAnim();
            }
        }
    }

    /**
     * Removes a page view when the pager drops it, first clearing any view animation on the speed
     * page.
     */
    private class MyPageAdapter extends SimplePageAdapter{

        MyPageAdapter(List<View> viewList) {
            super(viewList);
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            View pageView = viewList.get(position);
            if (position == 1) {
                pageView.clearAnimation();
            }
            ((ViewPager) container).removeView(pageView);

        }
    }
}
