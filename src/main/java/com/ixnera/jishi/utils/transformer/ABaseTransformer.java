/*
 * ViewPager page transformer that runs three steps per page on every scroll frame: reset, subclass
 * transform, then an empty post hook. The reset clears rotation, scale, pivot and vertical offset,
 * stacks every page over the current one, and hides pages one or more widths away.
 */
package com.ixnera.jishi.utils.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 切页动画基类：先把页面复位并叠到同一位置(只显示 -1 < position < 1 的页)，再交给子类变换
 */
abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param position 当前页为0，左一页为-1，右一页为1
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
        onPostTransform(page, position);
    }

    protected void onPreTransform(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        // 抵消ViewPager的平移，所有页叠在一起，由子类决定怎么显示
        page.setTranslationX(-page.getWidth() * position);
        // Pages at exactly ±1 are fully off-screen and made transparent so they don't cover the
        // stacked current page.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }

    protected void onPostTransform(View page, float position) {
    }
}
