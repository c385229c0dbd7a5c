/*
 * Wraps one private SharedPreferences file holding the last battery id, the guide flag and
 * free-form string values. Every read and write reopens the file by name through
 * getSharePreferences or getSharePreferencesEditor, so this class keeps no state.
 */
package com.dalsatro.ba200.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class SharedPreferenceStore {
    private final static String STORE_FILE_NAME = "com.legend.ba200.store.file.name";
    private static final String LAST_BATTERY_ID_KEY = "last.battery.id.key";

    /**
     * Keys that can be passed to saveStringValue and getStringValue.
     */
    public static final String BATTERY_NAME = "battery_name";
    public static final String BATTERY_MODEL = "battery_model";
    public static final String STORE_NAME = "store_name";
    public static final String VEHICLE_REGISTRATION = "vehicle_registration";

    public static int getLastBatteryId(Context context) {
        SharedPreferences sp = getSharePreferences(context);
        // Returns -1 when no id has been saved.
        return sp.getInt(LAST_BATTERY_ID_KEY, -1);
    }

    public static void saveLastBatteryId(Context context, int id) {
        Editor editor = getSharePreferencesEditor(context);
        editor.putInt(LAST_BATTERY_ID_KEY, id);
        // commit writes to disk before returning, unlike the apply used in saveStringValue.
        editor.commit();
    }

    private static Editor getSharePreferencesEditor(Context context) {
        SharedPreferences sp = context.getSharedPreferences(STORE_FILE_NAME, android.content.Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        return editor;
    }

    private static SharedPreferences getSharePreferences(Context context) {
        SharedPreferences sp = context.getSharedPreferences(STORE_FILE_NAME, android.content.Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Preference key for the guide flag; getShowGuide returns true when the key is absent.
     */
    private final static String SHOW_GUIDE = "SHOW_GUIDE";


    //是否需要显示设备的使用向导，默认为显示
    public static boolean getShowGuide(Context context) {
        SharedPreferences sp = getSharePreferences(context);
        boolean show = sp.getBoolean(SHOW_GUIDE, true);
        return show;
    }

    //设置是否需要显示设备的使用向导
    public static void setShowGuide(Context context, boolean show) {
        Editor editor = getSharePreferencesEditor(context);
        editor.putBoolean(SHOW_GUIDE, show);
        editor.commit();
    }

    public static void saveStringValue(Context context, String key, String value) {
        SharedPreferences.Editor edit = getSharePreferencesEditor(context);
        edit.putString(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        edit.apply();
    }

    public static String getStringValue(Context context, String key, String defValue) {
        SharedPreferences sharePreferences = getSharePreferences(context);
        // Any key can be used here, including the public constants above. defValue is returned
        // when the key is missing.
        return sharePreferences.getString(key, defValue);
    }
}
