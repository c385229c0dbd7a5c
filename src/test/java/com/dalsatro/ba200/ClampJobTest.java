package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.SharedPreferenceStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the clamp state after connecting, and the clamp alert. */
public class ClampJobTest extends AppHarness {

    @Test
    public void clampFrameClosesTheWaitingDialogOrOpensTheAlert() {
        startConnected();
        // The waiting dialog shown by startConnected.
        Dialog waiting = lastShown(R.string.waiting_for_clamp_data);
        waitFor(() -> !waiting.isShowing());
        // With the clamps on, no alert is ever shown.
        assertNull(lastShown(R.string.la_clamp_err_tip));

        // Connected again with the clamps off: the device's frame turns the wait into the alert.
        device.clampsOn = false;
        // After the drop, each poll advertises again until notifications resume, so the reconnect
        // does not depend on the app's scan timing.
        device.drop();
        waitFor(() -> {
            device.advertise();
            return device.isNotifying();
        });
        waitFor(() -> lastShown(R.string.la_clamp_err_tip) != null);
        Dialog waitingAgain = lastShown(R.string.waiting_for_clamp_data);
        // The reconnect showed a new waiting dialog, and that dialog closed when the alert opened.
        assertNotSame(waiting, waitingAgain);
        assertFalse(waitingAgain.isShowing());
        assertTrue(lastShown(R.string.la_clamp_err_tip).isShowing());
    }

    @Test
    public void batteryTestFailingOnTheClampsRaisesTheAlert() {
        // A stored battery marked as the last one, so the main screen has a battery to test.
        BatteryInformationBean battery = new BatteryInformationBean();
        battery.setCarType("Van");
        battery.setBatteryType(BatteryType.BATTERY_NORMAL);
        battery.setBatterySys(BatterySys.CCA);
        battery.setCapacity(600);
        battery.setBatteryLocale(1);
        BatteryInfoDao.save(RuntimeEnvironment.getApplication(), battery);
        SharedPreferenceStore.saveLastBatteryId(RuntimeEnvironment.getApplication(), battery.getId());
        startConnected();

        device.clampsOn = false;
        activity.findViewById(R.id.detect_progress_circle).performClick();
        // Raised by the device's clamp frame and again by the failed test.
        waitFor(() -> shown(R.string.la_clamp_err_tip).size() == 2);
        assertTrue(lastShown(R.string.la_clamp_err_tip).isShowing());
        assertFalse(activity.isOnTesting());
    }

    @Test
    public void recreatedMainScreenAloneAnswersTheClampFrame() {
        startConnected();
        // recreate builds a new activity, so the field must be pointed at it before it is used.
        controller.recreate();
        activity = controller.get();
        idle(500);
        device.clampsOn = false;
        device.sendClampState();
        waitFor(() -> lastShown(R.string.la_clamp_err_tip) != null);
        idle(500);
        // Exactly one alert means the frame was answered once, not also by the activity that was
        // replaced.
        assertEquals(1, shown(R.string.la_clamp_err_tip).size());
    }

    /** Each time a dialog showing this text was shown, in order. */
    private static List<Dialog> shown(int text) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // A dialog matches when the texts found in its window include the string.
            if (texts(d.getWindow().getDecorView()).contains(string(text))) {
                found.add(d);
            }
        }
        return found;
    }

    private static Dialog lastShown(int text) {
        List<Dialog> found = shown(text);
        // Null when no dialog with this text was ever shown; otherwise the most recent one.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
