/*
 * Holds one message: its id, title, content, time, status, sender, recipient id and parent id.
 * Every field is a String.
 */
package com.dallara.atp.android.bean;

public class MessageBean {
    public String msg_id;
    public String msg_title;
    public String user_id;
    public String user_name;
    public String msg_time;
    public String msg_content;
    public String contact;
    public String to_user_id;
    public String parent_id;
    public String avatar;
    public String msg_status;
}
