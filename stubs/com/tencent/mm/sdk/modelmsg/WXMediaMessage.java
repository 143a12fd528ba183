/* Stand-in for the WeChat SDK's WXMediaMessage: a shared message with its media object. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** The kinds of media a message carries. */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
