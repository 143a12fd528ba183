/*
 * Holds one product comment: its id, text, posting time, and the commenter's id, names and avatar.
 * All fields are strings in a Serializable bean.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class GoodsRemarkBean implements Serializable{

    private static final long serialVersionUID = -4271745784360134144L;
    public String comment_id;
    public String content;
    public String avatar;
    public String user_id;
    public String nick_name;
    public String user_name;
    public String id_value;//商品ID
    public String add_time;
}
