/*
 * Shared constants: the message code 1001 and four string keys; fields of an interface are
 * implicitly public, static and final.
 */
package com.dalsatro.ba200.bean;

public interface Constant {

    int CONNECT_STATE_CHANGE = 1001;

    String PREVIEW_PATH_KEY = "com.preview.pic";

    String SHARE_PATH_KEY = "com.share.pic";

    String FROM_MAIN_KEY = "com.from.main.activity";

    String SHARE_TEXT_KEY = "com.content.text";
}
