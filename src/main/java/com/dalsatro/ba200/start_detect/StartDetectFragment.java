/*
 * Hosts StartDetectChildFragment and runs an engine-start test. A click on the child's test button
 * passes three checks in order: Bluetooth is on, a BLE device is connected, and a battery is
 * configured. Only then does a waiting dialog appear and the presenter send the command. Results
 * return through the StartDetectContract.View callbacks and are forwarded to the child. Presenter
 * callbacks are set up in onResume and released in onPause. A battery set before the view exists
 * is loaded through a delayed handler message. Cancelling the waiting dialog asks for confirmation
 * before a reset is sent.
 */
package com.dalsatro.ba200.start_detect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalsatro.ba200.DetectFragmentActivityListener;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.adapter.ViewPagerFragmentAdapter;
import com.dalsatro.ba200.battery_detect.BatterySettingDialog;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.customview.BaseFragment;
import com.dalsatro.ba200.customview.CustomerDialog;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

public class StartDetectFragment extends BaseFragment implements StartDetectContract.View, BatterySettingDialog.BatterySettingDialogListener, Handler.Callback {
    protected DetectFragmentActivityListener activityListener;
    private StartDetectChildFragment startDetectChildFragment;
    private LinearLayout startResultLayout;
    private StartDetectPresenter presenter;
    private BatteryInformationBean battery;
    private ViewPagerFragmentAdapter adapter;
    private WaitingForCarStartDialog waitingForCarStartDialog;
    private CustomerDialog sureExitStartDetectDialog;
    /**
     * Messages sent here reach handleMessage. The plain handler below only runs the click-count
     * decay.
     */
    Handler uiHandler = new Handler(this);
    Handler handler = new Handler();
    /**
     * Counts recent cancel clicks in the waiting dialog. Each click schedules one decrement.
     */
    int clickNum = 0;

    @Override
    protected int getCreateViewId() {
        return R.layout.start_detect_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startResultLayout = (LinearLayout) view.findViewById(R.id.startResultLayout);
        // Until this line runs, presenter is null and setBattery has to defer its history load.
        presenter = new StartDetectPresenter(getContext(), this);
        showResultView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with finish in onPause, so presenter callbacks are active only while the fragment
        // is resumed.
        presenter.initCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A waiting dialog still up would outlive the activity's window.
        if (waitingForCarStartDialog != null && waitingForCarStartDialog.isShowing()) {
            waitingForCarStartDialog.dismiss();
        }
    }

    public void setActivityListener(DetectFragmentActivityListener activityListener) {
        this.activityListener = activityListener;
    }

    /**
     * Without a presenter, the load is retried once 500 ms later. handleMessage reads the battery
     * field at that moment, so the latest battery is used. With a presenter, any pending retry is
     * cancelled and the load runs at once.
     */
    public void setBattery(BatteryInformationBean battery) {
        this.battery = battery;
        if (presenter == null) {
            uiHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            uiHandler.removeMessages(0);
            presenter.getLastHistory(battery);
        }
    }

