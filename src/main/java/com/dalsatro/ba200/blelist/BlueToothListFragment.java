/*
 * Test console that scans for nearby BLE devices, lists them, connects to the one the user taps,
 * and offers buttons that each send one command through the shared BLEUtil instance. Scan results
 * arrive through OnScanResult and replace the list. Command results arrive through OnResultReceive
 * and are only logged. Both sent commands and received results go through printLog, which appends
 * a colored line to a scrolling message panel. Scanning and the result and broadcast registrations
 * begin in onViewCreated after initView, because the callbacks touch the adapter and views that
 * initView creates.
 */
package com.dalsatro.ba200.blelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.blemanager.OnResultReceive;
import com.dalsatro.legendcommon.bluetooth.BLEScanner;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;
import com.dalsatro.legendcommon.bluetooth.OnScanResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 设备列表
 */

public class BlueToothListFragment extends Fragment implements OnScanResult, View.OnClickListener, OnResultReceive {

    /**
     * Devices from the latest scan. The adapter and the row clicks index into this list by
     * position, so onScanFinish replaces it in full before notifying the adapter.
     */
    private List<BluetoothBean> bluetooths = new ArrayList<BluetoothBean>();
    private MyAdapter adapter;
    BLEUtil bleUtil;

    private ListView lv;
    private TextView emptyTV;

