/*
 * Holds one shop's id, name, description, avatar, banner image and user name. It is Serializable
 * without an explicit serialVersionUID.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class ShopBean  implements Serializable{


    public String shop_id;
    public String description;
    public String avatar;//头像
    public String shop_name;//会员名字
    
    public String user_name;
    public String shop_banner;//图片
}
