package com.dordarex.jvision.overlay;

import com.dordarex.jvision.image.View;

/**
 * A service to convert points between the images pixel space and a specific view of a renderer. The
 * conversion allows to return a different point for a given handle, depending on the view in
 * which the handle is displayed.
 */
interface IHandlePositionModifier {
    /**
     * Converts the position of a handle to another view.
     * 
     * @param otherView
     *            Another view in which the returned point will be shown. Has to derive from the same
     *            image as the view used to request the conversion.
     * @return The new position of this handle in view coordinates.
     */
    double[] convertTo(View otherView);
}
