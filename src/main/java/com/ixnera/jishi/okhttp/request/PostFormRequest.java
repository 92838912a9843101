/*
 * Turns the params map into a URL-encoded form body and sends it as a POST.
 */
package com.ixnera.jishi.okhttp.request;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A form POST (application/x-www-form-urlencoded) over the params.
 */
public class PostFormRequest extends OkHttpRequest {

    public PostFormRequest(String url, Object tag, Map<String, String> params,
                           Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected RequestBody buildRequestBody() {
        FormBody.Builder builder = new FormBody.Builder();
        // Null params give an empty form. Fields are added in the map's iteration order, which is
        // insertion order for the LinkedHashMap callers.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // FormBody rejects null; a missing value is sent as an empty field
                String value = entry.getValue();
                builder.add(entry.getKey(), value == null ? "" : value);
            }
        }
        return builder.build();
    }

    @Override
    protected Request buildRequest(RequestBody requestBody) {
        // post() sets the POST method on the builder that the base constructor already filled with
        // URL, tag and headers.
        return builder.post(requestBody).build();
    }
}
