/*
 * Serves as a TimeInterpolator by returning a fresh EaseInBack curve's getOffset for each input.
 */
package com.calterex.braecowaiter.UIs;

import android.animation.TimeInterpolator;

public class InterpolatorInBack implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return new EaseInBack().getOffset(input);
    }

}
