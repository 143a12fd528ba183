/*
 * Holds one share notification: its own id, the share it concerns, the other party's target id,
 * trigger type, status, content and time. Every field is a String.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class ShareMessage implements Serializable{

    private static final long serialVersionUID = -8207059306508402339L;

    public String id;
    public String user_id;//本人ID
    public String avatar;
    public String nick_name;
    public String status;
    public String content;//内容
    public String add_time;//时间
    public String share_id;
    public String trigger_type;
    public String target_id;//对方ID
    public String user_name;
}
