/*
 * Serializable WeChat login result holding the union id, the nickname and need_verify, which is
 * kept as a string.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class WXLoginBean implements Serializable {

    private static final long serialVersionUID = -4145102655893175215L;
    public String unionid;
    public String nick_name;
    public String need_verify;

}
