/*
 * Serializable points-log entry holding its id, amount, change time and change type, all as
 * strings.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class MyIntegralLogBean implements Serializable {
    private static final long serialVersionUID = 1L;
    public String log_id; 
    public String integral_points; 
    public String change_time; 
    public String change_type;
}
