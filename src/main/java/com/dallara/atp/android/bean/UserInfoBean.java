/*
 * Serializable holder for a user's profile, counters and settings. BaseShareFragment reads it
 * through MyApplication.getUserInfo, changes collect_total and stores it back through setUserInfo.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class UserInfoBean implements Serializable {
    private static final long serialVersionUID = 1610152565475135945L;

    public String user_id;
    public String user_name;
    public String email;
    public String password;
    public String gender;
    public String birthday;
    public String user_rank;
    public String integral_points;
    /**
     * Only discount, login_fail and cart_count are ints; the other counters below are strings.
     */
    public int discount;
    public int login_fail;
    public String code;
    public String last_ip;
    public String last_time;
    public String nick;
    public String nick_name;
    public String mobile;
    public String avatar;
    public String custom_bg;
    public String referer;
    public int cart_count;
    /**
     * This counter is a string. BaseShareFragment parses it with Util.parseInt, adds or subtracts
     * one, and writes it back with String.valueOf, so "7" becomes "8" after a collect.
     */
    public String collect_total;
    public String share_total;
    public String follow_count;
    public String attention_count;
    public String attentioned;
    public String bonus_count;
    public String waist;
    public String shoe;
    public String hip;
    public String chest;
    public String new_share_count;
    public String new_message_count;
    public ArrayList<Object> show_user_center;
}
