/*
 * Serializable holder for a geocoding reply: a status string and a list of result strings, both
 * null until set.
 */
package com.dalsatro.legendcommon.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationResult implements Serializable {
    private String status;
    private ArrayList<String> results;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setResults(ArrayList<String> results) {
        this.results = results;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<String> getResults() {

        return results;
    }

}
