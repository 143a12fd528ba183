/*
 * Holds the full detail of one product: names, descriptions, prices, promotion window, images,
 * tags, color/size properties, comments and sharing data. Nested lists carry the typed parts:
 * properties holds GoodsPropertyBean and tags_icon holds TagItem. Most numeric values are kept as
 * strings, while a few flags and counts are ints.
 */
package com.dallara.atp.android.bean;

import java.util.ArrayList;

/**
 * This bean is not Serializable, unlike most beans in this package, so it cannot go through Java
 * serialization or Bundle.putSerializable as it is.
 */
public class GoodsDetailBean {
    public String goods_name;
    public String goods_english_name;
    public String goods_brief;
    public String goods_desc;
    /**
     * Each GoodsPropertyBean carries one color variant with its own albums list, so images can
     * differ per variant.
     */
    public ArrayList<GoodsPropertyBean> properties;
    public String goods_sn;
    public String add_time;
    public String goods_number;
    public String goods_brokerage_per;
    public String goods_brokerage;
    public String rank_price;
    public String shipping_price;
    public String arrive_price;
    public int is_promote;
    public String promote_start_date;
    public String promote_end_date;
    public String promote_price;
    public int integral;
    public String keywords;
    public String ratio;
    public String is_on_sale;
    public String is_on_expired;
    public int support_count;
    public String goods_img;
    public String goods_thumb;
    public String model_description;
    public String product_snapshot;
    /**
     * tags is an untyped Object array, and comments further down is a list of Object. Their
     * elements have no fixed shape here, and callers must cast or inspect them.
     */
    public Object[] tags;
    public String[] show_img;
    public String goods_information;
    public String comment_count;
    public String goods_id;
    public String goods_from;
    public String rand_support;
    /**
     * tags_icon is the typed counterpart: each TagItem pairs a tag name with an icon string.
     */
    public ArrayList<TagItem> tags_icon;
    public int bonus_money;
    public String hidecolorspec;
    public String size_type;
    public String description;
    public int commented;
    public int supported;
    public int remark_count;
    public int comment_rank;
    public String goods_labels;
    public ArrayList<Object> comments;
    public String share_url;
    public String cat_id;
    public String weblink;
    public String currency_price;
    public String shop_price;
    public String service_price;
    public String shop_price_formated;
    public String service_price_alert;
    public String total_goods_brokerage;

    public String share_count;
    public String saving;
    public String percentage;
    public String edit_name;
    public String edit_avatar;

    /**
     * gmt_end_time is a long, while promote_end_date above is a String. Comparing the two needs a
     * conversion, and the unit of this value is not fixed here.
     */
    public long gmt_end_time;
    public String shared;
    public String remark_share_id;

    public static class TagItem {
        public String tag_name;
        public String icon;
    }
}
