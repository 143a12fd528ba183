/*
 * Holds a user's invite reward tiers and current invite count. ExtraInfoBean is Serializable, so
 * the extra_info list can be serialized along with its owner.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteDetailBean implements Serializable{

    public ArrayList<ExtraInfoBean> extra_info;
    public String i_invite;//当前邀请人数
    

    /**
     *  奖励详细信息
     */
    public static class ExtraInfoBean implements Serializable{
        public String extra_reward;
        public String extra_requirement;//累计邀请人数
        public String requirement;
    }
    
 
}
