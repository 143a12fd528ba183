/*
 * Serializable holder for one topic and its detail entries, with public fields that callers read
 * and set directly. It can go through Java serialization as a whole, including the nested entry
 * objects in detail.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicDetailBean implements Serializable {
    private static final long serialVersionUID = 624496077567941471L;

    public String topic_id;
    public String title;
    public String intro;
    public String author;
    public String add_time;
    public String topic_img;
    public String share_url;
    public String remark;
    public int remarked;
    public int favorited;
    public int support;

    /**
     * Has no initializer, so it stays null until assigned; code that iterates it must handle the
     * null case.
     */
    public ArrayList<DetailInfo> detail;

    /**
     * Declares no serialVersionUID, so the runtime derives one from the class shape, and any field
     * change alters it.
     */
    public static class DetailInfo implements Serializable {

        public String item_id;
        public String goods_id;
        public int is_on_sale;
        public String image_path;
        public String goods_name;
        public String rank_price;
        public int is_promote;
        public String promote_price;
        public long promote_start_date;
        public long promote_end_date;
        public String currency_price;
        public String intro;
        public int is_delete;
        public int height;
        public int width;
        public String format;
        public String sort_order;
    }
}
