/*
 * Enumerates 63 battery size codes, each with a value from 0x00 to 0x3E. It converts between three
 * forms: the constant itself, its number through getValue and parseValue, and its display name
 * without the "JIS" prefix through getName and parseName. getNameList runs every value through
 * parseValue and then getName to build the full ordered list of names. A constant added here
 * therefore also needs its own case in parseValue and a higher loop bound in getNameList before it
 * appears in that list.
 */
package com.dalsatro.ba200.bean;

import java.util.ArrayList;
import java.util.List;

public enum JIS {
    /**
     * Values run from 0x00 upward in declaration order with no gaps, so each value equals the
     * constant's ordinal. getNameList depends on this unbroken range.
     */
    JIS26A17(0x00),
    JIS26A19(0x01),
    JIS30A19(0x02),
    JIS34A19(0x03),
    JIS26B17(0x04),
    JIS28B17(0x05),
    JIS28B19(0x06),
    JIS34B17(0x07),
    JIS34B19(0x08),
    JIS36B20(0x09),
    JIS38B19(0x0A),
    JIS38B20(0x0B),
    JIS40B19(0x0C),
    JIS42B19(0x0D),
    JIS44B19(0x0E),
    JIS44B20(0x0F),
    JIS46B24(0x10),
    JIS50B24(0x11),
    JIS55B24(0x12),
    JIS60B24(0x13),
    JIS65B24(0x14),
    JIS32C24(0x15),
    JIS48D26(0x16),
    JIS50D20(0x17),
    JIS55D23(0x18),
    JIS55D26(0x19),
    JIS65D23(0x1A),
    JIS65D26(0x1B),
    JIS65D31(0x1C),
    JIS70D23(0x1D),
    JIS75D23(0x1E),
    JIS75D26(0x1F),
    JIS75D31(0x20),
    JIS80D23(0x21),
    JIS80D26(0x22),
    JIS85D23(0x23),
    JIS85D26(0x24),
    JIS90D26(0x25),
    JIS95D31(0x26),
    JIS105D31(0x27),
    JIS110D26(0x28),
    JIS115D31(0x29),
    JIS95E41(0x2A),
    JIS100E41(0x2B),
    JIS105E41(0x2C),
    JIS110E41(0x2D),
    JIS115E41(0x2E),
    JIS120E41(0x2F),
    JIS130E41(0x30),
    JIS115F51(0x31),
    JIS130F51(0x32),
    JIS145F51(0x33),
    JIS150F51(0x34),
    JIS170F51(0x35),
    JIS145G51(0x36),
    JIS155G51(0x37),
    JIS165G51(0x38),
    JIS180G51(0x39),
    JIS195G51(0x3A),
    JIS190H52(0x3B),
    JIS210H52(0x3C),
    JIS225H52(0x3D),
    /**
     * 0x3E is 62, the highest index getNameList visits (i < 63).
     */
    JIS245H52(0x3E);

    /**
     * Set once by the constructor and never changed afterwards.
     */
    int value;

