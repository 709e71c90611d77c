/*
 * Stand-in for the JellyToggleButton library (com.nightonke.jellytogglebutton), which no registry
 * here serves: the two resting states of the toggle.
 */
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT, RIGHT
}
