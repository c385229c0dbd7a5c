/*
 * Holds a Bluetooth device found nearby with its rssi, name, MAC string, id, another name and the
 * two flags isedite and isCheck.
 */
package com.dalsatro.ba200.bean;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class BleDeviceBean  implements Serializable {

    /**
     * A fixed version id, so the serialized form keeps the same identity across class edits.
     */
    private static final long serialVersionUID = 1L;
    public BluetoothDevice bluetoothDevice;
    public int rssi;
    public String deviceName;
    public String deviceMac;
    public int id;
    public String otherName;
    public boolean isedite ;
    public boolean isCheck;
}
