// Stand-in for the MPAndroidChart library (v3.1 API): easing functions; only the ones this app uses.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {
    public interface EasingFunction extends TimeInterpolator {
    }

    public static final EasingFunction EaseInOutQuart = t -> {
        float u = t * 2f;
        if (u < 1f) {
            return 0.5f * u * u * u * u;
        }
        u -= 2f;
        return 1f - 0.5f * u * u * u * u;
    };

    public static final EasingFunction EaseOutBounce = t -> {
        float n = 7.5625f;
        if (t < 1f / 2.75f) {
            return n * t * t;
        } else if (t < 2f / 2.75f) {
            t -= 1.5f / 2.75f;
            return n * t * t + 0.75f;
        } else if (t < 2.5f / 2.75f) {
            t -= 2.25f / 2.75f;
            return n * t * t + 0.9375f;
        }
        t -= 2.625f / 2.75f;
        return n * t * t + 0.984375f;
    };
}
