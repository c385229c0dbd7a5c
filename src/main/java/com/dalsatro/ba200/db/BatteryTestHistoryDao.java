/*
 * Records battery test results in BATTERY_TEST_HISTORY and reads them back. save copies the
 * measurements and, when a battery is attached, its details into battery_-prefixed columns and
 * MAC, so each history row keeps its own snapshot of those values. All three queries sort by
 * createTime, newest first, and map rows through getResultBeanInCursor. That mapper rebuilds a
 * BatteryInformationBean from the snapshot columns, with its id set to deviceId.
 */
package com.dalsatro.ba200.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatteryStatus;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryTestResultBean;
import com.dalsatro.ba200.bean.BatteryType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BatteryTestHistoryDao {
    /**
     * Always inserts a new row; there is no update path, so saving the same result twice gives two
     * rows.
     */
    public static void save(Context context, BatteryTestResultBean bean) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deviceId", bean.getDeviceId());
        values.put("voltage", bean.getVoltage());
        values.put("electricity", bean.getElectricity());
        values.put("resistance", bean.getResistance());
        values.put("status", bean.getStatus().getValue());
        values.put("SOC", bean.getSoc());
        values.put("SOH", bean.getSoh());
        // The test time goes into createTime, the column that the date filter and every ordering
        // use.
        values.put("createTime", bean.getTestTime());
        BatteryInformationBean battery = bean.getBatteryInformationBean();
        // Without an attached battery, the battery columns and MAC are left out of the insert.
        if (battery != null) {
            values.put("battery_locale", battery.getBatteryLocale());
            values.put("battery_batteryType", battery.getBatteryType().getValue());
            values.put("battery_batterySys", battery.getBatterySys().getValue());
            values.put("battery_capacity", battery.getCapacity());
            values.put("battery_carType", battery.getCarType());
            values.put("MAC", battery.getMacAddr());
        }
        db.insert("BATTERY_TEST_HISTORY", null, values);
    }

    public static void delete(Context context, int id) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.delete("BATTERY_TEST_HISTORY", "id=?", new String[]{String.valueOf(id)});
    }

    public static List<BatteryTestResultBean> selectAll(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("BATTERY_TEST_HISTORY", null, null, null, null, null,
                "createTime desc", null);
        List<BatteryTestResultBean> list = new ArrayList<>();
        if (cursor != null) {
            list = getListInCursor(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the results from the local calendar day that contains time: a time at 15:30 gives a
     * range from that day's midnight up to, but not including, the next midnight.
     */
    public static List<BatteryTestResultBean> selectByDate(Context context, long time) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long startTime = c.getTimeInMillis();
        // Calendar.add moves to the next day across month and year ends, so the end of the range
        // is correct on the last day of a month.
        c.add(Calendar.DATE, 1);
        long endTime = c.getTimeInMillis();
        // Start inclusive and end exclusive, so a result stamped exactly at the next midnight
        // belongs to the next day.
        String selectWhere = "? <= createTime AND ? > createTime";
        String[] selectWhereArg = {String.valueOf(startTime), String.valueOf(endTime)};
        Cursor cursor = db.query("BATTERY_TEST_HISTORY", null, selectWhere, selectWhereArg, null, null,
                "createTime desc", null);
        List<BatteryTestResultBean> list = new ArrayList<>();
        if (cursor != null) {
            list = getListInCursor(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Latest result for the device, or null when it has none; the limit of "1" leaves at most one
     * row to read.
     */
    public static BatteryTestResultBean getLastTestResult(Context context, int deviceId) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("BATTERY_TEST_HISTORY", null, "deviceId=?", new String[]{String.valueOf(deviceId)}, null, null,
                "createTime desc", "1");
        BatteryTestResultBean bean = null;
        if (cursor != null) {
            bean = getInCursor(cursor);
            cursor.close();
        }
        return bean;
    }

    private static BatteryTestResultBean getInCursor(Cursor cursor) {
        BatteryTestResultBean bean = null;
        // Keeps the last row read, so with the limit of one it is that row, or null for an empty
        // cursor.
        while (cursor.moveToNext()) {
            bean = getResultBeanInCursor(cursor);
        }
        return bean;
    }

    @NonNull
    private static BatteryTestResultBean getResultBeanInCursor(Cursor cursor) {
        BatteryTestResultBean bean = new BatteryTestResultBean();
        bean.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setSoh(cursor.getFloat(cursor.getColumnIndex("SOH")));
        bean.setTestTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        bean.setSoc(cursor.getFloat(cursor.getColumnIndex("SOC")));
        bean.setVoltage(cursor.getFloat(cursor.getColumnIndex("voltage")));
        bean.setElectricity(cursor.getFloat(cursor.getColumnIndex("electricity")));
        bean.setResistance(cursor.getFloat(cursor.getColumnIndex("resistance")));
        bean.setStatus(BatteryStatus.parseValue(cursor.getInt(cursor.getColumnIndex("status"))));
        // The battery details come from this row's snapshot columns, with the id taken from
        // deviceId.
        bean.setBatteryInformationBean(new BatteryInformationBean());
        bean.getBatteryInformationBean().setId(bean.getDeviceId());
        bean.getBatteryInformationBean().setBatteryLocale(cursor.getInt(cursor.getColumnIndex("battery_locale")));
        bean.getBatteryInformationBean().setCarType(cursor.getString(cursor.getColumnIndex("battery_carType")));
        bean.getBatteryInformationBean().setBatteryType(BatteryType.parseValue(cursor.getInt(cursor.getColumnIndex("battery_batteryType"))));
        bean.getBatteryInformationBean().setBatterySys(BatterySys.parseValue(cursor.getInt(cursor.getColumnIndex("battery_batterySys"))));
        bean.getBatteryInformationBean().setCapacity(cursor.getInt(cursor.getColumnIndex("battery_capacity")));
        bean.getBatteryInformationBean().setMacAddr(cursor.getString(cursor.getColumnIndex("MAC")));
        return bean;
    }

    /**
     * Reads from the cursor's current position to the end; a freshly queried cursor starts before
     * the first row, so every row is included, and an empty result gives an empty list.
     */
    private static List<BatteryTestResultBean> getListInCursor(Cursor cursor) {
        List<BatteryTestResultBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            list.add(getResultBeanInCursor(cursor));
        }
        return list;
    }
}
