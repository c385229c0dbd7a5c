/*
 * Static helpers that store and read battery records in the battery_info table, opened through the
 * DBHelper singleton. save inserts a row when none has the bean's id and otherwise updates that
 * row, and after an insert it writes the new row id back into the bean. Enum fields are stored as
 * their int values and turned back into enums by parseValue in getBattery(Cursor), the mapper
 * every reader shares. Each reader opens a cursor, maps rows, and closes it; getBatterys returns
 * rows with the newest created first.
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

import java.util.ArrayList;
import java.util.List;

public class BatteryInfoDao {
    /**
     * 保存本地保存电池的信息
     *
     * @param context
     * @param bean
     */
    public static void save(Context context, BatteryInformationBean bean) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("create_time", bean.getCreateTime());
        cv.put("test_time", bean.getTestTime());
        cv.put("batterySys", bean.getBatterySys().getValue());
        cv.put("batteryType", bean.getBatteryType().getValue());
        cv.put("locale", bean.getBatteryLocale());
        cv.put("carType", bean.getCarType());
        cv.put("capacity", bean.getCapacity());
        // macAddr is only put when non-null, so an update keeps a MAC already stored for the row
        // instead of clearing it.
        if (bean.getMacAddr() != null) {
            cv.put("macAddr", bean.getMacAddr());
        }
        // Insert or update is chosen by looking the id up; a bean whose id matches no row, for
        // example a new bean with id 0, is inserted.
        if (getBatteryById(context, bean.getId()) == null) {
            long id = db.insert("battery_info", null, cv);
            // The id SQLite returns for the new row is stored back in the bean, so later saves of
            // the same bean update that row.
            bean.setId((int) id);
        } else {
            String clause = "id =?";
            String[] args = {String.valueOf(bean.getId())};
            db.update("battery_info", cv, clause, args);
        }
    }

    /**
     * Returns true when the name is already used as carType by another record. With currentId > 0,
     * an edit, only the first matching row is compared: if battery 5 is the only match, the result
     * is false. With currentId of 0 or less, any match gives true.
     */
    public static boolean batteryNameExist(Context context, String name, int currentId) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query("battery_info", null, "carType=?", new String[]{name}, null, null, null);
        boolean result = false;
        if (cursor != null) {
            if (currentId > 0) {//修改以后查重
                if (cursor.moveToFirst()) {
                    result = !(currentId == cursor.getInt(cursor.getColumnIndex("id")));
                }
            } else {
                result = cursor.moveToFirst();
            }
            cursor.close();
        }
        return result;
    }

    public static void updateMacAddr(Context context, int batteryId, String macAddr) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("macAddr", macAddr);
        db.update("battery_info", cv, "id = ?", new String[]{String.valueOf(batteryId)});
    }

    public static void delete(Context context, int id) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        String whereClause = "id =?";
        String[] args = {String.valueOf(id)};
        db.delete("battery_info", whereClause, args);
    }

    //清空表
    public static void delete(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.delete("battery_info", null, null);
    }

    /**
     * Every row, newest created first.
     */
    public static List<BatteryInformationBean> getBatterys(Context context) {
        return getBattery(context, null, null);
    }

    @NonNull
    private static List<BatteryInformationBean> getBattery(Context context, String where, String[] whereArgs) {
        List<BatteryInformationBean> beans = new ArrayList<>();
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor c = db.query("battery_info", null, where, whereArgs, null, null, "create_time DESC");
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    beans.add(getBattery(c));
                } while (c.moveToNext());
            }
            c.close();
        }
        return beans;
    }


    /**
     * Returns null when no row has this id.
     */
    public static BatteryInformationBean getBatteryById(Context context, int id) {
        BatteryInformationBean bean = null;
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        String selection = "id =?";
        String[] selectionArgs = {String.valueOf(id)};
        Cursor c = db.query("battery_info", null, selection, selectionArgs, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                bean = getBattery(c);
            }
            c.close();
        }
        return bean;
    }

    public static void updateTestTime(Context context, int batteryId, long testTime) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        String clause = "id =?";
        String[] args = {String.valueOf(batteryId)};
        ContentValues cv = new ContentValues();
        cv.put("test_time", testTime);
        db.update("battery_info", cv, clause, args);
    }

    public static void updateBatteryType(Context context, int batteryId, String batteryType) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        String clause = "id =?";
        String[] args = {String.valueOf(batteryId)};
        ContentValues cv = new ContentValues();
        cv.put("batteryType", batteryType);
        db.update("battery_info", cv, clause, args);
    }

    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a row
     * first.
     */
    private static BatteryInformationBean getBattery(Cursor c) {
        BatteryInformationBean bean = new BatteryInformationBean();
        bean.setId(c.getInt(c.getColumnIndex("id")));
        bean.setCreateTime(c.getLong(c.getColumnIndex("create_time")));
        bean.setTestTime(c.getLong(c.getColumnIndex("test_time")));
        bean.setBatteryLocale(c.getInt(c.getColumnIndex("locale")));
        bean.setCarType(c.getString(c.getColumnIndex("carType")));
        bean.setBatteryType(BatteryType.parseValue(c.getInt(c.getColumnIndex("batteryType"))));
        bean.setBatterySys(BatterySys.parseValue(c.getInt(c.getColumnIndex("batterySys"))));
        bean.setCapacity(c.getInt(c.getColumnIndex("capacity")));
        bean.setMacAddr(c.getString(c.getColumnIndex("macAddr")));
        System.out.print("local battery mac==" + bean.getMacAddr());
        return bean;
    }
}
