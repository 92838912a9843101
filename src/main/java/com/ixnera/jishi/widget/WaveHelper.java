/*
 * Drives a WaveView: setting the level updates the view and, on first use, starts an endless
 * linear animator that moves the wave shift from 0 to 1 each second; cancel stops it.
 */
package com.ixnera.jishi.widget;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * 设置WaveView的水位，并让波浪一直流动，直到cancel
 */
public class WaveHelper {
    private WaveView waveView;
    private ValueAnimator shiftAnimator;

    public WaveHelper(WaveView waveView) {
        this.waveView = waveView;
    }

    public void setWaterLevel(float level) {
        waveView.setWaterLevelRatio(level);
        // Created once and reused, so later level changes don't add more animators.
        if (shiftAnimator == null) {
            shiftAnimator = ValueAnimator.ofFloat(0f, 1f);
            shiftAnimator.setDuration(1000);
            shiftAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shiftAnimator.setInterpolator(new LinearInterpolator());
            shiftAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each cycle is one full wavelength of shift, so its end looks the same as its
                    // start and the repeat has no jump.
                    waveView.setWaveShiftRatio((Float) animation.getAnimatedValue());
                }
            });
        }
        // The isStarted check keeps repeated calls from restarting the wave at 0; after cancel,
        // the next call starts it again.
        if (!shiftAnimator.isStarted()) {
            shiftAnimator.start();
        }
    }

    public void cancel() {
        if (shiftAnimator != null) {
            shiftAnimator.cancel();
        }
    }
}
