/*
 * Presenter for the main screen. It listens to BLEUtil results and keeps one static
 * ResultShareBean filled with the latest battery, charging and start test values, then pushes it
 * to MainActivity's share view on the UI thread. getShareData fills the same bean from the current
 * battery's latest stored records instead. It also runs device checks: after
 * setCheckDeviceValidated arms it, the next onDeviceValid stores the reported status and posts a
 * GPS upload and a MAC validation. sendIsOriginal alerts the view and writes the status to the
 * device on a background thread when it differs. The casts require the context to be a
 * MainActivity.
 */
package com.dalsatro.ba200;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.bean.ResultShareBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.blemanager.OnResultReceiveAdapter;
import com.dalsatro.ba200.db.BatteryTestHistoryDao;
import com.dalsatro.ba200.db.RechargeHistoryDao;
import com.dalsatro.ba200.db.StartTestHistoryDao;
import com.dalsatro.ba200.tools.TimerUtil;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;
import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;
import com.dalsatro.legendcommon.product.ProductLocation;
import com.dalsatro.legendcommon.product.ProductValidate;

import java.util.List;

public class MainPresenter extends OnResultReceiveAdapter implements MainContract.Presenter, RequestResultObserver {
    /**
     * Product code sent with each GPS upload.
     */
    public static final String BA200CODE = "YOUR_PRODUCT_CODE";
    MainContract.View view;
    BLEUtil bleUtil;
    private Context context;
    private ProductValidate ProductValidate;
    private ProductLocation productLocation;
    /**
     * Static, so all presenter instances share it. Each test callback overwrites only its own
     * fields.
     */
    public static ResultShareBean mResultShareBean = new ResultShareBean();
    private boolean deviceValidatedStatus;
    private boolean isCheckDeviceValidated;
    /**
     * Bound to the looper of the thread that builds the presenter; onDeviceValid posts its
     * follow-up work there.
     */
    private Handler uiHandler = new Handler();

    public MainPresenter(Context context, MainContract.View view) {
        this.context = context;
        this.view = view;
        bleUtil = BLEUtil.getInstance(context);
        // Registers for BLE result callbacks; finish removes this registration.
        bleUtil.setOnResultReceive(this);
        productLocation = new ProductLocation(context, this);
        // The presenter is passed to both helpers as their RequestResultObserver, and
        // onRequestResult does nothing with the results.
        ProductValidate = new ProductValidate(context, this);
    }

    public void uploadGps() {
        BluetoothBean bluetoothBean = BLEUtil.getInstance(context).getConnectedDevice();
        // Skipped when no device is connected, so nothing is uploaded.
        if (bluetoothBean != null) {
            productLocation.uploadGps(context, bluetoothBean.getAddress(), BA200CODE, 100001);
        }
    }

    @Override
    public void setCheckDeviceValidated() {
        isCheckDeviceValidated = true;
    }

    public void validmac(){
        BluetoothBean bluetoothBean = BLEUtil.getInstance(context).getConnectedDevice();
        if (bluetoothBean != null) {
            ProductValidate.validMac(context, bluetoothBean.getAddress(),10001);
        }
    }
    @Override
    public void onRequestResult(final int code, final BaseEntity bean) {

    }

    @Override
    public void onDeviceConnectionCondition(boolean isProper) {
        view.onClampNotProperConnect(!isProper);
    }

