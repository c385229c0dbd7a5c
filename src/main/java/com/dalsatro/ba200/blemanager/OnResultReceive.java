/*
 * Receives parsed device replies from BLEUtil, one method per reply type. A boolean result is true
 * when the reply's status byte is zero. Each reply is delivered on its own background thread, and
 * a connection reply triggers two calls: connection first, then validity.
 */
package com.dalsatro.ba200.blemanager;

import com.dalsatro.ba200.bean.BatteryStatus;

import java.util.List;

public interface OnResultReceive {
    void onBatteryLocaleData(boolean success);

    void onBatteryTypeData(boolean success);

    void onBatterySysData(boolean success);

    void onBatteryTestData(boolean isSuccess, BatteryStatus batteryStatus, float voltage, float coldStartCurrent, float batteryResistance, float batterySOH, float batterySOC);

    void onBatteryStartTestData(int status, float startVoltage, int startTime, List<Float> data);

    void onBatteryChargeTestData(int status, float withoutLoadingVoltage, float loadingVoltage, int waveVoltage);

    void onDeviceValid(boolean isValid);

    void onDeviceConnectionCondition(boolean isConnected);

    void onValidDataWriteResult(boolean isSuccess);

    void onResetResult(boolean isSuccess);
}
