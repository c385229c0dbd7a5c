/*
 * A feedback category description with a selection flag, both set at construction.
 */
package com.dalsatro.ba200.bean;

public class FeedbackType {
    public String des;
    public boolean isSelect;

    public FeedbackType(String des, boolean isSelect) {
        this.des = des;
        this.isSelect = isSelect;
    }
}
