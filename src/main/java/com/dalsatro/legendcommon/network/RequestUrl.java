/*
 * Builds request URLs by appending method paths to a base address that initUrl can replace at
 * runtime.
 */
package com.dalsatro.legendcommon.network;

public class RequestUrl {
    /**
     * Mutable static base. Each replacement by initUrl applies to every caller of
     * getUrl(methodUrl).
     */
    static String BASE_REQUEST = "http://api.device-service.example:8080/v1";

    public static void initUrl(String serverUrl) {
        BASE_REQUEST = serverUrl;
    }

    public static String getUrl(String methodUrl) {
        return BASE_REQUEST + methodUrl;
    }

    /**
     * Ignores the static base and joins the two strings directly, with no separator added.
     */
    public static String getUrl(String serverUrl, String methodUrl) {
        return serverUrl + methodUrl;
    }

    public final static String CHECKMAC_URL = "/deviceInterface?";
    public final static String UPLOAD_TEST_DATA_URL = "/dataInterface";
    /*@name 获取地址*/
    public final static String LOCATIONADDRESS_URL = "http://maps.google.cn/maps/api/geocode/json?";
    public final static String GPS_INTERFACE_URL = "http://api.device-service.example:8080/v1/gpsInterface?";
}
