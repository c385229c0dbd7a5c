/*
 * Stands in for OkGo (com.lzy.okgo), which is not served. Written from its callers
 * (FeedbackActivity): only the members they call.
 */
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

/**
 * Text parameters of a request, in the order they were put.
 */
public class HttpParams {

    public final LinkedHashMap<String, String> urlParamsMap = new LinkedHashMap<>();

    /**
     * isReplace is taken as the callers pass it (empty): a key keeps the last value put.
     */
    public void put(String key, String value, boolean... isReplace) {
        urlParamsMap.put(key, value);
    }

    public void put(String key, int value, boolean... isReplace) {
        urlParamsMap.put(key, String.valueOf(value));
    }
}
