package com.calterex.braecowaiter.UIs;

/**
 * A CSS-style cubic-bezier easing curve from (0,0) to (1,1) with the control points (x1,y1) and
 * (x2,y2): getOffset solves x(u) = t for u and returns y(u).
 */
public class CubicBezier {

    private double x1, y1, x2, y2;

    public CubicBezier() {
        init(0, 0, 1, 1);
    }

    protected void init(double x1, double y1, double x2, double y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public float getOffset(float t) {
        double low = 0, high = 1, u = t;
        // x(u) rises from 0 to 1 for control x values within [0,1], so bisection finds u.
        for (int i = 0; i < 40; i++) {
            u = (low + high) / 2;
            if (curve(u, x1, x2) < t) {
                low = u;
            } else {
                high = u;
            }
        }
        return (float) curve(u, y1, y2);
    }

    private static double curve(double u, double p1, double p2) {
        double v = 1 - u;
        return 3 * v * v * u * p1 + 3 * v * u * u * p2 + u * u * u;
    }
}
