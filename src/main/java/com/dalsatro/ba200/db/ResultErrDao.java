/*
 * Records that an error occurred, once per error type and local calendar day, in the RESULT_ERR
 * table. Both methods reduce a millisecond time to a yyyy-MM-dd string in the default time zone.
 * So all times on the same day map to the same row.
 */
package com.dalsatro.ba200.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ResultErrDao {
	static final String DATE_FORMAT_STRING = "yyyy-MM-dd";

	/**
	 * True only when a row matches the type, the day string and state 1. Each column is TEXT, so
	 * stored values are compared as text.
	 */
	public static boolean hasErr(Context context, int type, long date) {
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		String tmpDate = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault()).format(c.getTime());
		String where = DBHelper.ResultErrTableInfo.TYPE + " = ? AND " + DBHelper.ResultErrTableInfo.DATE + " = ? AND " + DBHelper.ResultErrTableInfo.STATE + "=?";
		String[] args = new String[]{String.valueOf(type), tmpDate, String.valueOf(1)};
		Cursor cursor = db.query(DBHelper.ResultErrTableInfo.TABLE_NAME, null, where, args, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} else {
				cursor.close();
				return false;
			}
		} else {
			return false;
		}
	}

	public static void setDateErr(Context context, int type, long date) {
		// Checking first keeps at most one row per type and day, since the table has no unique
		// key.
		if (!hasErr(context, type, date)) {
			SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date);
			String tmpDate = new SimpleDateFormat(DATE_FORMAT_STRING, Locale.getDefault()).format(c.getTime());
			ContentValues values = new ContentValues();
			values.put(DBHelper.ResultErrTableInfo.DATE, tmpDate);
			values.put(DBHelper.ResultErrTableInfo.STATE, 1);
			values.put(DBHelper.ResultErrTableInfo.TYPE, type);
			db.insert(DBHelper.ResultErrTableInfo.TABLE_NAME, null, values);
		}
	}
}
