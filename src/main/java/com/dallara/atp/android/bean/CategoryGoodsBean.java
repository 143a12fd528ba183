/*
 * Holds one goods item in a category listing: names, source, color fields, prices as strings,
 * flags as ints and an image album list.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryGoodsBean implements Serializable {
	public String goods_id;//商品id
	public String goods_name;//商品名
	public String english_name;//商品英文名
	public String goods_from;//商品来源
	public String weblink;
	public String description;
	public int colorid;
	public String colorcode;
	public int is_recommended;
	public String colorname;
	public String colorurl;
	public int i;
	public String goods_img;
	public String thumb;
	public String currency_price;//人民币价格
	public String shop_price;//英镑价格
	public String service_price;//代运费
	public int is_promote;
	public String promote_price;
	public String rank_price;//会员价格
	/**
	 * AlbumsBean is Serializable, so this list does not stop the bean from being serialized along
	 * with its images.
	 */
	public ArrayList<AlbumsBean> albums;
	/**
	 * add_time is a long here but a String in HotGoodsItemBean and GoodsDetailBean, so copying it
	 * between those beans needs a conversion.
	 */
	public long add_time;
	public String rec_id;
	public String favorite_count;//收藏数量
	public String is_favorited;//是否收藏
}
