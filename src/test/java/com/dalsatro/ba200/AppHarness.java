package com.dalsatro.ba200;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsatro.ba200.battery_detect.HistoryActivity;
import com.dalsatro.ba200.blemanager.BLEManager;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.db.DBHelper;
import com.dalsatro.ba200.imagepicker.ImagePicker;
import com.dalsatro.ba200.util.RxBus;
import com.dalsatro.legendcommon.bluetooth.AutoConnectManager;
import com.dalsatro.legendcommon.bluetooth.BLEScanner;
import com.dalsatro.legendcommon.network.NetworkManager;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.Ba200Device;

/** Starts the app as a user does, from the manifest's launcher intent, with the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected Ba200Device device;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** The app keeps singletons in statics, which outlive one test's application. */
    @Before
    public void resetAppStatics() throws Exception {
        Object[][] statics = {{AutoConnectManager.class, "instance"}, {BLEUtil.class, "instance"},
                {BLEScanner.class, "bleScanner"}, {BLEManager.class, "mBluetoothGatt"}, {DBHelper.class, "instance"},
                {RxBus.class, "instance"}, {ImagePicker.class, "mInstance"}, {NetworkManager.class, "mManager"},
                {MainActivity.class, "currentBattery"}, {LocalBroadcastManager.class, "mInstance"}};
        for (Object[] s : statics) {
            Field f = ((Class<?>) s[0]).getDeclaredField((String) s[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        MainPresenter.mResultShareBean = new com.dalsatro.ba200.bean.ResultShareBean();
        HistoryActivity.isHistory = false;
    }

    /** Switches the adapter on and opens the launcher activity; the device advertises to its scan. */
    protected MainActivity startApp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = new Ba200Device();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dalsatro.ba200");
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        activity = controller.get();
        idle(500);
        return activity;
    }

    /** Starts the app and lets auto-connect find the device, which reports clamps on. */
    protected MainActivity startConnected() {
        startApp();
        device.advertise();
        waitFor(() -> device.isNotifying());
        idle(500);
        return activity;
    }

    /** First run: the guide's menu opens the new-battery dialog; adding "Golf" (600) starts a test. */
    protected void addBatteryThroughGuide() {
        activity.findViewById(R.id.guide_title_bar_leftImage).performClick();
        activity.findViewById(R.id.guide_new_battery_tv).performClick();
        addGolf();
    }

    /** The battery tab's Test asks for a battery first; adding "Golf" (600) runs its test at once. */
    protected void addBatteryFromTestPrompt() {
        activity.findViewById(R.id.detect_progress_circle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sureBtn).performClick();
        addGolf();
    }

    private static void addGolf() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.car_type_et)).setText("Golf");
        ((EditText) dialog.findViewById(R.id.capacity_et)).setText("600");
        dialog.findViewById(R.id.confirm_bt).performClick();
    }

    /** Cranking tab: the result comes once the starter has stopped. */
    protected void crankingTest(String verdict) {
        activity.findViewById(R.id.startTestRadioButton).performClick();
        idle(500);
        waitFor(() -> activity.findViewById(R.id.testButton) != null);
        activity.findViewById(R.id.testButton).performClick();
        waitFor(() -> texts(activity).contains(verdict));
    }

    /** First run: a battery added through the guide (which runs a quick test), then this tab. */
    protected View openTabWithBattery(int tab, Class<? extends Fragment> type) {
        startConnected();
        addBatteryThroughGuide();
        waitFor(() -> texts(activity).contains(string(R.string.retest)));
        activity.findViewById(R.id.acknowledgeButton).performClick();
        activity.findViewById(tab).performClick();
        idle(100);
        return fragmentView(type);
    }

    /** The view of the main screen's fragment of this class. */
    protected View fragmentView(Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts a custom view draws on its canvas (the bars draw their values). */
    protected static List<String> drawnTexts(View view) {
        final List<String> out = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                out.add(text);
            }
        });
        return out;
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the main looper and the app's worker threads run until the condition holds (10 s). */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(20);
        }
        fail("condition not reached");
    }

    /** The texts of the views shown under root. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** Advertises the devices to every running scan until the condition holds. */
    protected static void advertiseUntil(BooleanSupplier condition, Ba200Device... devices) {
        waitFor(() -> {
            for (Ba200Device d : devices) {
                d.advertise();
            }
            return condition.getAsBoolean();
        });
    }

    /** Back on the main screen, as the user leaves the app: it disconnects the device and is destroyed. */
    protected void leaveApp() {
        activity.onBackPressed();
        controller.pause().stop().destroy();
        // The shadow GATT does not report the end of the link that the app's disconnect asks for.
        device.drop();
    }

    /** Opens the app again and lets it reconnect; returns the errors RxJava could not deliver meanwhile. */
    protected List<Throwable> reopenApp() {
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            startApp();
            // The scanner goes on with its cycle of 2 s on and 2 s off, so the device advertises
            // until it is found.
            advertiseUntil(() -> device.isNotifying(), device);
            idle(500);
        } finally {
            RxJavaPlugins.reset();
        }
        return errors;
    }
}
