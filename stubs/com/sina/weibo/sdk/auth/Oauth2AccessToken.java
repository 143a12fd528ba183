/* Stand-in for the Weibo SDK's Oauth2AccessToken: a Weibo access token. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {

    private String token = "";

    /** The token from an authorisation result ("access_token"). */
    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        if (bundle != null && bundle.getString("access_token") != null) {
            accessToken.setToken(bundle.getString("access_token"));
        }
        return accessToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
