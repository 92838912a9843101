package com.ixnera.jishi.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调. parseNetworkResponse 在后台线程, 其余在 UI 线程.
 */
public abstract class Callback<T> {
    /**
     * UI Thread, 请求发出前
     */
    public void onBefore(Request request, int id) {
    }

    /**
     * UI Thread, onResponse 或 onError 之后
     */
    public void onAfter(int id) {
    }

    /**
     * 非 2xx 的响应交给 onError.
     */
    public boolean validateReponse(Response response, int id) {
        // Only 200–299 count as success; any other code goes to onError.
        return response.isSuccessful();
    }

    /**
     * Thread Pool Thread
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * Not called for a request canceled through cancelTag.
     */
    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
