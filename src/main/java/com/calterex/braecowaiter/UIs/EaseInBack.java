/*
 * Fixes a CubicBezier to the control values 0.600, -0.280, 0.735 and 0.045.
 */
package com.calterex.braecowaiter.UIs;

public class EaseInBack extends CubicBezier {

    public EaseInBack() {
        super();
        init(0.600, -0.280, 0.735, 0.045);
    }

}
