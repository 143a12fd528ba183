/* Stand-in for the WeChat SDK's WXAppExtendObject: app data shared with a message. */
package com.tencent.mm.sdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

    public String filePath;
    public String extInfo;
}
