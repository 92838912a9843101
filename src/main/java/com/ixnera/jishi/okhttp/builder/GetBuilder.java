/*
 * Collects a URL and query parameters for a GET. On build, it folds the parameters into the URL
 * before creating a GetRequest.
 */
package com.ixnera.jishi.okhttp.builder;

import android.net.Uri;

import com.ixnera.jishi.okhttp.request.GetRequest;
import com.ixnera.jishi.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a GET; the params are appended to the URL as a query.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> implements HasParamsable {
    @Override
    public RequestCall build() {
        // The params are written into url itself, so GetRequest receives a URL that already
        // carries the query.
        if (params != null) {
            url = appendParams(url, params);
        }
        return new GetRequest(url, tag, params, headers, id).build();
    }

    protected String appendParams(String url, Map<String, String> params) {
        if (url == null || params == null || params.isEmpty()) {
            return url;
        }
        // Uri.Builder keeps any query already on the URL and percent-encodes each key and value.
        // Entries follow the map's iteration order, which is insertion order for maps created by
        // addParams.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    @Override
    public GetBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public GetBuilder addParams(String key, String val) {
        if (this.params == null) {
            params = new LinkedHashMap<>();
        }
        params.put(key, val);
        return this;
    }
}
