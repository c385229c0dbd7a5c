/*
 * A runnable start rather than a check: it asserts nothing and reports the result on standard
 * output. After the launch the main looper is run for one second, the device advertises, and the
 * looper runs two more seconds for the connection. Then the decor view's texts are printed and the
 * view is drawn into a bitmap saved as a PNG. The finally block stops ServiceStandIn even when a
 * step throws.
 */
package com.dalsatro.ba200;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.Ba200Device;
import standin.ServiceStandIn;

/**
 * Starts the app (README's start command): the service and device stand-ins, the adapter on, the
 * manifest's launcher activity, auto-connect to the device; prints the screen's texts and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ServiceStandIn service = new ServiceStandIn();
        service.start();
        try {
            Ba200Device device = new Ba200Device();
            // With the adapter on, MainActivity does not ask to switch Bluetooth on.
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage("com.dalsatro.ba200");
            Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            // Advancing the main looper's clock runs the startup tasks that are due before the
            // device starts to advertise.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            device.advertise();
            // Two more seconds on the clock let the scan and the connection to the advertising
            // device finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            View root = activity.getWindow().getDecorView();
            for (String text : AppHarness.texts(root)) {
                System.out.println(text);
            }
            // createBitmap throws when the width or height is 0, so the decor view must be laid
            // out by now.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, so a target folder must exist there.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("connected: " + device.isConnected() + "; screen written to target/start.png");
        } finally {
            service.stop();
        }
    }
}
