/*
 * Fixes a CubicBezier to the control values 0.175, 0.885, 0.320 and 1.275.
 */
package com.calterex.braecowaiter.UIs;

public class EaseOutBack extends CubicBezier {

    public EaseOutBack() {
        super();
        init(0.175, 0.885, 0.320, 1.275);
    }

}
