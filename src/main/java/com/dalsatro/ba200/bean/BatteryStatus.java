/*
 * Maps the battery status code to a constant. The codes 0x00 to 0x05 follow declaration order, and
 * parseValue turns each code back into its constant, so parseValue(s.getValue()) returns s for
 * each constant.
 */
package com.dalsatro.ba200.bean;

/**
 * 电池状态
 */
public enum BatteryStatus {
    BATTERY_GOOD(0x00),
    BATTERY_REPLACE(0x01),
    BATTERY_RECHARGE(0x02),
    BATTERY_RETEST(0x03),
    BATTERY_BAD_CELL(0x04),
    BATTERY_NONE(0x05);

    int value;

    BatteryStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static BatteryStatus parseValue(int value) {
        BatteryStatus batteryStatus;
        switch (value) {
            case 0x00:
                batteryStatus = BATTERY_GOOD;
                break;
            case 0x01:
                batteryStatus = BATTERY_REPLACE;
                break;
            case 0x02:
                batteryStatus = BATTERY_RECHARGE;
                break;
            case 0x03:
                batteryStatus = BATTERY_RETEST;
                break;
            case 0x04:
                batteryStatus = BATTERY_BAD_CELL;
                break;
            case 0x05:
                batteryStatus = BATTERY_NONE;
            // Any code outside 0x00 to 0x05 also yields BATTERY_NONE, so unknown input cannot be
            // told apart from the code 0x05.
            default:
                batteryStatus = BATTERY_NONE;
        }
        return batteryStatus;
    }
}
