/*
 * Checked error signalling that an overlay copy cannot be transformed into another view.
 */
package com.dordarex.jvision.overlay;

class OverlayTransformationException extends Exception {
    OverlayTransformationException(String message) {
        super(message);
    }
}
