/*
 * Holds one shared post: author, category, title, content, images, tags, linked goods and discount
 * dates, remarks and counts. It also carries a jump type and several boolean and string fields.
 * Nested Tag and ShareRemarkBean are both Serializable, so the whole post can be serialized with
 * its lists.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareItem  implements Serializable{

    /**
     * The six JUMP_TYPE constants are ints 1 to 6, but jump_type below is a String. Comparing the
     * two means parsing the field first, for example "4" to 4 to match JUMP_TYPE_4.
     */
    public static final int JUMP_TYPE_1 = 1;//商品详情
    public static final int JUMP_TYPE_2 = 2;//专题详情
    public static final int JUMP_TYPE_3 = 3;//库存商品二期
    public static final int JUMP_TYPE_4 = 4;//分享详情
    public static final int JUMP_TYPE_5 = 5;//分享列表
    public static final int JUMP_TYPE_6 = 6 ;// 商品列表
    

    private static final long serialVersionUID = 727115761872933778L;

    
    public String favorite;
    public String favorited;
    public String share_id;
    public String user_id;
    public String avatar;
    public String nick_name;
    public String user_name;
    public String is_on_expired;
    public String collected;
    public String discount_start_date;
    public String discount_end_date;
    public String share_goods_status;
    public String share_goods_price;
    public String share_goods_id;
    public String share_goods_name;
    public String id;//分享id
    public String jump;//是否是库存商品
    public String share_cat_id;//分类id
    public String title;
    public String remark;//备注
    public String jump_type;
    
    /**
     * tags holds the nested Tag type, not TagBean, although both carry tag_id and tag_name.
     */
    public ArrayList<Tag> tags;//标签
    public ArrayList<String> images;//分享图片
    
    public int is_on_sale;//是否在售
    public int followed;

    public String content;
    public String remarked;
    /**
     * shareRemarkList holds full ShareRemarkBean objects, while remarked is a separate String.
     */
    public ArrayList<ShareRemarkBean> shareRemarkList;
    
    /**
     * isContentOpen and isRemarkOpen default to false on a new instance.
     */
    public boolean isContentOpen;
    public boolean isRemarkOpen;
    
    public String collect_id;
    public String tempRemark;
    
    public static class Tag  implements Serializable{
    public String tag_name;
    public String tag_id;
    }
    
}
