/*
 * Runs the app through the quick battery test, the cranking test and the charging-system test,
 * then checks what each one uploaded. It first waits for the product-validity broadcast to report
 * VALID. Then it starts the upload service and runs the three tests in order, waiting after each
 * for the upload count to go up by one, and stops the service. The uploads are then checked by
 * index: each must carry the device address, test type 1, 2 or 3, and the values the device
 * reported.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalsatro.legendcommon.product.ProductValidValue;
import com.dalsatro.legendcommon.product.ProductValidate;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.ServiceStandIn;

/** Jobs 6-8: each finished test is uploaded with what the device measured. */
public class UploadJobTest extends AppHarness {

    @Test
    public void batteryCrankingAndChargeTestsAreUploaded() throws Exception {
        // The charge test's pointer swings forever; frames then come only as time is idled.
        ShadowChoreographer.setPaused(true);
        // With frames paused, each 16 ms of idled time delivers one frame, about 60 per second.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Collects the "status" extra of every validation broadcast; only the first is asserted.
        final List<Object> answers = new ArrayList<>();
        startApp();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                answers.add(intent.getSerializableExtra("status"));
            }
        }, new IntentFilter(ProductValidate.BROADCAST_PRODUCT_VALIDATE));
        device.advertise();
        // The check went out before the service listened: the app's own answer keeps it open.
        waitFor(() -> !answers.isEmpty());
        assertEquals(ProductValidValue.VALID, answers.get(0));

        ServiceStandIn service = new ServiceStandIn();
        service.start();
        List<Map<String, String>> uploads;
        // The finally block stops the service even when a wait, click or assertion inside fails.
        try {
            // Battery test: Test asks for a battery first, then runs with it.
            addBatteryFromTestPrompt();
            // Each wait targets the exact count, so upload index 0, 1 and 2 line up with the three
            // tests in the order run.
            waitFor(() -> service.getUploads().size() == 1);

            // The cranking tab loads its battery 500 ms after it is first shown.
            activity.findViewById(R.id.startTestRadioButton).performClick();
            // Idling 600 ms passes the 500 ms load delay, so the battery is in place before Test
            // is clicked.
            idle(600);
            activity.findViewById(R.id.testButton).performClick();
            waitFor(() -> service.getUploads().size() == 2);

            activity.findViewById(R.id.chargeTestRadioButton).performClick();
            waitFor(() -> activity.findViewById(R.id.rechargeTestButton) != null);
            activity.findViewById(R.id.rechargeTestButton).performClick();
            View speedUp = activity.findViewById(R.id.toTestButton);
            // Waiting for disabled first makes sure the enable seen next is the one that follows
            // the charge test's start, not the button's earlier state.
            waitFor(() -> !speedUp.isEnabled());
            waitFor(speedUp::isEnabled);
            speedUp.performClick();
            waitFor(() -> service.getUploads().size() == 3);
            // Captured before the service is stopped; the assertions below run after it.
            uploads = service.getUploads();
        } finally {
            service.stop();
        }

        JSONObject battery = data(uploads.get(0), "1");
        assertEquals("Golf", battery.getJSONObject("testInfo").getString("vehicleType"));
        assertEquals(600, battery.getJSONObject("testInfo").getFloatValue("ratingCap"), 0);
        JSONObject result = battery.getJSONObject("testResult");
        // The tolerance of 0.005 allows for voltage travelling as hundredths: 12.654 V is sent as
        // 1265 and read back as 12.65.
        assertEquals(device.voltage, result.getFloatValue("voltage"), 0.005);
        assertEquals(device.cca, result.getFloatValue("electricity"), 0);
        assertEquals(device.resistance, result.getFloatValue("resistance"), 0.005);
        assertEquals(device.soh, result.getFloatValue("soh"), 0);
        assertEquals(device.soc, result.getFloatValue("soc"), 0);

        result = data(uploads.get(1), "2").getJSONObject("testResult");
        // The cranking upload's voltage is the lowest curve sample, rounded to hundredths like the
        // other voltages.
        assertEquals(Collections.min(device.crankCurve), result.getFloatValue("voltage"), 0.005);
        assertEquals(device.crankTime, result.getFloatValue("startTimes"), 0);
        // One list entry is expected for each sampled voltage.
        assertEquals(device.crankCurve.size(), result.getJSONArray("voltageDataList").size());

        result = data(uploads.get(2), "3").getJSONObject("testResult");
        assertEquals(device.noLoadVoltage, result.getFloatValue("noloadVoltage"), 0.005);
        assertEquals(device.loadedVoltage, result.getFloatValue("onloadVoltage"), 0.005);
        assertEquals(device.ripple, result.getFloatValue("rippleVoltage"), 0);
    }

    /**
     * Checks that the upload is tagged with the device address and the expected testType, then
     * returns the parsed data JSON for the field checks.
     */
    private JSONObject data(Map<String, String> upload, String testType) {
        assertEquals(device.address, upload.get("mac"));
        JSONObject data = JSON.parseObject(upload.get("data"));
        assertEquals(testType, data.getString("testType"));
        return data;
    }
}
