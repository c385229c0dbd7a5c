/*
 * The test opens the BLE console activity directly rather than from the launcher, so the adapter
 * and device are set up by hand. The device advertises until its row appears, and a row click
 * connects it. Each button in the table is then clicked in turn. The test checks the start of the
 * last frame the device got, and for each row with a log text it waits until that many more log
 * lines contain the text.
 */
package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.dalsatro.ba200.blelist.BleToothListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.Ba200Device;

/** Job 13: the BLE command console, started by intent, connects, sends each command and logs the replies. */
public class BleConsoleJobTest extends AppHarness {

    @Test
    public void eachButtonSendsItsCommandAndLogsTheReply() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        device = new Ba200Device();
        // These values show up in the log lines, e.g. voltage 12.48 and cca 540 as "voltage:12.48
        // coldStartCurrent:540.0".
        device.voltage = 12.48f;
        device.cca = 540;
        device.crankTime = 900;
        device.noLoadVoltage = 14.3f;
        device.ripple = 90;
        Activity console = Robolectric.buildActivity(BleToothListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BleToothListActivity.class)).setup().get();
        ListView list = console.findViewById(R.id.list);
        // The device advertises on every round, since the console's scan may start after the first
        // round.
        waitFor(() -> {
            device.advertise();
            return list.getChildCount() > 0;
        });
        // The single row shows the device's name, then its address.
        assertEquals(Arrays.asList(device.name, device.address), texts(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        waitFor(() -> device.isNotifying());

        // Button, the command the device gets, part of the reply's log line (none for 06 and 09).
        Object[][] steps = {
                {R.id.inCar, "f1880111", "receive onBatteryLocaleData: true"},
                {R.id.outCar, "f1880122", "receive onBatteryLocaleData: true"},
                {R.id.reset, "f1880b", "receive reset result: is success true"},
                {R.id.batteryTypeButton, "f1880233", "receive onBatteryTypeData: true"},
                {R.id.batterySysButton, "f188030101000000", "receive onBatterySysData: true"},
                {R.id.batteryTestButton, "f18804",
                        "onBatteryTestData: true batteryStatus:BATTERY_GOOD voltage:12.48 coldStartCurrent:540.0"},
                {R.id.startTestButton, "f18805", "onBatteryStartTestData: 0 startVoltage:10.2 startTime:900"},
                {R.id.chargeTestButton, "f18806", null},
                {R.id.speedUpTestButton, "f18807",
                        "status:0 withoutLoadingVoltage:14.3  loadingVoltage:13.9 waveVoltage:90"},
                {R.id.validTestButton, "f1880900", null},
        };
        for (Object[] step : steps) {
            // Lines are counted before the click because inCar and outCar log the same text, so
            // only a rise in the count shows the new reply.
            int logged = logged(console, (String) step[2]);
            console.findViewById((Integer) step[0]).performClick();
            String sent = device.received.get(device.received.size() - 1);
            // Only as many characters as the expected command are compared, so the rest of the
            // sent frame is ignored.
            assertEquals(step[1], sent.substring(0, ((String) step[1]).length()));
            // Rows without log text check only the frame sent.
            if (step[2] != null) {
                waitFor(() -> logged(console, (String) step[2]) > logged);
            }
        }
    }

    /** How many lines of the console's log contain this text. */
    private static int logged(Activity console, String part) {
        int n = 0;
        for (String line : texts(console.findViewById(R.id.messageLayout))) {
            // A null part matches no line, so the count is 0.
            if (part != null && line.contains(part)) {
                n++;
            }
        }
        return n;
    }
}
