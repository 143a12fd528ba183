/*
 * Holds one share category: its id, name and keyWord string. It has an explicit serialVersionUID,
 * so serialized forms stay readable after compatible changes.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class ShareCategoryBean implements Serializable {
    private static final long serialVersionUID = -8420451592976866389L;
    public String category_id;//分类id
    public String category_name;//分类名字
    public String keyWord;
}
