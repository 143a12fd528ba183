/* Stand-in for the Weibo SDK's BaseMediaObject: the titled media of a Weibo message. */
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {

    public String title;
}
