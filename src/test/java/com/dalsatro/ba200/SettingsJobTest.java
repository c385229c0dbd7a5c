/*
 * Checks the settings tab: its version name, its device entry, which opens the Bluetooth device
 * list or asks to switch Bluetooth on, the About screen with a buy link sent through the system
 * chooser, and the common problems list. The list is compared with the common_problem.txt asset
 * read in the test itself. open taps an entry, checks which activity it started and builds that
 * activity from the same intent.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.customview.CustomerDialog;
import com.dalsatro.ba200.setting.AboutActivity;
import com.dalsatro.ba200.setting.CommonProblemActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Job 12 (settings tab): device entry, version, About with its buy link, common problems. */
public class SettingsJobTest extends AppHarness {

    @Test
    public void settingsTabOpensDeviceListShowsVersionAndAbout() {
        startApp();
        activity.findViewById(R.id.settingRadioButton).performClick();
        idle(600);
        // The version name is expected to be "1.0".
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version_name_tv)).getText().toString());

        activity.findViewById(R.id.device_manager_layout).performClick();
        idle(500);
        // With Bluetooth on, the device entry shows the device list dialog.
        Dialog devices = ShadowDialog.getLatestDialog();
        assertTrue(devices instanceof BluetoothListDialog && devices.isShowing());
        devices.dismiss();
        idle(500);
        // with Bluetooth off the entry asks to switch it on instead
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        activity.findViewById(R.id.device_manager_layout).performClick();
        idle(100);
        // The latest dialog is now the prompt, not the dismissed device list.
        CustomerDialog prompt = (CustomerDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.ble_open_tip), ((TextView) prompt.findViewById(R.id.tipTextView)).getText().toString());
        // The prompt is cancelled, so Bluetooth stays off for the rest of this test.
        prompt.cancelBtn.performClick();

        Activity about = open(R.id.app_document_layout, AboutActivity.class);
        assertEquals(string(R.string.setting_fragment_about_us), ((TextView) about.findViewById(R.id.title_tv)).getText().toString());
        about.findViewById(R.id.buy_product).performClick();
        // The buy link goes through a chooser wrapping an ACTION_VIEW intent whose data is a
        // product page on the web.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("https://www.alibaba.com/product-detail/"));
    }

    @Test
    public void commonProblemsListTheAssetsQuestionsAndAnswers() throws Exception {
        startApp();
        activity.findViewById(R.id.settingRadioButton).performClick();
        idle(600);
        Activity problems = open(R.id.common_problem_layout, CommonProblemActivity.class);
        idle(100);
        JSONArray asset;
        // The expected count and texts come from the same asset the screen shows, parsed as a JSON
        // array of question and answer objects, so the test follows the file's contents.
        try (InputStream in = problems.getAssets().open("common_problem.txt")) {
            asset = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        RecyclerView list = problems.findViewById(R.id.recycler_view);
        assertEquals(asset.length(), list.getAdapter().getItemCount());
        // At least one row must be laid out, or the loop below would check nothing.
        assertTrue(list.getChildCount() > 0);
        // Only rows that are laid out are compared; with the list not scrolled, child i is entry i
        // of the asset.
        for (int i = 0; i < list.getChildCount(); i++) {
            JSONObject row = asset.getJSONObject(i);
            assertEquals(row.getString("question"), ((TextView) list.getChildAt(i).findViewById(R.id.question_des)).getText().toString());
            assertEquals(row.getString("answer"), ((TextView) list.getChildAt(i).findViewById(R.id.question_resolve)).getText().toString());
        }
    }

    /** Taps a settings entry and opens the screen it starts. */
    private <T extends Activity> T open(int entry, Class<T> screen) {
        activity.findViewById(entry).performClick();
        // The intent the tap started is taken from the recorded starts and used to build the
        // screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }
}
