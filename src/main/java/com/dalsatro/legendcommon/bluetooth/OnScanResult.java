/*
 * Scan-report callback whose validity flag BLEScanner reads to skip or stop it.
 */
package com.dalsatro.legendcommon.bluetooth;

import java.util.Map;

public interface OnScanResult {
    void onScanFinish(Map<String, BluetoothBean> deviceMap);

    boolean isInvalid();

    void setInvalid(boolean onScanResultIsInvalid);
}
