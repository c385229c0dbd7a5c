/*
 * Runs repeating BLE scans in two-second windows and reports the devices found to registered
 * OnScanResult callbacks. During a window, onLeScan records each new device whose name contains
 * the filter text into deviceMap, keyed by address. When the window closes, the scan stops and the
 * map is sorted by descending RSSI. Each callback not marked invalid then gets onScanFinish, and
 * another scan is posted two seconds later. Callbacks leave by being marked invalid. Once none is
 * valid, the radio stops, and isIgnoreStopScan turns the next scheduled restart into a stop.
 */
package com.dalsatro.legendcommon.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.dalsatro.legendcommon.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BLEScanner implements BluetoothAdapter.LeScanCallback {
    private static BLEScanner bleScanner;
    private BluetoothAdapter mBluetoothAdapter;
    private Context context;
    private Set<OnScanResult> onScanResults = new HashSet<>();
    /**
     * This same map object is cleared at each scan start and handed to every callback, so its
     * contents hold only for the current report.
     */
    public LinkedHashMap<String, BluetoothBean> deviceMap = new LinkedHashMap<>();
    /**
     * Created with no Looper argument, so it binds to the thread that builds the singleton, and
     * that thread must have a Looper.
     */
    Handler mHandler = new Handler();
    /**
     * Prevents overlapping scans. It is true from scan start until the window ends or a stop is
     * called.
     */
    boolean isScanning = false;
    /**
     * Set when scanning is fully stopped. It makes the pending restart halt instead of scanning,
     * and only startScan(callback) clears it.
     */
    boolean isIgnoreStopScan;

    private BLEScanner(Context context) {
        this.context = context;
        init();
        // The wrapped set also serves as the lock in startScan and in the end-of-window runnable.
        onScanResults = Collections.synchronizedSet(onScanResults);
    }

    public static BLEScanner getInstance(Context context) {
        if (bleScanner == null) {
            bleScanner = new BLEScanner(context);
        }
        return bleScanner;
    }

    private void init() {
        // 初始化Bluetooth adapter, 通过蓝牙管理器得到一个参考蓝牙适配器(API必须在以上android4.3或以上和版本)
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // 蓝牙未开启时打开蓝牙
        if (!mBluetoothAdapter.isEnabled()) {
            // enable() is asynchronous, so isEnabled can still be false right afterwards, and
            // start calls made then do nothing.
            mBluetoothAdapter.enable();
        }
    }

    /**
     * When the adapter is off, the callback is not registered. Otherwise the callback is marked
     * valid again and added once, since the set ignores duplicates.
     */
    public void startScan(OnScanResult callback) {
        if (mBluetoothAdapter.isEnabled()) {
            isIgnoreStopScan = false;
            synchronized (onScanResults) {
                callback.setInvalid(false);
                if (!onScanResults.contains(callback)) {
                    onScanResults.add(callback);
                }
            }
            startScan();
        }
    }

    /**
     * Leaves callbacks and isIgnoreStopScan untouched. After a full stop, this only clears the map
     * and halts without scanning.
     */
    public void startScanIgnoreCallback() {
        if (mBluetoothAdapter.isEnabled()) {
            startScan();
        }
    }

    private void startScan() {
        if (!isScanning) {
            isScanning = true;
            deviceMap.clear();
            // This is the end of the repeating loop: no new window or restart is posted.
            if (isIgnoreStopScan) {
                mBluetoothAdapter.stopLeScan(this);
                isScanning = false;
            } else {
                mBluetoothAdapter.startLeScan(this);
                // Scan for 2s, report results, then restart after another 2s unless the scan was stopped
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBluetoothAdapter.stopLeScan(BLEScanner.this);
                        sortResult(deviceMap);
                        isScanning = false;
                        if (onScanResults != null) {
                            synchronized (onScanResults) {
                                for (Iterator<OnScanResult> iterator = onScanResults.iterator(); iterator.hasNext(); ) {
                                    OnScanResult osr = iterator.next();
                                    if (!osr.isInvalid()) {
                                        osr.onScanFinish(deviceMap);
                                    }
                                }
                            }
                        }
                        // The restart is posted even if stopScan ran during this window; startScan
                        // then sees isIgnoreStopScan and stops.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startScan();
                            }
                        }, 2000);
                    }
                }, 2000);
            }
        }
    }

    // Reorders the map by descending RSSI
    private void sortResult(Map oldMap) {
        ArrayList<Map.Entry<String, BluetoothBean>> list = new ArrayList<Map.Entry<String, BluetoothBean>>(oldMap.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<String, BluetoothBean>>() {
            public int compare(Map.Entry<String, BluetoothBean> o1, Map.Entry<String, BluetoothBean> o2) {
                // Sorts in descending order: comparing -50 with -80 gives -80 - (-50) = -30, so
                // -50 comes first. RSSI values are small enough that the subtraction cannot
                // overflow.
                return o2.getValue().getRssi() - o1.getValue().getRssi();
            }
        });
        Map newMap = new LinkedHashMap();
        for (int i = 0; i < list.size(); i++) {
            newMap.put(list.get(i).getKey(), list.get(i).getValue());
        }
        // Refilling the same instance keeps deviceMap's identity while its insertion order now
        // follows signal strength.
        oldMap.clear();
        oldMap.putAll(newMap);
    }

    /**
     * Callbacks stay in the set and are only flagged. The radio stops only when no registered
     * callback remains valid, which includes the case of an empty set.
     */
    public synchronized void stopScan(OnScanResult onScanResult) {
        onScanResult.setInvalid(true);
        boolean tmpStop = true;
        for (OnScanResult osr : onScanResults) {
            if (!osr.isInvalid()) {
                tmpStop = false;
                break;
            }
        }
        if (tmpStop) {
            mBluetoothAdapter.stopLeScan(this);
            isScanning = false;
            isIgnoreStopScan = true;
        }
    }

    /**
     * Stops regardless of callbacks and leaves their flags as they are, so valid callbacks resume
     * on the next startScan(callback).
     */
    public void stopScanIgnoreCallback() {
        isScanning = false;
        isIgnoreStopScan = true;
        mBluetoothAdapter.stopLeScan(this);
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
        LogUtil.i("bluetooth.scan", "bluetooth scan..." + System.currentTimeMillis());
        // Only the first sighting of each address per window is kept, so later RSSI readings are
        // ignored. Devices with a null name are skipped.
        if (deviceMap.get(device.getAddress()) == null) {
            if (device.getName() != null && device.getName().toUpperCase().contains("BA200")) {
                BluetoothBean bluetoothBean = new BluetoothBean();
                bluetoothBean.setAddress(device.getAddress());
                bluetoothBean.setBluetoothDevice(device);
                bluetoothBean.setName(device.getName());
                bluetoothBean.setRssi(rssi);
                deviceMap.put(device.getAddress(), bluetoothBean);
            }
        }
    }

}
