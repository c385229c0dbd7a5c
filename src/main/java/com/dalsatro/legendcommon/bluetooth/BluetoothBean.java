package com.dalsatro.legendcommon.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.dalsatro.ba200.bean.BleDeviceBean;

/**
 * A BA200 seen by the scanner or saved in the device table. The values live in BleDeviceBean's
 * fields: deviceMac is the address, deviceName the advertised name, otherName the alias.
 */
public class BluetoothBean extends BleDeviceBean {

    private static final long serialVersionUID = 1L;
    private long connectedTime;

    public String getAddress() {
        return deviceMac;
    }

    public void setAddress(String address) {
        this.deviceMac = address;
    }

    public String getName() {
        return deviceName;
    }

    public void setName(String name) {
        this.deviceName = name;
    }

    public String getAlias() {
        return otherName;
    }

    public void setAlias(String alias) {
        this.otherName = alias;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }
}
