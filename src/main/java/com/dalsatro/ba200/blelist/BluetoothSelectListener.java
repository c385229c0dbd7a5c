/*
 * Callback that receives the Bluetooth device a user picked from a list.
 */
package com.dalsatro.ba200.blelist;

import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

public interface BluetoothSelectListener {
    void onSelected(BluetoothBean bluetooth);
}
