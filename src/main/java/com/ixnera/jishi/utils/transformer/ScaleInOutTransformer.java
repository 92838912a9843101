/*
 * Page transformer that scales each page down toward its outer edge as it leaves the centre.
 */
package com.ixnera.jishi.utils.transformer;

import android.view.View;

/**
 * 标签: 向左或者向右切换的时候
 * 当前的item 缩得很小直到 消失，另一个会放大很大直到正常的尺寸
 */
public class ScaleInOutTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // 左边的view(position < 0)以左边缘为缩放中心，右边的view以右边缘为缩放中心
        view.setPivotX(position < 0f ? 0f : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);
        // Scale falls linearly with distance: position -0.25 gives 0.75, 0.4 gives 0.6.
        float scaleFactor = (position < 0f) ? 1f + position : 1f - position;

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
    }

}
