/*
 * Serializable goods entry holding its id, name, image path and size, two price strings and a
 * promotion flag.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class GoodsItemBean implements Serializable {

    public int height;
    public String image_path;

    public String currency_price;

    public String rank_price;
    public int width;
    public String goods_id;

    public int is_promote;
    public String goods_name;
}
