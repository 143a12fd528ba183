/*
 * Reports whether a response body is JSON whose "result" field equals "success".
 */
package com.dallara.atp.android.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 这个类用做判断请求返回是否为成功
 *1.只有result=success的才为成功
 *2.其他的，包括返回为空，转换异常，为空都返回失败
 *
 *
 */
public class ResultUtil {
	public static boolean isSuccess(String response) {
		boolean result = false;
		try {
			JSONObject jsonObj = new JSONObject(response);
			String resultValue = jsonObj.getString("result");
			// The comparison is case-sensitive, so "Success" counts as failure.
			if (TextUtils.equals(resultValue, "success")) {
				result = true;
			}else{
				result =false;
			}
		} catch (Exception e) {
			result =false;
		}
		return result;
	}

}
