/* Stand-in for the Weibo SDK's WeiboMessage: a Weibo message with a single media object. */
package com.sina.weibo.sdk.api;

public class WeiboMessage {

    public BaseMediaObject mediaObject;
}
