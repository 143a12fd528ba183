/*
 * Holds banner data from the server and turns a tapped banner into navigation. Each item carries a
 * numeric target_type, which forward maps to a screen, filling the intent's extras from target_id,
 * target_url and title. After starting that screen, forward reports the tap to the server through
 * banner_to, but only for a logged-in user. ItemBean and NewBannerItemBean share this logic and
 * differ in how the banner image is given.
 */
package com.dallara.atp.android.bean;

import com.dallara.atp.android.util.Util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.dallara.atp.android.MyApplication;
import com.dallara.atp.android.activity.BonusActivity;
import com.dallara.atp.android.activity.ContentActivity;
import com.dallara.atp.android.activity.GoodsDetailActivity;
import com.dallara.atp.android.activity.OrderListActivity;
import com.dallara.atp.android.activity.RecommendActivity;
import com.dallara.atp.android.activity.ShareDetailActivity;
import com.dallara.atp.android.activity.ShopDetailActivity;
import com.dallara.atp.android.activity.TopicCategoryListActivity;
import com.dallara.atp.android.activity.TopicDetailActivity;
import com.dallara.atp.android.activity.WebActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class BannerBean implements Serializable {
    private static final long serialVersionUID = -1854031534803914207L;
    /**
     * Banner entries in the order they were received.
     */
    public ArrayList<ItemBean> items;
    public ArrayList<SelectionListBean.RecommendBean> recommend;

    public static class ItemBean extends BaseItemBean {
        public String banner_image;
    }
    /**
     * Base for both banner shapes; all the navigation lives here, so either shape can be
     * forwarded.
     */
    public static class BaseItemBean implements Serializable {
        public String banner_id;
        public int target_type;
        public String target_id;
        public String target_url;
        public String title;
        /**
         * Not read by forward.
         */
        public int duration;

        /**
         * Builds an intent from target_type and starts it on the given context. Unknown types
         * return without navigating or reporting. Any exception thrown while building or starting
         * the intent is swallowed, so a bad banner simply does nothing.
         */
        public void forward(Context context) {
            try {
                Intent i = new Intent();
                switch (target_type) {
                    case 1:
                        // A target id that Util.parseInt reads as positive opens that product.
                        // Otherwise, for example with "0", a broadcast asks MainGroupActivity to
                        // jump to index 1. The broadcast path returns early, so no tap is
                        // reported.
                        if (Util.parseInt(target_id) > 0) {
                            i.setClass(context, GoodsDetailActivity.class);
                            // Only goods_id is set, so the detail screen receives a bean with no
                            // other fields filled.
                            CategoryGoodsBean newBean = new CategoryGoodsBean();
                            newBean.goods_id = target_id;
                            i.putExtra("goods", newBean);
                        } else {
                            i.setAction("com.dallara.atp.android.activity.MainGroupActivity");
                            i.putExtra("index", 1);
                            i.putExtra("action", "jump");
                            context.sendBroadcast(i);
                            return;
                        }
                        break;
                    case 2:
                        i.setClass(context, TopicDetailActivity.class);
                        TopicBean bean = new TopicBean();
                        bean.topic_id = target_id;
                        i.putExtra("bean", bean);
                        break;
                    case 4:
                        i.setClass(context, BonusActivity.class);
                        break;
                    case 3:
                        i.setClass(context, ShareDetailActivity.class);
                        i.putExtra("share_id", target_id);
                        break;
                    case 5:
                        i.setClass(context, ContentActivity.class);
                        CategoryBean category = new CategoryBean();
                        category.name = title;
                        // This type always opens the same fixed category id and ignores target_id;
                        // title becomes the category name.
                        category.id = "hot_top10_goods_list";
                        i.putExtra("category", category);
                        break;
                    case 6:
                        i.setClass(context, ShopDetailActivity.class);
                        ShopBean shopBean = new ShopBean();
                        shopBean.shop_name = title;
                        shopBean.shop_id = target_id;
                        i.putExtra("shopBean", shopBean);
                        break;
                    case 7:
                        i.setClass(context, RecommendActivity.class);
                        break;
                    case 8:
                        i.setClass(context, OrderListActivity.class);
                        break;
                    case 9:
                        i.setClass(context, WebActivity.class);
                        i.putExtra("title", title);
                        i.putExtra("url", target_url);
                        break;
                    case 10:
                        // Unlike type 5, this type uses target_id as the category id.
                        i.setClass(context, ContentActivity.class);
                        CategoryBean channelCategory = new CategoryBean();
                        channelCategory.name = title;
                        channelCategory.id = target_id;
                        i.putExtra("category", channelCategory);
                        break;
                    case 11:
                    	i.setClass(context, TopicCategoryListActivity.class);
                    	i.putExtra("cat_id", target_id);
                    	break;
                    default:
                        return;
                }
                // The tap is reported only after startActivity returns; if that throws, the catch
                // skips the report.
                context.startActivity(i);
                banner_to(context, banner_id);
            } catch (Exception e) {
            }
        }
        
        /**
         * Fire-and-forget report of a banner tap whose reply is ignored. No request is sent
         * without a current user id.
         */
        private void banner_to(Context context, String bannerId){
        	if(!TextUtils.isEmpty(MyApplication.getCurrentUserId())){
        		String api = String.format("http://api.shop.example/ClientApi/topic.php?api_version=1.0&debug=true&act=banner_to&user_id=%s&banner_id=%s", MyApplication.getCurrentUserId(), bannerId);
        		AbHttpUtil.getInstance(context).get(api, new AbStringHttpResponseListener(){

						@Override
						public void onSuccess(int statusCode, String content) {
							super.onSuccess(statusCode, content);
						}
        			  
        		  });
        	}
        }
    }

    public static class NewBannerItemBean extends BaseItemBean {
        /**
         * Unlike ItemBean, the image arrives as a map of strings rather than a single string.
         * button_title carries the button text.
         */
        public HashMap<String, String> banner_image;
        public String button_title;
    }
}