    /**
     * Reuses the child if it exists and adds it otherwise. The listener is set before the commit,
     * while the new child has no view yet, so the child keeps it for initView.
     */
    private void showResultView() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (startDetectChildFragment != null) {
            ft.show(startDetectChildFragment);
        } else {
            startDetectChildFragment = new StartDetectChildFragment();
            ft.add(R.id.startResultLayout, startDetectChildFragment);
        }
        startDetectChildFragment.setTestButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTestClickAction();
            }
        });
        ft.commit();
    }

    /**
     * Each failed check opens its own dialog and stops there. The test starts only when
     * showIfCreateBatteryDialog returns false.
     */
    private void startTestClickAction() {
        if (!BLEUtil.getInstance(getContext()).isBluetoothOpen()) {
            Utils.showBluetoothConnectDialog(getActivity());
        } else if (!BLEUtil.getInstance(getContext()).isBLEConnected()) {
            //显示选择蓝牙对话框
            Utils.showDeviceConnect(getActivity(), new BluetoothListDialog.SelectListener() {
                @Override
                public void onSelected(BluetoothBean bean) {
                    // After starting the connection, the activity is told to show its
                    // waiting-for-Bluetooth state.
                    BLEUtil.getInstance(getContext()).connect(bean);
                    if (activityListener != null){
                        activityListener.showWaittingConnectBluetooth();
                    }
                }

                @Override
                public void onUpdateAlias(BluetoothBean bean) {

                }
            });
        } else if (!Utils.showIfCreateBatteryDialog(getActivity(), battery, StartDetectFragment.this)) {
            // The waiting dialog is shown before the command is sent, and the activity is then
            // marked as testing.
            showWaitingCarStart();
            presenter.sendStartTestCommand(battery);
            if (activityListener != null) {
                activityListener.onTesting(true);
            }
        }
    }


    @Override
    public void onClick(View view) {
    }

    @Override
    public void onStartTestResult(boolean isSuccess, StartTestResultBean bean) {
        if (isAdded()) {
            if (activityListener != null) {
                activityListener.onTesting(false);
            }
            if (isSuccess == false) {
                Toast.makeText(getActivity(), R.string.start_detect_fail, Toast.LENGTH_SHORT).show();
            } else {
                startDetectChildFragment.setStartTextResult(bean);
            }
            if (waitingForCarStartDialog != null && waitingForCarStartDialog.isShowing()) {
                waitingForCarStartDialog.dismiss();
            }
        }

    }

    @Override
    public void onResetResult(boolean success) {

    }

    @Override
    public void showLastHistory(StartTestResultBean bean) {
        if (isAdded()) {
            startDetectChildFragment.setStartTextResult(bean);
            battery = bean.getBattery();
        }
    }

    @Override
    public void showResultEmpty(BatteryInformationBean battery) {
        // The battery is stored even while detached, but the child is updated only when attached.
        this.battery = battery;
        if (isAdded()) {
            startDetectChildFragment.setHistoryEmpty(battery);
        }
    }

    /**
     * Any dialog still showing is replaced. The automatic cancel sends a reset only if the
     * activity still reports testing, clears its own listener so it acts once, and closes the
     * confirmation dialog.
     */
    public void showWaitingCarStart() {
        if (waitingForCarStartDialog != null && waitingForCarStartDialog.isShowing()) {
            waitingForCarStartDialog.dismiss();
        }
        waitingForCarStartDialog = new WaitingForCarStartDialog(getContext());
        waitingForCarStartDialog.show();
        waitingForCarStartDialog.setOnCancel(new ClickListener());
        waitingForCarStartDialog.setAutomaticCancelListener(new WaitingForCarStartDialog.AutomaticCancelListener() {
            @Override
            public void onCancel() {
                if (activityListener != null && activityListener.isOnTesting()) {
                    presenter.sendReset();
                    activityListener.onTesting(false);
                }
                waitingForCarStartDialog.setAutomaticCancelListener(null);
                if (sureExitStartDetectDialog != null) {
                    sureExitStartDetectDialog.dismiss();
                }
            }
        });

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                uiHandler.removeMessages(0);
                if (presenter != null) {
                    presenter.getLastHistory(battery);
                }
                break;
        }
        return false;

    }

    @Override
    public void onSelected(BatteryInformationBean bean) {
        battery = bean;
        if (activityListener != null) {
            activityListener.onCreateBattery(bean);
        }
        startTestClickAction();
    }

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Each click raises clickNum to 1, meets the threshold and resets it to 0. Every click
            // therefore opens or re-shows the confirmation dialog.
            clickNum++;
            if (clickNum == 1) {
                clickNum = 0;
                if (sureExitStartDetectDialog == null) {
                    // Created once and re-shown later. Its confirm button sends a reset, closes
                    // both dialogs and clears the testing flag.
                    sureExitStartDetectDialog = new CustomerDialog(getContext());
                    sureExitStartDetectDialog.show();
                    sureExitStartDetectDialog.setContent(getContext().getString(R.string.car_not_start_already));
                    sureExitStartDetectDialog.setSureButtonText(getString(R.string.ok));
                    sureExitStartDetectDialog.setClickCallBack(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            presenter.sendReset();
                            sureExitStartDetectDialog.dismiss();
                            if (waitingForCarStartDialog != null && waitingForCarStartDialog.isShowing()) {
                                waitingForCarStartDialog.dismiss();
                            }
                            if (activityListener != null) {
                                activityListener.onTesting(false);
                            }
                        }
                    });
                } else {
                    sureExitStartDetectDialog.show();
                }
            }
            // Lowers clickNum by one after 1200 ms, never below zero.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (clickNum > 0) {
                        clickNum--;
                    }
                }
            }, 1200);
        }
    }
}
