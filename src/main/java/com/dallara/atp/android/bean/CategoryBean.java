/*
 * Holds one category node. Its cat_id field is a list of further CategoryBean objects, so
 * categories can nest to any depth.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryBean implements Serializable{

    private static final long serialVersionUID = -8420451592976866389L;

    public String id;
    public String name;//分类名字
    public ArrayList<CategoryBean> cat_id;
    public String imageurl;//图标
    public String title;
    public String description;
    public String url;
}
