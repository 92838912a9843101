/*
 * Refresh header with an arrow and a text line, which shows a spinner while refreshing. The layout
 * drives it: pull progress flips the text and arrow at fraction 1, startAnim swaps the arrow for
 * the progress bar, and onFinish reports completion at once so the collapse starts immediately.
 * reset restores the idle look once the collapse has ended.
 */
package com.ixnera.jishi.widget.tkrefreshlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.widget.tkrefreshlayout.IHeaderView;
import com.ixnera.jishi.widget.tkrefreshlayout.OnAnimEndListener;

/**
 * 新浪微博样式的刷新头：箭头 + 文字，刷新时换成进度圈
 */
public class SinaRefreshView extends FrameLayout implements IHeaderView {
    private ImageView ivArrow;
    private ProgressBar pbLoading;
    private TextView tvText;

    public SinaRefreshView(Context context) {
        this(context, null);
    }

    public SinaRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates into this view, so the three child views are looked up on this.
        inflate(context, R.layout.widget_sina_refresh, this);
        ivArrow = (ImageView) findViewById(R.id.ivWidget_arrow);
        pbLoading = (ProgressBar) findViewById(R.id.pbWidget_loading);
        tvText = (TextView) findViewById(R.id.tvWidget_refresh);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // A fraction of 1 means the pull reached headHeight, where releasing starts a refresh;
        // exactly 1.0 already shows the release text.
        tvText.setText(fraction < 1f ? "下拉刷新" : "释放刷新");
        ivArrow.setRotation(fraction < 1f ? 0 : 180);
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // Only the below-1 case is handled, so during a collapse the release text stays until the
        // header drops under the threshold.
        if (fraction < 1f) {
            tvText.setText("下拉刷新");
            ivArrow.setRotation(0);
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        tvText.setText("正在刷新");
        ivArrow.setVisibility(GONE);
        pbLoading.setVisibility(VISIBLE);
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        // There is no finishing animation: the callback runs synchronously inside
        // finishRefreshing.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        tvText.setText("下拉刷新");
        ivArrow.setRotation(0);
        ivArrow.setVisibility(VISIBLE);
        pbLoading.setVisibility(GONE);
    }
}
