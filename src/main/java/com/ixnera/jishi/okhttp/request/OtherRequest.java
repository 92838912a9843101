/*
 * Sends a request with an arbitrary method string. Its body comes either from a ready RequestBody
 * or from a content string.
 */
package com.ixnera.jishi.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HEAD, PUT, DELETE or PATCH; the body is requestBody, or else content as plain text.
 */
public class OtherRequest extends OkHttpRequest {
    private static MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private RequestBody requestBody;
    private String method;
    private String content;

    public OtherRequest(RequestBody requestBody, String content, String method, String url,
                        Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.requestBody = requestBody;
        this.method = method;
        this.content = content;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // An explicit requestBody wins over content. When only content is given, it is wrapped
        // once as UTF-8 plain text and kept in the field, so later builds reuse it.
        if (requestBody == null && content != null) {
            requestBody = RequestBody.create(MEDIA_TYPE_PLAIN, content);
        }
        return requestBody;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // The method string is passed to the builder unchanged, together with whatever body was
        // resolved.
        return builder.method(method, requestBody).build();
    }
}
