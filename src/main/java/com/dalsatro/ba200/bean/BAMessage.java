/*
 * Holds a message as an integer type and a string payload.
 */
package com.dalsatro.ba200.bean;

public class BAMessage {

    public int type;
    public String data;

    public BAMessage(int type, String data) {
        this.type = type;
        this.data = data;
    }
}
