/*
 * Carries the settings chosen for one battery test as a TestInfoBean: vehicle type, test
 * environment, battery test option, rating standard and rated value, each field marked
 * @UploadHistory.
 */
package com.dalsatro.ba200.bean;

import com.dalsatro.legendcommon.entity.TestInfoBean;
import com.dalsatro.legendcommon.utils.UploadHistory;

/**
 * Fields are public and also have plain getters and setters that neither check nor convert, so a
 * direct field write and a setter call have the same effect.
 */
public class BATestInfo implements TestInfoBean {
    /**
     * 车的类型
     */
    @UploadHistory
    public String vehicleType;
    /**
     * 测试环境
     */
    @UploadHistory
    public int testEnv;

    /**
     * 电瓶检测选项
     */
    @UploadHistory
    public int baType;

    /**
     * 额定冷启动/额定容量制式单位
     */
    @UploadHistory
    public int ratingSys;

    /**
     * 额定/冷启动/容量
     */
    @UploadHistory
    public float ratingCap;

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getTestEnv() {
        return testEnv;
    }

    public void setTestEnv(int testEnv) {
        this.testEnv = testEnv;
    }

    public int getBaType() {
        return baType;
    }

    public void setBaType(int baType) {
        this.baType = baType;
    }

    public int getRatingSys() {
        return ratingSys;
    }

    public void setRatingSys(int ratingSys) {
        this.ratingSys = ratingSys;
    }

    public float getRatingCap() {
        return ratingCap;
    }

    public void setRatingCap(float ratingCap) {
        this.ratingCap = ratingCap;
    }
}
