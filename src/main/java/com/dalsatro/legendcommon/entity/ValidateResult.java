package com.dalsatro.legendcommon.entity;

import java.io.Serializable;

/**
 * Reply of checkMac; code "0" means the device is valid.
 */
public class ValidateResult implements Serializable {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
