/*
 * Sends every HTTP call of the app through one shared OkHttpClient. A request builder produces a
 * RequestCall, whose execute creates the Call and passes it here. The enqueued callback validates
 * and parses the response on an OkHttp worker thread, then posts onResponse or onError, followed
 * by onAfter, to the main Looper. An interceptor can rewrite each request's server before it is
 * sent, and cancelTag stops queued or running calls so that no callback reaches a destroyed
 * screen.
 */
package com.ixnera.jishi.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.ixnera.jishi.okhttp.builder.PostFormBuilder;
import com.ixnera.jishi.okhttp.callback.Callback;
import com.ixnera.jishi.okhttp.request.RequestCall;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求入口: 单例的 OkHttpClient, 回调切回主线程.
 * <p>
 * 系统属性 "api.server" (如 http://127.0.0.1:34567) 设置时, 每个请求改发到它的 scheme/host/port,
 * path 和 query 不变; 未设置时按原 URL 发送.
 */
public class OkHttpUtils {
    /**
     * The same 10-second limit is applied separately to connecting, reading and writing.
     */
    public static final long DEFAULT_MILLISECONDS = 10_000L;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    private Handler mDelivery;

    private OkHttpUtils() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_MILLISECONDS, TimeUnit.MILLISECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // An application interceptor sees each call once, before OkHttp's own
                        // retries and redirects, so the rewritten URL is the one actually used.
                        return chain.proceed(redirect(chain.request()));
                    }
                })
                .build();
        // The Handler is bound to the main Looper, so every posted callback runs on the UI thread
        // no matter which thread finished the call.
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils();
                }
            }
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /**
     * 把请求改发到 "api.server" 指定的服务器.
     */
    private static Request redirect(Request request) {
        String server = System.getProperty("api.server");
        // The property is read on every request, so it can be set or cleared at run time. If it is
        // unset, or HttpUrl.parse rejects it and returns null, the request goes out unchanged.
        HttpUrl base = server == null ? null : HttpUrl.parse(server);
        if (base == null) {
            return request;
        }
        // Only scheme, host and port are swapped. For example, with a property of scheme http and
        // port 34567, an https request on port 443 goes out as http on port 34567 with the same
        // path and query.
        HttpUrl url = request.url().newBuilder()
                .scheme(base.scheme())
                .host(base.host())
                .port(base.port())
                .build();
        return request.newBuilder().url(url).build();
    }

    /**
     * 异步执行; 解析在后台线程, onResponse/onError 及随后的 onAfter 在主线程.
     */
    public void execute(final RequestCall requestCall, final Callback callback) {
        // The id is captured before enqueueing, so every delivered callback reports the id the
        // request was built with.
        final int id = requestCall.getOkHttpRequest().getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResultCallback(call, e, callback, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // By default validateReponse returns isSuccessful, so a 404 reaches onError as
                    // an IOException naming the code and is never parsed.
                    if (!callback.validateReponse(response, id)) {
                        sendFailResultCallback(call, new IOException(
                                "request failed , reponse's code is : " + response.code()), callback, id);
                        return;
                    }
                    // Any exception thrown while parsing is routed to onError by the catch below
                    // instead of escaping the OkHttp thread.
                    Object result = callback.parseNetworkResponse(response, id);
                    sendSuccessResultCallback(call, result, callback, id);
                } catch (Exception e) {
                    sendFailResultCallback(call, e, callback, id);
                } finally {
                    // Closing in finally releases the response on every path, including validation
                    // and parse failures.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * 被 cancelTag 取消的请求不再回调: 对应的界面已经销毁.
     */
    private void sendFailResultCallback(final Call call, final Exception e, final Callback callback, final int id) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked when the posted runnable runs. A call cancelled after
                // its response arrived therefore delivers nothing, not even onAfter.
                if (call.isCanceled()) {
                    return;
                }
                callback.onError(call, e, id);
                callback.onAfter(id);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void sendSuccessResultCallback(final Call call, final Object object, final Callback callback, final int id) {
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                if (call.isCanceled()) {
                    return;
                }
                callback.onResponse(object, id);
                callback.onAfter(id);
            }
        });
    }

    /**
     * 取消 tag 相同的请求 (排队中和执行中的).
     */
    public void cancelTag(Object tag) {
        // Queued and running calls are scanned separately. Matching uses equals on the request
        // tag, so calls built without a tag never match.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
