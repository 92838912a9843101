/*
 * Contract for a pull-to-refresh header: it supplies its view and receives pull and release
 * progress along with the maximum and trigger heights.
 */
package com.ixnera.jishi.widget.tkrefreshlayout;

import android.view.View;

/**
 * 下拉刷新头部。fraction = 当前下拉距离 / headHeight，大于等于1时松手即刷新。
 */
public interface IHeaderView {
    View getView();

    void onPullingDown(float fraction, float maxHeadHeight, float headHeight);

    void onPullReleasing(float fraction, float maxHeadHeight, float headHeight);

    void startAnim(float maxHeadHeight, float headHeight);

    /**
     * 刷新结束；实现者必须调用 animEndListener.onAnimEnd()，头部才会收回。
     */
    void onFinish(OnAnimEndListener animEndListener);

    void reset();
}
