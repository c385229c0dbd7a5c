/*
 * These tests set the device's measured values or its failing and silent steps, run the battery
 * test through the UI, and check the frames the device got, the views, the toasts and the saved
 * history. After a failure, the second test checks by looper time that no retry or timeout fires
 * later. It then checks that a cancelled cranking test whose reset fails adds no toast.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.db.BatteryTestHistoryDao;
import com.dalsatro.ba200.start_detect.StartDetectFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.Ba200Device;

/** Battery quick test: the device's measurement shown, saved; failure statuses and timeout. */
public class BatteryTestJobTest extends AppHarness {

    /**
     * Left-aligns the hex in 32 characters and turns the padding into zeros, so "f18804" becomes
     * "f18804" followed by 26 zeros, the form in which device.received holds the frames.
     */
    private static String frame(String hex) {
        return String.format("%-32s", hex).replace(' ', '0');
    }

    @Test
    public void quickTestShowsAndSavesTheDeviceMeasurement() {
        startConnected();
        // These values are set before the battery is added, because adding it through the guide
        // runs the test at once.
        device.voltage = 12.31f;
        device.cca = 540;
        device.resistance = 6.02f;
        device.soh = 77;
        device.soc = 64;
        // Status 2 shows as the third entry of the batteryStatus array and is saved as
        // BATTERY_RECHARGE.
        device.batteryStatus = 2;
        addBatteryThroughGuide();
        waitFor(() -> texts(activity).contains(string(R.string.retest)));

        // reset, locale in vehicle, type flooded, standard CCA with 600, test
        assertEquals(Arrays.asList(frame("f1880b"), frame("f1880111"), frame("f1880233"), frame("f188030100060000"),
                frame("f18804")), device.received);
        List<String> shown = texts(activity);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Golf", "CCA/600CCA/In vehicle", "77%",
                activity.getResources().getStringArray(R.array.batteryStatus)[2])));
        // drawnTexts gives the texts in drawing order, and each bar's first text is its value.
        assertEquals("540CCA", drawnTexts(activity.findViewById(R.id.cca_progress)).get(0));
        assertEquals("12.31V", drawnTexts(activity.findViewById(R.id.vol_progress)).get(0));
        assertEquals("6.02mΩ", drawnTexts(activity.findViewById(R.id.resistance_progress)).get(0));
        assertEquals("64%", drawnTexts(activity.findViewById(R.id.soc_progress)).get(0));

        // MainActivity.currentBattery is the battery added through the guide, and its last result
        // is the one this test saved.
        BatteryTestResultBean saved = BatteryTestHistoryDao.getLastTestResult(activity, MainActivity.currentBattery.getId());
        assertEquals(BatteryStatus.BATTERY_RECHARGE, saved.getStatus());
        assertEquals(12.31f, saved.getVoltage(), 0.001f);
        assertEquals(540f, saved.getElectricity(), 0f);
        assertEquals(6.02f, saved.getResistance(), 0.001f);
        assertEquals(77f, saved.getSoh(), 0f);
        assertEquals(64f, saved.getSoc(), 0f);
    }

    @Test
    public void failedStepsAndSilenceEndTheTestWithTheirMessages() throws InterruptedException {
        startConnected();
        device.fail(Ba200Device.RESET, 1);
        addBatteryThroughGuide();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(string(R.string.battery_test_fail), ShadowToast.getTextOfLatestToast());
        // neither the 6 s retry nor the 12 s timeout outlives the failure
        int sent = device.received.size();
        // 26 rounds of 500 ms come to 13 s of looper time, past both timers, and each sleep lets
        // worker threads run.
        for (int i = 0; i < 26; i++) {
            idle(500);
            Thread.sleep(10);
        }
        assertEquals(sent, device.received.size());
        assertEquals(1, ShadowToast.shownToastCount());
        // Each fault is set back to 0 before the next part, so it does not carry over.
        device.fail(Ba200Device.RESET, 0);
        activity.findViewById(R.id.acknowledgeButton).performClick();

        device.fail(Ba200Device.TEST, 3);
        activity.findViewById(R.id.detect_progress_circle).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(string(R.string.battery_test_fail), ShadowToast.getTextOfLatestToast());
        device.fail(Ba200Device.TEST, 0);

        device.silence(Ba200Device.TEST, true);
        activity.findViewById(R.id.detect_progress_circle).performClick();
        // The test only waits for "80%", so the 12 s of idle time starts while the test is under
        // way.
        waitFor(() -> texts(activity.findViewById(R.id.testing_text_layout)).contains("80%"));
        idle(12000);
        assertEquals(string(R.string.battery_detect_timeout), ShadowToast.getTextOfLatestToast());
        // The timed-out test saved no result for the current battery.
        assertNull(BatteryTestHistoryDao.getLastTestResult(activity, MainActivity.currentBattery.getId()));

        // then a cranking test cancelled, its reset failing: no battery test failure for that reply
        int toasts = ShadowToast.shownToastCount();
        device.silence(Ba200Device.CRANK, true);
        device.fail(Ba200Device.RESET, 1);
        activity.findViewById(R.id.startTestRadioButton).performClick();
        idle(100);
        fragmentView(StartDetectFragment.class).findViewById(R.id.testButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.waitingStartDialogLayout).performClick();
        int before = device.received.size();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        // Waits for the frame that the cancel confirmation sends before checking the toasts.
        waitFor(() -> device.received.size() > before);
        idle(500);
        // The latest toast is still the earlier timeout and the count has not changed, so the
        // failed reset reply raised no battery test failure.
        assertEquals(string(R.string.battery_detect_timeout), ShadowToast.getTextOfLatestToast());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
