/*
 * Base for request services. It receives network responses as an Observer and passes the response
 * code, with the result cast to BaseEntity, to the onRequestResult listener.
 */
package com.dalsatro.legendcommon.network;

import com.dalsatro.legendcommon.entity.BaseEntity;
import com.dalsatro.legendcommon.network.result.RequestResultObserver;
import com.dalsatro.lib.net.Observable;
import com.dalsatro.lib.net.Observer;
import com.dalsatro.lib.response.BaseResponse;

import java.util.HashMap;

public class BaseService implements Observer {
    public NetworkManager networkManager = NetworkManager.getInstance();
    private String serverUrl;
    public RequestResultObserver onRequestResult;

    public BaseService() {
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * With a server URL set, the tag is wrapped in a map under the keys requestTag and serverUrl;
     * without one, tag "x" comes back as "x".
     */
    public Object handleRequestTag(Object requestTag) {
        Object o = requestTag;
        if (getServerUrl() != null) {
            HashMap map = new HashMap();
            o = map;
            map.put("requestTag", requestTag);
            map.put("serverUrl", getServerUrl());
        }
        return o;
    }

    @Override
    public void update(Observable observable, BaseResponse response) {
        // Null responses and a missing listener are dropped silently. A result that is not a
        // BaseEntity throws ClassCastException at the cast.
        if (response != null) {
            if (onRequestResult != null) {
                onRequestResult.onRequestResult(response.responseCode, (BaseEntity) response.getResult());
            }
        }
    }

    /**
     * Unregisters from the shared singleton, which is the same object as the networkManager field.
     */
    public void removeObserve() {
        NetworkManager.getInstance().deleteObserver(this);
    }
}
