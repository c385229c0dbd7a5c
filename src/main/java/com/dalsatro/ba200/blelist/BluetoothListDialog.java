/*
 * Full-screen picker that lists nearby devices from an ongoing scan above saved devices read from
 * BluetoothDao. Showing it pauses auto-connect if that was running, starts scanning and builds
 * both lists. Each scan result rebuilds the lists so that no saved device appears in both, and it
 * keeps the connected device among the nearby ones. A tap hands the device to SelectListener and
 * closes the dialog, and a successful connection closes it too. Closing plays a slide-out
 * animation, stops the scan and, if auto-connect was paused, restarts it with the last saved
 * device.
 */
package com.dalsatro.ba200.blelist;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.ba200.R;
import com.dalsatro.ba200.adapter.BlueToothListDialogAdapter;
import com.dalsatro.ba200.blemanager.BLEManager;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.db.BluetoothDao;
import com.dalsatro.legendcommon.bluetooth.AutoConnectManager;
import com.dalsatro.legendcommon.bluetooth.BLEScanner;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;
import com.dalsatro.legendcommon.bluetooth.OnScanResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙设备列表Dialog
 */
public class BluetoothListDialog extends Dialog implements View.OnClickListener, OnScanResult, AdapterView.OnItemClickListener, BLEManager.OnConnectedListener {
    /**
     * This message is sent 100 ms after closing begins; its handler removes this dialog from
     * BLEUtil's connection listeners.
     */
    private static final int MSG_DISMISS_AFTER_BLE_CONNECTED = 1001;
    private View outsideV;
    private TextView editTV;

    private BlueToothListDialogAdapter nearbyDevicesAdapter;
    private BlueToothListDialogAdapter historyDevicesAdapter;
    private View nearbyEmptyV;
    private ListView nearbyDevicesLV;
    private ListView historyDevicesLV;

    private List<BluetoothBean> nearbyDevices = new ArrayList<>();
    private List<BluetoothBean> historyDevices = new ArrayList<>();

