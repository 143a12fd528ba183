/*
 * Holds one page of category goods, the int page and item counts, and the category's name and id.
 * Unlike HotGoodsBean, the counts are ints and url is a boolean.
 */
package com.dallara.atp.android.bean;

import java.util.ArrayList;

public class CategoryGoodsListBean {
    public ArrayList<CategoryGoodsBean> goods;
    public boolean url;
    public int total_goods_num;
    public int total_page_num;
    public String cat_name;
    public String cat_id;
}
