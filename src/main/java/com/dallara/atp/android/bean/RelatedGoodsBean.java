/*
 * Holds one related product for a list row: ids, names, thumbnail and several prices as strings,
 * plus an int is_promote flag.
 */
package com.dallara.atp.android.bean;

public class RelatedGoodsBean {
    public String shop_price;
    public String goods_id;
    public String goods_english_name;
    public String goods_name;
    public String goods_thumb;
    public String currency_price;
    
    public String service_price;
    public int is_promote;
    public String promote_price;
    public String rank_price;
    public String shipping_price;
}
