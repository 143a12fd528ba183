/*
 * Holds one album image as strings: its id, description, full image URL and thumbnail URL.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class AlbumsBean implements Serializable{
    public String img_desc;
    public String img_id;
    public String img_url;
    public String thumb_url;
}
