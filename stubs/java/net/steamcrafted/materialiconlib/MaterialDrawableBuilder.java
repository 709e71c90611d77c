// Small stand-in for net.steamcrafted.materialiconlib (MaterialIconView library), which no package
// registry here serves. It keeps only what the app uses: the IconValue names passed to
// MaterialIconView.setIcon.
package net.steamcrafted.materialiconlib;

public class MaterialDrawableBuilder {

    /** The icons the app names. */
    public enum IconValue {
        EYE,
        EYE_OFF
    }
}
