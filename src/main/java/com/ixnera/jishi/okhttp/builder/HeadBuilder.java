/*
 * Builds a HEAD request from the url, tag, params, headers and id collected by GetBuilder, passing
 * null for the two leading OtherRequest arguments.
 */
package com.ixnera.jishi.okhttp.builder;

import com.ixnera.jishi.okhttp.request.OtherRequest;
import com.ixnera.jishi.okhttp.request.RequestCall;

public class HeadBuilder extends GetBuilder{
    @Override
    public RequestCall build() {
        return new OtherRequest(null, null, "HEAD", url, tag, params, headers, id).build();
    }
}
