package com.dalsatro.legendcommon.entity;

import java.io.Serializable;

/**
 * Reply of the gps upload; code 0 means stored.
 */
public class CommonResult implements Serializable {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
