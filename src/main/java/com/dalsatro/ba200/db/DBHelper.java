/*
 * Opens the app's single SQLite database and defines the schema used by the DAO classes in this
 * package. getInstance hands out one shared helper, so every DAO call reaches the same database.
 * Each nested Info class holds a table name, its column names, and the CREATE and DROP statements
 * built from them. The DAOs refer to these constants instead of spelling out column names.
 * onCreate runs the CREATE statements when the database file does not yet exist.
 */
package com.dalsatro.ba200.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Lazily created shared helper, guarded by the synchronized getInstance.
     */
    private static DBHelper instance;
    /**
     * SQLiteOpenHelper compares this with the version stored in the database file to choose
     * between onCreate and onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "com.legend.ba200.db";

    /**
     * Private, so instances come only from getInstance.
     */
    private DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller's Context is the one kept for the life of the process; once instance is
     * set, later Context arguments are ignored. synchronized stops two threads from each building
     * a helper on first use.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    /**
     * Called by SQLiteOpenHelper the first time a readable or writable database is requested and
     * no database exists yet. Each statement uses IF NOT EXISTS.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(BluetoothBeanInfo.CREATE_TABLE);
        db.execSQL(ChargeResultTableInfo.CREATE_TABLE);
        db.execSQL(BatteryTableInfo.CREATE_TABLE);
        db.execSQL(BatteryTestResultTableInfo.CREATE_TABLE);
        db.execSQL(StartTestResultTableInfo.CREATE_TABLE);
        db.execSQL(ResultErrTableInfo.CREATE_TABLE);
        // The status column for RECHARGE_HISTORY is added here, not in
        // ChargeResultTableInfo.CREATE_TABLE, so this statement must run after that table is
        // created. RechargeHistoryDao writes and reads status.
        db.execSQL("ALTER TABLE " + ChargeResultTableInfo.TABLE_NAME + " ADD COLUMN " + ChargeResultTableInfo.STATUS + " INTEGER");
    }

    /**
     * Invoked when the stored version is lower than DATABASE_VERSION. With an empty body, existing
     * tables keep their current columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Device table used by BluetoothDao. The MAC address is the primary key, so each address has
     * at most one row.
     */
    static class BluetoothBeanInfo {
        static final String TABLE_NAME = "bluetooth_table";
        static final String MAC_ADDRESS = "mac_address";
        /**
         * The column name differs from the constant name, and queries go through the constant.
         */
        static final String CONNECTED_TIME = "connect_time";
        static final String ALIAS = "alias";
        static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + MAC_ADDRESS + " TEXT PRIMARY KEY,"
                + CONNECTED_TIME + " TEXT," + ALIAS + " TEXT)";
        public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    }

    /**
     * One row per recharge result, with an autoincrement id used by RechargeHistoryDao.delete and
     * battery details copied into the battery_* columns.
     */
    static class ChargeResultTableInfo {
        static final String TABLE_NAME = "RECHARGE_HISTORY";
        static final String ID = "id";
        static final String DEVICE_ID = "deviceId";
        static final String MAC = "MAC";
        static final String UNLOAD_VOLTAGE = "unloadVoltage";
        static final String LOAD_VOLTAGE = "loadVoltage";
        static final String RIPPLE_VOLTAGE = "rippleVoltage";
        /**
         * Holds the test time in milliseconds as an INTEGER. RechargeHistoryDao orders by it and
         * filters on it by day.
         */
        static final String TIME = "createTime";
        static final String LOCALE = "battery_locale";
        static final String BATTERY_TYPE = "battery_batteryType";
        static final String BATTERY_SYS = "battery_batterySys";
        static final String CAPACITY = "battery_capacity";
        static final String CAR_TYPE = "battery_carType";
        static final String STATUS = "status";
        static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID + " integer PRIMARY KEY autoincrement,"
                + DEVICE_ID + " TEXT," + MAC + " TEXT," + UNLOAD_VOLTAGE + " REAL," + LOAD_VOLTAGE + " REAL," + RIPPLE_VOLTAGE + " REAL,"
                + TIME + " INTEGER," + LOCALE + " INTEGER," + BATTERY_TYPE + " TEXT," + BATTERY_SYS + " TEXT," + CAPACITY + " INTEGER," + CAR_TYPE + " TEXT)";
        public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;

    }

    /**
     * Battery rows with their own create and test time columns and a MAC address column.
     */
    static class BatteryTableInfo {
        static final String TABLE_NAME = "battery_info";
        static final String ID = "id";
        static final String CREATE_TIME = "create_time";
        static final String TEST_TIME = "test_time";
        static final String LOCALE = "locale";
        static final String BATTERY_TYPE = "batteryType";
        static final String BATTERY_SYS = "batterySys";
        static final String CAPACITY = "capacity";
        static final String CAR_TYPE = "carType";
        static final String MAC_ADDR = "macAddr";
        static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID + " integer PRIMARY KEY autoincrement,"
                + CREATE_TIME + " TEXT," + TEST_TIME + " TEXT," + LOCALE + " INTEGER," + BATTERY_TYPE + " TEXT," + BATTERY_SYS + " TEXT,"
                + CAPACITY + " INTEGER," + CAR_TYPE + " TEXT," + MAC_ADDR + " TEXT)";
        public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    }

    /**
     * Shares the recharge table's device, MAC, time and battery_* columns and adds its own
     * measurement columns.
     */
    static class BatteryTestResultTableInfo {
        static final String TABLE_NAME = "BATTERY_TEST_HISTORY";
        static final String ID = "id";
        static final String DEVICE_ID = "deviceId";
        static final String MAC = "MAC";
        static final String VOLTAGE = "voltage";
        static final String ELECTRICITY = "electricity";
        static final String RESISTANCE = "resistance";
        static final String SOH = "SOH";
        static final String SOC = "SOC";
        static final String STATUS = "status";
        static final String TIME = "createTime";
        static final String LOCALE = "battery_locale";
        static final String BATTERY_TYPE = "battery_batteryType";
        static final String BATTERY_SYS = "battery_batterySys";
        static final String CAPACITY = "battery_capacity";
        static final String CAR_TYPE = "battery_carType";
        static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID + " integer PRIMARY KEY autoincrement,"
                + DEVICE_ID + " TEXT," + MAC + " TEXT," + VOLTAGE + " REAL," + ELECTRICITY + " REAL," + RESISTANCE + " REAL," + SOH + " REAL," + SOC + " REAL,"
                + STATUS + " INTEGER," + TIME + " INTEGER," + LOCALE + " INTEGER," + BATTERY_TYPE + " TEXT," + BATTERY_SYS + " TEXT," + CAPACITY + " INTEGER," + CAR_TYPE + " TEXT)";
        public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    }

    /**
     * Same device, time and battery_* layout as the other history tables; VOLTAGE_LIST is stored
     * as TEXT.
     */
    static class StartTestResultTableInfo {
        static final String TABLE_NAME = "START_TEST_HISTORY";
        static final String ID = "id";
        static final String DEVICE_ID = "deviceId";
        static final String MAC = "MAC";
        static final String START_TIME = "startTimes";
        static final String VOLTAGE = "voltage";
        static final String VOLTAGE_LIST = "voltageList";
        static final String STATUS = "status";
        static final String TIME = "createTime";
        static final String LOCALE = "battery_locale";
        static final String BATTERY_TYPE = "battery_batteryType";
        static final String BATTERY_SYS = "battery_batterySys";
        static final String CAPACITY = "battery_capacity";
        static final String CAR_TYPE = "battery_carType";
        static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + ID + " integer PRIMARY KEY autoincrement,"
                + DEVICE_ID + " TEXT," + MAC + " TEXT," + START_TIME + " REAL," + VOLTAGE + " REAL," + VOLTAGE_LIST + " TEXT,"
                + STATUS + " INTEGER," + TIME + " INTEGER," + LOCALE + " INTEGER," + BATTERY_TYPE + " TEXT," + BATTERY_SYS + " TEXT," + CAPACITY + " INTEGER," + CAR_TYPE + " TEXT)";
        public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    }

    /**
     * Rows keyed by type and a yyyy-MM-dd date string, with no primary key. ResultErrDao checks
     * before inserting to keep one row per type and day.
     */
    static class ResultErrTableInfo {
        static final String TABLE_NAME = "RESULT_ERR";
        static final String DATE = "date";
        static final String STATE = "state";
        static final String TYPE = "type";
        static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + DATE + " TEXT," + STATE + " TEXT," + TYPE + " TEXT)";
        public static final String DROP_TABLE = "DROP TABLE " + TABLE_NAME;
    }
}
