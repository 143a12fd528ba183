/*
 * Holds one line of the shopping cart: product ids and names, thumbnail and image URLs, quantity,
 * color spec and several prices as strings.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class GoodsInCart implements Serializable{

   private static final long serialVersionUID = -2661178964088288793L;
   public String rank_price;
   public String goods_number;
   public String arrive_price;
   public String service_price;
   public String shipping_price;
   public String shop_price;
   public String currency_price;
   public String goods_image_url;
   public String promote_price;
   public String goods_thumb;
   public String rec_id;
   public String goods_english_name;
   public String goods_id;
   /**
    * is_promote is the only int field here. It matches the int type used in RelatedGoodsBean, but
    * HotGoodsItemBean keeps it as a String.
    */
   public int is_promote;
   public String goods_name;
   public String colorspec;
 
}
