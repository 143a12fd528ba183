/* Stand-in for the Weibo SDK's IWeiboHandler: its Response callback receives the Weibo client's replies. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResponse);
    }
}
