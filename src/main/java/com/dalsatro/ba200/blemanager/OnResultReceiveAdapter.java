/*
 * Implements every OnResultReceive method with an empty body, so a listener can extend it and
 * override only the replies it handles. Methods left alone silently drop their reply. BLEUtil
 * calls listeners on background threads, so overrides that update the user interface must pass
 * that work to the main thread themselves.
 */
package com.dalsatro.ba200.blemanager;

import com.dalsatro.ba200.bean.BatteryStatus;

import java.util.List;

public class OnResultReceiveAdapter implements OnResultReceive {
    @Override
    public void onBatteryLocaleData(boolean success) {

    }

    @Override
    public void onBatteryTypeData(boolean success) {

    }

    @Override
    public void onBatterySysData(boolean success) {

    }

    @Override
    public void onBatteryTestData(boolean isSuccess, BatteryStatus batteryStatus, float voltage, float coldStartCurrent, float batteryResistance, float batterySOH, float batterySOC) {

    }

    @Override
    public void onBatteryStartTestData(int status, float startVoltage, int startTime, List<Float> data) {

    }

    @Override
    public void onBatteryChargeTestData(int status, float withoutLoadingVoltage, float loadingVoltage, int waveVoltage) {

    }

    @Override
    public void onDeviceValid(boolean isValid) {

    }

    @Override
    public void onDeviceConnectionCondition(boolean isConnected) {

    }

    @Override
    public void onValidDataWriteResult(boolean isSuccess) {

    }

    @Override
    public void onResetResult(boolean isSuccess) {

    }
}
