/*
 * Lets a request builder take parameters either as a whole map or one key and value at a time,
 * returning a builder so calls can be chained.
 */
package com.ixnera.jishi.okhttp.builder;

import java.util.Map;

public interface HasParamsable
{
    public abstract OkHttpRequestBuilder params(Map<String, String> params);
    public abstract OkHttpRequestBuilder addParams(String key, String val);
}
