/*
 * Stands in for OkGo (com.lzy.okgo), which is not served. Written from its callers
 * (FeedbackActivity): only the members they call.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * Receives a request's answer body as text, on the main thread.
 */
public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    /**
     * Does nothing; callers override it and may call super.
     */
    public void onError(Response<String> response) {
    }
}