    private BluetoothSelectListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent, so the layout_* attributes on the layout's root
        // are not resolved against the container.
        View mainView = inflater.inflate(R.layout.bluetooth_list_fragment_layout,null);
        return mainView;
    }

    // This event is triggered soon after onCreateView().
    @Override
    public void onViewCreated(View view, Bundle inBundle) {
        super.onViewCreated(view, inBundle);
        // initView must run before the scan starts, because onScanFinish calls
        // notifyDataSetChanged on the adapter created there.
        initView(view);
        BLEScanner.getInstance(getContext()).startScan(this);


        // register bluetooth connected receiver
        onBluetoothConnect = new OnBluetoothConnect();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dc.ble.connected.ba200");
        // Registered here and unregistered in onDestroyView; the action string must match the one
        // broadcast on connection.
        getActivity().registerReceiver(onBluetoothConnect, intentFilter);


        bleUtil = BLEUtil.getInstance(getContext());
        bleUtil.setOnResultReceive(this);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // call must stay paired with the registerReceiver in onViewCreated.
        getActivity().unregisterReceiver(onBluetoothConnect);
    }

    private void initView(View view) {
        emptyTV = (TextView) view.findViewById(R.id.list_empty);
        lv = (ListView) view.findViewById(R.id.list);
        adapter = new MyAdapter();
        lv.setAdapter(adapter);
        // The list stays hidden until MyAdapter.getCount sees at least one device; that check also
        // hides the empty text.
        lv.setVisibility(View.GONE);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView1, View view, int i, long l) {
                if(listener!=null && i<bluetooths.size()){
                    listener.onSelected(bluetooths.get(i));
                }
            }
        });

        // Tapping a row stops scanning first, then asks BLEUtil to connect to the device at that
        // position. Success is reported by the connected broadcast that OnBluetoothConnect
        // handles.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                printLog("connecting device.......", 0);
                BLEScanner.getInstance(getContext()).stopScan(BlueToothListFragment.this);
                bleUtil.connect(bluetooths.get(i));
            }
        });

        // printLog appends its lines to this layout. Its direct parent must be a ScrollView,
        // because the auto-scroll casts getParent to one.
        msgLinearLayout = (LinearLayout) view.findViewById(R.id.messageLayout);

        // battery locale
        view.findViewById(R.id.inCar).setOnClickListener(this);
        view.findViewById(R.id.outCar).setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);


        // battery type
        batteryTypeSpinner = (Spinner) view.findViewById(R.id.batteryTypeSpinner);
        // The spinner items are BatteryType constant names, so onClick can turn the selected text
        // straight into an enum with valueOf.
        ArrayAdapter<String> batteryTypeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, batteryType);
        batteryTypeSpinner.setAdapter(batteryTypeAdapter);
        view.findViewById(R.id.batteryTypeButton).setOnClickListener(this);

        // battery system
        batterySysSpinner = (Spinner) view.findViewById(R.id.batterySysSpinner);
        // Each entry in this string array must equal a BatterySys constant name, since onClick
        // passes the selected text to BatterySys.valueOf, which throws IllegalArgumentException on
        // any mismatch.
        String[] batterySysItems = getResources().getStringArray(R.array.batterySys);
        ArrayAdapter<String> batterySysAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, batterySysItems);
        batterySysSpinner.setAdapter(batterySysAdapter);
        view.findViewById(R.id.batterySysButton).setOnClickListener(this);

        // battery test
        view.findViewById(R.id.batteryTestButton).setOnClickListener(this);

        // start test
        view.findViewById(R.id.startTestButton).setOnClickListener(this);

        // charge test
        view.findViewById(R.id.chargeTestButton).setOnClickListener(this);

        // speed up test
        view.findViewById(R.id.speedUpTestButton).setOnClickListener(this);

        // valid test
        view.findViewById(R.id.validTestButton).setOnClickListener(this);
    }

    @Override
    public void onScanFinish(Map<String, BluetoothBean> deviceMap) {
        // The new map replaces the list instead of being merged into it, so devices missing from
        // this scan disappear. Row order follows the map's iteration order.
        bluetooths.clear();
        bluetooths.addAll(deviceMap.values());
        adapter.notifyDataSetChanged();
    }

    /**
     * Only stored and returned through setInvalid and isInvalid for the scanner; nothing else in
     * this class reads it.
     */
    private boolean scannerCallbackInvalid;//回调无效
    @Override
    public void setInvalid(boolean invalid) {
        scannerCallbackInvalid = invalid;
    }

    @Override
    public boolean isInvalid() {
        return scannerCallbackInvalid;
    }



    @Override
    public void onClick(View view) {
        // Each button sends one command and logs it in blue (type 0). A reply, if one comes,
        // arrives later through the matching OnResultReceive callback and is logged in gray.
        if (view .getId()== R.id.inCar) {
            printLog("Send battery locale: 1(车内)", 0);
            // Locale code 1 is sent for the inCar button and code 2 for the outCar button.
            bleUtil.sendBatteryLocale(1);

        } else if (view.getId() == R.id.outCar) {
            printLog("Send battery locale: 2(车外)", 0);
            bleUtil.sendBatteryLocale(2);

        } else if(view.getId() == R.id.reset){
            printLog("reset settings......", 0);
            bleUtil.sendResetData();

        } else if(view.getId() == R.id.batteryTypeButton){
            // The selected text is an entry of batteryType, so valueOf maps, for example,
            // "BATTERY_GEL" to BatteryType.BATTERY_GEL.
            String type = (String) batteryTypeSpinner.getSelectedItem();
            printLog("Send battery type: "+type, 0);
            bleUtil.sendBatteryType(BatteryType.valueOf(type));

        } else if (view.getId() == R.id.batterySysButton) {
            String typeSys = (String) batterySysSpinner.getSelectedItem();
            printLog("Send battery system: "+typeSys, 0);
            bleUtil.sendBatterySys(BatterySys.valueOf(typeSys), 1000);

        } else if (view.getId() == R.id.batteryTestButton) {
            printLog("Send battery test... ", 0);
            bleUtil.sendBatteryTest();

        } else if (view.getId() == R.id.startTestButton) {
            printLog("Send start test... ", 0);
            bleUtil.sendStartTest();

        } else if (view.getId() == R.id.chargeTestButton) {
            printLog("Send charge test... ", 0);
            bleUtil.sendChargeTest();

        } else if (view.getId() == R.id.speedUpTestButton) {
            printLog("Send speed up test... ", 0);
            bleUtil.sendSpeedUpData();

        } else if (view.getId() == R.id.validTestButton) {
            printLog("Send valid test... ", 0);
            bleUtil.sendValidateData(true);
        }

    }

    @Override
    public void onBatteryLocaleData(boolean success) {
        // Results are logged with type 1, so they appear in gray and stand apart from the blue
        // lines for sent commands.
        printLog("receive onBatteryLocaleData: "+success, 1);
    }

    @Override
    public void onBatteryTypeData(boolean success) {
        printLog("receive onBatteryTypeData: "+success, 1);
    }

    @Override
    public void onBatterySysData(boolean success) {
        printLog("receive onBatterySysData: "+success, 1);
    }

    @Override
    public void onBatteryTestData(boolean isSuccess, BatteryStatus batteryStatus, float voltage, float coldStartCurrent, float batteryResistance, float batterySOH, float batterySOC) {
        printLog("receive onBatteryTestData: "+ isSuccess
                        + " batteryStatus:"+batteryStatus
                        + " voltage:" + voltage
                        + " coldStartCurrent:" + coldStartCurrent
                        + " batteryResistance:" + batteryResistance
                        + " batterySOH:" + batterySOH
                        + " batterySOC:" + batterySOC
                ,1);
    }

    @Override
    public void onBatteryStartTestData(int status, float startVoltage, int startTime, List<Float> voltageDataList) {
        // voltageDataList must be non-null here, because toString is called on it directly.
        printLog("receive onBatteryStartTestData: "+ status
                + " startVoltage:" + startVoltage
                + " startTime:"+startTime
                + " data:"+voltageDataList.toString()
                ,1);
    }

    @Override
    public void onBatteryChargeTestData(int status, float withoutLoadingVoltage, float loadingVoltage, int waveVoltage) {
        printLog("receive onBatteryChargeTestData: status:" + status
                + " withoutLoadingVoltage:" + withoutLoadingVoltage
                + "  loadingVoltage:" + loadingVoltage
                + " waveVoltage:" + waveVoltage
                ,1);
    }

    @Override
    public void onDeviceValid(boolean valid) {
        printLog("receive onDeviceValid: " + valid,1);
    }

    @Override
    public void onDeviceConnectionCondition(boolean connected) {
        printLog("receive onDeviceConnectionCondition: " + connected,1);
    }

    @Override
    public void onValidDataWriteResult(boolean isSuccess) {

    }

    @Override
    public void onResetResult(boolean success) {
        printLog("receive reset result: is success " + success,1);
    }


    /**
     * Adapter over bluetooths that also switches between showing the list and showing the empty
     * text.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Visibility is toggled here because the ListView calls getCount after every
            // notifyDataSetChanged. With 0 devices the list hides and emptyTV shows; with 1 or
            // more it is the reverse.
            if (bluetooths.size() > 0) {
                lv.setVisibility(View.VISIBLE);
                emptyTV.setVisibility(View.GONE);
            } else {
                lv.setVisibility(View.GONE);
                emptyTV.setVisibility(View.VISIBLE);
            }
            return bluetooths.size();
        }

        @Override
        public Object getItem(int i) {
            return bluetooths.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row is reused when one is passed in, so the code below only has to set
            // the texts and the icon.
            if (view == null) {
                view = getActivity().getLayoutInflater().inflate(R.layout.bluetooth_list_item_layout, null);
            }

            TextView name = (TextView) view.findViewById(R.id.bluetooth_name);
            TextView mac = (TextView) view.findViewById(R.id.macAddress);
            ImageView signal = (ImageView) view.findViewById(R.id.signal_icon);

            BluetoothBean device = bluetooths.get(i);
            name.setText(device.getName());
            mac.setText(device.getAddress());
            // Every row gets the same fixed signal level of 3, whatever the device.
            signal.setImageLevel(3);
            return view;
        }
    }

    OnBluetoothConnect onBluetoothConnect;
    LinearLayout msgLinearLayout;
    Spinner batteryTypeSpinner;
    /**
     * Names shown in the battery-type spinner. Each one must match a BatteryType constant, because
     * onClick passes it to valueOf.
     */
    String[] batteryType = {
            "BATTERY_NORMAL",
            "BATTERY_AGM_PAD",
            "BATTERY_AGM_ROLL",
            "BATTERY_GEL",
            "BATTERY_EFB"
    };
    Spinner batterySysSpinner;


    class OnBluetoothConnect extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // This compares against the same action string that the IntentFilter registers in
            // onViewCreated.
            if (intent.getAction().equals("com.dc.ble.connected.ba200")) {
                // The device name comes from BLEUtil's connected device, not from the intent.
                printLog("connect device "+ BLEUtil.getInstance(context).getConnectedDevice().getName() + " success!", 1);
            }
        }
    }

    private void printLog(final String msg, final int type) {
        // Posting to the UI thread lets printLog be called from any thread, since views may only
        // be changed on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView textView = new TextView(getContext());
                textView.setText(msg);

                if(type == 0){
                    // send info
                    textView.setTextColor(Color.BLUE);
                }else {
                    // callback info
                    textView.setTextColor(Color.GRAY);
                }

                msgLinearLayout.addView(textView);

                // The scroll is posted so it runs after the new line has been laid out; scrolling
                // at once could stop short of that line.
                msgLinearLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView)msgLinearLayout.getParent()).fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });



            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Undoes the result registration from onViewCreated, so this fragment gets no more BLEUtil
        // results; the receiver goes with the view in onDestroyView.
        bleUtil.removeResultReceive(this);


    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
