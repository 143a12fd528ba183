package com.dallara.atp.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's SharedPreferences between runs.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Only the token string is kept. commit writes synchronously.
		pref.edit().putString(KEY_ACCESS_TOKEN, token.getToken()).commit();
	}

	/** The kept token; one with an empty token string when none was written. */
	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
		// Defaults to "" when nothing was written.
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		return token;
	}
}
