/*
 * Holds one topic: id, image, title, intro and share URL, plus an int isNew flag. It has no
 * explicit serialVersionUID.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class TopicBean implements Serializable {
    public String topic_id;
    public String topic_img;
    public String title;
    public String intro;
    public String share_url;
    public int isNew;

}
