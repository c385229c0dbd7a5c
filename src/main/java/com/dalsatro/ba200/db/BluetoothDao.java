/*
 * Keeps one row per Bluetooth device in bluetooth_table, keyed by MAC address, with an alias and a
 * last-connected time. Each method gets the shared DBHelper database itself, so all calls use one
 * open database and no reference is held between calls. save writes the address and alias, and
 * updateConnectedTime sets the time separately. getLastDevice uses that time to pick the device
 * connected most recently. Reads build BluetoothBean objects from the three columns and close
 * their cursors before returning.
 */
package com.dalsatro.ba200.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalsatro.ba200.db.DBHelper.BluetoothBeanInfo;
import com.dalsatro.legendcommon.bluetooth.BluetoothBean;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDao {

    /**
     * Upserts by address: getDeviceByMac is queried first, then the row is updated if one exists
     * and inserted otherwise. The connected time is not written here. An update keeps the stored
     * time, and a fresh insert leaves it NULL until updateConnectedTime runs.
     */
    public static void save(Context context, BluetoothBean bean) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BluetoothBeanInfo.MAC_ADDRESS, bean.getAddress());
        cv.put(BluetoothBeanInfo.ALIAS, bean.getAlias());
        if (getDeviceByMac(context, bean.getAddress()) != null) {
            db.update(BluetoothBeanInfo.TABLE_NAME, cv, BluetoothBeanInfo.MAC_ADDRESS + "=?", new String[]{bean.getAddress()});
        } else {
            db.insert(BluetoothBeanInfo.TABLE_NAME, null, cv);
        }
    }

    /**
     * Matches on MAC address only. If no row has that address the update changes nothing, so save
     * must have run first for the time to be kept.
     */
    public static void updateConnectedTime(Context context, String address, long connectedTime) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(BluetoothBeanInfo.CONNECTED_TIME, connectedTime);
        db.update(BluetoothBeanInfo.TABLE_NAME, cv, BluetoothBeanInfo.MAC_ADDRESS + "=?", new String[]{address});
    }

    public static BluetoothBean getLastDevice(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        String orderby = BluetoothBeanInfo.CONNECTED_TIME + " DESC";
        // SQLite's "offset,count" limit form: skip 0 rows and return 1, which is only the first
        // row of the descending order.
        String limit = " 0,1";
        Cursor cursor = db.query(BluetoothBeanInfo.TABLE_NAME, null, null, null, null, null, orderby, limit);
        BluetoothBean bean = null;
        if (cursor != null) {
            // An empty table leaves moveToFirst false, so null is returned.
            if (cursor.moveToFirst()) {
                bean = new BluetoothBean();
                bean.setAddress(cursor.getString(cursor.getColumnIndex(BluetoothBeanInfo.MAC_ADDRESS)));
                bean.setAlias(cursor.getString(cursor.getColumnIndex(BluetoothBeanInfo.ALIAS)));
                bean.setConnectedTime(cursor.getLong(cursor.getColumnIndex(BluetoothBeanInfo.CONNECTED_TIME)));
            }
            cursor.close();
        }
        return bean;
    }

    /**
     * The MAC column is the primary key, so at most one row matches. null is returned when none
     * does.
     */
    public static BluetoothBean getDeviceByMac(Context context, String mac) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        String selection = BluetoothBeanInfo.MAC_ADDRESS + " =?";
        String[] selectionArgs = new String[]{mac};
        Cursor cursor = db.query(BluetoothBeanInfo.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        BluetoothBean bean = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bean = new BluetoothBean();
                bean.setAddress(cursor.getString(cursor.getColumnIndex(BluetoothBeanInfo.MAC_ADDRESS)));
                bean.setAlias(cursor.getString(cursor.getColumnIndex(BluetoothBeanInfo.ALIAS)));
                bean.setConnectedTime(cursor.getLong(cursor.getColumnIndex(BluetoothBeanInfo.CONNECTED_TIME)));
            }
            cursor.close();
        }
        return bean;
    }

    public static List<BluetoothBean> getDevices(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        Cursor cursor = db.query(BluetoothBeanInfo.TABLE_NAME, null, null, null, null, null, null);
        List<BluetoothBean> beans = new ArrayList<>();
        if (cursor != null) {
            // moveToFirst guards the do-while, so an empty table returns an empty list instead of
            // reading a row that is not there.
            if (cursor.moveToFirst()) {
                do {
                    beans.add(new BluetoothBean());
                    // Fills the bean that was just appended at the end of the list.
                    beans.get(beans.size() - 1).setAddress(cursor.getString(cursor.getColumnIndex(BluetoothBeanInfo.MAC_ADDRESS)));
                    beans.get(beans.size() - 1).setAlias(cursor.getString(cursor.getColumnIndex(BluetoothBeanInfo.ALIAS)));
                    beans.get(beans.size() - 1).setConnectedTime(cursor.getLong(cursor.getColumnIndex(BluetoothBeanInfo.CONNECTED_TIME)));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return beans;
    }

    public static void deleteByMac(Context context, String address) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        String whereCause = BluetoothBeanInfo.MAC_ADDRESS + " =?";
        String[] whereCauseArgs = new String[]{address};
        db.delete(BluetoothBeanInfo.TABLE_NAME, whereCause, whereCauseArgs);
    }

    /**
     * Removes every row but keeps the table itself.
     */
    public static void deleteAll(Context context) {
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        db.delete(BluetoothBeanInfo.TABLE_NAME, null, null);
    }

}
