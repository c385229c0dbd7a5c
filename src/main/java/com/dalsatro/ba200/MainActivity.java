/*
 * Runs the app's main screen: a title bar showing the chosen battery, a drop-down menu for adding
 * or picking batteries and opening history, a Bluetooth connection indicator, and four tabs. Each
 * tab's fragment is created on first use and afterwards only hidden and shown. The chosen battery
 * is kept in the static currentBattery and pushed to every created tab fragment when it changes.
 * Fragments report test state back through onTesting, and while a test runs, tab changes and
 * battery choice are refused. Connection changes from BLEUtil's listener and from a local
 * broadcast receiver both end in onConnected, which drives the indicator, auto-reconnect, the
 * clamp-data waiting dialog and the device check. A first-run guide overlay and an enlarged share
 * layout filled from a ResultShareBean are also set up here.
 */
package com.dalsatro.ba200;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsatro.ba200.battery_detect.BatteryDetectFragment;
import com.dalsatro.ba200.battery_detect.BatterySettingDialog;
import com.dalsatro.ba200.battery_detect.HistoryActivity;
import com.dalsatro.ba200.battery_detect.MyBatteryDialog;
import com.dalsatro.ba200.battery_detect.MyBatteryDialogListener;
import com.dalsatro.ba200.bean.BAMessage;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.Constant;
import com.dalsatro.ba200.bean.ResultShareBean;
import com.dalsatro.ba200.blelist.BluetoothListDialog;
import com.dalsatro.ba200.blemanager.BLEManager;
import com.dalsatro.ba200.blemanager.BLEUtil;
import com.dalsatro.ba200.chargetest.ChargeTestFragment;
import com.dalsatro.ba200.customview.CustomerAlert;
import com.dalsatro.ba200.customview.GifView;
import com.dalsatro.ba200.db.BatteryInfoDao;
import com.dalsatro.ba200.db.BluetoothDao;
import com.dalsatro.ba200.db.SharedPreferenceStore;
import com.dalsatro.ba200.setting.SettingFragment;
import com.dalsatro.ba200.start_detect.StartDetectFragment;
import com.dalsatro.ba200.tools.Utils;
import com.dalsatro.ba200.util.RxBus;
import com.dalsatro.legendcommon.bluetooth.AutoConnectManager;
import com.dalsatro.legendcommon.bluetooth.BLEScanner;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;
import com.dalsatro.legendcommon.product.ProductValidValue;
import com.dalsatro.legendcommon.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener, MainContract.View,
        AutoConnectManager.AutoConnectListener,
        DetectFragmentActivityListener,
        BLEManager.OnConnectedListener {

    /**
     * This Handler is built when the activity is constructed on the main thread, so its messages
     * run there and any thread can drive the clamp dialogs. Code 0 shows the clamp error alert,
     * which first closes the waiting dialog. Code 1 only closes the clamp-data waiting dialog. It
     * also carries the delayed tab restore, the guide finger placement and the delayed finish.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                showClampErr();
            } else if (msg.what == 1) {
                if (waitingProgressDialog != null) {
                    waitingProgressDialog.dismiss();
                }
            }
        }
    };

    private View titelTvLayout;
    private ImageView leftBT;
    private ImageView connectImageView;
    private TextView connectTextView;
    private View connectLayout;
    private TextView titleTV;
    private ImageView titleIconIV;
    private View operationLayout;
    /**
     * Static, so it outlives this instance and other classes can read it. onCreate reloads it from
     * the last saved battery id, and after that updateCurrentBattery is where this class changes
     * it. Null means no battery is chosen, and the title then shows the app name.
     */
    public static BatteryInformationBean currentBattery;
    private TextView newBatteryTV;
    private TextView myBatteryTV;
    private TextView historyTV;
    //Fragment
    private BatteryDetectFragment batteryDetectFragment;
    private StartDetectFragment startDetectFragment;
    private ChargeTestFragment chargeTestFragment;
    private SettingFragment settingFragment;
    // Tab BUTTON
    private RadioButton batteryTestRadioButton;
    private RadioButton startTestRadioButton;
    private RadioButton chargeTestRadioButton;
    private RadioButton settingRadioButton;
    /**
     * Index of the selected tab, 0 to 3, one less than the index switchContent takes. It is used
     * to put the check back on the right button when a switch is refused during a test.
     */
    private int currentPage;
    /**
     * Set by the tab fragments through onTesting. While true, tab changes, the title-bar menu
     * button and the battery list all answer with the same toast instead of acting.
     */
    private boolean isTesting;

    private MyBatteryDialog myBatteryDialog;
    private CustomerAlert clampErrDialog;
    private BluetoothBroadcastReceiver bluetoothBroadcastReceiver;
    private BLEUtil bleUtil;
    /**
     * The clamp-data waiting dialog. It is replaced on every new connection and closed by
     * uiHandler messages 0 and 1.
     */
    private Dialog waitingProgressDialog;

    public MainPresenter mainPresenter;
    /**
     * Set when the user taps the indicator to disconnect. It stops onConnected from restarting
     * auto-connect for the disconnect that follows, and the next successful connection clears it.
     */
    private boolean isUserDisconnectedBluetooth;
    /**
     * Created on first use and then reused; it is only ever dismissed, never dropped.
     */
    private Dialog waitingBluetoothConnectDialog;

    public LinearLayout ll_share_content;
    public ImageView share_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved fragments are not restored: initView adds the tabs' fragments afresh, with their
        // listener and battery, and a restored copy would lie under them in contentLayout.
        super.onCreate(null);
        com.dalsatro.ba200.tools.DebugSettings.initDebugSettings();
        setContentView(R.layout.activity_main);
        // The presenter must exist before initView, which asks it for share data. The battery must
        // be loaded first too, because switchContent(1) inside initView hands currentBattery to
        // the first fragment.
        mainPresenter = new MainPresenter(this, this);
        currentBattery = BatteryInfoDao.getBatteryById(this, SharedPreferenceStore.getLastBatteryId(this));
        initView();
        bleUtil = BLEUtil.getInstance(this);
        // Registers for connect callbacks before auto-connect starts, so a quick first connection
        // is not missed. The auto-connect listener is this class's onConnect, which performs the
        // actual connect.
        bleUtil.addOnConnectedListener(this);
        AutoConnectManager.getInstance(this).startAutoConnect(this, BluetoothDao.getLastDevice(this));
        AutoConnectManager.getInstance(this).setAutoConnectListener(this);
        // Location permission is requested last, and only on API 23 and later when it is missing.
        checkBluetoothPermission();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connect listener is removed here and the BLE link is released in finish(). A screen
        // only recreated passes no finish(), so its receiver and presenter are released here too.
        BLEUtil.getInstance(this).removeOnConnectedListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothBroadcastReceiver);
        mainPresenter.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Title and indicator are recomputed on every resume. Changes made while another screen
        // was in front, such as a deleted battery or a dropped link, then show here.
        updateTitle();
        MobclickAgent.onResume(this);
        setConnectedStateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void updateTitle() {
        List<BatteryInformationBean> listTmp = BatteryInfoDao.getBatterys(this);
        // The drop-down icon appears only with two or more saved batteries. With zero or one there
        // is nothing to switch to.
        if (listTmp.size() <= 1) {
            titleIconIV.setVisibility(View.GONE);
        } else {
            titleIconIV.setVisibility(View.VISIBLE);
        }
        // The title shows the chosen battery's car type, or the app name when no battery is
        // chosen.
        if (currentBattery != null) {
            titleTV.setText(currentBattery.getCarType());
        } else {
            titleTV.setText(R.string.app_name);
        }
    }

    void initView() {
        titelTvLayout = findViewById(R.id.title_tv_layout);
        titleTV = (TextView) findViewById(R.id.title_bar_title_tv);
        titleIconIV = (ImageView) findViewById(R.id.title_bar_title_icon);
        leftBT = (ImageView) findViewById(R.id.title_bar_leftImage);
        leftBT.setOnClickListener(this);
        titelTvLayout.setOnClickListener(this);
        operationLayout = findViewById(R.id.operation_layout);
        newBatteryTV = (TextView) findViewById(R.id.new_battery_tv);
        myBatteryTV = (TextView) findViewById(R.id.my_battery_tv);
        historyTV = (TextView) findViewById(R.id.history_tv);
        newBatteryTV.setOnClickListener(this);
        myBatteryTV.setOnClickListener(this);
        historyTV.setOnClickListener(this);
        operationLayout.setOnClickListener(this);
        // Raised above the tab content so the menu overlays it. It is then hidden at once without
        // animation, whatever the layout file sets.
        operationLayout.bringToFront();
        showOperationLayout(false, false);
        batteryTestRadioButton = ((RadioButton) findViewById(R.id.batteryTestRadioButton));
        startTestRadioButton = ((RadioButton) findViewById(R.id.startTestRadioButton));
        chargeTestRadioButton = ((RadioButton) findViewById(R.id.chargeTestRadioButton));
        settingRadioButton = ((RadioButton) findViewById(R.id.settingRadioButton));
        // Checked before any listener is attached, so no switch fires here. switchContent(1) below
        // adds the first tab explicitly, which matches currentPage starting at 0.
        batteryTestRadioButton.setChecked(true);
        batteryTestRadioButton.setOnCheckedChangeListener(this);
        startTestRadioButton.setOnCheckedChangeListener(this);
        chargeTestRadioButton.setOnCheckedChangeListener(this);
        settingRadioButton.setOnCheckedChangeListener(this);
        //show bluetooth connect dialog
        Utils.showBluetoothConnectDialog(this);
        switchContent(1);
        connectImageView = (ImageView) findViewById(R.id.connectImageView);
        connectTextView = (TextView) findViewById(R.id.blue_connected_state_tv);
        connectLayout = findViewById(R.id.connected_state_layout);
        connectLayout.setOnClickListener(this);
        // Registered for four local actions: connected, disconnected, product-validation result
        // and clamp error. It is unregistered in finish and in onDestroy.
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dc.ble.connected.ba200");
        intentFilter.addAction("com.dc.ble.disconnected.ba200");
        intentFilter.addAction("com.legend.productValidate.ba200");
        intentFilter.addAction("msg.device.detect.clamp_err.ba200");
        LocalBroadcastManager.getInstance(this).registerReceiver(bluetoothBroadcastReceiver, intentFilter);

        guide_title_bar_leftImage = findViewById(R.id.guide_title_bar_leftImage);
        guide_title_bar_leftImage.setOnClickListener(this);
        guide_operation_layout = findViewById(R.id.guide_operation_layout);
        guide_new_battery_tv = findViewById(R.id.guide_new_battery_tv);
        guide_new_battery_tv.setOnClickListener(this);
        guideLayout = findViewById(R.id.guideLayout);
        guideTipTextView = (TextView) findViewById(R.id.guideTipTextView);
        fingerImageView = (GifView) findViewById(R.id.fingerImageView);
        fingerImageView1 = findViewById(R.id.fingerImageView1);
        // The first-run guide shows while the saved flag is set. The flag is cleared only in
        // showBatteryTestGuide, after a new battery is chosen. Closing the guide with the
        // acknowledge button alone leaves the flag set, so the guide shows again at the next
        // start.
        if (SharedPreferenceStore.getShowGuide(this)) {
            guideLayout.setVisibility(View.VISIBLE);
            fingerImageView.setMovieResource(R.drawable.mask_icon_finger);
        }
        acknowledgeButton = findViewById(R.id.acknowledgeButton);
        acknowledgeButton.setOnClickListener(this);

        //初始化分享界面
        initShareView();
        //获取分享数据
        if (currentBattery != null) mainPresenter.getShareData();
    }

    // 分享界面控件
    TextView store_name2, vehicle_registration2, battery_name2, battery_model2, date2, battery_test_result2, battery_type2, rated_cca2, measured_value2, battery_voltage2, internal_resistance2,
            state_of_charge2, state_of_health2, start_test_result2, crank_voltage2, start_time2, charge_test_result2, loaded_vol2, unloaded_vol2, ripple_vol2;
    ProgressBar charge_triangle_progress2, health_triangle_progress2;

    private void initShareView() {
        // The four user-entered fields are looked up as EditText and stored in TextView fields.
        // The rest are plain TextViews or, for the two bars, ProgressBars.
        store_name2 = (EditText) findViewById(R.id.store_name2);
        vehicle_registration2 = (EditText) findViewById(R.id.vehicle_registration2);
        battery_name2 = (EditText) findViewById(R.id.battery_name2);
        battery_model2 = (EditText) findViewById(R.id.battery_model2);
        date2 = (TextView) findViewById(R.id.date2);
        battery_test_result2 = (TextView) findViewById(R.id.battery_test_result2);
        battery_type2 = (TextView) findViewById(R.id.battery_type2);
        rated_cca2 = (TextView) findViewById(R.id.rated_cca2);
        measured_value2 = (TextView) findViewById(R.id.measured_value2);
        battery_voltage2 = (TextView) findViewById(R.id.battery_voltage2);
        internal_resistance2 = (TextView) findViewById(R.id.internal_resistance2);
        state_of_charge2 = (TextView) findViewById(R.id.state_of_charge2);
        charge_triangle_progress2 = (ProgressBar) findViewById(R.id.charge_triangle_progress2);
        state_of_health2 = (TextView) findViewById(R.id.state_of_health2);
        health_triangle_progress2 = (ProgressBar) findViewById(R.id.health_triangle_progress2);
        start_test_result2 = (TextView) findViewById(R.id.start_test_result2);
        crank_voltage2 = (TextView) findViewById(R.id.crank_voltage2);
        start_time2 = (TextView) findViewById(R.id.start_time2);
        charge_test_result2 = (TextView) findViewById(R.id.charge_test_result2);
        loaded_vol2 = (TextView) findViewById(R.id.loaded_vol2);
        unloaded_vol2 = (TextView) findViewById(R.id.unloaded_vol2);
        ripple_vol2 = (TextView) findViewById(R.id.ripple_vol2);

        ll_share_content = (LinearLayout) findViewById(R.id.ll_share_content);
        share_pic = (ImageView) findViewById(R.id.share_pic);
        //设置ll_share_content的宽高为屏幕宽高的3倍
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        ViewGroup.LayoutParams layoutParams = ll_share_content.getLayoutParams();
        layoutParams.width = width * 3;
        layoutParams.height = height * 3;
        ll_share_content.setLayoutParams(layoutParams);
        ll_share_content.setPadding((int) (width * 0.9), 0, (int) (width * 0.9), 0);
    }

    /**
     * 将获取的分享数据绑定到分享界面上
     *
     * @param resultShareBean
     */
    public void bindShareView(ResultShareBean resultShareBean) {
        //绑定额外信息
        bindExtraInfo();
        date2.setText(resultShareBean.test_date);
        // Every text value falls back when null. Test results become the voltage_test_result
        // template filled with no_test_result, and plain values become no_value.
        if (resultShareBean.battery_test_result == null) {
            battery_test_result2.setText(String.format(getString(R.string.voltage_test_result), getString(R.string.no_test_result)));
        } else {
            battery_test_result2.setText(String.format(getString(R.string.voltage_test_result), resultShareBean.battery_test_result));
        }
        if (resultShareBean.battery_type == null) {
            battery_type2.setText(getString(R.string.no_value));
        } else {
            battery_type2.setText(resultShareBean.battery_type);
        }
        if (resultShareBean.rated_cca == null) {
            rated_cca2.setText(getString(R.string.no_value));
        } else {
            rated_cca2.setText(resultShareBean.rated_cca);
        }
        if (resultShareBean.measured_value == null) {
            measured_value2.setText(getString(R.string.no_value));
        } else {
            measured_value2.setText(resultShareBean.measured_value);
        }
        if (resultShareBean.battery_voltage == null) {
            battery_voltage2.setText(getString(R.string.no_value));
        } else {
            battery_voltage2.setText(resultShareBean.battery_voltage);
        }
        if (resultShareBean.internal_resistance == null) {
            internal_resistance2.setText(getString(R.string.no_value));
        } else {
            internal_resistance2.setText(resultShareBean.internal_resistance);
        }
        // Charge and health are used as numbers with no null check. Each is formatted into its
        // template with "%" appended and also sets its bar. For example, 85 fills the template,
        // gets "%" added, and sets the bar to progress 85.
        state_of_charge2.setText(String.format(getString(R.string.battery_power), resultShareBean.state_of_charge) + "%");
        charge_triangle_progress2.setProgress(resultShareBean.state_of_charge);
        state_of_health2.setText(String.format(getString(R.string.health_state), resultShareBean.state_of_health) + "%");
        health_triangle_progress2.setProgress(resultShareBean.state_of_health);
        if (resultShareBean.start_test_result == null) {
            start_test_result2.setText(String.format(getString(R.string.voltage_test_result), getString(R.string.no_test_result)));
        } else {
            start_test_result2.setText(String.format(getString(R.string.voltage_test_result), resultShareBean.start_test_result));
        }
        if (resultShareBean.crank_voltage == null) {
            crank_voltage2.setText(getString(R.string.no_value));
        } else {
            crank_voltage2.setText(resultShareBean.crank_voltage);
        }
        if (resultShareBean.start_time == null) {
            start_time2.setText(getString(R.string.no_value));
        } else {
            start_time2.setText(resultShareBean.start_time);
        }
        if (resultShareBean.charge_test_result == null) {
            charge_test_result2.setText(String.format(getString(R.string.voltage_test_result), getString(R.string.no_test_result)));
        } else {
            charge_test_result2.setText(String.format(getString(R.string.voltage_test_result), resultShareBean.charge_test_result));
        }
        if (resultShareBean.loaded_vol == null) {
            loaded_vol2.setText(getString(R.string.no_value));
        } else {
            loaded_vol2.setText(resultShareBean.loaded_vol);
        }
        if (resultShareBean.unloaded_vol == null) {
            unloaded_vol2.setText(getString(R.string.no_value));
        } else {
            unloaded_vol2.setText(resultShareBean.unloaded_vol);
        }
        if (resultShareBean.ripple_vol == null) {
            ripple_vol2.setText(getString(R.string.no_value));
        } else {
            ripple_vol2.setText(resultShareBean.ripple_vol);
        }
    }

    /**
     * 绑定额外信息
     */
    public void bindExtraInfo() {
        // Each of the four saved preferences is read twice, once to test and once to use. A
        // missing preference leaves that field's current text as it is, so earlier or typed values
        // stay.
        if (SharedPreferenceStore.getStringValue(this, "store_name", null) != null) {
            String store_name = SharedPreferenceStore.getStringValue(this, "store_name", null);
            store_name2.setText(store_name);
        }

        if (SharedPreferenceStore.getStringValue(this, "vehicle_registration", null) != null) {
            vehicle_registration2.setText(SharedPreferenceStore.getStringValue(this, "vehicle_registration", null));
        }

        if (SharedPreferenceStore.getStringValue(this, "battery_name", null) != null) {
            battery_name2.setText(SharedPreferenceStore.getStringValue(this, "battery_name", null));
        }

        if (SharedPreferenceStore.getStringValue(this, "battery_model", null) != null) {
            battery_model2.setText(SharedPreferenceStore.getStringValue(this, "battery_model", null));
        }
    }

    /**
     * Fragment Control
     *
     * @param index 1 2 3 4
     */
    public void switchContent(int index) {
        // Every created fragment is hidden first, then the one for index 1 to 4 is shown or added.
        // Any other index commits a transaction that only hides, leaving the content empty.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        hideFragments(ft);
        switch (index) {
            case 1:
                if (batteryDetectFragment != null) {
                    ft.show(batteryDetectFragment);
                } else {
                    // A new fragment gets its listener and the current battery before the
                    // transaction commits. Later battery changes reach it through
                    // updateCurrentBattery.
                    batteryDetectFragment = new BatteryDetectFragment();
                    batteryDetectFragment.setActivityListener(this);
                    ft.add(R.id.contentLayout, batteryDetectFragment);
                    batteryDetectFragment.setBattery(currentBattery);
                }
                // The menu button is visible only on the battery test tab. The other three tabs
                // make it invisible but keep its space.
                leftBT.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (startDetectFragment != null) {
                    ft.show(startDetectFragment);
                } else {
                    startDetectFragment = new StartDetectFragment();
                    startDetectFragment.setActivityListener(this);
                    ft.add(R.id.contentLayout, startDetectFragment);
                    startDetectFragment.setBattery(currentBattery);
                }
                leftBT.setVisibility(View.INVISIBLE);
                break;
            case 3:
                if (chargeTestFragment != null) {
                    ft.show(chargeTestFragment);
                } else {
                    chargeTestFragment = new ChargeTestFragment();
                    chargeTestFragment.setActivityListener(this);
                    ft.add(R.id.contentLayout, chargeTestFragment);
                    chargeTestFragment.setBattery(currentBattery);
                }
                leftBT.setVisibility(View.INVISIBLE);
                break;
            case 4:
                if (settingFragment != null) {
                    ft.show(settingFragment);
                } else {
                    // The settings fragment gets no listener or battery. Its device name is
                    // refreshed here and again on every connection.
                    settingFragment = new SettingFragment();
                    ft.add(R.id.contentLayout, settingFragment);
                    settingFragment.updateDeviceName();
                }
                leftBT.setVisibility(View.INVISIBLE);
                break;
        }

        ft.commit();
    }

    /**
     * Only fragments already created are hidden; null ones have never been added.
     */
    public void hideFragments(FragmentTransaction ft) {
        if (batteryDetectFragment != null) {
            ft.hide(batteryDetectFragment);
        }
        if (startDetectFragment != null) {
            ft.hide(startDetectFragment);
        }
        if (chargeTestFragment != null) {
            ft.hide(chargeTestFragment);
        }
        if (settingFragment != null) {
            ft.hide(settingFragment);
        }
    }

    /**
     * Change battery
     *
     * @param bean current
     */
    public void updateCurrentBattery(BatteryInformationBean bean) {
        // A null bean sets the title to the app name but keeps the saved id. The next start then
        // restores the earlier battery.
        currentBattery = bean;
        updateTitle();
        if (bean != null) {
            SharedPreferenceStore.saveLastBatteryId(getApplicationContext(), bean.getId());
        }
        // Only fragments already created are updated. The others read currentBattery when
        // switchContent first creates them.
        if (batteryDetectFragment != null) {
            batteryDetectFragment.setBattery(currentBattery);
        }
        if (startDetectFragment != null) {
            startDetectFragment.setBattery(currentBattery);
        }
        if (chargeTestFragment != null) {
            chargeTestFragment.setBattery(currentBattery);
        }
    }

    /**
     * Tab buton listener
     *
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecked events are ignored, so one tap acts once. While testing, a newly checked tab
        // is reverted 20 ms later, after this callback returns, by re-checking the button for
        // currentPage and unchecking the rest. The restore fires this listener again for the
        // button it re-checks, which posts one more pass that finds the buttons already set.
        if (isTesting && isChecked) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    batteryTestRadioButton.setChecked(currentPage == 0);
                    startTestRadioButton.setChecked(currentPage == 1);
                    chargeTestRadioButton.setChecked(currentPage == 2);
                    settingRadioButton.setChecked(currentPage == 3);
                    Toast.makeText(MainActivity.this, R.string.page_state_is_testing, Toast.LENGTH_SHORT).show();
                }
            }, 20);
        } else if (buttonView == batteryTestRadioButton && isChecked) {
            currentPage = 0;
            switchContent(1);
        } else if (buttonView == startTestRadioButton && isChecked) {
            currentPage = 1;
            switchContent(2);
        } else if (buttonView == chargeTestRadioButton && isChecked) {
            currentPage = 2;
            switchContent(3);
        } else if (buttonView == settingRadioButton && isChecked) {
            currentPage = 3;
            switchContent(4);
        }
    }

    /**
     * Show waitting bluetooth connect dialog
     */
    public void showWaittingBluetoothConnectDialog() {
        // Created once and then only shown again, because hideWaittingBluetoothConnectDialog only
        // dismisses it.
        if (waitingBluetoothConnectDialog == null) {
            waitingBluetoothConnectDialog = Utils.showWaitingDialog(this, getString(R.string.connecting_bluetooth));
        } else {
            waitingBluetoothConnectDialog.show();
        }
    }

    /**
     * Hide waitting bluetooth connect dialog
     */
    private void hideWaittingBluetoothConnectDialog() {
        // Only a dialog that is currently showing is dismissed, so this is harmless before the
        // dialog exists or after it has closed.
        if (waitingBluetoothConnectDialog != null && waitingBluetoothConnectDialog.isShowing()) {
            waitingBluetoothConnectDialog.dismiss();
        }
    }

    /**
     * Update the main connect state view
     */
    public void setConnectedStateView() {
        // Reads the live link state from BLEUtil rather than a stored flag. It shows the state
        // through the selected state of the icon and text, and through the text itself.
        boolean selected = BLEUtil.getInstance(getApplicationContext()).isBLEConnected();
        int stateTextRes = selected ? R.string.connected_state_connected : R.string.connected_state_disconnected;
        connectImageView.setSelected(selected);
        connectTextView.setSelected(selected);
        connectTextView.setText(stateTextRes);
    }

    /**
     * On click listener
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // The indicator acts as a toggle. When connected, it disconnects and marks the drop as
        // user-requested. When disconnected with Bluetooth off, it shows the Bluetooth prompt.
        // Otherwise it opens the device list, where picking a device starts the connect and shows
        // the waiting dialog.
        if (v == connectLayout) {
            if (BLEUtil.getInstance(this).isBLEConnected()) {
                Utils.disconnectBluetooth(this);
                isUserDisconnectedBluetooth = true;
            } else {
                if (!bleUtil.isBluetoothOpen()) {
                    Utils.showBluetoothConnectDialog(this);
                } else {
                    Utils.showBluetoothList(this, new BluetoothListDialog.SelectListener() {
                        @Override
                        public void onSelected(BluetoothBean bean) {
                            BLEUtil.getInstance(MainActivity.this).connect(bean);
                            showWaittingBluetoothConnectDialog();
                        }

                        @Override
                        public void onUpdateAlias(BluetoothBean bean) {

                        }
                    });
                }
            }
        } else if (v == leftBT) {
            if (isTesting) {
                Toast.makeText(this, R.string.page_state_is_testing, Toast.LENGTH_SHORT).show();
            } else {
                // Toggles the menu with animation, but not during a test.
                showOperationLayout(operationLayout.getVisibility() == View.VISIBLE ? false : true, true);
            }
        } else if (v == titelTvLayout) {
            showMyBatteryDialog();
        } else if (v == newBatteryTV) {
            showNewBatteryDialog();
            showOperationLayout(false, false);
        } else if (v == myBatteryTV) {
            showMyBatteryDialog();
            // Closing the menu here animates, while the new-battery and history paths close it
            // without animation.
            showOperationLayout(false, true);
        } else if (v == historyTV) {
            Intent intent = new Intent(this, HistoryActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            showOperationLayout(false, false);
        } else if (v == operationLayout) {
            showOperationLayout(false, true);
        } else if (v == guide_title_bar_leftImage) {
            // Guide counterparts of the menu: the guide menu button toggles the guide menu, and
            // its new-battery entry opens the dialog and closes the whole overlay.
            showGuideOperationLayout(guide_operation_layout.getVisibility() == View.VISIBLE ? false : true, true);
        } else if (v == guide_new_battery_tv) {
            showNewBatteryDialog();
            showGuideOperationLayout(false, true);
            guideLayout.setVisibility(View.GONE);
        } else if (v == acknowledgeButton) {
            guideLayout.setVisibility(View.GONE);
        }
    }

    private void showNewBatteryDialog() {
        // Choosing a battery here makes it current and sends the test command whenever the battery
        // test fragment exists, even if that tab is hidden. It then runs the one-time battery-test
        // guide.
        BatterySettingDialog dg = new BatterySettingDialog(this, null);
        dg.setListener(new BatterySettingDialog.BatterySettingDialogListener() {
            @Override
            public void onSelected(BatteryInformationBean bean) {
                updateCurrentBattery(bean);
                if (batteryDetectFragment != null) {
                    batteryDetectFragment.sendTestCommand();
                }
                showBatteryTestGuide();
            }
        });
        dg.show();
    }

    private void showBatteryTestGuide() {
        // Runs only while the guide flag is set, and clears it, so it shows at most once. It swaps
        // the plain finger image in for the animated one and reuses the overlay with an
        // acknowledge button.
        if (SharedPreferenceStore.getShowGuide(this)) {
            fingerImageView1.setVisibility(View.VISIBLE);
            fingerImageView.setVisibility(View.GONE);
            SharedPreferenceStore.setShowGuide(this, false);
            guideLayout.setVisibility(View.VISIBLE);
            acknowledgeButton.setVisibility(View.VISIBLE);
            guideTipTextView.setText(R.string.battery_test_click_tip);
            RelativeLayout.LayoutParams guideLayout0LP = (RelativeLayout.LayoutParams) fingerImageView1.getLayoutParams();
            // Clears a right-of rule and the left margin, then pins the finger 80 dp above its
            // anchor, centred horizontally.
            guideLayout0LP.removeRule(RelativeLayout.RIGHT_OF);
            guideLayout0LP.topMargin = Utils.dip2px(this, -80);
            guideLayout0LP.leftMargin = 0;
            // Above KITKAT (API 19) the finger anchors to the bottom of the parent, otherwise to
            // its centre.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                guideLayout0LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            } else {
                guideLayout0LP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            }
            guideLayout0LP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            fingerImageView1.setLayoutParams(guideLayout0LP);
            RelativeLayout.LayoutParams guideTextLayout0LP = (RelativeLayout.LayoutParams) guideTipTextView.getLayoutParams();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                // Above KITKAT the tip text is pulled 200 dp up over the finger. It is always
                // placed below the finger and centred horizontally, no longer centred in the
                // parent.
                guideTextLayout0LP.topMargin = Utils.dip2px(this, -200);
            }
            guideTextLayout0LP.addRule(RelativeLayout.BELOW, R.id.fingerImageView1);
            guideTextLayout0LP.removeRule(RelativeLayout.CENTER_IN_PARENT);
            guideTextLayout0LP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            guideTipTextView.setLayoutParams(guideTextLayout0LP);
        }
    }

    private void showMyBatteryDialog() {
        if (isTesting) {
            Toast.makeText(this, R.string.page_state_is_testing, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog and its listener are built once and reused. Picking a battery sends the
            // test command only when the battery test tab is visible, unlike the new-battery path.
            if (myBatteryDialog == null) {
                myBatteryDialog = new MyBatteryDialog(this);
                myBatteryDialog.setOnSelectedListener(new MyBatteryDialogListener() {
                    @Override
                    public void onSelected(BatteryInformationBean bean) {
                        updateCurrentBattery(bean);
                        if (batteryDetectFragment != null && batteryDetectFragment.isVisible()) {
                            batteryDetectFragment.sendTestCommand();
                        }
                    }

                    @Override
                    public void onBatteryDeleted(BatteryInformationBean bean) {
                        updateTitle();
                    }

                    @Override
                    public void onDismiss() {

                        // The icon rotates down on dismiss and up on show, but only when it is
                        // visible, meaning two or more batteries.
                        if (titleIconIV.getVisibility() == View.VISIBLE) {
                            titleIconIV.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.main_title_icon_rotate_down));
                        }
                    }
                });
            }
            myBatteryDialog.show();

            if (titleIconIV.getVisibility() == View.VISIBLE) {
                titleIconIV.startAnimation(AnimationUtils.loadAnimation(this, R.anim.main_title_icon_rotate_up));
            }
        }
    }

    public void showOperationLayout(boolean show, boolean hasAnimation) {
        if (show) {
            // Acts only on a real visibility change, so repeated calls never restart an animation.
            if (operationLayout.getVisibility() != View.VISIBLE) {
                operationLayout.setVisibility(View.VISIBLE);
                if (hasAnimation) {
                    operationLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_large_left_top));
                }
            }
        } else {
            if (operationLayout.getVisibility() == View.VISIBLE) {
                if (hasAnimation) {
                    Animation an = AnimationUtils.loadAnimation(this, R.anim.out_to_small_left_top);
                    operationLayout.startAnimation(an);
                }
                // A ViewGroup still draws a child that has a running animation. The out animation
                // therefore plays even though GONE is set right away.
                operationLayout.setVisibility(View.GONE);
            }
        }
    }

    public void showGuideOperationLayout(boolean show, boolean hasAnimation) {

        if (show) {
            // Showing always animates when asked, without checking current visibility. After 500
            // ms the animated finger is placed right of the guide menu, 56 dp down and 80 dp back
            // over it, with the tip changed to the add-battery text.
            guide_operation_layout.setVisibility(View.VISIBLE);
            if (hasAnimation) {
                guide_operation_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.in_from_large_left_top));
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    guideTipTextView.setText(R.string.add_battery_tip);
                    RelativeLayout.LayoutParams guideLayout0LP = (RelativeLayout.LayoutParams) fingerImageView.getLayoutParams();
                    guideLayout0LP.addRule(RelativeLayout.RIGHT_OF, R.id.guide_operation_layout);
                    guideLayout0LP.topMargin = Utils.dip2px(MainActivity.this, 56);
                    guideLayout0LP.leftMargin = Utils.dip2px(MainActivity.this, -80);
                    fingerImageView.setLayoutParams(guideLayout0LP);
                    fingerImageView.setVisibility(View.VISIBLE);
                }
            }, 500);
        } else {
            // With animation, GONE is set only in onAnimationEnd, so the menu stays in place until
            // the out animation finishes.
            if (hasAnimation) {
                Animation an = AnimationUtils.loadAnimation(this, R.anim.out_to_small_left_top);
                an.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        guide_operation_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                guide_operation_layout.startAnimation(an);
            } else {
                guide_operation_layout.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        // The catch only logs, so a failed unregister never stops the BLE release that follows.
        // Result receivers are removed before the link is dropped.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(bluetoothBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        BLEUtil.getInstance(this).removeAllResultReceive();
        BLEUtil.getInstance(this).disConnect();
    }

    /**
     * 是否提示夹子警告
     *
     * @param clampErr
     */
    @Override
    public void onClampNotProperConnect(boolean clampErr) {
        // Maps the flag onto uiHandler codes so the dialog work runs on the main thread, whatever
        // thread reports it. True shows the clamp error; false only closes the waiting dialog.
        if (clampErr) {
            uiHandler.sendEmptyMessage(0);
        } else {
            uiHandler.sendEmptyMessage(1);
        }
    }

    View acknowledgeButton;
    View guide_operation_layout;
    View guide_new_battery_tv;
    View guide_title_bar_leftImage;
    View guideLayout;
    TextView guideTipTextView;
    GifView fingerImageView;
    View fingerImageView1;

    @Override
    public void isNotOriginal() {
        // Shows the message, then closes the activity 3000 ms later through finish, which also
        // releases the BLE link.
        Toast.makeText(this, getText(R.string.original_tip), Toast.LENGTH_LONG).show();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    public void onConnect(BluetoothBean bluetoothBean) {

        // Connects only when no link is up, so a late auto-connect callback cannot start a second
        // connection.
        if (!BLEUtil.getInstance(this).isBLEConnected()) {
            BLEUtil.getInstance(this).connect(bluetoothBean);
        }
    }

    @Override
    public void onCreateBattery(BatteryInformationBean battery) {
        updateCurrentBattery(battery);
    }

    @Override
    public void onTesting(boolean testing) {
        // The tab fragments set this flag; it is read back through isOnTesting and by the guards
        // above.
        isTesting = testing;
    }

    @Override
    public boolean isOnTesting() {
        return isTesting;
    }

    @Override
    public void showWaittingConnectBluetooth() {
        showWaittingBluetoothConnectDialog();
    }

    static class BluetoothBroadcastReceiver extends BroadcastReceiver {
        /**
         * Held weakly so a registered receiver never keeps a destroyed activity alive. Once the
         * reference is cleared, every broadcast is ignored.
         */
        private WeakReference<MainActivity> activity;

        private BluetoothBroadcastReceiver(MainActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null && activity.get() != null) {
                String action = intent.getAction();
                // Connection broadcasts reach onConnected with an empty address, the same method
                // BLEUtil's listener calls. One connect can therefore arrive twice, and each call
                // runs in full.
                if (action.equals("com.dc.ble.connected.ba200")) {
                    activity.get().onConnected("", true);
                } else if (action.equals("com.dc.ble.badconneted.ba200")) {
                    activity.get().onConnected("", false);
                } else if (action.equals("com.dc.ble.disconnected.ba200")) {
                    activity.get().onConnected("", false);
                } else if (action.equals("com.legend.productValidate.ba200")) {
                    // The status extra is compared by identity with the VALID constant. Any other
                    // value, including a missing extra, reports the device as not original to the
                    // presenter.
                    if (intent.getSerializableExtra("status") == ProductValidValue.VALID) {
                        activity.get().mainPresenter.sendIsOriginal(true);
                    } else {
                        activity.get().mainPresenter.sendIsOriginal(false);
                    }
                } else if (action.equals("msg.device.detect.clamp_err.ba200")) {
                    // Clamp errors go through message 0, which runs showClampErr on the main
                    // thread.
                    activity.get().uiHandler.sendEmptyMessage(0);
                }
            }
        }
    }

    @Override
    public void onConnected(String mac, boolean connected) {
        LogUtil.i("ba200", "onConnected=" + mac + "/" + connected);
        // Every change is first reported to the auto-connect manager, connected or not.
        AutoConnectManager.getInstance(this).setBluetoothConnected(connected);
        if (connected) {

            // On devices whose model string starts with this prefix, auto-connect and scanning are
            // stopped once a link is up. Other devices leave them running under the manager.
            if (Build.MODEL.startsWith("ASUS")) {

                AutoConnectManager.getInstance(this).stopAutoConnect(this);
                BLEScanner.getInstance(this).stopScanIgnoreCallback();
            }
            hideWaittingBluetoothConnectDialog();
            setConnectedStateView();
            // CONNECT_STATE_CHANGE is posted on connect and on disconnect alike; subscribers read
            // the state themselves.
            RxBus.getInstance().post(new BAMessage(Constant.CONNECT_STATE_CHANGE, null));
            // Each connection opens a new waiting dialog and stores it in the field. It closes on
            // message 1, on a clamp error, or when the link drops.
            showDeviceClampDataWaiting();
            // Stores the current time against the connected device's address.
            BluetoothDao.updateConnectedTime(this,
                    BLEUtil.getInstance(this).getConnectedDevice().getAddress(), System.currentTimeMillis());
            if (settingFragment != null) {
                settingFragment.updateDeviceName();
            }
            // A fresh connection resets the user-disconnect mark, so a later unplanned drop
            // reconnects again. Device validation is then requested on every new connection.
            isUserDisconnectedBluetooth = false;
            mainPresenter.setCheckDeviceValidated();
        } else {
            hideWaittingBluetoothConnectDialog();
            setConnectedStateView();
            RxBus.getInstance().post(new BAMessage(Constant.CONNECT_STATE_CHANGE, null));
            // Only a drop the user did not ask for restarts auto-connect to the last saved device.
            if (!isUserDisconnectedBluetooth) {
                AutoConnectManager.getInstance(this).startAutoConnect(this, BluetoothDao.getLastDevice(this));
            }
            // Message 1 closes any clamp-data waiting dialog left from the connection that just
            // ended.
            uiHandler.sendEmptyMessage(1);
        }
    }

    private void showDeviceClampDataWaiting() {

        try {
            // If showing fails, the exception is only logged and the field keeps its earlier
            // dialog.
            waitingProgressDialog = Utils.showWaitingClampDialog(this, R.drawable.load_1, getString(R.string.waiting_for_clamp_data));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showClampErr() {

        if (waitingProgressDialog != null) {
            waitingProgressDialog.dismiss();
        }
        // The alert is built once, with its content set after the first show. Later clamp errors
        // show the same alert again.
        if (clampErrDialog == null) {

            clampErrDialog = new CustomerAlert(this);
            clampErrDialog.show();

            clampErrDialog.setContent(getLayoutInflater().inflate(R.layout.clamp_alert_layout, null));
        } else {
            clampErrDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open menu first, with animation. Only otherwise does it leave the screen.
        if (operationLayout.getVisibility() == View.VISIBLE) {
            showOperationLayout(false, true);
        } else {
            super.onBackPressed();
        }
    }

    private void checkBluetoothPermission() {

        // Runs only on API 23 and later, and only when coarse location, needed there for BLE
        // scans, is not granted. Storage is asked in the same prompt under request code 10001, the
        // code onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10001);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Other request codes, and results with fewer than two entries, are passed on and
        // otherwise ignored.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // an interrupted request delivers empty results
        if (requestCode == 10001 && grantResults.length > 1) {

            // If either of the two permissions is denied, the same request is issued again, unless
            // location was denied for good (no rationale to show), which would deny it at once.
            if ((grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                // Goes through checkBluetoothPermission again, so the prompt is shown only if
                // location is still missing.
                checkBluetoothPermission();
            }
        }
    }
}
