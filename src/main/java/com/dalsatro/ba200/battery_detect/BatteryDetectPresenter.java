/*
 * Drives one battery test over Bluetooth as a chain of steps: reset, then locale, type and system
 * data, then the test command, each sent after the device answers the step before. BLEUtil calls
 * back into the overridden OnResultReceiveAdapter methods, which post progress to the view and,
 * after a 40 ms delay on uiHandler, send the next command from a short retry thread. Each failure
 * ends the run with a numbered result code and schedules removal of the BLE callback; a success
 * builds a result bean, uploads it, shows it and saves it to history. uiHandler also carries the
 * overall and reset timeouts, and the fields battery, isTesting and resetCount tie one run
 * together.
 */
package com.dalsatro.ba200.battery_detect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.bean.UploadBatteryTestResultBean;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.blemanager.OnResultReceiveAdapter;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.BatteryTestHistoryDao;
import com.dalsatro.ba200.db.ResultErrDao;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;
import com.dalsatro.legendcommon.test.TestDataHelper;
import com.dalsatro.legendcommon.utils.LogUtil;

public class BatteryDetectPresenter extends OnResultReceiveAdapter implements BatteryDetectContract.Presenter, RequestResultObserver, Handler.Callback {
    private Context context;
    private BatteryDetectContract.View view;

    // 蓝牙工具类
    private BLEUtil bleUtil;
    // 当前检测到电池
    private BatteryInformationBean battery;

    private TestDataHelper testDataHelper;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the presenter must be
     * built on a thread with a Looper; every view call below goes through it.
     */
    private Handler uiHandler = new Handler(this);
    private final int MSG_WHAT_TIMEOUT = 1000;
    private final int MSG_WHAT_REMOVE_CALLBACK = 1001;
    private final int MSG_WHAT_RESET_TIMEOUT = 1002;
    private boolean isTesting = false;
    /**
     * Pause between one reply and the next command.
     */
    private final long sendDelayTime = 40;
    /**
     * Whole-run limit; when it expires, handleMessage reports code 7.
     */
    private final long timeOut = 12000;
    /**
     * If no connection-condition reply arrives within this, handleMessage restarts the run once.
     */
    private final long resetTimeOut = 6000;

    public BatteryDetectPresenter(Context context, BatteryDetectContract.View view) {
        this.context = context;
        this.view = view;
        bleUtil = BLEUtil.getInstance(context);
        testDataHelper = new TestDataHelper(this);
    }

    private enum CommitType {
        sendResetData,
        sendBatteryLocale,
        sendBatteryType,
        sendBatterySys,
        sendBatteryTest,
    }

    /**
     * Sends one command off the main thread: commit is retried every 20 ms while BLEUtil returns
     * false, up to 20 retries (21 attempts, about 400 ms of sleeping), then sendedErr is called
     * and the thread ends. The command's arguments are read from battery on each attempt, so
     * battery must be set first.
     */
    private void sendBluetoothCommit(final CommitType type) {
        new Thread() {
            @Override
            public void run() {
                int i = 0;
                while (!commit(type)) {
                    if (i < 20) {
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        i++;
                    } else {
                        sendedErr(type);
                        break;
                    }
                }
            }

            private boolean commit(CommitType type) {
                switch (type) {
                    case sendResetData:
                        LogUtil.d("ba200Blue", "reset");
                        return bleUtil.sendResetData();
                    case sendBatteryLocale:
                        return bleUtil.sendBatteryLocale(battery.getBatteryLocale());
                    case sendBatteryType:
                        return bleUtil.sendBatteryType(battery.getBatteryType());
                    case sendBatterySys:
                        return bleUtil.sendBatterySys(battery.getBatterySys(), battery.getCapacity());
                    case sendBatteryTest:
                        return bleUtil.sendBatteryTest();
                }
                return true;
            }

            private void sendedErr(CommitType type) {
                switch (type) {
                    case sendResetData:
                        break;
                    case sendBatteryLocale:
                        break;
                    case sendBatteryType:
                        break;
                    case sendBatterySys:
                        break;
                    case sendBatteryTest:
                        break;
                }
            }
        }.start();
    }
    /**
     * Starts or restarts a run: registers for replies, sends the reset, shows 0 % and arms both
     * timeouts. Progress then goes 20, 40, 60, 80 and 100 as each reply arrives.
     */
    @Override
    public void sendBatteryTest(BatteryInformationBean battery) {
        bleUtil.setOnResultReceive(this);
        this.battery = battery;
        isTesting = true;
        // Each test starts with its one reset retry unused; the retry itself counts it after this.
        resetCount = 0;
        sendBluetoothCommit(CommitType.sendResetData);
        updateProgress(0);

        // Both delays count from this call; a restart from handleMessage clears the pending ones
        // first, so only one pair is queued.
        uiHandler.sendEmptyMessageDelayed(MSG_WHAT_TIMEOUT, timeOut);
        uiHandler.sendEmptyMessageDelayed(MSG_WHAT_RESET_TIMEOUT, resetTimeOut);
    }

