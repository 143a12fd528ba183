/*
 * Holds one page of hot goods plus the category's name and id. Unlike CategoryGoodsListBean, its
 * counts and url are all Strings.
 */
package com.dallara.atp.android.bean;

import java.util.ArrayList;

public class HotGoodsBean {
    public String total_page_num;
    public String cat_id;
    public ArrayList<HotGoodsItemBean> goods;
    public String total_goods_num;
    public String cat_name;
    public String url;
}
