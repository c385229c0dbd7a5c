/*
 * Reply to a feedback upload: method, numeric code, two message strings and a DataBean that has no
 * fields.
 */
package com.dalsatro.ba200.bean;

import java.io.Serializable;

public class FeedbackResponse implements Serializable {

    public String method;
    public int code;
    public String msg;
    public String msgcode;
    public DataBean data;

    public static class DataBean {
    }
}
