/*
 * Bundles a presentation object with the overlay synchronization mode to use when copying it, and
 * with the listeners to tell once a copy exists.
 */
package com.dordarex.jvision.image;

import com.dordarex.jvision.overlay.OverlaySynchronizationMode;
import com.dordarex.jvision.overlay.PresentationObject;

class PresentationObjectCopyData {
    private final PresentationObject po;
    private final OverlaySynchronizationMode mode;
    private final IPresentationObjectCopyListener[] listeners;
    
    PresentationObjectCopyData(PresentationObject po, OverlaySynchronizationMode mode, IPresentationObjectCopyListener... listeners) {
        this.po = po;
        this.mode = mode;
        this.listeners = listeners;
    }
    
    PresentationObject getPresentationObject() {
        return po;
    }
    
    OverlaySynchronizationMode getMode() {
        return mode;
    }
    
    /**
     * Calls each listener in the order passed to the constructor; when the constructor got no
     * listeners, the varargs array is empty and nothing is called.
     */
    void notifyListeners(PresentationObject copy) {
        for (IPresentationObjectCopyListener listener : listeners) {
            listener.onPresentationObjectCopied(copy);
        }
    }
}
