/*
 * Runs a battery test, a cranking test and a charge test, then checks the history screens built
 * from the saved results. The first test reads each history tab's rows, opens today's calendar
 * cell, then the day list and the detail screen, and retests from there. The second checks that a
 * tab's calendar marks only that tab's failing results and that a day with no results shows the
 * empty view. open builds each started activity from the intent the previous one recorded and
 * idles between steps so that lists and dialogs are laid out before they are read.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.ba200.battery_detect.HistoryActivity;
import com.dalsatro.ba200.battery_detect.HistoryDayListActivity;
import com.dalsatro.ba200.db.BatteryTestHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Job 9: the three history tabs, the calendar of error days, the day list, the detail screen and its retest. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryJobTest extends AppHarness {

    /** Frames follow the looper's clock, so the charge test's endless pointer animation cannot stall idling. */
    @Before
    public void pauseFrames() {
        // Set before each test, so it holds from the first frame the app draws.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void historyListsCalendarDayListDetailAndRetest() {
        // batteryStatus 1 makes the battery verdict "Replace battery"; the dip to 9.1 in the crank
        // curve shows up as "9.1V" and "Low" on the cranking tab; noLoadVoltage 13.1 shows up on
        // the charge tab.
        startConnected();
        // A battery to replace, a cranking dip below 9.6 V and an undercharging alternator.
        device.batteryStatus = 1;
        device.crankCurve = Arrays.asList(12.6f, 9.1f, 10.4f, 12.9f);
        device.noLoadVoltage = 13.1f;
        newBatteryAndTest("Replace battery");
        crankingTest("Cranking voltage low");
        activity.findViewById(R.id.chargeTestRadioButton).performClick();
        idle(500);
        // The charge tab builds its content after the tab change, so the button is looked up only
        // once it exists.
        waitFor(() -> activity.findViewById(R.id.rechargeTestButton) != null);
        activity.findViewById(R.id.rechargeTestButton).performClick();
        ViewPager pager = activity.findViewById(R.id.vPager);
        View speedUp = activity.findViewById(R.id.toTestButton);
        // Page 1 is the running charge test and toTestButton becomes usable during it; page 2 with
        // isOnTesting false is the finished result.
        waitFor(() -> pager.getCurrentItem() == 1 && speedUp.isEnabled());
        speedUp.performClick();
        waitFor(() -> pager.getCurrentItem() == 2 && !activity.isOnTesting());

        // Menu → History: each tab lists its result.
        ActivityController<HistoryActivity> history = openHistory();
        HistoryActivity h = history.get();
        List<String> rows = texts(h.findViewById(R.id.battery_detect_history_list_view));
        // texts flattens all row texts into one list, so the check does not depend on which row or
        // view holds a value; on failure the message prints the whole list.
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Golf", "(CCA/600CCA/In vehicle)", "Replace battery")));
        tap(h.findViewById(R.id.battery_detect_radio_center));
        rows = texts(h.findViewById(R.id.start_detect_history_list_view));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Golf", "Low", "9.1V", "1200ms")));
        tap(h.findViewById(R.id.battery_detect_radio_right));
        rows = texts(h.findViewById(R.id.recharge_detect_history_list_view));
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Golf", "13.1V", "13.9V", string(R.string.history_start_state_low))));

        // The battery tab's calendar marks today; the day opens its list, the row its detail.
        tap(h.findViewById(R.id.battery_detect_radio_left));
        // date_tv opens the calendar dialog; text_err VISIBLE on today's cell marks a failing
        // battery result on that day.
        tap(h.findViewById(R.id.date_tv));
        View today = cell(ShadowDialog.getLatestDialog(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(View.VISIBLE, today.findViewById(R.id.text_err).getVisibility());
        today.findViewById(R.id.text_err).performClick();
        ActivityController<HistoryDayListActivity> day = open(h, HistoryDayListActivity.class);
        ListView list = day.get().findViewById(R.id.list_view);
        // Only one battery test exists so far, so the day list has a single row.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        ActivityController<HistoryDetailActivity> detail = open(day.get(), HistoryDetailActivity.class);
        HistoryDetailActivity d = detail.get();
        assertEquals("Golf", ((TextView) d.findViewById(R.id.title_tv)).getText().toString());
        assertTrue(texts(d).toString(), texts(d).contains("Replace battery"));

        // Retest from the detail screen runs the test again and saves it.
        device.batteryStatus = 0;
        d.findViewById(R.id.detect_progress_circle).performClick();
        waitFor(() -> texts(d).contains("Good battery"));
        // Two battery tests are now saved: the first one and the retest.
        assertEquals(2, BatteryTestHistoryDao.selectAll(d).size());
        // The controllers are torn down in the reverse of the order they were opened.
        detail.pause().stop().destroy();
        day.pause().stop().destroy();
        history.pause().stop().destroy();
    }

    /** Each tab's calendar marks only its own kind's error days; a day without results lists nothing. */
    @Test
    public void calendarMarksErrorsOfItsTabOnly() {
        startConnected();
        // batteryStatus is left at its default, so the battery verdict is "Good battery" and the
        // battery tab has no error day, while the dip to 9.1 makes today's cranking test fail.
        device.crankCurve = Arrays.asList(12.6f, 9.1f, 12.9f);
        newBatteryAndTest("Good battery");
        crankingTest("Cranking voltage low");
        ActivityController<HistoryActivity> history = openHistory();
        HistoryActivity h = history.get();
        int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        tap(h.findViewById(R.id.date_tv));
        Dialog calendar = ShadowDialog.getLatestDialog();
        // The battery tab's calendar shows GONE for today even though a cranking error was saved
        // today.
        assertEquals(View.GONE, cell(calendar, dayOfMonth).findViewById(R.id.text_err).getVisibility());
        calendar.dismiss();
        tap(h.findViewById(R.id.battery_detect_radio_center));
        tap(h.findViewById(R.id.date_tv));
        calendar = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, cell(calendar, dayOfMonth).findViewById(R.id.text_err).getVisibility());

        // Back one month: the 1st there has no results.
        tap(calendar.findViewById(R.id.provious_bt));
        // After the move back one month, next_bt is visible.
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.next_bt).getVisibility());
        // Every month has a 1st, so cell finds it and does not throw here.
        cell(calendar, 1).findViewById(R.id.text).performClick();
        ActivityController<HistoryDayListActivity> day = open(h, HistoryDayListActivity.class);
        // Calendar.add also rolls back the year, so from January the expected title is the 1st of
        // December of the year before, in yyyy-MM-dd.
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, -1);
        first.set(Calendar.DAY_OF_MONTH, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(first.getTime()),
                ((TextView) day.get().findViewById(R.id.title_tv)).getText().toString());
        assertEquals(View.VISIBLE, day.get().findViewById(R.id.empty_view).getVisibility());
        day.pause().stop().destroy();
        history.pause().stop().destroy();
    }

    /** Battery tab: Test asks for a battery first, then the new battery's test runs at once. */
    private void newBatteryAndTest(String verdict) {
        // The verdict text on the main screen marks the end of the test that starts as soon as the
        // battery is added.
        addBatteryFromTestPrompt();
        waitFor(() -> texts(activity).contains(verdict));
    }

    private ActivityController<HistoryActivity> openHistory() {
        // The menu button opens the menu, and history_tv starts HistoryActivity from it.
        activity.findViewById(R.id.title_bar_leftImage).performClick();
        activity.findViewById(R.id.history_tv).performClick();
        controller.pause().stop();
        return open(activity, HistoryActivity.class);
    }

    /** A click, then the frames that lay out what it changed. */
    private static void tap(View view) {
        view.performClick();
        // Two rounds of idling, so that work queued by the first round is also run before the
        // caller reads the screen.
        idle(100);
        idle(100);
    }

    /** The calendar's cell of this day of the month shown. */
    private static View cell(Dialog calendar, int dayOfMonth) {
        ViewGroup grid = calendar.findViewById(R.id.datetime_gridview);
        // The grid can start with the last days of the previous month and end with the first days
        // of the next one; inMonth turns on at the first 1 and off at the next 1. For cells
        // 30,31,1,2,…,30,1,2, only the run from the first 1 to 30 counts, so day 30 returns this
        // month's cell, not the previous month's.
        boolean inMonth = false;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            int n = Integer.parseInt(((TextView) cell.findViewById(R.id.text)).getText().toString());
            inMonth = inMonth ? n != 1 : n == 1;
            if (inMonth && n == dayOfMonth) {
                return cell;
            }
        }
        // Thrown when the day does not exist in the month shown, for example 31 in a 30-day month.
        throw new AssertionError("no cell " + dayOfMonth);
    }

    /** Opens the activity that from started, as the system does. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent, so a later open on the same activity sees
        // only the next start.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        // Idling after setup lets the new screen load and lay out its lists before the caller
        // reads them.
        idle(500);
        idle(500);
        return c;
    }
}
