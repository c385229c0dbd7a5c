/*
 * Lists the battery rating standards. Each has a value from 1 to 10 and a min to max range for the
 * rated value under that standard. parseValue decodes a value back to its constant, and getValue
 * round-trips for each constant.
 */
package com.dalsatro.ba200.bean;

/**
 * 电池制式的取值
 */
public enum BatterySys {
    /**
     * For example, CCA spans 100 to 2000 and GB spans 30 to 200. JIS spans 0 to 62, the same span
     * as the values of the JIS enum, 0x00 to 0x3E.
     */
    CCA(0x01, 100, 2000),
    DIN(0x02, 100, 1400),
    JIS(0x03, 0, 62),
    EN(0x04, 100, 2000),
    IEC(0x05, 100, 1400),
    GB(0x06, 30, 200),
    SAE(0x07, 100, 200),
    MCA(0x08, 100, 2000),
    BCI(0x09, 100, 2000),
    /**
     * CA uses decimal 10, the same as 0x0A, continuing the sequence after BCI's 0x09.
     */
    CA(10, 100, 2000);

    int value;
    int min;
    int max;

    BatterySys(int value, int min, int max) {
        this.value = value;
        this.min = min;
        this.max = max;
    }

    public int getValue() {
        return value;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public static BatterySys parseValue(int value) {
        BatterySys batterySys;
        switch (value) {
            case 0x01:
                batterySys = CCA;
                break;
            case 0x02:
                batterySys = DIN;
                break;
            case 0x03:
                batterySys = JIS;
                break;
            case 0x04:
                batterySys = EN;
                break;
            case 0x05:
                batterySys = IEC;
                break;
            case 0x06:
                batterySys = GB;
                break;
            case 0x07:
                batterySys = SAE;
                break;
            case 0x08:
                batterySys = MCA;
                break;
            case 0x09:
                batterySys = BCI;
                break;
            case 10:
                batterySys = CA;
                break;
            // Values outside 1 to 10, including 0 and negatives, fall back to CCA, so an unknown
            // standard cannot be told apart from 0x01.
            default:
                batterySys = CCA;
        }
        return batterySys;
    }
}
