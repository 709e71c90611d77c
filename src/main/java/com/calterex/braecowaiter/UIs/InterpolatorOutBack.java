/*
 * Serves as a TimeInterpolator by returning a fresh EaseOutBack curve's getOffset for each input.
 */
package com.calterex.braecowaiter.UIs;

import android.animation.TimeInterpolator;

public class InterpolatorOutBack implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return new EaseOutBack().getOffset(input);
    }

}
