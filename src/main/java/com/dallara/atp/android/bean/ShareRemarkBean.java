/*
 * Holds one remark on a share: its id, text, time and the author's id, names and avatar, all as
 * strings.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class ShareRemarkBean implements Serializable{

    private static final long serialVersionUID = 8325480589209687565L;
    public String id;
    public String content;
    public String nick_name;
    public String user_name;
    public String user_id;
    public String add_time;//时间
    public String avatar;
}
