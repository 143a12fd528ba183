/*
 * Stand-in for xUtils 2's RequestCallBack: results of a HttpUtils request, called on the main
 * thread. onStopped belongs to cancelled requests; nothing cancels one here.
 */
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    public void onStopped() {
    }
}
