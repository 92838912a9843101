package com.ixnera.jishi.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Delivers the response body as a String.
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        // Reads the whole body into memory. OkHttpUtils closes the body afterwards.
        return response.body().string();
    }
}
