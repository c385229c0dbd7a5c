/*
 * Holds one battery test result as used in the app: voltage, an electricity value, internal
 * resistance, a decoded BatteryStatus, test time, soh and soc, the battery it belongs to and a
 * device id. Unlike UploadBatteryTestResultBean, it keeps the status as the enum and caps soh and
 * soc at 100 when they are set.
 */
package com.dalsatro.ba200.bean;

import com.dalsatro.legendcommon.utils.LogUtil;

import java.io.Serializable;

public class BatteryTestResultBean implements Serializable {
    /**
     * 电压
     */
    private float voltage;
    /**
     * 电气值
     */
    private float electricity;
    /**
     * 内阻
     */
    private float resistance;
    /**
     * 状态
     */
    private BatteryStatus status;
    /**
     * 测量时间
     */
    private long testTime;

    private int id;

    private float soh;

    private float soc;

    /**
     * Defaults to 1, whereas StartTestResultBean starts at 2 and RechargingTestResultBean at 3, so
     * a newly built object already carries its test kind.
     */
    private int testType = 1;


    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public float getElectricity() {
        return electricity;
    }

    public void setElectricity(float electricity) {
        this.electricity = electricity;
    }

    public float getResistance() {
        return resistance;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public BatteryStatus getStatus() {
        return status;
    }

    public void setStatus(BatteryStatus status) {
        this.status = status;
    }

    public long getTestTime() {
        return testTime;
    }

    public void setTestTime(long testTime) {
        this.testTime = testTime;
    }

    public float getSoh() {
        return soh;
    }

    /**
     * Caps values above 100 at 100 and logs the raw value as an error; for example, 103.5 is
     * stored as 100. Values at or below 100, including negatives, pass through unchanged. NaN
     * fails the comparison and is stored as NaN.
     */
    public void setSoh(float soh) {
        if (soh > 100) {
            LogUtil.e(getClass().getName(), "soh = " + soh);
            this.soh = 100;
        } else {
            this.soh = soh;
        }
    }

    public float getSoc() {
        return soc;
    }

    /**
     * Uses the same cap as setSoh: for example, 150 logs "soc = 150.0" and stores 100.
     */
    public void setSoc(float soc) {
        if (soc > 100) {
            LogUtil.e(getClass().getName(), "soc = " + soc);
            this.soc = 100;
        } else {
            this.soc = soc;
        }
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    /**
     * Held by reference; the setter does not copy, so later edits to the passed object show
     * through this result.
     */
    private BatteryInformationBean batteryInformationBean;

    public BatteryInformationBean getBatteryInformationBean() {
        return batteryInformationBean;
    }

    public void setBatteryInformationBean(BatteryInformationBean batteryInformationBean) {
        this.batteryInformationBean = batteryInformationBean;
    }

    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
