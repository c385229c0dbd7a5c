/*
 * Checks the launcher's main screen: the four tabs and the fragment each one shows, a recreate
 * that keeps one fragment per visited tab, a location permission denied for good that is not asked
 * again, the Bluetooth-on prompt and the first-run guide through to the first saved battery.
 * assertShown looks at the top-level fragments in contentLayout and requires that only the one for
 * the checked tab is visible. The guide test also builds a second MainActivity to show that the
 * acknowledged guide does not return.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsatro.ba200.battery_detect.BatteryDetectFragment;
import com.dalsatro.ba200.battery_detect.BatterySettingDialog;
import com.dalsatro.ba200.chargetest.ChargeTestFragment;
import com.dalsatro.ba200.customview.CustomerDialog;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.setting.SettingFragment;
import com.dalsatro.ba200.start_detect.StartDetectFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 1: the launcher's main screen, its tabs, the Bluetooth-on prompt and the first-run guide. */
public class StartJobTest extends AppHarness {

    @Test
    public void launcherShowsFourTabsAndEachTabShowsItsFragment() {
        startApp();
        // A plain start shows no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(texts(activity).containsAll(Arrays.asList(string(R.string.la_tab_battery_test),
                string(R.string.la_tab_cranking_test), string(R.string.la_tab_charge_test), string(R.string.la_tab_settings))));
        assertShown(BatteryDetectFragment.class);
        // tabs and pages are matched by index; the order ends on the battery tab, so the loop also
        // checks going back to the first tab.
        int[] tabs = {R.id.startTestRadioButton, R.id.chargeTestRadioButton, R.id.settingRadioButton, R.id.batteryTestRadioButton};
        Class<?>[] pages = {StartDetectFragment.class, ChargeTestFragment.class, SettingFragment.class, BatteryDetectFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            idle(100);
            assertShown(pages[i]);
            // the menu button belongs to the battery test page only
            assertEquals(pages[i] == BatteryDetectFragment.class,
                    activity.findViewById(R.id.title_bar_leftImage).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void recreatedMainScreenKeepsOneFragmentPerTab() {
        startApp();
        activity.findViewById(R.id.settingRadioButton).performClick();
        idle(100);
        // After recreate the test uses the new activity, because the old reference points to the
        // destroyed one.
        controller.recreate();
        activity = controller.get();
        idle(500);
        List<String> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Nested fragments and those in other containers are left out; only the battery tab,
            // created at start, and the settings tab, visited, must be there, each once.
            if (f.getParentFragment() == null && f.getId() == R.id.contentLayout) {
                pages.add(f.getClass().getSimpleName());
            }
        }
        assertEquals(Arrays.asList("BatteryDetectFragment", "SettingFragment"), pages);
        assertShown(SettingFragment.class);
    }

    @Test
    public void locationDeniedForGoodIsNotAskedAgain() {
        startApp();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 10001 is the request code of the location request made at start.
        assertEquals(10001, asked.requestCode);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object means no new permission request was made after the denial.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** Only the fragment of the checked tab is on screen. */
    private void assertShown(Class<?> page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getParentFragment() == null && f.getId() == R.id.contentLayout) {
                // The message names the fragment class whose visibility is wrong.
                assertEquals(f.getClass().getSimpleName(), f.getClass() == page, f.isVisible());
            }
        }
    }

    @Test
    public void bluetoothOffPromptSwitchesAdapterOn() {
        // Built directly rather than through startApp, so the Bluetooth-on prompt is expected to
        // be showing.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalsatro.ba200");
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle(500);
        CustomerDialog prompt = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(string(R.string.ble_open_tip), ((TextView) prompt.findViewById(R.id.tipTextView)).getText().toString());
        // the app's scanner also asks for the adapter when it starts; off again, the prompt's button switches it on
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The prompt's confirm button must switch the adapter back on and close the prompt.
        prompt.sureBtn.performClick();
        idle(100);
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertFalse(prompt.isShowing());
    }

    @Test
    public void firstRunGuideLeadsThroughTheFirstBattery() {
        startApp();
        View guide = activity.findViewById(R.id.guideLayout);
        TextView tip = activity.findViewById(R.id.guideTipTextView);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(string(R.string.la_guide_menu_tip), tip.getText().toString());

        // The guide's own menu button moves the guide to its add-battery step.
        activity.findViewById(R.id.guide_title_bar_leftImage).performClick();
        idle(600);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guide_operation_layout).getVisibility());
        assertEquals(string(R.string.add_battery_tip), tip.getText().toString());
        activity.findViewById(R.id.guide_new_battery_tv).performClick();
        idle(500);
        assertEquals(View.GONE, guide.getVisibility());

        // the new-battery dialog walks its rows step by step
        BatterySettingDialog dg = (BatterySettingDialog) ShadowDialog.getLatestDialog();
        TextView step = dg.findViewById(R.id.guideTextView0);
        View next = dg.findViewById(R.id.next0);
        assertEquals(string(R.string.guide_battery_0), step.getText().toString());
        // With no car type entered, next shows the car type hint as a toast and the step stays at
        // guide_battery_0.
        next.performClick();
        assertEquals(string(R.string.battery_detect_fragment_car_type_input_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.guide_battery_0), step.getText().toString());
        ((EditText) dg.findViewById(R.id.car_type_et)).setText("Golf");
        // With a car type entered, four clicks step through guide_battery_1 to guide_battery_4.
        for (int text : new int[]{R.string.guide_battery_1, R.string.guide_battery_2, R.string.guide_battery_3,
                R.string.guide_battery_4}) {
            next.performClick();
            assertEquals(string(text), step.getText().toString());
        }
        // An empty capacity blocks the step: a toast, and the text stays at guide_battery_4.
        next.performClick();
        assertEquals(string(R.string.battery_amount_empty_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(string(R.string.guide_battery_4), step.getText().toString());
        ((EditText) dg.findViewById(R.id.capacity_et)).setText("600");
        next.performClick();
        assertEquals(string(R.string.guide_battery_5), step.getText().toString());
        // On the last step the next button is INVISIBLE, which leaves confirm as the way on.
        assertEquals(View.INVISIBLE, next.getVisibility());
        dg.findViewById(R.id.confirm_bt).performClick();
        idle(1000);
        // The battery saved through the guide is the first one returned.
        assertEquals("Golf", BatteryInfoDao.getBatterys(activity).get(0).getCarType());

        // then the main screen points at the test button once, until acknowledged
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(string(R.string.battery_test_click_tip), tip.getText().toString());
        activity.findViewById(R.id.acknowledgeButton).performClick();
        // The guide closes as soon as it is acknowledged.
        assertEquals(View.GONE, guide.getVisibility());
        // A new MainActivity started with the same intent keeps the guide hidden, so the
        // acknowledgement is kept beyond this activity.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, activity.getIntent()).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.guideLayout).getVisibility());
    }
}
