/*
 * Holds one goods line inside an order: ids linking it to the order, product and parent, plus its
 * name, spec, price, quantity and image URLs. Every field is a String.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class GoodsInOrder implements Serializable{

    private static final long serialVersionUID = -1205756420199164353L;
    public String goods_image_url;
    public String goods_attr_spec;
    public String extension_code;
    public String market_price;
    public String goods_sn;
    public String goods_price;
    public String goods_id;
    public String product_id;
    public String parent_id;
    public String order_id;
    public String goods_english_name;
    /**
     * is_gift and is_real are flags stored as Strings, so any check on them compares text rather
     * than a boolean or an int.
     */
    public String is_gift;
    public String rec_id;
    public String goods_thumb;
    public String goods_number;
    public String is_real;
    public String goods_attr_id;
    public String goods_name;
    public String send_number;

}
