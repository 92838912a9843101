/*
 * Pairs a built OkHttpRequest with the OkHttp Call made from it. execute creates both the Request
 * and the Call, then hands itself to OkHttpUtils for asynchronous delivery.
 */
package com.ixnera.jishi.okhttp.request;

import com.ixnera.jishi.okhttp.OkHttpUtils;
import com.ixnera.jishi.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * A built request, ready to be executed.
 */
public class RequestCall {
    private OkHttpRequest okHttpRequest;
    private Request request;
    private Call call;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    /**
     * onBefore 在调用线程 (UI) 上同步回调, 然后异步发出请求.
     */
    public void execute(Callback callback) {
        // Each execute builds a fresh Request and Call and overwrites these fields, so getCall
        // reflects only the latest execution.
        request = okHttpRequest.generateRequest();
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        callback.onBefore(request, okHttpRequest.getId());
        OkHttpUtils.getInstance().execute(this, callback);
    }

    public Call getCall() {
        return call;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }
}