    private BLEScanner scanner;
    private View root;
    /**
     * True while the edit toggle is on. It blocks scan updates and makes dismiss leave edit mode
     * instead of closing.
     */
    private boolean isEditing;
    private SelectListener listener;
    /**
     * Set in show and cleared in dismiss, so a second dismiss during the exit animation does
     * nothing.
     */
    private boolean isShow;
    /**
     * Records whether auto-connect was running when the dialog opened, so dismiss knows whether to
     * restart it.
     */
    private boolean blueAutoConnectState;//蓝牙自动重连状态

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_DISMISS_AFTER_BLE_CONNECTED) {
                BLEUtil.getInstance(getContext()).removeOnConnectedListener(BluetoothListDialog.this);
            }
        }
    };

    public BluetoothListDialog(Context context) {
        super(context, R.style.FillScreenDialogStyle);
        setContentView(R.layout.bluetooth_list_dialog_layout);
        initView();
        scanner = BLEScanner.getInstance(getContext());
    }

    /**
     * Hides the history title, the history list and both separators around it.
     */
    public void hideHistoryList() {
        findViewById(R.id.history_title_layout).setVisibility(View.GONE);
        historyDevicesLV.setVisibility(View.GONE);
        findViewById(R.id.history_title_and_list_separator).setVisibility(View.GONE);
        findViewById(R.id.history_devices_list_bottom_separator).setVisibility(View.GONE);
    }

    public void setListener(SelectListener listener) {
        this.listener = listener;
        nearbyDevicesAdapter.setListener(listener);
        historyDevicesAdapter.setListener(listener);
    }

    private void initView() {
        root = findViewById(R.id.root);

        outsideV = findViewById(R.id.outside_view);

        editTV = (TextView) findViewById(R.id.edit_tv);

        nearbyDevicesLV = (ListView) findViewById(R.id.nearby_devices_list);
        nearbyEmptyV = findViewById(R.id.nearby_devices_empty_view);
        historyDevicesLV = (ListView) findViewById(R.id.history_devices_list);

        nearbyDevicesAdapter = new BlueToothListDialogAdapter(nearbyDevices, getContext());
        nearbyDevicesAdapter.setHistory(false);
        nearbyDevicesLV.setAdapter(nearbyDevicesAdapter);
        nearbyDevicesLV.setOnItemClickListener(this);
        // The nearby list switches to nearbyEmptyV on its own when it has no rows; the history
        // list has no empty view.
        nearbyDevicesLV.setEmptyView(nearbyEmptyV);

        historyDevicesAdapter = new BlueToothListDialogAdapter(historyDevices, getContext());
        historyDevicesAdapter.setHistory(true);
        historyDevicesLV.setAdapter(historyDevicesAdapter);
        historyDevicesLV.setOnItemClickListener(this);

        editTV.setOnClickListener(this);
        outsideV.setOnClickListener(this);
    }

    public void setSelectMac(String mac) {
        historyDevicesAdapter.setSelectedMac(mac);
        nearbyDevicesAdapter.setSelectedMac(mac);
    }

    @Override
    public void show() {
        // The flag is set before the isShowing check, so a call while the dialog is already
        // showing only sets the flag again.
        isShow = true;
        if (isShowing()) {
            return;
        }
        // Auto-connect is paused while the picker is open, and its earlier state is kept for
        // dismiss to restore.
        blueAutoConnectState = AutoConnectManager.getInstance(getContext()).isAutoConnect();
        if (blueAutoConnectState) {
            AutoConnectManager.getInstance(getContext()).stopAutoConnect(getContext());
        }
        super.show();
        scanner.startScan(this);

        historyDevices.clear();
        historyDevices.addAll(BluetoothDao.getDevices(getContext()));
        BluetoothBean connectedDevice = BLEUtil.getInstance(getContext()).getConnectedDevice();
        // Moves the connected device out of the history list into the nearby list. If the nearby
        // list already holds entries from an earlier scan, the device is only removed from
        // history. Example: history [A, B], B connected and nearby empty gives nearby [B] and
        // history [A].
        if (connectedDevice != null && BLEUtil.getInstance(getContext()).isBLEConnected()) {
            for (BluetoothBean bean : historyDevices) {
                if (connectedDevice.getAddress().equals(bean.getAddress())) {
                    if (nearbyDevices.isEmpty()) {
                        nearbyDevices.add(bean);
                    }
                    historyDevices.remove(bean);
                    // Leaving the loop right after remove avoids a ConcurrentModificationException
                    // from the for-each iterator.
                    break;
                }
            }
            // A connected device that is not among the saved ones is still shown as nearby.
            if (nearbyDevices.isEmpty()) {
                nearbyDevices.add(connectedDevice);
            }
            nearbyDevicesAdapter.notifyDataSetChanged();
        }
        historyDevicesAdapter.notifyDataSetChanged();

        root.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom));
    }

    @Override
    public void dismiss() {
        // While editing, a dismiss request only leaves edit mode through the edit button's
        // handler, so the dialog stays open.
        if (isEditing) {
            editTV.callOnClick();
        } else if (isShow) {
            uiHandler.sendEmptyMessageDelayed(MSG_DISMISS_AFTER_BLE_CONNECTED, 100);
            isShow = false;
            if (blueAutoConnectState) {
                // Auto-connect resumes with the last saved device.
                AutoConnectManager.getInstance(getContext()).startAutoConnect(getContext(), BluetoothDao.getLastDevice(getContext()));
            }
            scanner.stopScan(this);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.out_to_bottom);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The real dismiss waits until the slide-out animation ends, so the animation
                    // stays visible.
                    BluetoothListDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            root.startAnimation(animation);
        }
    }


    @Override
    public void onClick(View view) {
        if (view == editTV) {
            // Toggles both adapters together and switches the button label between edit and
            // complete.
            isEditing = !isEditing;
            historyDevicesAdapter.setEditing(isEditing);
            nearbyDevicesAdapter.setEditing(isEditing);
            editTV.setText(isEditing ? R.string.bluetooth_dialog_complete : R.string.bluetooth_dialog_edit);
            nearbyDevicesAdapter.notifyDataSetChanged();
            historyDevicesAdapter.notifyDataSetChanged();
        } else if (view == outsideV) {
            dismiss();
        }
    }

    private boolean scannerCallbackInvalid;//回调无效
    @Override
    public void onScanFinish(Map<String, BluetoothBean> deviceMap) {
        // Scan updates are dropped while editing so rows do not shift under the user. A null or
        // empty result keeps the previous lists.
        if (isEditing || deviceMap == null || deviceMap.isEmpty()) {
            return;
        }
        // Works on a copy, so the connected device can be added without changing the scanner's
        // map.
        Map<String, BluetoothBean> deviceMapTmp = new HashMap<String, BluetoothBean>();
        deviceMapTmp.putAll(deviceMap);

        nearbyDevices.clear();
        BluetoothBean connectedBean = BLEUtil.getInstance(getContext()).getConnectedDevice();
        // The connected device stays in the nearby list even when this scan did not report it.
        if (connectedBean != null && BLEUtil.getInstance(getContext()).isBLEConnected()
                && !deviceMapTmp.containsKey(connectedBean.getAddress())) {
            deviceMapTmp.put(connectedBean.getAddress(), connectedBean);
        }
        for (Map.Entry<String, BluetoothBean> entry : deviceMapTmp.entrySet()) {
            BluetoothBean tmp = entry.getValue();
            nearbyDevices.add(tmp);
            // Saved aliases are copied onto the scanned beans so the rows show the names the user
            // gave.
            BluetoothBean dbData = BluetoothDao.getDeviceByMac(getContext(), tmp.getAddress());
            if (dbData != null) {
                tmp.setAlias(dbData.getAlias());
            }
        }

        historyDevices.clear();
        historyDevices.addAll(BluetoothDao.getDevices(getContext()));
        // Walks backwards so that remove(i) cannot shift an entry not yet checked. Example:
        // history [A, B, C] with B and C nearby: i=2 removes C, i=1 removes B, i=0 keeps A.
        for (int i = historyDevices.size() - 1; i >= 0; i--) {
            BluetoothBean tmp = historyDevices.get(i);
            if (deviceMapTmp.get(tmp.getAddress()) != null) {
                historyDevices.remove(i);
            }
        }

        nearbyDevicesAdapter.notifyDataSetChanged();
        historyDevicesAdapter.notifyDataSetChanged();
    }

    @Override
    public void setInvalid(boolean invalid) {
        scannerCallbackInvalid = invalid;
    }

    @Override
    public boolean isInvalid() {
        return scannerCallbackInvalid;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Only nearby picks are saved to BluetoothDao, the source of the history list. History
        // picks are already stored there.
        if (listener != null) {
            if (adapterView == historyDevicesLV) {
                listener.onSelected(historyDevices.get(position));
            } else if (adapterView == nearbyDevicesLV) {
                listener.onSelected(nearbyDevices.get(position));
                BluetoothDao.save(getContext(), nearbyDevices.get(position));
            }
        }
        // The dialog closes even when no listener is set.
        dismiss();
    }

    @Override
    public void onConnected(String mac, boolean connected) {
        // Only a successful connection closes the dialog. Edit mode is left first so that dismiss
        // closes the dialog instead of just toggling editing.
        if (connected) {
            if (isEditing) {
                editTV.callOnClick();
            }
            dismiss();
        }
    }

    /**
     * Receives the devices the user picks; setListener also hands it to both adapters.
     */
    public interface SelectListener {
        void onSelected(BluetoothBean bluetooth);

        void onUpdateAlias(BluetoothBean bluetooth);
    }
}
