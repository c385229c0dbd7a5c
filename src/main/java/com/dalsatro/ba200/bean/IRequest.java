/*
 * Base URLs for the feedback upload; each ends in "?" so query text is appended directly.
 */
package com.dalsatro.ba200.bean;

public interface IRequest {

    String uploadFeedbackUrl = "http://api.feedback-service.example:8080/v1/reportInterface?";

    String uploadFeedbackUrl1 = "http://192.168.1.114:8081/v1/reportInterface?";
}
