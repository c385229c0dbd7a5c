/*
 * Splits the battery-test screen into requests the view makes of its presenter and callbacks that
 * report the test outcome, the last stored result, empty history and progress.
 */
package com.dalsatro.ba200.battery_detect;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatteryTestResultBean;

public class BatteryDetectContract {
    interface Presenter {
        void sendBatteryTest(BatteryInformationBean battery);

        void getLastHistory(BatteryInformationBean battery);

        void finish();

        /**
         * Paired with finish: the fragment calls initCallback in onResume and finish in onPause.
         */
        void initCallback();
    }

    interface View {
        void onBatteryTestResult(int resultCode, BatteryTestResultBean bean);

        void showLastHistory(BatteryTestResultBean result);

        void showHistoryEmpty(BatteryInformationBean battery);

        void updateTestingProgress(int progress);
    }
}
