/*
 * Thin wrapper over String.format: replaceParams fills the format specifiers in source with the
 * given arguments, in order.
 */
package com.dalsatro.legendcommon.utils;

public class Uitls {

    public static String replaceParams(String source, Object... param) {
        return String.format(source, param);
    }
}
