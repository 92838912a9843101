/*
 * Shrinks pages about their centre as they move away and hides those more than a page off.
 */
package com.ixnera.jishi.utils.transformer;

import android.view.View;

/**
 * 标签: 向左或者向右切换的时候
 * 当前的item 缩得很小直到 消失，另一个会放大很大直到正常的尺寸, 所有的view现出在同一个中心点上
 */
public class ZoomInTransformer extends ABaseTransformer {

    @Override
    protected void onTransform(View view, float position) {
        // Position -0.5 and 0.5 both give 0.5; abs keeps scale positive past 1, e.g. 1.5 gives
        // 0.5, which the alpha step then hides.
        float scaleFactor = (position < 0) ? position + 1.0f : Math.abs(1.0f - position);
        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha((position < -1f || position > 1f) ? 0f : 1f - (scaleFactor - 1f));
    }

}
