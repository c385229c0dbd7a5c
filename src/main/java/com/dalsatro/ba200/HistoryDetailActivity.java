/*
 * Shows one saved test result. The Serializable extra decides which detail fragment goes into the
 * content area. Half a second later, run() hands the record to that fragment, registers this
 * activity as its listener, and sets the title from the record's battery car type. While the page
 * is open, a test the fragment reports as in progress blocks leaving. A Bluetooth wait dialog is
 * dismissed by local broadcasts and BLEUtil connection callbacks. The broadcast receiver and the
 * BLEUtil listener are added in onCreate and removed in onDestroy.
 */
package com.dalsatro.ba200;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.ba200.battery_detect.BatteryDetectFragment;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.blemanager.BLEManager;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.chargetest.ChargeTestFragment;
import com.dalsatro.ba200.start_detect.StartDetectFragment;
import com.dalsatro.ba200.tools.Utils;

import java.io.Serializable;
import java.util.Calendar;

public class HistoryDetailActivity extends BaseActivity implements Runnable, DetectFragmentActivityListener, BLEManager.OnConnectedListener {
    /**
     * Intent extra key for a BatteryTestResultBean, StartTestResultBean or
     * RechargingTestResultBean.
     */
    public static final String HISTORY_DATA_KEY = "history.data";
    private TextView titleTV;
    private View backBT;
    private Fragment fragment = null;
    private Serializable data;
    private BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
    /**
     * Set by the fragment through onTesting; while it is true, back navigation is refused with a
     * toast.
     */
    private boolean isTesting;
    private Dialog waitingBluetoothConnectDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_detail_activity_layout);
        // Must run before initView, which reads data to choose the fragment.
        receiveData();
        registerBroadcast();
        initView();
        BLEUtil.getInstance(this).addOnConnectedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterBroadcast();
        BLEUtil.getInstance(this).removeOnConnectedListener(this);
    }

    private void registerBroadcast() {
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dc.ble.connected.ba200");
        intentFilter.addAction("com.dc.ble.disconnected.ba200");
        intentFilter.addAction("com.legend.productValidate.ba200");
        intentFilter.addAction("msg.device.detect.clamp_err.ba200");
        LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcast() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothBroadcastReceiver);
    }

    private void receiveData() {
        Intent intent = getIntent();
        data = intent.getSerializableExtra(HISTORY_DATA_KEY);
    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.title_tv);
        backBT = findViewById(R.id.back_tv);
        backBT.setOnClickListener(this);

        // With no extra, no fragment is added and the title is never set.
        if (data != null) {
            if (data instanceof BatteryTestResultBean) {
                fragment = new BatteryDetectFragment();
            } else if (data instanceof StartTestResultBean) {
                fragment = new StartDetectFragment();
            }else if(data instanceof RechargingTestResultBean){
                fragment = new ChargeTestFragment();
                ((ChargeTestFragment)fragment).setHistory(true);
            }
            // A record of any other type leaves fragment null. run is still posted and then only
            // clears the title.
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
            }
            // Fragment commits are asynchronous, so the 500 ms delay lets the fragment attach
            // before run() calls into it.
            new Handler().postDelayed(this, 500);
        }
    }

    @Override
    public void run() {
        String title = null;
        Calendar calendar = Calendar.getInstance();
        BatteryInformationBean batteryInformationBean = null;
        // Each branch casts data to the type that chose this fragment in initView, so the casts
        // always match.
        if (fragment instanceof BatteryDetectFragment) {
            ((BatteryDetectFragment) fragment).showLastHistory((BatteryTestResultBean) data);
            ((BatteryDetectFragment) fragment).setActivityListener(this);
            calendar.setTimeInMillis(((BatteryTestResultBean) data).getTestTime());
            batteryInformationBean = ((BatteryTestResultBean) data).getBatteryInformationBean();
        } else if (fragment instanceof StartDetectFragment) {
            ((StartDetectFragment) fragment).showLastHistory((StartTestResultBean) data);
            ((StartDetectFragment) fragment).setActivityListener(this);
            calendar.setTimeInMillis(((StartTestResultBean) data).getTestTime());
            batteryInformationBean = ((StartTestResultBean) data).getBattery();

        }else if(fragment instanceof ChargeTestFragment){
            ((ChargeTestFragment)fragment).showLastHistoryResult(((RechargingTestResultBean ) data));
            ((ChargeTestFragment)fragment).setActivityListener(this);
            calendar.setTimeInMillis(((RechargingTestResultBean) data).getTestTime());
            batteryInformationBean = ((RechargingTestResultBean) data).getBattery();
        }
        // A record without battery information leaves title null, and setText(null) shows empty
        // text.
        if(batteryInformationBean!=null){
            title = batteryInformationBean.getCarType();
        }

        titleTV.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v == backBT) {
            // Goes through onBackPressed so the testing check also covers the on-screen back
            // button.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (isTesting) {
            Toast.makeText(this, R.string.page_state_is_testing, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
            // Replaces the default exit animation with a slide to the right.
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }

    }

    @Override
    public void finish() {
        super.finish();

    }

    @Override
    public void onCreateBattery(BatteryInformationBean batteryInformationBean) {
    }

    @Override
    public void onTesting(boolean isTest) {
        isTesting = isTest;
    }

    @Override
    public boolean isOnTesting() {
        return isTesting;
    }

    @Override
    public void showWaittingConnectBluetooth() {
        showWaittingBluetoothConnectDialog();
    }

    private void showWaittingBluetoothConnectDialog() {
        if (waitingBluetoothConnectDialog == null) {
            // Created once and reused; later requests only show it again.
            waitingBluetoothConnectDialog = Utils.showWaitingDialog(this, getString(R.string.connecting_bluetooth));
        } else {
            waitingBluetoothConnectDialog.show();
        }
    }

    private void dismissWaittingBluetoothConnectDialog() {
        if (waitingBluetoothConnectDialog != null) {
            waitingBluetoothConnectDialog.dismiss();
        }
    }

    @Override
    public void onConnected(String mac, boolean isConnected) {
        // Both outcomes simply dismiss the wait dialog.
        if (isConnected) {
            dismissWaittingBluetoothConnectDialog();
        } else {
            dismissWaittingBluetoothConnectDialog();
        }
    }

    class BluetoothBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.dc.ble.connected.ba200")) {
                // The broadcasts carry no device address, so an empty mac is passed.
                onConnected("", true);
            } else if (action.equals("com.dc.ble.badconneted.ba200")) {
                onConnected("", false);
            } else if (action.equals("com.dc.ble.disconnected.ba200")) {
                onConnected("", false);
            }
        }
    }
}