    @Override
    public void onDeviceValid(final boolean isOriginal) {
        // One-shot check: clearing the flag means only the first result after
        // setCheckDeviceValidated triggers an upload and validation.
        if (isCheckDeviceValidated) {
            isCheckDeviceValidated = false;
            // Kept so that sendIsOriginal can skip writing a status the device already reported.
            deviceValidatedStatus = isOriginal;
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    //先上传gps信息，再校验mac
                    uploadGps();
                    validmac();
                }
            });
        }
    }

    @Override
    public void finish() {
        bleUtil.removeResultReceive(this);
    }

    @Override
    public void sendIsOriginal(final boolean isOriginal) {
        // The view is alerted only for a non-original result, whether or not a write follows.
        if (!isOriginal && view != null) {
            view.isNotOriginal();
        }
        new Thread() {
            @Override
            public void run() {
                // Example: the device reported true and false is now sent, so the values differ
                // and the write runs. The loop calls sendValidateData until it returns true, with
                // at most 20 retries 20 ms apart. That is 21 attempts and about 400 ms of sleeping
                // at most.
                if (deviceValidatedStatus != isOriginal) {
                    int count = 0;
                    while (!bleUtil.sendValidateData(isOriginal) && count < 20) {
                        count++;
                        try {
                            sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    public void getShareData() {
        // With no current battery, all three records are null and only values already in the
        // shared bean remain.
        BatteryTestResultBean batteryTestResultBean = MainActivity.currentBattery == null ? null : BatteryTestHistoryDao.getLastTestResult(context, MainActivity.currentBattery.getId());
        RechargingTestResultBean rechargingTestResultBean = MainActivity.currentBattery == null ? null : RechargeHistoryDao.getLastTestResult(context, MainActivity.currentBattery.getId());
        StartTestResultBean startTestResultBean = MainActivity.currentBattery == null ? null : StartTestHistoryDao.getLastTestResult(context, MainActivity.currentBattery.getId());
        if (MainActivity.currentBattery != null) {
            mResultShareBean.test_date = TimerUtil.getTimeString(MainActivity.currentBattery.getTestTime(), context.getString(R.string.date_format_1));
        }
        if (batteryTestResultBean != null) {
            mResultShareBean.battery_voltage = batteryTestResultBean.getVoltage() + "V";
            mResultShareBean.battery_test_result = getBatteryTestResult(batteryTestResultBean.getStatus().getValue());
            mResultShareBean.rated_cca = Utils.getRatedCCA(MainActivity.currentBattery);
            // A non-null record implies currentBattery was non-null above, so this dereference
            // holds.
            mResultShareBean.battery_type = MainActivity.currentBattery.getBatterySys().name();
            mResultShareBean.measured_value = Utils.getMeasuredCCA(MainActivity.currentBattery, batteryTestResultBean);
            mResultShareBean.internal_resistance = batteryTestResultBean.getResistance() + "mΩ";
            mResultShareBean.state_of_charge = (int) batteryTestResultBean.getSoc();
            mResultShareBean.state_of_health = (int) batteryTestResultBean.getSoh();
        }
        if (rechargingTestResultBean != null) {
            mResultShareBean.charge_test_result = Utils.getChargeTestResult(context, rechargingTestResultBean.getStatus());
            mResultShareBean.loaded_vol = rechargingTestResultBean.getOnloadVoltage() + "V";
            mResultShareBean.unloaded_vol = rechargingTestResultBean.getNoloadVoltage() + "V";
            mResultShareBean.ripple_vol = rechargingTestResultBean.getRippleVoltage() + "mV";
        }
        if (startTestResultBean != null) {
            // A status of 0 reads as fine; any other value reads as not fine.
            mResultShareBean.start_test_result = startTestResultBean.getStatus() == 0 ? context.getString(R.string.start_detect_fragment_detect_state_fine) : context.getString(R.string.start_detect_fragment_detect_state_not_fine);
            mResultShareBean.crank_voltage = startTestResultBean.getVoltage() + "V";
            mResultShareBean.start_time = startTestResultBean.getStartTimes() + "ms";
        }
        ((MainActivity) context).bindShareView(mResultShareBean);
    }

    private String getBatteryTestResult(int status) {
        String[] batteryStatuss = context.getResources().getStringArray(R.array.batteryStatus);
        // Clamps high statuses to the last entry. For example, with five strings a status of 7
        // becomes index 4.
        status = (status > batteryStatuss.length - 1) ? batteryStatuss.length - 1 : status;
        return batteryStatuss[status];
    }

    @Override
    public void onBatteryTestData(boolean isFirst, BatteryStatus status, float vol, float coldStartCurrent,
                                  float resistance, float soh, float soc) {
        super.onBatteryTestData(isFirst, status, vol, coldStartCurrent, resistance, soh, soc);
        // The date is the time this callback arrives, not a stored test time.
        mResultShareBean.test_date = TimerUtil.getTimeString(System.currentTimeMillis(), context.getString(R.string.date_format_1));
        mResultShareBean.battery_voltage = vol + "V";
        mResultShareBean.battery_test_result = getBatteryTestResult(status.getValue());
        mResultShareBean.rated_cca = Utils.getRatedCCA(MainActivity.currentBattery);
        // Dereferences currentBattery, so a battery must be selected before this callback fires.
        mResultShareBean.battery_type = MainActivity.currentBattery.getBatterySys().name();
        mResultShareBean.measured_value = Utils.getMeasuredCCA(MainActivity.currentBattery, coldStartCurrent);
        mResultShareBean.internal_resistance = resistance + "mΩ";
        mResultShareBean.state_of_charge = (int) soc;
        mResultShareBean.state_of_health = (int) soh;
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).bindShareView(mResultShareBean);
            }
        });
    }

    @Override
    public void onBatteryChargeTestData(int status, float incrementalVolt, float voltValue, int voltage) {
        super.onBatteryChargeTestData(status, incrementalVolt, voltValue, voltage);
        mResultShareBean.test_date = TimerUtil.getTimeString(System.currentTimeMillis(), context.getString(R.string.date_format_1));
        mResultShareBean.charge_test_result = Utils.getChargeTestResult(context, status);
        mResultShareBean.loaded_vol = voltValue + "V";
        // unloaded_vol takes incrementalVolt and loaded_vol takes voltValue; ripple is the integer
        // voltage in millivolts.
        mResultShareBean.unloaded_vol = incrementalVolt + "V";
        mResultShareBean.ripple_vol = voltage + "mV";
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).bindShareView(mResultShareBean);
                Log.d("mezi925", "run: 更新ui");
            }
        });
    }

    @Override
    public void onBatteryStartTestData(int status, float startImmediateVol, int startTimes, List<Float> voltageData) {
        super.onBatteryStartTestData(status, startImmediateVol, startTimes, voltageData);
        mResultShareBean.test_date = TimerUtil.getTimeString(System.currentTimeMillis(), context.getString(R.string.date_format_1));
        mResultShareBean.start_test_result = status == 0 ? context.getString(R.string.start_detect_fragment_detect_state_fine) : context.getString(R.string.start_detect_fragment_detect_state_not_fine);
        // Only the start-test fields change here, so the bean keeps its values from the other test
        // types.
        mResultShareBean.crank_voltage = startImmediateVol + "V";
        mResultShareBean.start_time = startTimes + "ms";
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) context).bindShareView(mResultShareBean);
                Log.d("mezi925", "run: 更新ui");
            }
        });
    }
}
