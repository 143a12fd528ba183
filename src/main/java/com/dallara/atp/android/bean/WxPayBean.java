/*
 * Payment-request fields for WeChat, mapped from JSON by Gson field names.
 */
package com.dallara.atp.android.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WxPayBean {
	public String appid;
	public String noncestr;
	
	/**
	 * package is a Java keyword, so the JSON key "package" is mapped onto packageStr.
	 */
	@SerializedName ("package")
	@Expose
	
	public String packageStr;
	public String prepayid;
	public String retcode;
	public String retmsg;
	public String sign;
	public String timestamp;
}
