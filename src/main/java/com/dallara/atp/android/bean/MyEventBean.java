/*
 * Holds one event a user takes part in: ids, name, description, gift, timestamps at each stage
 * with their URLs, payment fields and participant count.
 */
package com.dallara.atp.android.bean;

public class MyEventBean {
    public String prepare_url;
    public String paid;
    public String paid_money;
    public String prepare_time;
    public String action_url;
    public String grant_user_id;
    public String action_time;
    public String promotion_need_pay;
    public String promotion_pay;
    public String gift_name;
    public String awarded;
    public String end_time;
    public String promotion_bonus_type;
    public String promotion_id;
    public String finish_time;
    public String participate_time;
    public String end_url;
    /**
     * participant_count, paid_money and the other amounts are Strings like every field here, so
     * they must be parsed before any arithmetic.
     */
    public String participant_count;
    public String id;
    public String user_id;
    public String name;
    public String promotion_participant_sn;
    public String description;
    public String grant_user_name;
}
