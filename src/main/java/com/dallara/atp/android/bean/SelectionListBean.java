package com.dallara.atp.android.bean;

import java.util.ArrayList;

public class SelectionListBean {
    /**
     * Page and child counts arrive as strings and must be parsed before use in arithmetic.
     */
    public String total_page_num;
    public String total_child_num;
    public ArrayList<SelectionBean> child_info;

    /**
     * A recommendation slot beside the banners: an image (cat_image) and the same click target
     * fields as a banner item.
     */
    public static class RecommendBean extends BannerBean.BaseItemBean {
        public String cat_image;
    }
}
