/*
 * Stand-in for AndBase's AbStringHttpResponseListener: the answer of an AbHttpUtil request as a
 * string. Every method is called on the UI thread: onStart, then onSuccess or onFailure, then
 * onFinish.
 */
package com.ab.http;

public abstract class AbStringHttpResponseListener {

    public abstract void onSuccess(int statusCode, String content);

    public abstract void onStart();

    public abstract void onFailure(int statusCode, String content, Throwable error);

    public abstract void onFinish();
}
