package com.dalsatro.ba200.chargetest;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;

public class ChargeTestContract {
    interface View {
        void onSendRechargeTestResult(boolean isSuccess);
        void onSendSpeedUpTestResult(boolean isSuccess, RechargingTestResultBean result);
        void onHistoryEmpty();
        void showLastHistory(RechargingTestResultBean result);

    }

    interface Presenter {
        /**
         * Send command to device to start charge test.
         */
        void sendRechargeTest();

        /**
         * Send command to device to start speed up test.
         */
        void sendSpeedUp(BatteryInformationBean battery);

        /**
         * Registers this presenter to receive BLE results again. The fragment calls it in onResume
         * because finish() removes the registration in onPause.
         */
        void initCallback();

        /**
         * Stops BLE results from reaching this presenter until initCallback() is called again.
         */
        void finish();

        /**
         * Get the last test result of the given battery; if battery is null, the history is reported as empty.
         */
        void getLastHistory(BatteryInformationBean battery);
    }
}
