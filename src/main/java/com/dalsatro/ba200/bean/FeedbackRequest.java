/*
 * Feedback upload request; method is preset to "uploadBaReport", and the caller fills the other
 * fields.
 */
package com.dalsatro.ba200.bean;

public class FeedbackRequest {

    public String method = "uploadBaReport";
    public String content;
    public String email;
    public int osType;
    public float osVm;
    public float appVm;
    public int reportType;
}
