/*
 * These tests drive the battery dialogs through the main screen's views and check the results in
 * BatteryInfoDao. Some tests first save records straight through the DAO with store(), then start
 * the app so that it loads them. pick() works each selector dialog, row() finds a row of the
 * my-batteries list, and stored() reads the saved records back as a sorted list of "name rating"
 * strings to compare.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.ba200.battery_detect.BatteryAttributeSelectorDialog;
import com.dalsatro.ba200.battery_detect.BatterySettingDialog;
import com.dalsatro.ba200.battery_detect.MyBatteryDialog;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.ba200.bean.JIS;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.SharedPreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 5: new battery with its selectors and input errors; my batteries: pick, edit, delete. */
public class BatteriesJobTest extends AppHarness {

    /** A returning user: the first-run guide is done. */
    @Before
    public void guideDone() {
        // JUnit runs the superclass's @Before first, so the statics are reset before this flag is
        // stored. startApp then opens the main screen instead of the guide.
        SharedPreferenceStore.setShowGuide(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void newBatteryFromTheMenuTakesEachSelector() {
        startApp();
        // Nothing is stored yet, so the new battery added here is the only record checked below.
        BatterySettingDialog dg = openNewBattery();
        ((EditText) dg.findViewById(R.id.car_type_et)).setText("Golf");
        pick(dg, R.id.battery_state_tv, string(R.string.battery_detect_fragment_outside_battery));
        pick(dg, R.id.battery_type_tv, "GEL");
        pick(dg, R.id.battery_standard_tv, "JIS");
        // JIS sizes are chosen from a list instead of typed
        assertEquals(View.GONE, dg.findViewById(R.id.capacity_et).getVisibility());
        assertEquals(View.VISIBLE, dg.findViewById(R.id.rated_value_tv).getVisibility());
        pick(dg, R.id.rated_value_tv, "34B19");
        dg.findViewById(R.id.confirm_bt).performClick();
        // Lets the save and the dialog's dismissal run on the looper before the dialog and the DAO
        // are checked.
        idle(1000);

        assertFalse(dg.isShowing());
        List<BatteryInformationBean> saved = BatteryInfoDao.getBatterys(activity);
        assertEquals(1, saved.size());
        BatteryInformationBean b = saved.get(0);
        assertEquals("Golf", b.getCarType());
        assertEquals(2, b.getBatteryLocale());
        assertEquals(BatteryType.BATTERY_GEL, b.getBatteryType());
        assertEquals(BatterySys.JIS, b.getBatterySys());
        assertEquals(JIS.JIS34B19.getValue(), b.getCapacity());
        // The battery just added becomes the current one, and its name replaces the title.
        assertEquals("Golf", title());
    }

    @Test
    public void inputErrorsSaveNothing() {
        // A Golf battery already exists, so the last case can pass the range checks and still fail
        // on the name.
        store("Golf", BatterySys.CCA, 600);
        startApp();
        BatterySettingDialog dg = openNewBattery();
        EditText name = dg.findViewById(R.id.car_type_et);
        EditText rating = dg.findViewById(R.id.capacity_et);
        View confirm = dg.findViewById(R.id.confirm_bt);
        assertFalse(confirm.isEnabled());
        name.setText("Golf");
        // The name alone does not enable the confirm button.
        assertFalse(confirm.isEnabled());

        pick(dg, R.id.battery_standard_tv, "DIN");
        // Each pair is a typed rating and the toast it must raise. 99 and 1401 fail the range
        // check while 1400 passes it, so only the taken name stops the last case.
        String[][] cases = {{"99999999999", string(R.string.input_capacity_num_err)},
                {"99", string(R.string.input_capacity_num_out)},
                {"1401", string(R.string.input_capacity_num_out)},
                {"1400", string(R.string.battery_name_exist)}};
        for (String[] c : cases) {
            rating.setText(c[0]);
            confirm.performClick();
            // The typed rating is the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // a battery without a type is not saved either
        name.setText("Polo");
        ((TextView) dg.findViewById(R.id.battery_type_tv)).setText("");
        // The name and rating are valid here, and only the emptied type keeps the record from
        // being saved.
        confirm.performClick();
        idle(1000);
        assertTrue(dg.isShowing());
        assertEquals("[Golf 600]", stored());

        // The rating field still holds 1400 from the last case, so the saved record is Polo 1400.
        pick(dg, R.id.battery_type_tv, "EFB");
        confirm.performClick();
        idle(1000);
        assertEquals("[Golf 600, Polo 1400]", stored());
    }

    @Test
    public void myBatteriesPickEditDelete() {
        store("Golf", BatterySys.CCA, 600);
        // polo is kept so its id can be compared with the stored last-battery id; the test relies
        // on save having given the bean that id.
        BatteryInformationBean polo = store("Polo", BatterySys.DIN, 500);
        startApp();
        // With records stored but none chosen yet, the title shows the app name and the list icon.
        assertEquals(string(R.string.app_name), title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar_title_icon).getVisibility());

        // pick
        activity.findViewById(R.id.title_tv_layout).performClick();
        idle(500);
        MyBatteryDialog list = (MyBatteryDialog) ShadowDialog.getLatestDialog();
        // A row reads the name, a line break, then "(standard/ratingA/locale)", so Polo reads
        // "Polo\n(DIN/500A/" plus the inside label and ")".
        assertTrue(texts(list.getWindow().getDecorView()).contains("Polo\n(DIN/500A/"
                + string(R.string.battery_detect_fragment_inside_battery) + ")"));
        ListView rows = list.findViewById(R.id.list_view);
        View row = row(rows, "Polo");
        // Clicking an item makes it the current battery, which shows in the title and is stored as
        // the last battery id.
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        idle(1000);
        assertEquals("Polo", title());
        assertEquals(polo.getId(), SharedPreferenceStore.getLastBatteryId(activity));

        // edit: a new rating replaces the record, but not under a taken name
        activity.findViewById(R.id.title_bar_leftImage).performClick();
        activity.findViewById(R.id.my_battery_tv).performClick();
        idle(500);
        // Edit mode shows each row's edit and delete icons, which the later clicks use.
        list.findViewById(R.id.edit_tv).performClick();
        idle(100);
        row(rows, "Golf").findViewById(R.id.edit_iv).performClick();
        idle(500);
        BatterySettingDialog dg = (BatterySettingDialog) ShadowDialog.getLatestDialog();
        EditText rating = dg.findViewById(R.id.capacity_et);
        assertEquals("600", rating.getText().toString());
        EditText name = dg.findViewById(R.id.car_type_et);
        name.setText("Polo");
        rating.setText("650");
        dg.findViewById(R.id.confirm_bt).performClick();
        // Polo belongs to the other record, so confirming only raises a toast and both records
        // stay as they were.
        assertEquals(string(R.string.battery_name_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("[Golf 600, Polo 500]", stored());
        name.setText("Golf 7");
        dg.findViewById(R.id.confirm_bt).performClick();
        idle(1000);
        assertEquals("Golf 7", title());
        // The edit replaced Golf 600 in place, so there are still two records and not three.
        assertEquals("[Golf 7 650, Polo 500]", stored());

        // delete
        activity.findViewById(R.id.title_tv_layout).performClick();
        idle(500);
        // Edit mode is switched on again before the delete icon is used.
        list.findViewById(R.id.edit_tv).performClick();
        idle(100);
        row(rows, "Polo").findViewById(R.id.delete_iv).performClick();
        idle(500);
        assertEquals("[Golf 7 650]", stored());
        // The open list shows one row after the delete, as does the DAO.
        assertEquals(1, rows.getAdapter().getCount());
    }

    /**
     * The title bar's left image opens the operation menu, which must be visible before its
     * new-battery entry is tapped.
     */
    private BatterySettingDialog openNewBattery() {
        activity.findViewById(R.id.title_bar_leftImage).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.operation_layout).getVisibility());
        activity.findViewById(R.id.new_battery_tv).performClick();
        idle(500);
        return (BatterySettingDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a selector row of the dialog and picks the item with this text. */
    private static void pick(Dialog dg, int selector, String item) {
        dg.findViewById(selector).performClick();
        idle(500);
        BatteryAttributeSelectorDialog options = (BatteryAttributeSelectorDialog) ShadowDialog.getLatestDialog();
        ListView list = options.findViewById(R.id.list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        idle(500);
        assertEquals(item, ((TextView) dg.findViewById(selector)).getText().toString());
    }

    /**
     * Only the attached child views are searched. The line break in the match keeps "Golf" from
     * matching the row "Golf 7\n…".
     */
    private static View row(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView tv = rows.getChildAt(i).findViewById(R.id.name_tv);
            if (tv.getText().toString().startsWith(name + "\n")) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_bar_title_tv)).getText().toString();
    }

    /** The stored batteries' names and ratings, sorted. */
    private String stored() {
        List<String> out = new ArrayList<>();
        for (BatteryInformationBean b : BatteryInfoDao.getBatterys(activity)) {
            out.add(b.getCarType() + " " + b.getCapacity());
        }
        Collections.sort(out);
        return out.toString();
    }

    /**
     * Saves a record straight through the DAO, before startApp, with locale 1 and the normal type.
     */
    private static BatteryInformationBean store(String name, BatterySys sys, int rating) {
        BatteryInformationBean b = new BatteryInformationBean();
        b.setCarType(name);
        b.setBatteryLocale(1);
        b.setBatteryType(BatteryType.BATTERY_NORMAL);
        b.setBatterySys(sys);
        b.setCapacity(rating);
        BatteryInfoDao.save(RuntimeEnvironment.getApplication(), b);
        return b;
    }
}
