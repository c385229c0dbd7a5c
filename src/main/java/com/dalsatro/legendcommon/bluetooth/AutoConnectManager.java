/*
 * Connects automatically to a scanned BLE device by registering itself with the shared BLEScanner.
 * On each scan report it picks the previously connected device if that device's address is among
 * the results, and otherwise the first entry. It passes the pick to the listener and then
 * withdraws from scanning. The auto-connect flag gates all of this: when the flag is off, a report
 * only withdraws this callback from scanning. The class is a singleton whose scanner is built from
 * the first Context passed in.
 */
package com.dalsatro.legendcommon.bluetooth;

import android.content.Context;

import java.util.Map;
import java.util.Set;

public class AutoConnectManager implements OnScanResult {
    /**
     * Lazily created and not synchronized, so the first caller's Context decides the scanner
     * instance.
     */
    private static AutoConnectManager instance;
    private BLEScanner bleScanner;
    private boolean isAutoConnect;
    private BluetoothBean lastConnectDevice;
    private AutoConnectListener autoConnectListener;

    /**
     * Read by BLEScanner through isInvalid: while true, this object gets no reports and does not
     * keep the radio scanning.
     */
    private boolean onScanResultIsInvalid;

    public static AutoConnectManager getInstance(Context context) {
        if (instance == null) {
            instance = new AutoConnectManager(context);
        }
        return instance;
    }

    public void setAutoConnectListener(AutoConnectListener autoConnectListener) {
        this.autoConnectListener = autoConnectListener;
    }

    private AutoConnectManager(Context context) {
        this.bleScanner = BLEScanner.getInstance(context);
    }

    /**
     * The preferred device is stored before scanning starts so that the first report can match it
     * by address.
     */
    public void startAutoConnect(Context context, BluetoothBean lastConnectDevice) {
        this.lastConnectDevice = lastConnectDevice;
        setAutoConnect(true);
        bleScanner.startScan(this);
    }

    public void stopAutoConnect(Context context) {
        setAutoConnect(false);
        bleScanner.stopScan(this);
    }

    public boolean isAutoConnect() {
        return isAutoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        isAutoConnect = autoConnect;
    }

    @Override
    public void onScanFinish(Map<String, BluetoothBean> deviceMap) {
        if (deviceMap == null || deviceMap.isEmpty()) {
            return;
        }
        if (!isAutoConnect) {
            bleScanner.stopScan(this);
        } else {
            boolean hasDeviceToConnect = false;
            // Prefer the last connected device if it was found in this scan
            if (lastConnectDevice != null) {
                Set<Map.Entry<String, BluetoothBean>> entrys = deviceMap.entrySet();
                for (Map.Entry<String, BluetoothBean> entry : entrys) {
                    // Map keys are device addresses set by BLEScanner, and lastConnectDevice must
                    // have a non-null address here.
                    if (lastConnectDevice.getAddress().equals(entry.getKey())) {
                        if (autoConnectListener != null) {
                            autoConnectListener.onConnect(entry.getValue());
                        }
                        hasDeviceToConnect = true;
                        bleScanner.stopScan(this);
                        break;
                    }
                }
            }
            // Otherwise connect to the first device (strongest signal after sorting)
            if (!hasDeviceToConnect) {
                Set<Map.Entry<String, BluetoothBean>> entrys = deviceMap.entrySet();
                if (autoConnectListener != null) {
                    // The map is non-empty because of the early return, and the scanner has
                    // already sorted it by descending RSSI, so {A:-80, B:-50} yields B.
                    autoConnectListener.onConnect(entrys.iterator().next().getValue());
                }
                bleScanner.stopScan(this);

            }
        }
    }

    @Override
    public boolean isInvalid() {
        return onScanResultIsInvalid;
    }

    @Override
    public void setInvalid(boolean invalid) {
        this.onScanResultIsInvalid = invalid;
    }

    /**
     * Either value restarts scanning when auto-connect is on; when it is off, nothing happens.
     */
    public void setBluetoothConnected(boolean connected) {
        if (connected) {
            if (isAutoConnect) {
                bleScanner.startScan(this);
            }
        } else {
            if (isAutoConnect) {
                bleScanner.startScan(this);
            }
        }

    }

    public interface AutoConnectListener {
        void onConnect(BluetoothBean bluetoothBean);
    }
}
