/*
 * Holds one invitee entry: name, level, info text and its registration and order status, all as
 * strings.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class InviteBean implements Serializable{

    private static final long serialVersionUID = -7131880710202863708L;
    
    public String invite_info;
    public String invite_level;
    public String invite_name;
    public String order_status;
    public String reg_status;

}
