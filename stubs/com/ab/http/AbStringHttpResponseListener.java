/*
 * Stand-in for AndBase's AbStringHttpResponseListener: callbacks of a text request, called on the
 * main thread by AbHttpUtil in the order onStart, then onSuccess or onFailure, then onFinish.
 * The methods are empty so that overrides may call super.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener {

    public void onStart() {
    }

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(int statusCode, String content, Throwable error) {
    }

    public void onFinish() {
    }
}
