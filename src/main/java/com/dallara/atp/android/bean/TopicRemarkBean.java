/*
 * Serializable holder for one remark on a topic: the remark's author, text, time and avatar, tied
 * to a topic_id.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class TopicRemarkBean implements Serializable {
    private static final long serialVersionUID = -2632616251942343925L;

    public String id;
    public String topic_id;
    public String user_id;
    public String user_name;
    public String content;
    public String add_time;
    public String avatar;

}
