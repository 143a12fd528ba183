/*
 * Serializable topic summary holding its id, title, image and the time it was added, as a string.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class RelatedGoodsTopicBean implements Serializable {
    public String topic_id;
    public String title;
    public String topic_img;
    public String add_time;
}
