/*
 * Builds one banner page's view, then binds its item and real index.
 */
package com.ixnera.jishi.widget.banner;

import android.content.Context;
import android.view.View;

/**
 * 一页广告的视图
 */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
