/*
 * Shows the stored battery, start and recharge test histories as three lists, with one list
 * visible at a time, chosen by three radio buttons. onCreate loads every record from the three
 * DAOs into the list fields, then builds the views and hands those same lists to the adapters.
 * Later reloads refill the lists in place and notify the adapters. The date button opens a
 * DateTimeDialog. A picked date starts HistoryDayListActivity for the visible list's type with
 * request code 1001, and returning from it reloads all three lists.
 */
package com.dalsatro.ba200.battery_detect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalsatro.ba200.BaseActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.adapter.BatteryDetectHistoryAdatper;
import com.dalsatro.ba200.adapter.RechargeDetectHistoryAdapter;
import com.dalsatro.ba200.adapter.StartDetectHistoryAdapter;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.customview.DateTimeDialog;
import com.dalsatro.ba200.db.BatteryTestHistoryDao;
import com.dalsatro.ba200.db.RechargeHistoryDao;
import com.dalsatro.ba200.db.StartTestHistoryDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 历史记录界面
 */

public class HistoryActivity extends BaseActivity implements RadioButton.OnCheckedChangeListener {


    private TextView titleTV, dateBT;
    private RadioButton batteryDetectTB, startDetectTB, rechargeDetectTB;
    private Calendar currentCalendar;
    private View startDetectV, rechargeDetectV, batteryDetectV;
    private ListView batteryDetectLV, startDetectLV, rechargeDetectLV;
    private View backBT, batteryDetectEmptyV, startDetectEmptyV, rechargeDetectEmptyV;
    private BatteryDetectHistoryAdatper batteryDetectHistoryAdatper;
    private StartDetectHistoryAdapter startDetectHistoryAdapter;
    private RechargeDetectHistoryAdapter rechargeDetectHistoryAdapter;
    /**
     * Backing lists for the three adapters. They are created once, then only cleared and refilled
     * and never reassigned, so the adapters keep seeing the current data.
     */
    private List<BatteryTestResultBean> batteryDetectResults = new ArrayList<>();
    private List<StartTestResultBean> startTestResultBeens = new ArrayList<>();
    private List<RechargingTestResultBean> rechargingTestResultBeens = new ArrayList<>();
    /**
     * Set true in onCreate and false in onDestroy, so other code can check whether this screen
     * currently exists.
     */
    public static boolean isHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity_layout);
        isHistory = true;
        // initData runs before initView so the lists are already filled when initView creates the
        // adapters around them.
        initData();
        initView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code onClick uses to open HistoryDayListActivity. On return from it,
        // all three lists are reloaded from the database and every adapter is refreshed, whichever
        // tab is visible.
        if (requestCode == 1001) {
            getHistorys();
            batteryDetectHistoryAdatper.notifyDataSetChanged();
            startDetectHistoryAdapter.notifyDataSetChanged();
            rechargeDetectHistoryAdapter.notifyDataSetChanged();
        }
    }

    private void initData() {
        // currentCalendar holds the present moment and is passed to the date dialog as its
        // starting value; nothing in this class changes it afterwards.
        currentCalendar = Calendar.getInstance();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        getHistorys();
    }

    /**
     * 获取历史记录数据
     */
    private void getHistorys() {
        // Clearing first stops a reload from appending duplicates; each list then holds every
        // record its DAO returns, in the DAO's order.
        batteryDetectResults.clear();
        startTestResultBeens.clear();
        rechargingTestResultBeens.clear();
        batteryDetectResults.addAll(BatteryTestHistoryDao.selectAll(this));
        startTestResultBeens.addAll(StartTestHistoryDao.selectAll(this));
        rechargingTestResultBeens.addAll(RechargeHistoryDao.selectAll(this));
    }

    /**
     * 用随机数据覆盖每类历史记录的第一条，用于调试显示效果
     */
    private void test() {
        Random r = new Random();
        float[] vols = {9.2f, 11f, 12f, 11.3f, 14f, 16f};
        float[] resistances = {8, 10, 20, 14, 800};
        float[] soc = {40, 60, 70, 80, 100, 85};
        float[] soh = {42, 60, 72, 80, 100, 90};
        float[] startVol = {9.6f, 9, 10, 16};
        float[] loadVol = {12, 13.5f, 14.2f, 14.7f, 15f, 16};
        int[] wave = {0, 15, 200, 250, 300};
        BatteryStatus[] batteryStatuses = {BatteryStatus.BATTERY_GOOD, BatteryStatus.BATTERY_REPLACE,
                BatteryStatus.BATTERY_RECHARGE, BatteryStatus.BATTERY_RETEST, BatteryStatus.BATTERY_BAD_CELL,
                BatteryStatus.BATTERY_NONE};
        if (batteryDetectResults.size() > 0) {
            BatteryInformationBean battery = batteryDetectResults.get(0).getBatteryInformationBean();
            batteryDetectResults.get(0).setElectricity(battery.getBatterySys().getMax() / 4f * r.nextInt(4));
            batteryDetectResults.get(0).setVoltage(vols[r.nextInt(vols.length)]);
            batteryDetectResults.get(0).setResistance(resistances[r.nextInt(resistances.length)]);
            batteryDetectResults.get(0).setSoc(soc[r.nextInt(soc.length)]);
            batteryDetectResults.get(0).setSoh(soh[r.nextInt(soh.length)]);
            batteryDetectResults.get(0).setStatus(batteryStatuses[r.nextInt(batteryStatuses.length)]);
        }
        if (startTestResultBeens.size() > 0) {
            startTestResultBeens.get(0).setVoltage(startVol[r.nextInt(startVol.length)]);
            startTestResultBeens.get(0).setStatus(r.nextInt(2));
        }
        if (rechargingTestResultBeens.size() > 0) {
            rechargingTestResultBeens.get(0).setNoloadVoltage(loadVol[r.nextInt(loadVol.length)]);
            rechargingTestResultBeens.get(0).setOnloadVoltage(loadVol[r.nextInt(loadVol.length)]);
            rechargingTestResultBeens.get(0).setRippleVoltage(wave[r.nextInt(wave.length)]);
            rechargingTestResultBeens.get(0).setStatus(r.nextInt(4));
        }
    }

    private void initView() {
        initTitleView();
        initTableView();
        initBatteryDetectView();
        initStartDetectView();
        initRechargeDetectView();
    }

    /**
     * 初始化界面最上方的标题栏
     */
    private void initTitleView() {
        // Both of these views report to this activity's onClick, which tells them apart by
        // identity.
        backBT = findViewById(R.id.back_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        dateBT = (TextView) findViewById(R.id.date_tv);
        titleTV.setText(R.string.history_title);
        dateBT.setText(R.string.history_date_text);
        backBT.setOnClickListener(this);
        dateBT.setOnClickListener(this);
    }

    /**
     * 初始化界面中间导航栏
     */
    private void initTableView() {
        batteryDetectTB = (RadioButton) findViewById(R.id.battery_detect_radio_left);
        startDetectTB = (RadioButton) findViewById(R.id.battery_detect_radio_center);
        rechargeDetectTB = (RadioButton) findViewById(R.id.battery_detect_radio_right);
        // The battery tab is checked before any listener is attached, so onCheckedChanged does not
        // run now, while the three panel views are still null.
        batteryDetectTB.setChecked(true);
        batteryDetectTB.setOnCheckedChangeListener(this);
        startDetectTB.setOnCheckedChangeListener(this);
        rechargeDetectTB.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化界面的电池检测检测界面
     */
    private void initBatteryDetectView() {
        batteryDetectV = findViewById(R.id.battery_detect_history_layout);
        batteryDetectLV = (ListView) findViewById(R.id.battery_detect_history_list_view);
        batteryDetectEmptyV = findViewById(R.id.battery_detect_history_empty_view);
        // The battery panel starts visible and the other two start gone, matching the tab checked
        // in initTableView; getHistoryType relies on this visibility.
        batteryDetectV.setVisibility(View.VISIBLE);
        // When its adapter has no items, the list view shows this empty view instead.
        batteryDetectLV.setEmptyView(batteryDetectEmptyV);
        batteryDetectHistoryAdatper = new BatteryDetectHistoryAdatper(batteryDetectResults, this);
        batteryDetectLV.setAdapter(batteryDetectHistoryAdatper);
    }

    /**
     * 初始化启动检测检测界面
     */
    private void initStartDetectView() {
        startDetectV = findViewById(R.id.start_detect_history_layout);
        startDetectLV = (ListView) findViewById(R.id.start_detect_history_list_view);
        startDetectEmptyV = findViewById(R.id.start_detect_history_empty_view);
        startDetectV.setVisibility(View.GONE);
        startDetectLV.setEmptyView(startDetectEmptyV);
        startDetectHistoryAdapter = new StartDetectHistoryAdapter(startTestResultBeens, this);
        startDetectLV.setAdapter(startDetectHistoryAdapter);
    }

    /**
     * 初始化充电检测检测界面
     */
    private void initRechargeDetectView() {
        rechargeDetectV = findViewById(R.id.recharge_detect_history_layout);
        rechargeDetectLV = (ListView) findViewById(R.id.recharge_detect_history_list_view);
        rechargeDetectEmptyV = findViewById(R.id.recharge_detect_history_empty_view);
        rechargeDetectV.setVisibility(View.GONE);
        rechargeDetectLV.setEmptyView(rechargeDetectEmptyV);
        rechargeDetectHistoryAdapter = new RechargeDetectHistoryAdapter(rechargingTestResultBeens, this);
        rechargeDetectLV.setAdapter(rechargeDetectHistoryAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == backBT) {
            onBackPressed();
        } else if (v == dateBT) {

            // The dialog gets the current tab's type code. On selection it supplies the date as a
            // string, which HistoryDayListActivity parses with the date_format_2 pattern, so the
            // two formats must agree.
            DateTimeDialog dg = new DateTimeDialog(HistoryActivity.this, getHistoryType());
            dg.setCalendar(currentCalendar);
            dg.setOnSelectedListener(new DateTimeDialog.DateTimeSelectorListener() {
                @Override
                public void onSelected(Calendar c, String date) {
                    Intent intent = new Intent(HistoryActivity.this, HistoryDayListActivity.class);
                    intent.putExtra("data", date);
                    int type = getHistoryType();
                    intent.putExtra("type", type);
                    // onActivityResult checks for request code 1001 to reload the lists after the
                    // day list closes.
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
            dg.show();
        }
    }

    /**
     * 获取当前选中界面所显示的项目的类型
     * @return  返回当前选中界面所显示的项目的类型
     */
    private int getHistoryType() {
        // Reads the type from panel visibility, not from the radio buttons: battery panel visible
        // gives 1, start panel visible gives 2, otherwise 3. With the start tab checked, the
        // battery panel is GONE and the start panel VISIBLE, so the result is 2.
        return batteryDetectV.getVisibility() == View.VISIBLE ? 1 :
                (startDetectV.getVisibility() == View.VISIBLE ? 2 : 3);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right slide, the reverse of the animation used when opening the day
        // list.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Calls with b false are ignored. When a button becomes checked, its panel is shown and
        // the other two are hidden, so a single panel stays visible.
        if (b) {
            batteryDetectV.setVisibility(
                    compoundButton == batteryDetectTB ? View.VISIBLE : View.GONE);
            startDetectV.setVisibility(
                    compoundButton == startDetectTB ? View.VISIBLE : View.GONE);
            rechargeDetectV.setVisibility(
                    compoundButton == rechargeDetectTB ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isHistory = false;
    }
}
