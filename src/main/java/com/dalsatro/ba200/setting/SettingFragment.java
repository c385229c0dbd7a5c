/*
 * Settings screen with rows for the Bluetooth device, the about page, common problems and
 * feedback. onViewCreated loads the last saved device into currentBluetooth and then wires the
 * rows; the device row opens a device list dialog, or a prompt when Bluetooth is off, and the
 * other rows open activities with a slide animation. currentBluetooth is shared by device
 * selection, alias updates and the delayed refresh in updateDeviceName, and each of these ends in
 * setNameTV, which shows the alias or, when it is empty, the address.
 */
package com.dalsatro.ba200.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsatro.ba200.MainActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.customview.BaseFragment;
import com.dalsatro.ba200.db.BluetoothDao;
import com.dalsatro.ba200.tools.StringUtils;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

public class SettingFragment extends BaseFragment implements BluetoothListDialog.SelectListener {

    private View deviceLayout;
    private View appDocumentLayout;

    private TextView deviceNameTV;

    private BluetoothListDialog bluetoothListDialog;
    private BluetoothBean currentBluetooth;

    private View mCommonProblemLayout;
    private View mFeedbackLayout;

    public SettingFragment() {
    }

    @Override
    protected int getCreateViewId() {
        return R.layout.setting_fragment_layout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initData must run first, because initView calls setNameTV, which reads currentBluetooth.
        initData();
        initView();
    }

    private void initData() {
        currentBluetooth = BluetoothDao.getLastDevice(getContext());
    }

    private void initView() {
        // getView is set by the time onViewCreated runs; if it is null, nothing is wired.
        ViewGroup root = (ViewGroup) getView();
        if (root != null) {
            deviceLayout = root.findViewById(R.id.device_manager_layout);
            appDocumentLayout = root.findViewById(R.id.app_document_layout);

            deviceNameTV = (TextView) root.findViewById(R.id.device_name_tv);
            TextView versionNameTV = (TextView) root.findViewById(R.id.version_name_tv);

            deviceLayout.setOnClickListener(this);
            appDocumentLayout.setOnClickListener(this);

            setNameTV();
            versionNameTV.setText(Utils.getAppVersionName(getContext()));


            mCommonProblemLayout = root.findViewById(R.id.common_problem_layout);
            mFeedbackLayout = root.findViewById(R.id.Feedback_layout);
            mCommonProblemLayout.setOnClickListener(this);
            mFeedbackLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three page rows set an intent; the device row opens a dialog instead, so
        // nothing is started for it.
        Intent intent = null;
        if (view == deviceLayout) {
            showBluetoothDialog();
        } else if (view == appDocumentLayout) {
            intent = new Intent(getActivity(), AboutActivity.class);
        } else if (view == mCommonProblemLayout) {
            intent = new Intent(getActivity(), CommonProblemActivity.class);
        } else if (view == mFeedbackLayout) {
            intent = new Intent(getActivity(), FeedbackActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

    }

    private void showBluetoothDialog() {
        if (!BLEUtil.getInstance(getContext()).isBluetoothOpen()) {
            Utils.showBluetoothConnectDialog(getActivity());
        } else {
            // The dialog is made once and reused, but its selected address is refreshed from
            // currentBluetooth on each open.
            if (bluetoothListDialog == null) {
                bluetoothListDialog = new BluetoothListDialog(getActivity());
                bluetoothListDialog.setListener(this);
            }
            if (currentBluetooth != null) {
                bluetoothListDialog.setSelectMac(currentBluetooth.getAddress());
            }
            bluetoothListDialog.show();
        }
    }

    public void updateDeviceName() {
        // Waits 500 ms before reading the connected device; the Handler binds to the calling
        // thread's Looper, so this must be called from a thread that has one, such as the main
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If no device is connected, currentBluetooth becomes null and setNameTV leaves
                // the shown name as it was.
                currentBluetooth = BLEUtil.getInstance(getContext()).getConnectedDevice();
                if (currentBluetooth != null) {
                    BluetoothBean savedBLE = BluetoothDao.getDeviceByMac(getContext(), currentBluetooth.getAddress());
                    if (savedBLE != null && currentBluetooth != null) {
                        // The saved alias for the same MAC replaces the alias on the connected
                        // device object.
                        currentBluetooth.setAlias(savedBLE.getAlias());
                    }
                }
                setNameTV();
            }
        }, 500);
    }

    @Override
    public void onSelected(BluetoothBean bluetooth) {
        currentBluetooth = bluetooth;
        BLEUtil.getInstance(getContext()).connect(currentBluetooth);
        ((MainActivity) getActivity()).showWaittingBluetoothConnectDialog();
        setNameTV();
    }

    @Override
    public void onUpdateAlias(BluetoothBean bluetooth) {
        if (bluetooth != null && currentBluetooth != null && bluetooth.getAddress().equals(currentBluetooth.getAddress())) {
            // An empty alias from the dialog falls back to the address.
            currentBluetooth.setAlias(StringUtils.isEmpty(bluetooth.getAlias()) ? bluetooth.getAddress() : bluetooth.getAlias());
        }
        setNameTV();
    }

    private void setNameTV() {
       // Does nothing before initView has found the text view, or while no device is known.
       if (currentBluetooth!=null && deviceNameTV!=null){
           String deviceName = currentBluetooth.getAlias();
           if (StringUtils.isEmpty(deviceName)) {
               deviceName = currentBluetooth.getAddress();
           }
           deviceNameTV.setText(deviceName);
       }
    }
}
