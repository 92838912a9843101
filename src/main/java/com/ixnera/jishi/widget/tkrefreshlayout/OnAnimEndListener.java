/*
 * Callback a header runs once its finish animation ends, letting the layout collapse.
 */
package com.ixnera.jishi.widget.tkrefreshlayout;

/**
 * 头部结束动画播放完毕的回调
 */
public interface OnAnimEndListener {
    void onAnimEnd();
}
