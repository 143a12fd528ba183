/*
 * Serializable banner record with the same target fields as BannerBean, except that target_type is
 * a string rather than an int.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class TopicBannerBean implements Serializable {
	public String banner_image; //banner图片地址
	public String target_type; //链接类型，链接方式有1.商品，2.活动，3.分享，4.红包，5.热卖，6.店铺，7.精选，8订单，9.网页， 10.频道
	public String target_id;//链接id,banner跳转到对应的页面，每种不同的类型都有对应一个id值
	public String target_url;//如果是网页类型，需要跳转到对应的网页，网页类型此参数有值
	public String title; //频道名称，频道类型此参数有值
}
