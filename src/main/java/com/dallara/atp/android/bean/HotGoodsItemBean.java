/*
 * Holds one hot-goods item. It has fields like CategoryGoodsBean, but every scalar is a String, so
 * flags and prices must be parsed before any numeric use.
 */
package com.dallara.atp.android.bean;

import java.util.ArrayList;

public class HotGoodsItemBean {
    public String goods_id;
    public String goods_name;
    public String goods_img;
    public String i;
    public ArrayList<AlbumsBean> albums;
    public String add_time;
    public String currency_price;
    public String english_name;
    public String favorite_count;
    public String colorcode;
    /**
     * is_promote is a String here but an int in CategoryGoodsBean and RelatedGoodsBean, so moving
     * a value between them requires parsing.
     */
    public String is_promote;
    public String promote_price;
    public String colorname;
    public String colorurl;
    public String is_on_sale;
    public String is_on_expired;
    public String is_favorited;
    public String thumb;
    public String shop_price;
    public String shipping_price;
    public String rank_price;
    public String is_recommended;
    public String service_price;
    public String colorid;
}
