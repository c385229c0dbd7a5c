package com.dalsatro.lib.bean;

/**
 * The "error" object of a reply: a code and a message, both text.
 */
public class ErrorMsg extends BaseBean {

    private static final long serialVersionUID = 1L;
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
