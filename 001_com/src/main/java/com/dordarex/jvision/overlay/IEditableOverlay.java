package com.dordarex.jvision.overlay;

/**
 * An editable overlay package provides ability to start the editing mode.
 */
public interface IEditableOverlay {
    /**
     * Starts the editing mode.
     */
    void startEditMode();
}
