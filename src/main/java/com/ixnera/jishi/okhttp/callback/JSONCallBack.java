/*
 * Reads an HTTP response body and parses it into a JSONObject for callbacks. An empty or
 * unparsable body does not throw; instead it yields an object holding "ret" set to "500", so
 * callers always get a JSONObject back.
 */
package com.ixnera.jishi.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONCallBack extends Callback<JSONObject> {

    @Override
    public JSONObject parseNetworkResponse(Response response, int id) throws IOException {
        // string() reads the whole body at once, and an OkHttp body can be consumed only once.
        String json = response.body().string();
        try {
            if (!json.isEmpty()) {
                return new JSONObject(json);
            } 
        } catch (JSONException e) {
            // unparsable body: fall through to the error result below
        }
        JSONObject object = null;
        try {
            // The literal is valid JSON, so this catch is not reached in practice.
            object = new JSONObject("{\"ret\":\"500\"}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
