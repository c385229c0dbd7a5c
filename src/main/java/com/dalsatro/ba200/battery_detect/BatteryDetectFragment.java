/*
 * Hosts the battery-test screen: it embeds BatteryDetectResultFragment, whose test button starts
 * sendTestCommand, and relays requests to BatteryDetectPresenter, which answers through the
 * BatteryDetectContract.View callbacks. A test runs only once Bluetooth is on, a device is
 * connected and a battery is set; otherwise the user is sent through the matching dialog first.
 * Results, history and progress reach the result fragment only while this fragment is attached.
 * The hosting activity hears about testing state and new batteries through
 * DetectFragmentActivityListener.
 */
package com.dalsatro.ba200.battery_detect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalsatro.ba200.DetectFragmentActivityListener;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.customview.BaseFragment;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;
import com.dalsatro.legendcommon.utils.LogUtil;

/**
 * ba200电瓶数据Fragment
 */

public class BatteryDetectFragment extends BaseFragment implements BatteryDetectContract.View, BatterySettingDialog.BatterySettingDialogListener, Handler.Callback {

    private Handler handler = new Handler();
    private BatteryDetectResultFragment batteryDetectResultFragment;
    private LinearLayout batteryResultLayout;
    private BatteryDetectPresenter presenter;
    private BatteryInformationBean battery;
    /**
     * Runs handleMessage for the delayed history fetch queued by setBattery.
     */
    private Handler uiHandler = new Handler(this);
    private DetectFragmentActivityListener activityListener;

    public BatteryDetectFragment() {
    }

    @Override
    protected int getCreateViewId() {
        return R.layout.battery_detect_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        batteryResultLayout = (LinearLayout) view.findViewById(R.id.batteryResultLayout);
        showResultView();
        // The presenter exists only from here on. onResume relies on it, and setBattery defers its
        // fetch until then.
        presenter = new BatteryDetectPresenter(getContext(), this);
    }

    public void setActivityListener(DetectFragmentActivityListener activityListener) {
        this.activityListener = activityListener;
    }


    @Override
    public void onClick(View v) {
    }

    public void setBattery(BatteryInformationBean battery) {
        this.battery = battery;
        // If the view is not created yet, the history fetch is retried once after 500 ms through
        // message 0. With a presenter, the pending retry is cancelled and the fetch runs now.
        if (presenter == null) {
            uiHandler.sendEmptyMessageDelayed(0, 500);
        } else {
            uiHandler.removeMessages(0);
            presenter.getLastHistory(battery);
        }
    }

    /**
     * 显示电瓶结果页面
     */
    private void showResultView() {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (batteryDetectResultFragment != null) {
            ft.show(batteryDetectResultFragment);
        } else {
            batteryDetectResultFragment = new BatteryDetectResultFragment();
            ft.add(R.id.batteryResultLayout, batteryDetectResultFragment);
        }
        // The click listener is set again on every call, whether the child fragment was just added
        // or only shown.
        batteryDetectResultFragment.setTestButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendTestCommand();
            }
        });
        ft.commit();
    }

    /**
     * 发送测试命令
     */
    public void sendTestCommand() {
        // Checks run in order: Bluetooth off opens the enable prompt, no connection opens the
        // device list, and only a live connection reaches the test.
        if (!BLEUtil.getInstance(getContext()).isBluetoothOpen()) {
            //如果手机蓝牙未打开，则提示用户去打开
            Utils.showBluetoothConnectDialog(getActivity());
        } else if (!BLEUtil.getInstance(getContext()).isBLEConnected()) {
            //蓝牙未连接,提示用户是否去链接蓝牙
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
        } else {
            // A true result means the create-battery dialog was shown instead, with this fragment
            // as its listener, so the test waits for onSelected.
            if (!Utils.showIfCreateBatteryDialog(getActivity(), battery, this)) {//是否弹出创建电池对话框
                presenter.sendBatteryTest(battery);
                batteryDetectResultFragment.showTestingLayout(true);
                if (activityListener != null) {
                    activityListener.onTesting(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.initCallback();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.finish();
    }

    @Override
    public void onBatteryTestResult(int resultCode, BatteryTestResultBean bean) {
        // Callbacks may arrive after the fragment is detached, so each one is ignored unless
        // isAdded() holds.
        if (isAdded()) {
            if (activityListener != null) {
                activityListener.onTesting(false);
            }
            batteryDetectResultFragment.showTestingLayout(false);
            // Code 0 is success and fills in the result, 6 is sent as a clamp error broadcast, 7
            // shows a timeout toast, and any other code is logged and shown as a failure.
            if (resultCode == 0) {
                batteryDetectResultFragment.setBatteryTestResult(bean);
            } else if (resultCode == 6) {
                android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("msg.device.detect.clamp_err.ba200"));
            } else if (resultCode == 7) {
                Toast.makeText(getActivity(), R.string.battery_detect_timeout, Toast.LENGTH_SHORT).show();
            } else {
                LogUtil.i("ba200Blue", "test fail i==" + resultCode);
                Toast.makeText(getActivity(), R.string.battery_test_fail, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void showLastHistory(BatteryTestResultBean bean) {
        if (isAdded()) {
            // The stored result's battery replaces the current one, so a following test uses it.
            battery = bean.getBatteryInformationBean();
            batteryDetectResultFragment.setBatteryTestResult(bean);
        }
    }

    @Override
    public void showHistoryEmpty(BatteryInformationBean bean) {
        if (isAdded()) {
            batteryDetectResultFragment.setResultEmpty(bean);
        }
    }

    @Override
    public void updateTestingProgress(int progress) {
        if (isAdded() && batteryDetectResultFragment != null) {
            batteryDetectResultFragment.updateTestingProgress(progress);
        }
    }

    @Override
    public void onSelected(BatteryInformationBean bean) {
        // Called by the settings dialog. After storing the new battery and telling the activity,
        // the test command is retried with it.
        battery = bean;
        if (activityListener != null) {
            activityListener.onCreateBattery(bean);
        }
        sendTestCommand();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 0:
                // Clears any other queued retry, so several early setBattery calls end in one
                // fetch of the latest battery.
                uiHandler.removeMessages(0);
                if (presenter != null) {
                    presenter.getLastHistory(battery);
                }
                break;
        }
        return false;
    }
}
