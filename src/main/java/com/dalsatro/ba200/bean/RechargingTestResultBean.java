/*
 * Holds a charging test result. The voltages without and with load, ripple voltage, an int status,
 * the test time and testType (default 3) are marked @UploadHistory. The battery, id, device id,
 * mac and history flag carry no annotation. Every accessor stores and returns its value unchanged,
 * with no checks.
 */
package com.dalsatro.ba200.bean;

import com.dalsatro.legendcommon.entity.TestResultBean;
import com.dalsatro.legendcommon.utils.UploadHistory;

import java.io.Serializable;

/**
 * 充电
 */
public class RechargingTestResultBean implements TestResultBean, Serializable {
    /**
     * 未加载电压
     */
    @UploadHistory
    private float noloadVoltage;

    /**
     * 加载电压
     */
    @UploadHistory
    private float onloadVoltage;

    /**
     * 纹波电压
     */
    @UploadHistory
    private float rippleVoltage;

    /**
     * 状态
     */
    @UploadHistory
    private int status;

    /**
     * 测量时间
     */
    @UploadHistory
    private long testTime;

    /**
     * Defaults to 3, whereas BatteryTestResultBean uses 1 and StartTestResultBean uses 2, so a new
     * object already identifies its test kind.
     */
    @UploadHistory
    private int testType = 3;

    /**
     * Kept by reference; setBattery does not copy the object.
     */
    private BatteryInformationBean battery;

    private int id;

    private int deviceId;

    /**
     * Kept apart from the battery's own macAddr; nothing in this class keeps the two in step.
     */
    private String mac;

    /**
     * Exposed through getHistory and setHistory; false until set.
     */
    private boolean isHistory;


    public void setHistory(boolean history) {
        isHistory = history;
    }

    public boolean getHistory() {
        return isHistory;
    }

    public float getNoloadVoltage() {
        return noloadVoltage;
    }

    public void setNoloadVoltage(float noloadVoltage) {
        this.noloadVoltage = noloadVoltage;
    }

    public float getOnloadVoltage() {
        return onloadVoltage;
    }

    public void setOnloadVoltage(float onloadVoltage) {
        this.onloadVoltage = onloadVoltage;
    }

    public float getRippleVoltage() {
        return rippleVoltage;
    }

    public void setRippleVoltage(float rippleVoltage) {
        this.rippleVoltage = rippleVoltage;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public BatteryInformationBean getBattery() {
        return battery;
    }

    public void setBattery(BatteryInformationBean battery) {
        this.battery = battery;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }
}
