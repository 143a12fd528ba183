/*
 * Holds a short form of a share: its id, category id, content text and a list of image strings.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ShareSimpleBean implements Serializable {

    private static final long serialVersionUID = 6420552635033911214L;

    public String id;
    public String category_id;
    public String content;
    public ArrayList<String> images;
}
