/*
 * Stores and reads battery start-test results in the START_TEST_HISTORY table of the database
 * opened by DBHelper. save flattens a result bean into one row, with the voltage samples as JSON
 * array text and the battery fields as battery_* columns. The select methods query newest first by
 * createTime and rebuild each row through getResultBeanInCursor, the single place that maps
 * columns back to fields. Every method is static and gets the database on each call.
 */
package com.dalsatro.ba200.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dalsatro.ba200.bean.BatteryInformationBean;
import com.dalsatro.ba200.bean.BatterySys;
import com.dalsatro.ba200.bean.BatteryType;
import com.dalsatro.ba200.bean.StartTestResultBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StartTestHistoryDao {

    /**
     * Battery columns are put only when the result carries a battery; otherwise they are left out
     * of the insert. Because getBatteryType and getBatterySys are dereferenced, a battery must
     * have both set.
     */
    public static void save(Context context, StartTestResultBean resultBean) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("deviceId", resultBean.getDeviceId());
        values.put("voltage", resultBean.getVoltage());
        values.put("startTimes", Float.valueOf(resultBean.getStartTimes()));
        values.put("status", resultBean.getStatus());
        values.put("voltageList", voltageListToString(resultBean.getVoltageDataList()));
        values.put("createTime", resultBean.getTestTime());
        BatteryInformationBean battery = resultBean.getBattery();
        if (battery != null) {
            values.put("battery_locale", battery.getBatteryLocale());
            values.put("battery_batteryType", battery.getBatteryType().getValue());
            values.put("battery_batterySys", battery.getBatterySys().getValue());
            values.put("battery_capacity", battery.getCapacity());
            values.put("battery_carType", battery.getCarType());
        }
        db.insert("START_TEST_HISTORY", null, values);
    }

    /**
     * Encodes the samples with fastjson as JSON array text, e.g. [12.6, 9.8] becomes "[12.6,9.8]";
     * stringToVoltageList reverses it.
     */
    private static String voltageListToString(List<Float> voltageDataList) {
        return JSONObject.toJSONString(voltageDataList);
    }

    /**
     * The anonymous TypeReference keeps the ArrayList<Float> element type at runtime, so the
     * parsed elements are Float values.
     */
    private static List<Float> stringToVoltageList(String volString) {
        return JSON.parseObject(volString, new TypeReference<ArrayList<Float>>() {
        });
    }

    /**
     * Removes the row whose primary id matches; an unknown id deletes nothing.
     */
    public static void delete(Context context, int id) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.delete("START_TEST_HISTORY", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * An empty table or a null cursor gives an empty list, never null.
     */
    public static List<StartTestResultBean> selectAll(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("START_TEST_HISTORY", null, null, null, null, null, "createTime desc", null);
        List<StartTestResultBean> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                list = getListInCursor(cursor);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * The day is the half-open range from local midnight to the next midnight. For a time of
     * 14:30, startTime is 00:00 that day and endTime is 00:00 the next day, so a test at
     * 23:59:59.999 is included and one exactly at the next midnight is not.
     */
    public static List<StartTestResultBean> selectByDate(Context context, long time) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long startTime = c.getTimeInMillis();
        // Adding a calendar day rather than 24 hours keeps the end at midnight on days made
        // shorter or longer by daylight-saving changes.
        c.add(Calendar.DAY_OF_MONTH, 1);
        long endTime = c.getTimeInMillis();
        String selectWhere = "? <= createTime AND ? > createTime";
        String[] selectWhereArg = {String.valueOf(startTime), String.valueOf(endTime)};
        Cursor cursor = db.query("START_TEST_HISTORY", null, selectWhere, selectWhereArg, null, null, "createTime desc", null);
        List<StartTestResultBean> list = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                list = getListInCursor(cursor);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Sorting by createTime desc and reading only the first row yields the newest test for the
     * device, or null when it has none.
     */
    public static StartTestResultBean getLastTestResult(Context context, int deviceId) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("START_TEST_HISTORY", null, "deviceId=?", new String[]{String.valueOf(deviceId)},
                null, null, "createTime desc", null);
        StartTestResultBean bean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bean = getInCursor(cursor);
            }
            cursor.close();
        }
        return bean;
    }

    private static StartTestResultBean getInCursor(Cursor cursor) {
        StartTestResultBean bean;
        bean = getResultBeanInCursor(cursor);
        return bean;
    }

    /**
     * Expects the cursor to be on its first row already, as the callers ensure with moveToFirst;
     * the do-while reads that row before advancing.
     */
    private static List<StartTestResultBean> getListInCursor(Cursor cursor) {
        List<StartTestResultBean> list = new ArrayList<>();
        do {
            list.add(getResultBeanInCursor(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    @NonNull
    private static StartTestResultBean getResultBeanInCursor(Cursor cursor) {
        StartTestResultBean bean;
        bean = new StartTestResultBean();
        bean.setDeviceId(cursor.getInt(cursor.getColumnIndex("deviceId")));
        bean.setId(cursor.getInt(cursor.getColumnIndex("id")));
        bean.setStartTimes(cursor.getLong(cursor.getColumnIndex("startTimes")));
        bean.setTestTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        bean.setVoltage(cursor.getFloat(cursor.getColumnIndex("voltage")));
        List<Float> voltageDataList = new ArrayList<>();
        voltageDataList.addAll(stringToVoltageList(cursor.getString(cursor.getColumnIndex("voltageList"))));
        bean.setVoltageDataList(voltageDataList);
        bean.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        bean.setBattery(new BatteryInformationBean());
        bean.getBattery().setId(bean.getDeviceId());
        bean.getBattery().setBatteryLocale(cursor.getInt(cursor.getColumnIndex("battery_locale")));
        bean.getBattery().setCarType(cursor.getString(cursor.getColumnIndex("battery_carType")));
        bean.getBattery().setBatteryType(BatteryType.parseValue(cursor.getInt(cursor.getColumnIndex("battery_batteryType"))));
        bean.getBattery().setBatterySys(BatterySys.parseValue(cursor.getInt(cursor.getColumnIndex("battery_batterySys"))));
        bean.getBattery().setCapacity(cursor.getInt(cursor.getColumnIndex("battery_capacity")));
        bean.getBattery().setMacAddr(cursor.getString(cursor.getColumnIndex("MAC")));
        return bean;
    }
}
