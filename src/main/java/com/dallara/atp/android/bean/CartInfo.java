/*
 * Holds a cart's goods list and its price totals as strings. GoodsInCart and ArrayList are both
 * Serializable, so the whole cart can be serialized together with its items.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CartInfo implements Serializable{
    private static final long serialVersionUID = 1L;
    public ArrayList<GoodsInCart> goods_list;
    public String total_currency_price;
    public String total_afterbonus;
    public String bonus_amount;
    public String total;
    public String total_rank_price;
    public String total_price;
    public String total_shipping_price;
    public String total_service_price;
}
