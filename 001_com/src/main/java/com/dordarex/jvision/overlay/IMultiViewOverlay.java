package com.dordarex.jvision.overlay;

import com.dordarex.jvision.image.View;

/**
 * Implemented by overlays shown in several views of the same image at once.
 */
public interface IMultiViewOverlay {
    /**
     * Returns all siblings including this overlay.
     */
    public Iterable<? extends PresentationObject> getSiblings();

    /**
     * Creates a copy of this overlay which reuses the interpolation points from this overlay, but creates new handle
     * objects, owned by the given view.
     * 
     * @param newOwner
     *            The view in which the copy is to be shown. This view has the same image as the originals owner view.
     */
    PresentationObject createCopyFor(View newOwner);
}
