/* Stand-in for the Weibo SDK's TextObject: the text of a Weibo message. */
package com.sina.weibo.sdk.api;

public class TextObject extends BaseMediaObject {

    public String text;
}
