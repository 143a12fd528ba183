/*
 * Holds a user's invite code, invite URL, invite count and a list of extra info strings. Here
 * extra_info is plain text, unlike the structured list in InviteDetailBean.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class InviteCodeBean implements Serializable{
    private static final long serialVersionUID = 1631528729053350525L;

    public ArrayList<String> extra_info;
    public String invite_count;
    public String invite_url;
    public String code;
}
