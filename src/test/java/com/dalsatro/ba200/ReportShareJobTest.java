/*
 * Covers sharing a battery result and editing its report. The first test captures the result,
 * checks ShareActivity's preview and text, sends the picture and the text through the system
 * chooser, edits the report fields, hands the report's result back and checks that the picture is
 * rendered again under a second file name. The second test shares a cranking result from a history
 * detail screen and expects no edit link. open waits for the capture timer to start the next
 * screen before building it; chosen unwraps the ACTION_SEND intent from the chooser.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.ba200.battery_detect.HistoryActivity;
import com.dalsatro.ba200.db.SharedPreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Job 10: share a battery result (picture and text through the chooser) and edit its report. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportShareJobTest extends AppHarness {

    @Test
    public void shareResultAndEditReport() {
        startConnected();
        // Creates the battery and runs its first test; the result below is the one shared.
        newBatteryAndTest();

        // Share: the result is captured and ShareActivity shows the preview and the text.
        activity.findViewById(R.id.share_bt).performClick();
        // The share screen is started only after a timer, so open waits for the intent before it
        // builds the screen.
        ActivityController<ShareActivity> share = open(activity, ShareActivity.class);
        ShareActivity s = share.get();
        assertNotNull(((ImageView) s.findViewById(R.id.picture_content_iv)).getDrawable());
        String text = ((TextView) s.findViewById(R.id.text_content_tv)).getText().toString();
        // The text starts with the battery line and its CCA and capacity line and holds the state
        // of health, 92.
        assertTrue(text, text.startsWith("Battery: Golf\nCCA/600CCA/") && text.contains("State of health: 92"));

        // Each share goes through the system chooser.
        s.findViewById(R.id.share_picture_bt).performClick();
        // The picture is written to a file named detect-result-share.jpg.
        assertPicture(chosen(s), "detect-result-share.jpg");
        s.findViewById(R.id.share_text_bt).performClick();
        // The shared text is the same string the preview shows.
        assertEquals(text, chosen(s).getStringExtra(Intent.EXTRA_TEXT));

        // Edit: the report's fields are saved and both pictures are rendered again.
        View edit = s.findViewById(R.id.tv_edit);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        ActivityController<TestResultActivity> report = open(s, TestResultActivity.class);
        TestResultActivity r = report.get();
        assertEquals("Result: Good battery", ((TextView) r.findViewById(R.id.battery_test_result)).getText().toString());
        ((EditText) r.findViewById(R.id.store_name)).setText("Main St Garage ");
        ((EditText) r.findViewById(R.id.vehicle_registration)).setText("AB-123");
        ((EditText) r.findViewById(R.id.battery_name)).setText("Varta");
        ((EditText) r.findViewById(R.id.battery_model)).setText("E38");
        // Clicking date_tv saves the fields and finishes the report screen; the test waits for
        // that before reading preferences.
        r.findViewById(R.id.date_tv).performClick();
        waitFor(r::isFinishing);
        assertEquals("Main St Garage", SharedPreferenceStore.getStringValue(r, SharedPreferenceStore.STORE_NAME, null));
        assertEquals("AB-123", SharedPreferenceStore.getStringValue(r, SharedPreferenceStore.VEHICLE_REGISTRATION, null));
        assertEquals("Varta", SharedPreferenceStore.getStringValue(r, SharedPreferenceStore.BATTERY_NAME, null));
        assertEquals("E38", SharedPreferenceStore.getStringValue(r, SharedPreferenceStore.BATTERY_MODEL, null));
        // ShareActivity's request and the report's result code and intent are passed back by hand,
        // as the system would when the report closes.
        ShadowActivity.IntentForResult request = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(request.intent, shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
        report.destroy();
        idle(200);
        // The share text stays the same after the report was edited.
        assertEquals(text, ((TextView) s.findViewById(R.id.text_content_tv)).getText().toString());
        s.findViewById(R.id.share_picture_bt).performClick();
        // The picture rendered after the edit goes to detect-result-share2.jpg, so the file of the
        // first share is kept.
        assertPicture(chosen(s), "detect-result-share2.jpg");
        share.pause().stop().destroy();
    }

    /** A cranking result shared from a history detail screen hands over its picture; the report has no edit. */
    @Test
    public void shareFromHistoryOffersNoEdit() {
        startConnected();
        newBatteryAndTest();
        // The cranking test must end with the "fine" verdict so that the history list has a row to
        // open.
        crankingTest(string(R.string.start_detect_fragment_detect_state_fine));
        activity.findViewById(R.id.title_bar_leftImage).performClick();
        activity.findViewById(R.id.history_tv).performClick();
        // The main screen is paused and stopped as when the history screen covers it.
        controller.pause().stop();
        ActivityController<HistoryActivity> history = open(activity, HistoryActivity.class);
        history.get().findViewById(R.id.battery_detect_radio_center).performClick();
        idle(200);
        ((ListView) history.get().findViewById(R.id.start_detect_history_list_view)).getChildAt(0).performClick();
        ActivityController<HistoryDetailActivity> detail = open(history.get(), HistoryDetailActivity.class);
        detail.get().findViewById(R.id.share_bt).performClick();
        ActivityController<ShareActivity> share = open(detail.get(), ShareActivity.class);
        ShareActivity s = share.get();
        // A result shared from history cannot be edited, so the edit link is INVISIBLE.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.tv_edit).getVisibility());
        assertNotNull(((ImageView) s.findViewById(R.id.picture_content_iv)).getDrawable());
        s.findViewById(R.id.share_picture_bt).performClick();
        // A cranking result shared from history is written under the same file name as the battery
        // result of the first test.
        assertPicture(chosen(s), "detect-result-share.jpg");
        share.pause().stop().destroy();
        detail.pause().stop().destroy();
        history.pause().stop().destroy();
    }

    /** Creates a battery from the test tab's prompt; its test runs at once. */
    private void newBatteryAndTest() {
        addBatteryFromTestPrompt();
        // The "Good battery" text marks the end of the test that starts when the battery is added.
        waitFor(() -> texts(activity).contains("Good battery"));
    }

    private static void assertPicture(Intent sent, String name) {
        assertEquals("image/*", sent.getType());
        Uri uri = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // File.length is 0 for a file that does not exist, so the check proves the picture was
        // written and is not empty.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/ba200/" + name) && new File(uri.getPath()).length() > 0);
    }

    /** The intent offered through the chooser that activity started last. */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real intent in EXTRA_INTENT; both the chooser action and the inner
        // SEND action are checked.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent;
    }

    /** Waits for from to start the activity (the share capture runs after a timer), then opens it. */
    private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        ShadowActivity shadow = shadowOf(from);
        // The intent must name a component before it is taken, because the class check below reads
        // it.
        waitFor(() -> shadow.peekNextStartedActivity() != null && shadow.peekNextStartedActivity().getComponent() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        idle(500);
        idle(500);
        return c;
    }
}
