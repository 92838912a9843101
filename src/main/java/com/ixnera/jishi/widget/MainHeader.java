/*
 * Pull-to-refresh header whose text, wave water level and image position follow the pull. While
 * pulling, the text switches to the release prompt once fraction reaches 1. setImageView maps the
 * fraction to a capped water level and a stepped vertical offset. startAnim swaps the image for a
 * frame animation and keeps it so onFinish and reset can stop it. onFinish sets isEnd so the
 * release callback keeps the finished text, and reset clears it, cancels the wave and restores the
 * pull prompt.
 */
package com.ixnera.jishi.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnera.jishi.R;
import com.ixnera.jishi.widget.tkrefreshlayout.IHeaderView;
import com.ixnera.jishi.widget.tkrefreshlayout.OnAnimEndListener;
import com.ixnera.jishi.widget.tkrefreshlayout.utils.DensityUtil;

/**
 * 下拉刷新头部
 */

public class MainHeader extends FrameLayout implements IHeaderView {
    private View header;
    private WaveView waveView;
    private WaveHelper waveHelper;
    private TextView tvRefresh;
    private String pullDownStr = "下拉刷新";
    private String releaseRefreshStr = "释放刷新";
    private String refreshingStr = "正在刷新";
    private String refreshingEnd = "刷新完毕";
    private ImageView ivYang;
    private AnimationDrawable animationDrawable;
    /**
     * True from the end of a refresh until reset(), so the header shows the finished text while it
     * goes back up.
     */
    private boolean isEnd = false;

    public MainHeader(@NonNull Context context) {
        super(context);
        createView();
    }

    private void createView() {
        // Inflated with no parent, so layout_ attributes on the layout's root are ignored and
        // addView gives it this FrameLayout's default params.
        header = LayoutInflater.from(getContext()).inflate(R.layout.layout_main_refresh, null);
        waveView = (WaveView) header.findViewById(R.id.iv_image);
        tvRefresh = (TextView) header.findViewById(R.id.tv_text);
        ivYang = (ImageView)header.findViewById(R.id.ivRefresh_yang);
        waveView.setBorder(0, Color.parseColor("#ffffff"));
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        // The first colour carries a 0x62 alpha, so that wave is translucent, while the second is
        // opaque.
        waveView.setWaveColor(
                Color.parseColor("#621dd4ff"),
                Color.parseColor("#1dd4ff")
        );
        waveHelper = new WaveHelper(waveView);
         addView(header);
    }


    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingDown(float fraction, float maxHeadHeight, float headHeight) {
        // Resets the image to a still frame on every pull update, replacing any animation left
        // from an earlier refresh.
        ivYang.setImageResource(R.mipmap.jingzhi_00001);
        if (fraction >= 1) {// 超过最大高度
            tvRefresh.setText(releaseRefreshStr);
        } else {
            tvRefresh.setText(pullDownStr);
        }
        setImageView(fraction);
    }

    /**
     * 根据下拉比例设置水位和图片位移
     * @param fraction 下拉比例
     */
    private void setImageView(float fraction) {
        // Capping at 0.86 keeps the water level below full. Offsets step 10 dp per 0.05, from +50
        // dp below 0.5 down to 0 between 0.7 and 0.75, e.g. 0.62 gives +20 dp.
        if(fraction > 0.86){
            fraction = 0.86f;
        }
        waveHelper.setWaterLevel(fraction);
        if(fraction < 0.5){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(),50));
        } else if(fraction < 0.55){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(),40));
        } else if(fraction < 0.6){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(),30));
        } else if(fraction < 0.65){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(),20));
        } else if(fraction < 0.7){
            ivYang.setTranslationY(DensityUtil.dp2px(getContext(),10));
        } else if(fraction < 0.75){
            ivYang.setTranslationY(0);
        } else if(fraction < 0.8){
            ivYang.setTranslationY(-DensityUtil.dp2px(getContext(),10));
        } else if(fraction < 0.85){
            ivYang.setTranslationY(-DensityUtil.dp2px(getContext(),15));
        } else if(fraction < 0.9){
            ivYang.setTranslationY( - DensityUtil.dp2px(getContext(),20));
        } else if(fraction < 2) {
            ivYang.setTranslationY( - DensityUtil.dp2px(getContext(),25));
        }
    }

    @Override
    public void onPullReleasing(float fraction, float maxHeadHeight, float headHeight) {
        // After a refresh has finished, the header keeps showing the finished text while it goes back
        // up; other releases show the pull prompt.
        if(fraction < 1f){
            if(isEnd){
                tvRefresh.setText(refreshingEnd);
            } else {
                tvRefresh.setText(pullDownStr);
            }
        }
    }

    @Override
    public void startAnim(float maxHeadHeight, float headHeight) {
        tvRefresh.setText(refreshingStr);
        ivYang.setImageResource(R.drawable.anim_main_refresh);
        // The cast needs anim_main_refresh to resolve to an AnimationDrawable, else it throws
        // ClassCastException; the reference is kept for onFinish and reset.
        animationDrawable = (AnimationDrawable) ivYang.getDrawable();
        animationDrawable.start();
    }

    @Override
    public void onFinish(OnAnimEndListener animEndListener) {
        isEnd = true;
        tvRefresh.setText(refreshingEnd);
        // Null when startAnim never ran.
        if(animationDrawable!=null){
            animationDrawable.stop();
        }
        // The listener is called at once, with no end animation to wait for.
        animEndListener.onAnimEnd();
    }

    @Override
    public void reset() {
        isEnd = false;

        waveHelper.cancel();
        if(animationDrawable!=null){
            animationDrawable.stop();
        }
        tvRefresh.setText(pullDownStr);
    }

}