    JIS(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Prepends "JIS" and looks the result up with valueOf, so it inverts getName: "26A17" gives
     * JIS26A17. The match is exact and case-sensitive. A name with no matching constant, including
     * null (which becomes the string "JISnull"), makes valueOf throw. The exception is swallowed
     * and null is returned, so callers must check for null.
     */
    public static JIS parseName(String name) {
        JIS jis = null;
        try {
            jis = JIS.valueOf("JIS" + name);
        } catch (Exception e) {

        }
        return jis;
    }

    public String getName() {
        // Drops the first three characters, which every constant name holds as the "JIS" prefix;
        // for example, JIS105D31 becomes "105D31".
        return this.name().substring(3);
    }

    /**
     * Returns a new list on each call, ordered by value, from "26A17" at index 0 to "245H52" at
     * index 62.
     */
    public static List<String> getNameList() {
        List<String> nameList = new ArrayList<>();
        // The bound 63 equals the number of constants. A larger bound would add extra "26A17"
        // entries through parseValue's default, and a smaller one would leave out the last
        // constants.
        for (int i = 0; i < 63; i++) {
            nameList.add(parseValue(i).getName());
        }
        return nameList;
    }

    /**
     * Decodes through an explicit switch rather than by ordinal. Each case matches the constant's
     * own value, so parseValue(x.getValue()) returns x for each constant.
     */
    public static JIS parseValue(int value) {
        JIS jis;
        switch (value) {
            case 0x00:
                jis = JIS.JIS26A17;
                break;
            case 0x01:
                jis = JIS.JIS26A19;
                break;
            case 0x02:
                jis = JIS.JIS30A19;
                break;
            case 0x03:
                jis = JIS.JIS34A19;
                break;
            case 0x04:
                jis = JIS.JIS26B17;
                break;
            case 0x05:
                jis = JIS.JIS28B17;
                break;
            case 0x06:
                jis = JIS.JIS28B19;
                break;
            case 0x07:
                jis = JIS.JIS34B17;
                break;
            case 0x08:
                jis = JIS.JIS34B19;
                break;
            case 0x09:
                jis = JIS.JIS36B20;
                break;
            case 0x0A:
                jis = JIS.JIS38B19;
                break;
            case 0x0B:
                jis = JIS.JIS38B20;
                break;
            case 0x0C:
                jis = JIS.JIS40B19;
                break;
            case 0x0D:
                jis = JIS.JIS42B19;
                break;
            case 0x0E:
                jis = JIS.JIS44B19;
                break;
            case 0x0F:
                jis = JIS.JIS44B20;
                break;
            case 0x10:
                jis = JIS.JIS46B24;
                break;
            case 0x11:
                jis = JIS.JIS50B24;
                break;
            case 0x12:
                jis = JIS.JIS55B24;
                break;
            case 0x13:
                jis = JIS.JIS60B24;
                break;
            case 0x14:
                jis = JIS.JIS65B24;
                break;
            case 0x15:
                jis = JIS.JIS32C24;
                break;
            case 0x16:
                jis = JIS.JIS48D26;
                break;
            case 0x17:
                jis = JIS.JIS50D20;
                break;
            case 0x18:
                jis = JIS.JIS55D23;
                break;
            case 0x19:
                jis = JIS.JIS55D26;
                break;
            case 0x1A:
                jis = JIS.JIS65D23;
                break;
            case 0x1B:
                jis = JIS.JIS65D26;
                break;
            case 0x1C:
                jis = JIS.JIS65D31;
                break;
            case 0x1D:
                jis = JIS.JIS70D23;
                break;
            case 0x1E:
                jis = JIS.JIS75D23;
                break;
            case 0x1F:
                jis = JIS.JIS75D26;
                break;
            case 0x20:
                jis = JIS.JIS75D31;
                break;
            case 0x21:
                jis = JIS.JIS80D23;
                break;
            case 0x22:
                jis = JIS.JIS80D26;
                break;
            case 0x23:
                jis = JIS.JIS85D23;
                break;
            case 0x24:
                jis = JIS.JIS85D26;
                break;
            case 0x25:
                jis = JIS.JIS90D26;
                break;
            case 0x26:
                jis = JIS.JIS95D31;
                break;
            case 0x27:
                jis = JIS.JIS105D31;
                break;
            case 0x28:
                jis = JIS.JIS110D26;
                break;
            case 0x29:
                jis = JIS.JIS115D31;
                break;
            case 0x2A:
                jis = JIS.JIS95E41;
                break;
            case 0x2B:
                jis = JIS.JIS100E41;
                break;
            case 0x2C:
                jis = JIS.JIS105E41;
                break;
            case 0x2D:
                jis = JIS.JIS110E41;
                break;
            case 0x2E:
                jis = JIS.JIS115E41;
                break;
            case 0x2F:
                jis = JIS.JIS120E41;
                break;
            case 0x30:
                jis = JIS.JIS130E41;
                break;
            case 0x31:
                jis = JIS.JIS115F51;
                break;
            case 0x32:
                jis = JIS.JIS130F51;
                break;
            case 0x33:
                jis = JIS.JIS145F51;
                break;
            case 0x34:
                jis = JIS.JIS150F51;
                break;
            case 0x35:
                jis = JIS.JIS170F51;
                break;
            case 0x36:
                jis = JIS.JIS145G51;
                break;
            case 0x37:
                jis = JIS.JIS155G51;
                break;
            case 0x38:
                jis = JIS.JIS165G51;
                break;
            case 0x39:
                jis = JIS.JIS180G51;
                break;
            case 0x3A:
                jis = JIS.JIS195G51;
                break;
            case 0x3B:
                jis = JIS.JIS190H52;
                break;
            case 0x3C:
                jis = JIS.JIS210H52;
                break;
            case 0x3D:
                jis = JIS.JIS225H52;
                break;
            case 0x3E:
                jis = JIS.JIS245H52;
                break;
            // Any value outside 0x00 to 0x3E, including negatives, falls back to the first
            // constant instead of null, so invalid input cannot be told apart from a real 0x00.
            default:
                jis = JIS.JIS26A17;
        }
        return jis;
    }
}
