package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.TextView;

import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.db.StartTestHistoryDao;
import com.dalsatro.ba200.start_detect.StartDetectFragment;
import com.dalsatro.ba200.start_detect.WaitingForCarStartDialog;
import com.dalsatro.ba200.tools.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.Ba200Device;

/** Cranking test: waiting for the start, the device's result with its curve, saved; cancel. */
public class CrankingTestJobTest extends AppHarness {

    /** Bounds of the path the curve view draws, null while it draws none. */
    private static RectF curveBounds(View graph) {
        // An array lets the anonymous canvas hand its result back out.
        final RectF[] bounds = new RectF[1];
        graph.draw(new Canvas(Bitmap.createBitmap(graph.getWidth(), graph.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawPath(Path path, Paint paint) {
                // Each drawPath replaces the bounds, so the last path drawn wins; since super is
                // not called, nothing reaches the bitmap.
                bounds[0] = new RectF();
                path.computeBounds(bounds[0], true);
            }
        });
        return bounds[0];
    }

    @Test
    public void crankingTestShowsAndSavesTheDeviceResult() {
        View tab = openTabWithBattery(R.id.startTestRadioButton, StartDetectFragment.class);
        // The curve's lowest sample is 9.9 V and its highest is 12.5 V; the crank time is 900.
        device.crankCurve = Arrays.asList(12.5f, 10.8f, 9.9f, 10.6f, 11.9f, 12.3f);
        device.crankTime = 900;
        int sent = device.received.size();
        tab.findViewById(R.id.testButton).performClick();
        final Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof WaitingForCarStartDialog && waiting.isShowing());
        waitFor(() -> !waiting.isShowing());

        // Exactly one frame was sent for the test.
        assertEquals(Arrays.asList("f1880500000000000000000000000000"), device.received.subList(sent, device.received.size()));
        List<String> shown = texts(tab);
        // The battery summary, the state, and the lowest voltage with the crank time.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("CCA/600CCA/In vehicle",
                string(R.string.start_detect_fragment_detect_state_fine),
                string(R.string.start_detect_fragment_start_vol_, "9.9 V", 900f))));
        // The curve spans the samples: heights above the time axis in the ratio of 12.5 V to 9.9 V.
        final View graph = tab.findViewById(R.id.graph);
        // The y of the time axis in pixels: the view height minus the bottom padding minus 15 dp.
        final float axis = graph.getHeight() - graph.getPaddingBottom() - Utils.dip2px(activity, 15);
        waitFor(() -> {
            RectF r = curveBounds(graph);
            // The heights of the path's top and bottom above the axis must keep the ratio of the
            // highest to the lowest sample, 12.5 / 9.9 ≈ 1.263, within 0.01; waiting lets the
            // animation finish.
            return r != null && Math.abs((axis - r.top) / (axis - r.bottom) - 12.5f / 9.9f) < 0.01f;
        });

        StartTestResultBean saved = StartTestHistoryDao.getLastTestResult(activity, MainActivity.currentBattery.getId());
        // Status 0 for this curve, with the lowest voltage, the crank time and the full sample
        // list stored.
        assertEquals(0, saved.getStatus());
        assertEquals(9.9f, saved.getVoltage(), 0.001f);
        assertEquals(900f, saved.getStartTimes(), 0f);
        assertEquals(device.crankCurve, saved.getVoltageDataList());
    }

    @Test
    public void curveGrowsOnlyAsItsStepsAreHandedOver() throws InterruptedException {
        View tab = openTabWithBattery(R.id.startTestRadioButton, StartDetectFragment.class);
        // 40 equal samples give a flat curve with many steps still to draw after the first one.
        device.crankCurve = Collections.nCopies(40, 12.0f);
        tab.findViewById(R.id.testButton).performClick();
        final View graph = tab.findViewById(R.id.graph);
        waitFor(() -> curveBounds(graph) != null);
        RectF drawn = curveBounds(graph);
        // The animation goes on adding points while the main looper is not run.
        Thread.sleep(300);
        assertEquals(drawn, curveBounds(graph));
    }

    @Test
    public void cancellingTheWaitSendsAReset() throws InterruptedException {
        View tab = openTabWithBattery(R.id.startTestRadioButton, StartDetectFragment.class);
        // The device ignores the crank frame, so the dialog keeps waiting.
        device.silence(Ba200Device.CRANK, true);
        tab.findViewById(R.id.testButton).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        final TextView countdown = waiting.findViewById(R.id.timeTextView);
        // 29S shows that the countdown is already ticking.
        waitFor(() -> "29S".contentEquals(countdown.getText()));

        // Tapping the dialog body asks for confirmation first.
        waiting.findViewById(R.id.waitingStartDialogLayout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(string(R.string.car_not_start_already)));
        int sent = device.received.size();
        confirm.findViewById(R.id.sureBtn).performClick();
        waitFor(() -> device.received.size() > sent);

        // The first frame sent after confirming; the waiting dialog is closed with it.
        assertEquals("f1880b00000000000000000000000000", device.received.get(sent));
        assertFalse(waiting.isShowing());
        // The countdown stops with the dialog.
        idle(20);
        // The count is read, 1.5 s of real time passes, and the count must still be the same.
        String left = countdown.getText().toString();
        Thread.sleep(1500);
        idle(20);
        assertEquals(left, countdown.getText().toString());
        assertFalse(confirm.isShowing());
        // Nothing is under test and no result was stored.
        assertFalse(activity.isOnTesting());
        assertNull(StartTestHistoryDao.getLastTestResult(activity, MainActivity.currentBattery.getId()));
    }

    /** Opening the app again after leaving it from the cranking tab. */
    @Test
    public void leavingAndComingBack() {
        // Leaves right after opening the tab; the test passes when reopenApp returns an empty
        // list.
        openTabWithBattery(R.id.startTestRadioButton, StartDetectFragment.class);
        leaveApp();
        assertEquals(Collections.emptyList(), reopenApp());
    }
}
