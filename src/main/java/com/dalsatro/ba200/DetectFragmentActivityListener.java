/*
 * Lets a detection fragment report a battery, set or query the testing flag, and ask its host for
 * the Bluetooth wait dialog.
 */
package com.dalsatro.ba200;

import com.dalsatro.ba200.bean.BatteryInformationBean;

public interface DetectFragmentActivityListener {
    void onCreateBattery(BatteryInformationBean batteryInformationBean);
    void onTesting(boolean isTest);
    boolean isOnTesting();
    void showWaittingConnectBluetooth();
}
