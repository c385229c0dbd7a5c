/*
 * Lists the test records of one kind for a single day. initData reads the "data" date string and
 * the "type" code from the launching intent and parses the date into calendar. For that type only,
 * it creates a list filled by the matching DAO's selectByDate and an adapter around it; initView
 * then binds that adapter. If the date fails to parse, initView is skipped and no list is bound.
 */
package com.dalsatro.ba200.battery_detect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.ba200.BaseActivity;
import com.dalsatro.ba200.R;
import com.dalsatro.ba200.adapter.BatteryDetectHistoryAdatper;
import com.dalsatro.ba200.adapter.MyBaseAdapter;
import com.dalsatro.ba200.adapter.RechargeDetectHistoryAdapter;
import com.dalsatro.ba200.adapter.StartDetectHistoryAdapter;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.bean.StartTestResultBean;
import com.dalsatro.ba200.db.BatteryTestHistoryDao;
import com.dalsatro.ba200.db.RechargeHistoryDao;
import com.dalsatro.ba200.db.StartTestHistoryDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 二级历史记录界面
 */
public class HistoryDayListActivity extends BaseActivity {

    private ListView listView;
    private View emptyV, backTV;

    private Calendar calendar;
    private TextView titleTV;
    private String time;
    private List<BatteryTestResultBean> batteryHistories;
    private List<StartTestResultBean> startHistories;
    private List<RechargingTestResultBean> rechargeHistories;

    private MyBaseAdapter adapter;
    private int historyType;

    /**
     * The calendar exists from construction so that initData can set it and onActivityResult can
     * read it.
     */
    public HistoryDayListActivity() {
        calendar = Calendar.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_day_list_activity_layout);
        // initView runs only when initData succeeded, because it binds the adapter that initData
        // builds.
        if (initData()) {
            initView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            // Only the list for this screen's type exists, so only that list is cleared and
            // reloaded for the same day; the single adapter field then redraws whichever list it
            // wraps.
            switch (historyType) {
                case 1:
                    batteryHistories.clear();
                    batteryHistories.addAll(BatteryTestHistoryDao.selectByDate(this, calendar.getTimeInMillis()));
                    break;
                case 2:
                    startHistories.clear();
                    startHistories.addAll(StartTestHistoryDao.selectByDate(this, calendar.getTimeInMillis()));
                    break;
                case 3:
                    rechargeHistories.clear();
                    rechargeHistories.addAll(RechargeHistoryDao.selectByDate(this, calendar.getTimeInMillis()));
                    break;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        backTV = findViewById(R.id.back_tv);
        titleTV = (TextView) findViewById(R.id.title_tv);
        emptyV = findViewById(R.id.empty_view);
        listView = (ListView) findViewById(R.id.list_view);
        backTV.setOnClickListener(this);

        titleTV.setText(time);

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyV);
    }

    private boolean initData() {
        time = getIntent().getStringExtra("data");
        // Defaults to -1 when the extra is missing. A value outside 1 to 3 matches no case below,
        // leaving every list and the adapter unset.
        historyType = getIntent().getIntExtra("type", -1);
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_2));
            // The string must match the date_format_2 pattern; the parsed instant's milliseconds
            // are what each selectByDate call receives.
            calendar.setTime(sdf.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        switch (historyType) {
            case 1:
                batteryHistories = new ArrayList<>();
                batteryHistories.addAll(BatteryTestHistoryDao.selectByDate(this, calendar.getTimeInMillis()));
                adapter = new BatteryDetectHistoryAdatper(batteryHistories, this);
                break;
            case 2:
                startHistories = new ArrayList<>();
                startHistories.addAll(StartTestHistoryDao.selectByDate(this, calendar.getTimeInMillis()));
                adapter = new StartDetectHistoryAdapter(startHistories, this);
                break;
            case 3:
                rechargeHistories = new ArrayList<>();
                rechargeHistories.addAll(RechargeHistoryDao.selectByDate(this, calendar.getTimeInMillis()));
                adapter = new RechargeDetectHistoryAdapter(rechargeHistories, this);
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == backTV) {
            onBackPressed();
        } else {
            // Clicks on any other view go to the base class's click handling.
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverse of the right-to-left slide that HistoryActivity plays when opening this screen.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
