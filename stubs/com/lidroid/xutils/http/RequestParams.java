/* Stand-in for xUtils 2's RequestParams: carries the multipart body of a HttpUtils request. */
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

public class RequestParams {

    private MultipartEntity bodyEntity;

    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public MultipartEntity getBodyEntity() {
        return bodyEntity;
    }
}
