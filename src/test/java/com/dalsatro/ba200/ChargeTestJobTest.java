package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.chargetest.ChargeTestFragment;
import com.dalsatro.ba200.db.RechargeHistoryDao;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Ba200Device;

/** Charge test: start, speed-up step with countdown and pointer, the device's result saved; timeout. */
public class ChargeTestJobTest extends AppHarness {

    /**
     * Runs the main looper task by task for ms. The speed-up pointer's animation restarts itself
     * when it ends, and Robolectric's idleFor then never returns, as each frame is due at once.
     */
    private static void run(long ms) {
        // Tasks run through the main looper's shadow, and the clock moves only as this loop moves
        // it, so a pass always ends with uptime at or past end.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (SystemClock.uptimeMillis() < end) {
            // The time of the earliest queued task; 0 is taken to mean that nothing is queued.
            long next = looper.getNextScheduledTaskTime().toMillis();
            if (next == 0) {
                // With nothing queued, one idleFor carries the clock to end, and the loop exits.
                looper.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
            } else if (next > end) {
                // The next task is due after end, so only the clock moves to end and that task
                // waits for a later run call.
                ShadowSystemClock.advanceBy(Duration.ofMillis(end - SystemClock.uptimeMillis()));
            } else {
                // A task due by end runs on its own, so a self-restarting animation frame gets a
                // single turn per pass instead of trapping idleFor.
                looper.runOneTask();
            }
        }
    }

    /** waitFor with run instead of idle. */
    private static void until(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms looper time each, so a condition gets about 10 s of looper
        // time (500 × 20 ms) before the test fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                // Real sleep gives threads outside the main looper time to post their work before
                // the looper runs again.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            run(20);
        }
        // Checked once more after the loop, so running out of rounds fails with this message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    @Test
    public void chargeTestShowsAndSavesTheDeviceResult() {
        View tab = openTabWithBattery(R.id.chargeTestRadioButton, ChargeTestFragment.class);
        final ViewPager pager = tab.findViewById(R.id.vPager);
        // The readings the device will report; later checks expect 14.2 V, 14.9 V and 450 mV back
        // in text, gauges and storage.
        device.noLoadVoltage = 14.2f;
        device.loadedVoltage = 14.9f;
        device.ripple = 450;
        // Frames received before the click are skipped, so the later check covers only what this
        // test caused.
        int sent = device.received.size();
        tab.findViewById(R.id.rechargeTestButton).performClick();
        // Page 1 is the speed-up step.
        until(() -> pager.getCurrentItem() == 1);

        Button speedUp = tab.findViewById(R.id.toTestButton);
        assertFalse(speedUp.isEnabled());
        // The countdown starts at 5, shown after the label while the button is disabled.
        assertEquals(string(R.string.to_testing) + "(5)", speedUp.getText().toString());
        View pointer = tab.findViewById(R.id.speedPointerImageView);
        float angle = pointer.getRotation();
        // After 400 ms the pointer must have turned by more than 1 degree, which shows its
        // animation is running.
        run(400);
        assertNotEquals(angle, pointer.getRotation(), 1f);
        // 6000 ms carries the count of 5 past zero, which enables the button and drops the count
        // from the label.
        run(6000);
        assertTrue(speedUp.isEnabled());
        assertEquals(string(R.string.to_testing), speedUp.getText().toString());
        speedUp.performClick();
        until(() -> pager.getCurrentItem() == 2);

        // Exactly these two frames, in this order, and nothing else were sent since the test
        // started.
        assertEquals(Arrays.asList("f1880600000000000000000000000000", "f1880700000000000000000000000000"),
                device.received.subList(sent, device.received.size()));
        List<String> shown = texts(tab);
        // The verdict and each reading with its rating: no-load normal, loaded high, ripple high;
        // the text lines show one decimal.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(string(R.string.recharge_high),
                string(R.string.voltage_unloading, "14.2 V", string(R.string.charge_voltage_normal)),
                string(R.string.voltage_loading, "14.9 V", string(R.string.charge_voltage_high)),
                string(R.string.voltage_ripple, "450.0 mV", string(R.string.charge_voltage_high)))));
        // The gauges draw two decimals and their own units, unlike the text lines.
        assertEquals("14.20V", drawnTexts(tab.findViewById(R.id.no_load_vol_progress)).get(0));
        assertEquals("14.90V", drawnTexts(tab.findViewById(R.id.on_load_vol_progress)).get(0));
        assertEquals("450.00mV", drawnTexts(tab.findViewById(R.id.wave_vol_progress)).get(0));

        // The last stored result for the current battery holds the same readings, with status 1.
        RechargingTestResultBean saved = RechargeHistoryDao.getLastTestResult(activity, MainActivity.currentBattery.getId());
        assertEquals(14.2f, saved.getNoloadVoltage(), 0.001f);
        assertEquals(14.9f, saved.getOnloadVoltage(), 0.001f);
        assertEquals(450f, saved.getRippleVoltage(), 0f);
        assertEquals(1, saved.getStatus());
    }

    @Test
    public void unansweredSpeedUpTimesOutBackToTheStart() {
        // The speed-up frame stays unanswered, so the reply wait runs out.
        ViewPager pager = sendUnansweredSpeedUp();
        // Still on page 1 at 4.9 s, and back on page 0 by 5.1 s, which puts the timeout inside
        // that 200 ms window.
        run(4900);
        assertEquals(1, pager.getCurrentItem());
        run(200);

        assertEquals(0, pager.getCurrentItem());
        assertEquals(string(R.string.recharge_timeout_tip), ShadowToast.getTextOfLatestToast());
        // The timeout ends the test state and stores no result.
        assertFalse(activity.isOnTesting());
        assertNull(RechargeHistoryDao.getLastTestResult(activity, MainActivity.currentBattery.getId()));
    }

    /** Leaving while the speed-up button counts down, then opening the app again. */
    @Test
    public void leavingDuringTheCountdownAndComingBack() {
        View tab = openTabWithBattery(R.id.chargeTestRadioButton, ChargeTestFragment.class);
        final ViewPager pager = tab.findViewById(R.id.vPager);
        // The pointer's animation outlives the screen; paused frames follow the looper's clock.
        ShadowChoreographer.setPaused(true);
        tab.findViewById(R.id.rechargeTestButton).performClick();
        until(() -> pager.getCurrentItem() == 1);
        // Leaves while the countdown still runs, then lets 6000 ms pass, more than its whole
        // length.
        leaveApp();
        run(6000);
        // The test passes when reopenApp returns an empty list.
        assertEquals(Collections.emptyList(), reopenApp());
    }

    /** Leaving while a speed-up waits for its reply: the gone screen shows no timeout. */
    @Test
    public void leavingWhileASpeedUpWaitsForItsReply() {
        sendUnansweredSpeedUp();
        leaveApp();
        // 5100 ms passes the point where the previous test saw its timeout.
        run(5100);
        assertNotEquals(string(R.string.recharge_timeout_tip), ShadowToast.getTextOfLatestToast());
    }

    /** Starts the test and, once the speed-up button is free, sends a speed-up the device leaves unanswered. */
    private ViewPager sendUnansweredSpeedUp() {
        View tab = openTabWithBattery(R.id.chargeTestRadioButton, ChargeTestFragment.class);
        final ViewPager pager = tab.findViewById(R.id.vPager);
        // Makes the device ignore speed-up frames.
        device.silence(Ba200Device.SPEED_UP, true);
        tab.findViewById(R.id.rechargeTestButton).performClick();
        until(() -> pager.getCurrentItem() == 1);
        // Waits out the countdown so the speed-up button accepts the click.
        run(6000);
        tab.findViewById(R.id.toTestButton).performClick();
        return pager;
    }
}
