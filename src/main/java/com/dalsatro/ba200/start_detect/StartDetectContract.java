/*
 * Pairs the view and presenter roles of the start-detect screen. The presenter sends the
 * start-test and reset commands and loads the last stored result for a battery. The view receives
 * a test outcome, a reset outcome, a stored result, or an empty state.
 */
package com.dalsatro.ba200.start_detect;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.StartTestResultBean;

public class StartDetectContract {
    interface View{
        void onStartTestResult(boolean isSuccess, StartTestResultBean bean);

        void onResetResult(boolean success);

        void showLastHistory(StartTestResultBean result);

        void showResultEmpty(BatteryInformationBean battery);
    }
    interface Presenter{
        void initCallback();

        void sendStartTestCommand(BatteryInformationBean battery);

        void sendReset();

        void finish();

        void getLastHistory(BatteryInformationBean battery);
    }
}
