/*
 * Flat form of a battery test result in which every field is marked @UploadHistory: voltage,
 * electricity value, resistance, status, test time, soh and soc. Compared with
 * BatteryTestResultBean, status is a plain int, and there is no battery, id, device id or test
 * type.
 */
package com.dalsatro.ba200.bean;

import com.dalsatro.legendcommon.entity.TestResultBean;
import com.dalsatro.legendcommon.utils.UploadHistory;

import java.io.Serializable;

public class UploadBatteryTestResultBean implements TestResultBean, Serializable {
    /**
     * 电压
     */
    @UploadHistory
    private float voltage;
    /**
     * 电气值
     */
    @UploadHistory
    private float electricity;
    /**
     * 内阻
     */
    @UploadHistory
    private float resistance;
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

    @UploadHistory
    private float soh;

    @UploadHistory
    private float soc;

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

    public int getStatus() {
        return status;
    }

    /**
     * Holds the raw status code; BatteryStatus.parseValue maps it to the enum, turning unknown
     * codes into BATTERY_NONE.
     */
    public void setStatus(int status) {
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
     * Stores the value as given, with none of the cap at 100 that BatteryTestResultBean.setSoh
     * applies, so 120 stays 120.
     */
    public void setSoh(float soh) {
        this.soh = soh;
    }

    public float getSoc() {
        return soc;
    }

    /**
     * Like setSoh, this keeps any value, including one above 100 or a negative one.
     */
    public void setSoc(float soc) {
        this.soc = soc;
    }
}
