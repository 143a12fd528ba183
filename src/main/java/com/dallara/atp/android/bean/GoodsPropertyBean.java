/*
 * Holds one color variant of a product: its code, spec, name, image, URL, attribute id and that
 * variant's own album list.
 */
package com.dallara.atp.android.bean;

import java.util.ArrayList;

public class GoodsPropertyBean {

    public String colorcode;
    public String colorspec;
    public String colorimg;
    public String colorurl;
    public String colorname;
    public String goods_attr_id;
    public String colorid;
    public ArrayList<AlbumsBean> albums;
}
