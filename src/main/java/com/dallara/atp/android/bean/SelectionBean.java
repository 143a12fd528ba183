/*
 * Holds one selection entry with six string fields, named like CategoryBean's except for the
 * nested cat_id list.
 */
package com.dallara.atp.android.bean;

public class SelectionBean {
    public String id;
    public String imageurl;
    public String name;
    public String title;
    public String description;
    public String url;
}
