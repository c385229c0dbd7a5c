package com.dalsatro.ba200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.db.BluetoothDao;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Ba200Device;

/** Job 2: the device list, connecting, renaming, disconnecting and auto-connect. */
public class ConnectionJobTest extends AppHarness {

    @Test
    public void pickRenameAndDisconnect() {
        startApp();
        assertEquals(string(R.string.connected_state_disconnected), stateText());

        // The status bar opens the list; the scan lists only names containing BA200.
        activity.findViewById(R.id.connected_state_layout).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof BluetoothListDialog);
        // A device whose name lacks BA200 advertises alongside the test device; only the test
        // device may be listed, by its address.
        Ba200Device speaker = new Ba200Device("11:22:33:44:55:66", "Speaker");
        ListView nearby = list.findViewById(R.id.nearby_devices_list);
        advertiseUntil(() -> nearby.getChildCount() > 0, speaker, device);
        assertEquals(Arrays.asList(device.address), texts(nearby));

        // Clicking the row connects; the list closes, the state reads connected, and the device is
        // stored as the last one.
        nearby.performItemClick(nearby.getChildAt(0), 0, 0);
        waitFor(() -> device.isNotifying());
        idle(600);
        assertFalse(list.isShowing());
        assertEquals(string(R.string.connected_state_connected), stateText());
        assertEquals(device.address, BluetoothDao.getLastDevice(activity).getAddress());

        // Settings shows the device; its row lists the connected device, where edit mode renames it.
        activity.findViewById(R.id.settingRadioButton).performClick();
        idle(600);
        TextView name = activity.findViewById(R.id.device_name_tv);
        // With no alias stored, settings shows the address as the name.
        assertEquals(device.address, name.getText().toString());
        activity.findViewById(R.id.device_manager_layout).performClick();
        Dialog settingsList = ShadowDialog.getLatestDialog();
        idle(100);
        ListView connected = settingsList.findViewById(R.id.nearby_devices_list);
        assertEquals(Arrays.asList(device.address), texts(connected));
        // The first edit_tv click opens the alias field in the row; the second saves what was
        // typed.
        settingsList.findViewById(R.id.edit_tv).performClick();
        idle(100);
        EditText alias = connected.getChildAt(0).findViewById(R.id.bluetooth_name_et);
        alias.requestFocus();
        alias.setText("Garage");
        settingsList.findViewById(R.id.edit_tv).performClick();
        idle(100);
        // The alias reaches the list, the stored device and the settings name.
        assertEquals(Arrays.asList("Garage"), texts(connected));
        assertEquals("Garage", BluetoothDao.getDeviceByMac(activity, device.address).getAlias());
        assertEquals("Garage", name.getText().toString());
        // Tapping outside the list closes it.
        settingsList.findViewById(R.id.outside_view).performClick();
        idle(600);

        // The status bar asks before it disconnects.
        activity.findViewById(R.id.connected_state_layout).performClick();
        // When connected, the status bar first shows a confirm dialog instead of the list.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(string(R.string.disConnect_bluetooth)));
        confirm.findViewById(R.id.confirm_bt).performClick();
        idle(600);
        assertFalse(confirm.isShowing());
        assertFalse(device.isConnected());
        assertEquals(string(R.string.connected_state_disconnected), stateText());
    }

    @Test
    public void historyRowsAreDeletedInEditMode() {
        // A history row stored before the app starts, so the list shows it by its alias.
        BluetoothBean old = new BluetoothBean();
        old.setAddress("A4:C1:38:BA:20:09");
        old.setAlias("Old van");
        BluetoothDao.save(RuntimeEnvironment.getApplication(), old);
        startApp();

        activity.findViewById(R.id.connected_state_layout).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        idle(100);
        ListView history = list.findViewById(R.id.history_devices_list);
        assertEquals(Arrays.asList("Old van"), texts(history));
        // Edit mode shows each row's delete icon; a tap removes the row from the list and from
        // storage.
        list.findViewById(R.id.edit_tv).performClick();
        idle(100);
        View delete = history.getChildAt(0).findViewById(R.id.delete_iv);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        idle(100);
        assertTrue(texts(history).isEmpty());
        assertNull(BluetoothDao.getDeviceByMac(activity, old.getAddress()));
    }

    @Test
    public void autoConnectsToTheLastDeviceAtStartAndAfterADrop() {
        // Two known devices; the last connected one is preferred over the stronger one.
        Ba200Device last = new Ba200Device("A4:C1:38:BA:20:02", "BA200-0002");
        last.rssi = -90;
        Context app = RuntimeEnvironment.getApplication();
        for (String mac : new String[]{"A4:C1:38:BA:20:01", last.address}) {
            BluetoothBean bean = new BluetoothBean();
            bean.setAddress(mac);
            BluetoothDao.save(app, bean);
            BluetoothDao.updateConnectedTime(app, mac, mac.equals(last.address) ? 2000 : 1000);
        }
        startApp();
        // Both devices advertise; the default device must stay unconnected.
        advertiseUntil(() -> last.isNotifying(), device, last);
        idle(600);
        assertFalse(device.isConnected());
        assertEquals(string(R.string.connected_state_connected), stateText());

        // An unexpected drop reconnects when the device is seen again.
        last.drop();
        idle(100);
        assertEquals(string(R.string.connected_state_disconnected), stateText());
        advertiseUntil(() -> last.isNotifying(), last);
        idle(600);
        assertEquals(string(R.string.connected_state_connected), stateText());

        // After the user's disconnect the app does not reconnect by itself.
        activity.findViewById(R.id.connected_state_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_bt).performClick();
        idle(600);
        // Advertises 25 times over 5 s of looper time, and no reconnect may happen.
        for (int i = 0; i < 25; i++) {
            last.advertise();
            idle(200);
        }
        assertFalse(last.isConnected());
        assertEquals(string(R.string.connected_state_disconnected), stateText());
    }

    @Test
    public void dataFlowsFromADeviceThatAlsoOffersFirmwareUpdate() {
        startApp();
        // The device also offers a firmware update service; the test passes once its notifications
        // begin.
        device.updateService = true;
        device.advertise();
        waitFor(() -> device.isNotifying());
    }

    @Test
    public void scanningStopsOnceConnected() {
        // Auto-connect's scan after connecting sees the device again and ends: no scan runs on.
        startConnected();
        // After 2.1 s, the check runs every 200 ms for 5 s that no LE scan callback is registered.
        device.advertise();
        idle(2100);
        for (int i = 0; i < 25; i++) {
            idle(200);
            assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        }
    }

    @Test
    public void aPhoneThatStopsTheScanOnceConnectedScansAgainAfterADrop() {
        // The model is set before the app starts, so the app reads it from the start.
        ShadowBuild.setModel("ASUS_Z01KD");
        startConnected();
        // Waits 5 s connected before the drop, then the device must be found and connected again.
        idle(5000);
        device.drop();
        idle(100);
        advertiseUntil(() -> device.isNotifying(), device);
    }

    private String stateText() {
        return ((TextView) activity.findViewById(R.id.blue_connected_state_tv)).getText().toString();
    }
}
