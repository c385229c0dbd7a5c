/*
 * Stores and reads recharge test results in RECHARGE_HISTORY through the shared DBHelper database.
 * save flattens a RechargingTestResultBean and its optional battery information into one row. The
 * query methods turn rows back into beans through getResultBeanInCursor, the one place that maps
 * columns to fields. Lists come back newest first by test time, either for all rows or for one
 * local calendar day. getLastTestResult returns the newest row for a device ID, and rows are
 * removed by their autoincrement id.
 */
package com.dalsatro.ba200.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.ba200.bean.RechargingTestResultBean;
import com.dalsatro.ba200.db.DBHelper.ChargeResultTableInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RechargeHistoryDao {

    /**
     * The id column is not set, so SQLite assigns the next autoincrement value.
     */
    public static void save(Context context, RechargingTestResultBean bean) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(ChargeResultTableInfo.DEVICE_ID, bean.getDeviceId());
        cv.put(ChargeResultTableInfo.LOAD_VOLTAGE, bean.getOnloadVoltage());
        cv.put(ChargeResultTableInfo.UNLOAD_VOLTAGE, bean.getNoloadVoltage());
        cv.put(ChargeResultTableInfo.MAC, bean.getMac());
        cv.put(ChargeResultTableInfo.RIPPLE_VOLTAGE, bean.getRippleVoltage());
        cv.put(ChargeResultTableInfo.TIME, bean.getTestTime());
        cv.put(ChargeResultTableInfo.STATUS, bean.getStatus());
        BatteryInformationBean battery = bean.getBattery();
        // Without battery information, the locale, type, system, capacity and car type columns
        // stay NULL. Battery type and system are stored as their numeric getValue codes and read
        // back with parseValue.
        if (battery != null) {
            cv.put(ChargeResultTableInfo.LOCALE, battery.getBatteryLocale());
            cv.put(ChargeResultTableInfo.BATTERY_TYPE, battery.getBatteryType().getValue());
            cv.put(ChargeResultTableInfo.BATTERY_SYS, battery.getBatterySys().getValue());
            cv.put(ChargeResultTableInfo.CAPACITY, battery.getCapacity());
            cv.put(ChargeResultTableInfo.CAR_TYPE, battery.getCarType());
        }
        db.insert(ChargeResultTableInfo.TABLE_NAME, null, cv);
    }

    /**
     * Returns rows newest first by test time. It returns an empty list when the cursor is null.
     */
    public static List<RechargingTestResultBean> selectAll(Context context, String deviceId) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(ChargeResultTableInfo.TABLE_NAME, null, null, null, null, null, ChargeResultTableInfo.TIME + " desc", null);
        List<RechargingTestResultBean> list = new ArrayList<>();
        if (cursor != null) {
            list = getListInCursor(cursor);
            cursor.close();
        }
        return list;
    }

    public static List<RechargingTestResultBean> selectAll(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(ChargeResultTableInfo.TABLE_NAME, null, null, null, null, null, ChargeResultTableInfo.TIME + " desc");
        List<RechargingTestResultBean> list = getListInCursor(cursor);
        cursor.close();
        return list;
    }

    /**
     * The window covers the local calendar day of date. For a time of 14:30, startTime is
     * 00:00:00.000 that day and endTime is 00:00 the next day. A row matches when startTime <=
     * createTime < endTime.
     */
    public static List<RechargingTestResultBean> selectByDate(Context context, long date) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long startTime = c.getTimeInMillis();
        // Adding one calendar day instead of a fixed 24 hours keeps endTime at the next midnight,
        // even on days that are 23 or 25 hours long because of daylight-saving changes.
        c.add(Calendar.DATE, 1);
        long endTime = c.getTimeInMillis();
        // The bounds are bound as strings. Because createTime has INTEGER affinity, SQLite
        // converts them to numbers, so the comparison is numeric.
        String selectWhere = "? <= " + ChargeResultTableInfo.TIME + " AND ? > " + ChargeResultTableInfo.TIME;
        String[] selectWhereArg = new String[]{String.valueOf(startTime), String.valueOf(endTime)};
        Cursor cursor = db.query(ChargeResultTableInfo.TABLE_NAME, null, selectWhere, selectWhereArg, null, null, ChargeResultTableInfo.TIME + " desc", null);
        List<RechargingTestResultBean> list = new ArrayList<>();
        if (cursor != null) {
            list = getListInCursor(cursor);
            cursor.close();
        }
        return list;
    }

    /**
     * Reads from the cursor's current position, so it expects a fresh cursor positioned before the
     * first row. An empty result gives an empty list.
     */
    private static List<RechargingTestResultBean> getListInCursor(Cursor cursor) {
        RechargingTestResultBean bean;
        List<RechargingTestResultBean> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            bean = getResultBeanInCursor(cursor);
            list.add(bean);
        }
        return list;
    }

    /**
     * A battery object is always created, even for rows saved without battery information. Its id
     * is set to the row's device ID and its MAC address to the row's MAC column.
     */
    @NonNull
    private static RechargingTestResultBean getResultBeanInCursor(Cursor cursor) {
        RechargingTestResultBean bean;
        bean = new RechargingTestResultBean();
        bean.setDeviceId(cursor.getInt(cursor.getColumnIndex(ChargeResultTableInfo.DEVICE_ID)));
        bean.setId(cursor.getInt(cursor.getColumnIndex(ChargeResultTableInfo.ID)));
        bean.setMac(cursor.getString(cursor.getColumnIndex(ChargeResultTableInfo.MAC)));
        bean.setNoloadVoltage(cursor.getFloat(cursor.getColumnIndex(ChargeResultTableInfo.UNLOAD_VOLTAGE)));
        bean.setRippleVoltage(cursor.getFloat(cursor.getColumnIndex(ChargeResultTableInfo.RIPPLE_VOLTAGE)));
        bean.setOnloadVoltage(cursor.getFloat(cursor.getColumnIndex(ChargeResultTableInfo.LOAD_VOLTAGE)));
        bean.setTestTime(cursor.getLong(cursor.getColumnIndex(ChargeResultTableInfo.TIME)));
        bean.setStatus(cursor.getInt(cursor.getColumnIndex(ChargeResultTableInfo.STATUS)));
        bean.setBattery(new BatteryInformationBean());
        bean.getBattery().setId(bean.getDeviceId());
        bean.getBattery().setBatteryLocale(cursor.getInt(cursor.getColumnIndex(ChargeResultTableInfo.LOCALE)));
        bean.getBattery().setCarType(cursor.getString(cursor.getColumnIndex(ChargeResultTableInfo.CAR_TYPE)));
        bean.getBattery().setBatteryType(BatteryType.parseValue(
                cursor.getInt(cursor.getColumnIndex(ChargeResultTableInfo.BATTERY_TYPE))));
        bean.getBattery().setBatterySys(BatterySys.parseValue(
                cursor.getInt(cursor.getColumnIndex(ChargeResultTableInfo.BATTERY_SYS))));
        bean.getBattery().setCapacity(
                cursor.getInt(cursor.getColumnIndex(ChargeResultTableInfo.CAPACITY)));
        bean.getBattery().setMacAddr(cursor.getString(cursor.getColumnIndex(ChargeResultTableInfo.MAC)));
        return bean;
    }

    /**
     * Filters by device ID, orders by test time descending and limits the result to one row. The
     * result is that device's newest test, or null when it has none.
     */
    public static RechargingTestResultBean getLastTestResult(Context context, int deviceID) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(ChargeResultTableInfo.TABLE_NAME, null, ChargeResultTableInfo.DEVICE_ID +
                        "=?", new String[]{String.valueOf(deviceID)}, null, null,
                ChargeResultTableInfo.TIME + " desc", "1");
        RechargingTestResultBean bean = null;
        if (cursor != null) {
            bean = getInCursor(cursor);
            cursor.close();
        }
        return bean;
    }

    /**
     * Reads only the first row: the break leaves the loop after one bean, and an empty cursor
     * returns null.
     */
    private static RechargingTestResultBean getInCursor(Cursor cursor) {
        RechargingTestResultBean bean = null;
        while (cursor.moveToNext()) {
            bean = getResultBeanInCursor(cursor);
            break;
        }
        return bean;
    }

    /**
     * Deletes by the autoincrement id; an id with no row deletes nothing.
     */
    public static void delete(Context context, int id) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.delete(ChargeResultTableInfo.TABLE_NAME, ChargeResultTableInfo.ID + "=?", new String[]{String.valueOf(id)});
    }
}
