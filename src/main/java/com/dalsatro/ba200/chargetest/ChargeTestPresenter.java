/*
 * Carries the charge test between the fragment and the BLE device: commands go out on a worker
 * thread with retries, and the device's test data comes back through the OnResultReceiveAdapter
 * callback. Each reply is turned into a result that is stored, flagged as an error for abnormal
 * statuses, handed to the view on the main thread and uploaded when a battery is known. The
 * battery given to sendSpeedUp is kept so the later data callback can attach it. Registration for
 * BLE results follows the view's resume and pause through initCallback and finish.
 */
package com.dalsatro.ba200.chargetest;

import android.content.Context;
import android.os.Handler;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.blemanager.OnResultReceiveAdapter;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.RechargeHistoryDao;
import com.dalsatro.ba200.db.ResultErrDao;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;
import com.dalsatro.legendcommon.test.TestDataHelper;

public class ChargeTestPresenter extends OnResultReceiveAdapter
        implements
        ChargeTestContract.Presenter,
        RequestResultObserver {

    /**
     * Selects which BLE command a worker thread sends and which view callback reports its failure.
     */
    private enum CommitType{
        sendChargeTest,
        sendSpeedUpData
    }

    private Context context;

    private ChargeTestContract.View view;

    private BLEUtil bleUtil;

    /**
     * Battery of the latest speed-up request; while it is null, results are saved without a
     * battery link and are not uploaded.
     */
    private BatteryInformationBean battery;

    private TestDataHelper testDataHelper;

    /**
     * Bound to the looper of the thread that builds the presenter; the fragment builds it in
     * onViewCreated, so posts run on the main thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * Registers for BLE results at once, so data can arrive before the first onResume.
     */
    public ChargeTestPresenter(Context context, ChargeTestContract.View view){
        this.context = context;
        this.view = view;
        bleUtil = BLEUtil.getInstance(context);
        bleUtil.setOnResultReceive(this);
        testDataHelper = new TestDataHelper(this);
    }

    /**
     * Each call starts a new thread. commit is tried with i from 0 to 20, so up to 21 attempts
     * with 20 ms sleeps between them, about 400 ms in all; if every attempt fails, the failure is
     * posted to the view.
     */
    private void sendBluetoothCommit(final CommitType type){
        new Thread(){
            @Override
            public void run() {
                int i = 0;
                while (!commit(type)) {
                    if (i >= 20) {
                        sendedErr(type);
                        break;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }

            // A sent recharge command is reported to the view at once, but a sent speed-up command
            // is not: its success reaches the view only when onBatteryChargeTestData delivers the
            // device data.
            private boolean commit(CommitType type) {
                boolean result = true;
                switch (type) {
                    case sendSpeedUpData:
                        result = bleUtil.sendSpeedUpData();
                        break;
                    case sendChargeTest:
                        if (bleUtil.sendChargeTest()) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    view.onSendRechargeTestResult(true);
                                }
                            });
                        } else {
                            result = false;
                        }
                        break;
                }
                return result;
            }

            private void sendedErr(final CommitType type) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        switch (type) {
                            case sendSpeedUpData:
                                view.onSendSpeedUpTestResult(false, null);
                                break;
                            case sendChargeTest:
                                view.onSendRechargeTestResult(false);
                                break;
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void sendRechargeTest() {
        sendBluetoothCommit(CommitType.sendChargeTest);
    }

    @Override
    public void sendSpeedUp(BatteryInformationBean battery) {
        this.battery = battery;
        sendBluetoothCommit(CommitType.sendSpeedUpData);
    }

    @Override
    public void initCallback() {
        bleUtil.setOnResultReceive(this);
    }

    @Override
    public void finish() {
        bleUtil.removeResultReceive(this);
    }

    @Override
    public void getLastHistory(BatteryInformationBean battery) {
        RechargingTestResultBean history;
        if (battery == null) {
            history = null;
        } else {
            history = RechargeHistoryDao.getLastTestResult(context, battery.getId());
        }
        if (history != null) {
            view.showLastHistory(history);
        } else {
            view.onHistoryEmpty();
        }
    }

    @Override
    public void onRequestResult(int code, BaseEntity data) {

    }

    @Override
    public void onBatteryChargeTestData(int status,
                                        final float withoutLoadingVoltage,
                                        final float loadingVoltage, final int waveVoltage) {
        final RechargingTestResultBean result = new RechargingTestResultBean();
        result.setTestTime(System.currentTimeMillis());
        result.setOnloadVoltage(loadingVoltage);
        result.setRippleVoltage(waveVoltage);
        result.setNoloadVoltage(withoutLoadingVoltage);
        result.setStatus(status);
        // Assumes a device is still connected when the data arrives.
        result.setMac(bleUtil.getConnectedDevice().getAddress());
        if (battery != null) {
            result.setDeviceId(battery.getId());
            result.setBattery(battery);
            BatteryInfoDao.updateTestTime(context,
                    result.getDeviceId(), System.currentTimeMillis());
        }
        // statuses 1 to 3 mark an abnormal charge test result
        switch (result.getStatus()){
            case 1:
            case 2:
            case 3:
                ResultErrDao.setDateErr(context, 3, result.getTestTime());
                break;
        }
        RechargeHistoryDao.save(context, result);

        // Reporting through onSendSpeedUpTestResult is what clears the fragment's speed-up
        // timeout; the upload is attempted only when a battery was given.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                view.onSendSpeedUpTestResult(true, result);
                if(battery != null){
                    testDataHelper.uploadTestData(context,
                            result.getMac(), Utils.createUploadTestData(result), 1000);
                }
            }
        });
    }
}