    @Override
    public void onResetResult(boolean isPass) {
        // A passing reset does nothing here; the chain continues when onDeviceConnectionCondition
        // arrives. A failure reports code 5.
        if (!isPass) {
            // Unregisters this presenter 200 ms later; every path that ends the test schedules
            // this, and the timeout unregisters it at once.
            uiHandler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_CALLBACK, 200);
            onBatteryTestResult(5, null);
            isTesting = false;

        }
    }

    @Override
    public void onDeviceConnectionCondition(boolean isPass) {
        if (isTesting && battery != null) {
            // Only this step checks isTesting, so a connection reply after a timeout or result is
            // dropped. Any reply, pass or fail, cancels the pending reset retry.
            uiHandler.removeMessages(MSG_WHAT_RESET_TIMEOUT);
            updateProgress(20);
            if (isPass) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBluetoothCommit(CommitType.sendBatteryLocale);
                    }
                }, sendDelayTime);
            } else {
                // A failed connection condition reports code 6.
                uiHandler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_CALLBACK, 200);
                onBatteryTestResult(6, null);
            }
        }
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
        // A null battery skips the lookup and reaches showHistoryEmpty with null.
        BatteryTestResultBean result = battery == null ? null : BatteryTestHistoryDao.getLastTestResult(context, battery.getId());
        if (result != null) {
            view.showLastHistory(result);
        } else {
            view.showHistoryEmpty(battery);
        }
    }

    /**
     * The presenter is handed to TestDataHelper as its observer; this method has no body, so
     * whatever it reports is dropped.
     */
    @Override
    public void onRequestResult(int requestCode, BaseEntity baseEntity) {

    }

    @Override
    public void onBatteryLocaleData(boolean isSuccess) {
        // battery is never set back to null in this class, so after the first run this guard
        // always passes; late replies are cut off by removing the callback instead. A failure
        // reports code 2.
        if (battery != null) {
            updateProgress(40);
            if (isSuccess) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBluetoothCommit(CommitType.sendBatteryType);
                    }
                }, sendDelayTime);
            } else {
                uiHandler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_CALLBACK, 200);
                onBatteryTestResult(2, null);
            }
        }
    }

    @Override
    public void onBatteryTypeData(boolean isSuccess) {
        // Same pattern as the locale step; a failure reports code 3.
        if (battery != null) {
            updateProgress(60);
            if (isSuccess) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBluetoothCommit(CommitType.sendBatterySys);
                    }
                }, sendDelayTime);
            } else {
                uiHandler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_CALLBACK, 200);
                onBatteryTestResult(3, null);
            }
        }
    }

    @Override
    public void onBatterySysData(boolean isSuccess) {
        // Same pattern again; a failure reports code 4, and success sends the test command.
        if (battery != null) {
            updateProgress(80);
            if (isSuccess) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendBluetoothCommit(CommitType.sendBatteryTest);
                    }
                }, sendDelayTime);
            } else {
                uiHandler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_CALLBACK, 200);
                onBatteryTestResult(4, null);
            }
        }
    }

    @Override
    public void onBatteryTestData(boolean isSuccess, BatteryStatus batteryStatus, float voltage,
                                  float electricity, float resistance, float physicalSOH, float chemicalSOC) {
        if (battery != null) {
            // The final reply schedules callback removal whether or not the test passed; a failed
            // test reports code 1.
            uiHandler.sendEmptyMessageDelayed(MSG_WHAT_REMOVE_CALLBACK, 200);
            updateProgress(100);
            if (!isSuccess) {
                onBatteryTestResult(1, null);
            } else {
                // 测试成功
                BatteryTestResultBean result = new BatteryTestResultBean();
                result.setTestTime(System.currentTimeMillis());
                result.setStatus(batteryStatus);
                result.setElectricity(electricity);
                result.setResistance(resistance);
                result.setVoltage(voltage);
                result.setSoc(chemicalSOC);
                result.setSoh(physicalSOH);
                if (battery != null) {
                    result.setDeviceId(battery.getId());
                    result.setBatteryInformationBean(battery);
                    // Stamps the battery's record with a fresh clock reading, which can differ by
                    // a few milliseconds from the result's testTime.
                    BatteryInfoDao.updateTestTime(context, result.getDeviceId(), System.currentTimeMillis());
                }

                // Only BATTERY_REPLACE and BATTERY_BAD_CELL record an error for this test time;
                // other statuses skip the switch.
                switch (result.getStatus()) {
                    case BATTERY_REPLACE:
                    case BATTERY_BAD_CELL:
                        // 有坏点
                        ResultErrDao.setDateErr(context, 1, result.getTestTime());
                        break;
                }

                // The upload and then the view update are posted to uiHandler and run in that
                // order; the history save runs on the calling thread and does not wait for either.
                uploadTestResult(result);
                onBatteryTestResult(0, result);
                // 保存

                BatteryTestHistoryDao.save(context, result);
            }
        }
    }

    /**
     * Runs on uiHandler: copies the measured values and the status's numeric value into an upload
     * bean and sends it keyed by the connected device's address. battery is read when the runnable
     * runs, not when it is posted.
     */
    private void uploadTestResult(final BatteryTestResultBean result) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (battery != null) {
                    UploadBatteryTestResultBean data = new UploadBatteryTestResultBean();
                    data.setElectricity(result.getElectricity());
                    data.setTestTime(result.getTestTime());
                    data.setResistance(result.getResistance());
                    data.setVoltage(result.getVoltage());
                    data.setSoc(result.getSoc());
                    data.setSoh(result.getSoh());
                    data.setStatus(result.getStatus().getValue());
                    testDataHelper.uploadTestData(context,
                            bleUtil.getConnectedDevice().getAddress(),
                            Utils.createUploadTestData(data),
                            1000);
                }
            }
        });
    }

    /**
     * Result codes used here: 0 success, 1 test reply failed, 2 locale, 3 type, 4 system data, 5
     * reset, 6 connection condition, 7 overall timeout (sent from handleMessage). The view call is
     * posted so it runs on uiHandler's thread.
     */
    private void onBatteryTestResult(final int resultCode, final BatteryTestResultBean resultBean) {
        // Cleared at once, before the posted view update runs, so late connection replies are
        // ignored and neither timeout fires after the result.
        isTesting = false;
        uiHandler.removeMessages(MSG_WHAT_TIMEOUT);
        uiHandler.removeMessages(MSG_WHAT_RESET_TIMEOUT);
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.onBatteryTestResult(resultCode, resultBean);
                }
            }
        });
    }

    /**
     * Posted so progress reaches the view on uiHandler's thread whichever thread reported the
     * step.
     */
    private void updateProgress(final int progress) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.updateTestingProgress(progress);
                }
            }
        });
    }

    /**
     * Restarts used in the current run; handleMessage allows at most one.
     */
    private int resetCount;
    @Override
    public boolean handleMessage(Message msg) {
        // Already on uiHandler's thread, so the view is called directly; unlike the other endings,
        // the callback is removed at once rather than after 200 ms.
        if (msg.what == MSG_WHAT_TIMEOUT) {
            isTesting = false;
            bleUtil.removeResultReceive(this);
            if (view != null) {
                view.onBatteryTestResult(7, null);
            }
        } else if (msg.what == MSG_WHAT_REMOVE_CALLBACK) {
            bleUtil.removeResultReceive(this);
        } else if (msg.what == MSG_WHAT_RESET_TIMEOUT) {
            // Example: a run starts at 0 s and no connection reply comes. At 6 s resetCount is 0,
            // so the run restarts with new timers and resetCount ends at 1. At 12 s the reset
            // timeout finds 1, sets it back to 0 and does nothing else; at 18 s the overall
            // timeout reports code 7.
            if (resetCount < 1) {
                uiHandler.removeMessages(MSG_WHAT_TIMEOUT);
                uiHandler.removeMessages(MSG_WHAT_RESET_TIMEOUT);
                sendBatteryTest(battery);
                resetCount++;
            } else {
                resetCount = 0;
            }
        }
        // Returning false lets the Handler's own handleMessage run as well; uiHandler is a plain
        // Handler, so that adds nothing.
        return false;
    }
}
