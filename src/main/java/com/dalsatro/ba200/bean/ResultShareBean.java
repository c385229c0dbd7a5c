/*
 * Holds the values placed in a shared result, with snake_case field names. All fields are strings
 * except state_of_charge and state_of_health, which are ints, so other readings must be turned
 * into text before they are stored here.
 */
package com.dalsatro.ba200.bean;

public class ResultShareBean {
    public String rated_cca;
    public String battery_type;
    public String battery_voltage;
    public String start_time;
    public String crank_voltage;
    public String loaded_vol;
    public int state_of_charge;
    public String ripple_vol;
    public String charge_test_result;
    public String start_test_result;
    public String measured_value;
    public String battery_test_result;
    public String internal_resistance;
    public String unloaded_vol;
    public int state_of_health;
    public String charge_triangle_progress;
    public String health_triangle_progress;
    public String test_date;
}
