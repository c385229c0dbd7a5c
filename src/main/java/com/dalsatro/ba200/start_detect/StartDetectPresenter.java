/*
 * Drives the cranking test over Bluetooth. Start-test and reset commands go to the device from
 * short-lived background threads. Results arrive through the BLE listener callbacks and are handed
 * to the view through a handler. A received result is stamped and linked to the battery set in
 * sendStartTestCommand. It is then saved to the history and battery tables, recorded through
 * ResultErrDao when its status is 1, and uploaded when a battery is set. The presenter is
 * registered as the BLE result listener at construction or by initCallback, and finish removes it.
 */
package com.dalsatro.ba200.start_detect;

import android.content.Context;
import android.os.Handler;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.blemanager.OnResultReceiveAdapter;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.ResultErrDao;
import com.dalsatro.ba200.db.StartTestHistoryDao;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;
import com.dalsatro.legendcommon.test.TestDataHelper;
import com.dalsatro.legendcommon.utils.LogUtil;

import java.util.List;

public class StartDetectPresenter extends OnResultReceiveAdapter
        implements StartDetectContract.Presenter, RequestResultObserver {
    private Context context;
    private StartDetectContract.View view;
    private BLEUtil bleUtil;
    protected TestDataHelper testDataHelper;
    /**
     * Time of the last reset the device accepted; a reset requested within 1500 ms of it is logged
     * and dropped. Only a successful send updates it, and it does so from the sender thread.
     */
    private long lastResetTime;
    /**
     * Time the last test result was accepted; it also becomes that result's test time and the
     * battery's test time.
     */
    private long lastReceiveTime;
    private BatteryInformationBean battery;
    /**
     * Created without a looper argument, so it posts to the thread that constructed the presenter;
     * test results, reset results and send failures reach the view through it.
     */
    private Handler uiHandler = new Handler();

    public StartDetectPresenter(Context context, StartDetectContract.View view) {
        this.context = context;
        this.view = view;
        bleUtil = BLEUtil.getInstance(context);
        bleUtil.setOnResultReceive(this);
        testDataHelper = new TestDataHelper(this);
    }

    /**
     * 发送到蓝牙的命令
     */
    private enum CommitType {
        sendStartTest, sendResetData
    }


    /**
     * Each command runs on its own new thread, so the retries and their sleeps never block the
     * caller; only resets are throttled before a thread is started.
     */
    private void sendBluetoothCommit(final CommitType type) {
        if (type == CommitType.sendResetData && System.currentTimeMillis() - lastResetTime < 1500) {
            LogUtil.i("ba200", "Cranking Detect reset commit too many times!");
        } else {
            new Thread() {
                @Override
                public void run() {

                    int sended = 0;
                    // commit is tried once, then again every 20 ms while it fails. After the 21st
                    // failure (sended has reached 20) the failure is reported and the thread ends,
                    // roughly 400 ms after the first try.
                    while (!commit(type)) {
                        if (sended >= 20) {// 重复发送20次不成功作为失败处理
                            sendedErr(type);
                            break;
                        }
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        sended++;
                    }

                }

                private boolean commit(CommitType type) {
                    boolean result = true;
                    switch (type) {
                        case sendStartTest:
                            result = bleUtil.sendStartTest();
                            break;
                        case sendResetData:
                            result = bleUtil.sendResetData();
                            if (result) {
                                lastResetTime = System.currentTimeMillis();
                            }
                            break;
                        default:
                            break;
                    }
                    return result;
                }

                private void sendedErr(final CommitType type) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            switch (type) {
                                case sendStartTest:
                                    // The view gets a false result with no bean; sendResetData
                                    // falls to the default branch, so nothing is posted for it.
                                    view.onStartTestResult(false, null);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                }
            }.start();
        }
    }

    @Override
    public void sendStartTestCommand(BatteryInformationBean battery) {
        // Kept so that results arriving later in onBatteryStartTestData are tied to this battery;
        // it stays set until the next call.
        this.battery = battery;
        sendBluetoothCommit(CommitType.sendStartTest);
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
        StartTestResultBean bean = null;
        // A null battery skips the lookup, so the view is told the result is empty and is passed
        // null.
        if (battery != null) {
            bean = StartTestHistoryDao.getLastTestResult(context, battery.getId());
        }

        if (bean != null) {
            view.showLastHistory(bean);
        } else {
            view.showResultEmpty(battery);
        }
    }

    @Override
    public void sendReset() {
        sendBluetoothCommit(CommitType.sendResetData);
    }

    @Override
    public void onRequestResult(int code, BaseEntity entity) {

    }

    @Override
    public void onBatteryStartTestData(final int status, float startVoltage, int startTime, List<Float> voltageDataList) {
        if (System.currentTimeMillis() - lastReceiveTime < 2000) { // 2秒内重复发送过来的数据忽略掉
            return;
        }
        lastReceiveTime = System.currentTimeMillis();
        final StartTestResultBean bean = new StartTestResultBean();
        bean.setStatus(status);
        bean.setVoltage(startVoltage);
        bean.setStartTimes(startTime);
        bean.setTestTime(lastReceiveTime);
        bean.setVoltageDataList(voltageDataList);
        // Without a battery the result is still shown and saved, but it has no device id, no
        // battery time update and no upload.
        if (battery != null) {
            bean.setDeviceId(battery.getId());
            bean.setBattery(battery);
            BatteryInfoDao.updateTestTime(context, bean.getDeviceId(), lastReceiveTime);
        }
        if (bean.getStatus() == 1) {// 检测到异常标记
            ResultErrDao.setDateErr(context, 2, bean.getTestTime());
        }
        // The view update, history save and upload are posted as one unit; battery is read again
        // when the runnable runs, not when the data arrived.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                view.onStartTestResult(true, bean);
                StartTestHistoryDao.save(context, bean);
                if (battery != null) {
                    testDataHelper.uploadTestData(context, bleUtil.getConnectedDevice().getAddress(), Utils.createUploadTestData(bean), 1000);
                }
            }
        });

    }

    @Override
    public void onResetResult(final boolean success) {
        // Posted so the view is updated on the presenter's handler thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                view.onResetResult(success);
            }
        });
    }


}
