/*
 * Stands in for OkGo (com.lzy.okgo), which is not served. Written from its callers
 * (FeedbackActivity): only the members they call.
 */
package com.lzy.okgo.model;

/**
 * A finished request: the answer body (null when no answer came) and the HTTP status message or
 * the failure's message.
 */
public class Response<T> {

    private final T body;
    private final String message;

    public Response(T body, String message) {
        this.body = body;
        this.message = message;
    }

    public T body() {
        return body;
    }

    public String message() {
        return message;
    }
}
