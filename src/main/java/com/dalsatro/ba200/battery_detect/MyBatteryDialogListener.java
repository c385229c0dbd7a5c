/*
 * Callbacks for the battery list dialog: closing, a battery chosen, or a battery deleted.
 */
package com.dalsatro.ba200.battery_detect;

import com.dalsatro.ba200.bean.BatteryInformationBean;

public interface MyBatteryDialogListener {
    void onDismiss();

    void onSelected(BatteryInformationBean bean);

    void onBatteryDeleted(BatteryInformationBean bean);
}
