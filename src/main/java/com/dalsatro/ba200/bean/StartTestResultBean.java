/*
 * Holds a start test result. Start voltage, an int status, startTimes, the list of voltage
 * samples, the test time and testType (default 2) are marked @UploadHistory. The related battery,
 * id and device id are not marked. Every accessor stores and returns its value unchanged.
 */
package com.dalsatro.ba200.bean;

import com.dalsatro.legendcommon.entity.TestResultBean;
import com.dalsatro.legendcommon.utils.UploadHistory;

import java.io.Serializable;
import java.util.List;

/**
 * 启动测试
 */
public class StartTestResultBean implements TestResultBean, Serializable {

    /**
     * 启动电压
     */
    @UploadHistory
    private float voltage;

    /**
     * 状态
     */
    @UploadHistory
    private int status;

    @UploadHistory
    private float startTimes;

    /**
     * 电压的变化数据列表
     */
    @UploadHistory
    private List<Float> voltageDataList;

    @UploadHistory
    private long testTime;

    /**
     * Held by reference; setBattery stores the given object without copying it.
     */
    private BatteryInformationBean battery;

    private int id;

    private int deviceId;

    /**
     * Defaults to 2, between BatteryTestResultBean's 1 and RechargingTestResultBean's 3.
     */
    @UploadHistory
    private int testType = 2;

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public int getStatus() {
        return status;
    }

    public float getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(float startTimes) {
        this.startTimes = startTimes;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Float> getVoltageDataList() {
        return voltageDataList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show in this
     * result. The field has no default and stays null until set.
     */
    public void setVoltageDataList(List<Float> voltageDataList) {
        this.voltageDataList = voltageDataList;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public BatteryInformationBean getBattery() {
        return battery;
    }

    public void setBattery(BatteryInformationBean battery) {
        this.battery = battery;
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

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }
}
