/*
 * Holds one tag's id and name, with a fixed serialVersionUID.
 */
package com.dallara.atp.android.bean;

import java.io.Serializable;

public class TagBean implements Serializable {
	private static final long serialVersionUID = -8033134803994393133L;
	public String tag_id;//标签id
	public String tag_name;//标签名字
}
