/*
 * Gives each battery type two codes. value is the one parseValue decodes. typeCode is a separate
 * sequence from 1 to 5 in declaration order.
 */
package com.dalsatro.ba200.bean;

/**
 * 电池类型
 */
public enum BatteryType {
    BATTERY_NORMAL(0x33, 0x01),
    BATTERY_AGM_PAD(0x44, 0x02),
    BATTERY_AGM_ROLL(0x55, 0x03),
    BATTERY_GEL(0x66, 0x04),
    BATTERY_EFB(0x77, 0x05);

    BatteryType(int value, int typeCode) {
        this.value = value;
        this.typeCode = typeCode;
    }

    int value;

    int typeCode;

    public int getValue() {
        return value;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public static BatteryType parseValue(int value) {
        BatteryType batteryType;
        switch (value) {
            case 0x33:
                batteryType = BATTERY_NORMAL;
                break;
            case 0x44:
                batteryType = BATTERY_AGM_PAD;
                break;
            case 0x55:
                batteryType = BATTERY_AGM_ROLL;
                break;
            case 0x66:
                batteryType = BATTERY_GEL;
                break;
            case 0x77:
                batteryType = BATTERY_EFB;
                break;
            // Only value is matched. For example, 0x55 gives BATTERY_AGM_ROLL, whose typeCode is
            // 3. A typeCode such as 0x02 passed here is not a known value, so it yields
            // BATTERY_NORMAL, as does any other unknown value.
            default:
                batteryType = BATTERY_NORMAL;
                break;
        }

        return batteryType;
    }
}
