/*
 * Holds one coupon record: its name, serial number, face value, cash-back amounts, validity window
 * and logo. Every field is a String.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class BonusBean implements Serializable {

    private static final long serialVersionUID = 541388421693932826L;


    public String gain_time;//领取时间
    /**
     * used is a String like every other field here, so any yes/no test on it must compare text or
     * parse it first.
     */
    public String used;
    public String total_afterbonus;//总返现
    public String bonus_short_description;
    public String bonus_logo;//优惠券图标
    public String bonus_sn;//优惠券编号
    public String use_end_date;//使用结束时间
    public String use_start_date;//使用开始时间
    public String bonus_money;//优惠券面额
    public String bonus_amount;//返现金额
    public String bonus_id;
    public String bonus_name;//优惠券名字

}
