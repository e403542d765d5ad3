/*
 * Callback taking a source object, an integer value and a continuous-adjustment flag.
 */
package com.dordarex.jvision.overlay;

public interface DialListener {
    public void dialAction(Object source, int value, boolean isContinuousAdjustment);
}
