/*
 * Checks that the question button on each of three main tabs opens QuestionActivity with that
 * tab's help title and text. Before start the test saves one battery and one charge result for it,
 * so the charge tab opens on its result page (pager item 2) instead of its test prompt. assertHelp
 * clicks the visible button with a given id, takes the intent the click started, builds
 * QuestionActivity from that intent and compares the title, the content and the head text's
 * visibility. shown is the search that limits the click to a visible view.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.RechargeHistoryDao;
import com.dalsatro.ba200.db.SharedPreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 11: each result's question button opens QuestionActivity with that test's help. */
public class HelpJobTest extends AppHarness {

    @Test
    public void questionButtonOfEachResultOpensItsHelp() {
        // a battery with a saved charge result, so the charge tab opens on its result page
        Context app = RuntimeEnvironment.getApplication();
        // With the guide off, the first-run overlay seen in StartJobTest does not cover the main
        // screen when it starts.
        SharedPreferenceStore.setShowGuide(app, false);
        BatteryInformationBean battery = new BatteryInformationBean();
        battery.setCarType("Golf");
        battery.setBatteryLocale(1);
        battery.setBatteryType(BatteryType.BATTERY_NORMAL);
        battery.setBatterySys(BatterySys.CCA);
        battery.setCapacity(600);
        BatteryInfoDao.save(app, battery);
        // The id read here is the one the battery holds after save; the charge result below is
        // linked to the battery by that same id.
        SharedPreferenceStore.saveLastBatteryId(app, battery.getId());
        RechargingTestResultBean charge = new RechargingTestResultBean();
        charge.setDeviceId(battery.getId());
        charge.setBattery(battery);
        charge.setNoloadVoltage(14.2f);
        charge.setOnloadVoltage(13.9f);
        charge.setRippleVoltage(120);
        charge.setTestTime(1000);
        RechargeHistoryDao.save(app, charge);
        startApp();

        // Only the battery tab's help shows the head text (VISIBLE); the cranking and charge helps
        // expect GONE.
        assertHelp(R.id.questionImageView, R.string.battery_detect_question_title, R.string.battery_detect_question_content, View.VISIBLE);
        activity.findViewById(R.id.startTestRadioButton).performClick();
        idle(500);
        assertHelp(R.id.question_bt, R.string.start_detect_question_title, R.string.start_detect_question, View.GONE);
        activity.findViewById(R.id.chargeTestRadioButton).performClick();
        idle(500);
        // Index 2 confirms that the saved result took the charge tab to its result page before
        // that page's help is checked.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.vPager)).getCurrentItem());
        assertHelp(R.id.questionImageView, R.string.recharge_detect_question_title, R.string.recharge_detect_question, View.GONE);
    }

    /** Taps the question button on screen and checks the help screen it opens. */
    private void assertHelp(int button, int title, int content, int headVisibility) {
        // questionImageView is used on both the battery and the charge tab, so a plain
        // findViewById could return the copy on a hidden tab; shown returns the copy that is
        // visible.
        shown(activity.getWindow().getDecorView(), button).performClick();
        // getNextStartedActivity removes the intent it returns, so each call sees only the intent
        // that the latest click started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), next.getComponent().getClassName());
        // Building from the same intent lets the help screen read whatever extras the button put
        // into it.
        QuestionActivity help = Robolectric.buildActivity(QuestionActivity.class, next).setup().get();
        assertEquals(string(title), ((TextView) help.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(string(content), ((TextView) help.findViewById(R.id.content_tv)).getText().toString());
        assertEquals(headVisibility, help.findViewById(R.id.head_content_tv).getVisibility());
    }

    /** The view with this id that is on screen. */
    private static View shown(View root, int id) {
        // Depth-first, a parent before its children; isShown is false when the view or any
        // ancestor is not visible, so a hidden tab's copy of the id is skipped.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // null means no visible view has the id; the caller then fails with a NullPointerException
        // at performClick.
        return null;
    }
}
