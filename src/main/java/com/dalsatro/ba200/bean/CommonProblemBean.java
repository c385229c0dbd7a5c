/*
 * Pairs a question string with its answer string; both fields are public and mutable.
 */
package com.dalsatro.ba200.bean;

public class CommonProblemBean {
    public String question;
    public String answer;
}
