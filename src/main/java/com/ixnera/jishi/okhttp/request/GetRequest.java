package com.ixnera.jishi.okhttp.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A GET; the builder has already put the params into the url.
 */
public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params,
                      Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected RequestBody buildRequestBody() {
        // No body: a GET must not carry one.
        return null;
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // The url already holds the query, so params are not used here.
        return builder.get().build();
    }
}
