/*
 * Describes one battery as stored with its test results: position, BatteryType, BatterySys rating
 * standard, capacity, creation time, car type and a macAddr string, plus an id and a test time.
 * Times are kept as epoch milliseconds. The string overloads of the creation time convert to and
 * from text with a pattern the caller passes to SimpleDateFormat, in the default locale.
 */
package com.dalsatro.ba200.bean;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BatteryInformationBean implements Serializable {
    private int id;
    private long testTime;
    /**
     * 电池位置
     */
    private int batteryLocale;
    /**
     * 电池类型
     */
    private BatteryType batteryType;
    /**
     * 电池制式
     */
    private BatterySys batterySys;
    /**
     * 电池容量
     */
    private int capacity;
    /**
     * 电池创建时间
     */
    private long createTime;

    private String macAddr;

    public int getBatteryLocale() {
        return batteryLocale;
    }

    public void setBatteryLocale(int batteryLocale) {
        this.batteryLocale = batteryLocale;
    }

    public BatteryType getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(BatteryType batteryType) {
        this.batteryType = batteryType;
    }

    public BatterySys getBatterySys() {
        return batterySys;
    }

    public void setBatterySys(BatterySys batterySys) {
        this.batterySys = batterySys;
    }

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter is shared between calls. For
     * example, the pattern "yyyy-MM-dd" renders the stored milliseconds as a date in the default
     * time zone. An invalid pattern makes the constructor throw IllegalArgumentException.
     */
    public String getCreateTime(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        return sdf.format(new Date(createTime));
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Parses the text with the given pattern and stores the result in milliseconds. Parsing starts
     * at the beginning of the string, so any trailing text after a match is ignored.
     */
    public void setCreateTime(String createTime, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            this.createTime = sdf.parse(createTime).getTime();
        } catch (ParseException e) {
            // On text that does not match the pattern, the stack trace is printed and createTime
            // keeps its previous value; no error reaches the caller.
            e.printStackTrace();
        }
    }

    private String carType;

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }
}
