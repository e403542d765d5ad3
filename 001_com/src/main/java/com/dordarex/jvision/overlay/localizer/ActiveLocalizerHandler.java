package com.dordarex.jvision.overlay.localizer;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ILocalizerPlane;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.LocalizerLineOverlay;

public class ActiveLocalizerHandler {

    private ILocalizerPlane localizer;

    public ActiveLocalizerHandler(View view) {
        // The localizer plane is read once at construction; later changes to the view's image
        // information are not seen.
        this.localizer = view.getImageInformation().getLocalizerPlane();
    }

    /**
     * Returns the localizer overlay for the given image, or <code>null</code> if
     * the view has no localizer plane.
     *
     * @param imageInfo image information of the referenced image
     * @param checkAngle whether the angle between the planes is checked
     */
    public LocalizerLineOverlay presentReferencedImage(IImageInformation imageInfo, boolean checkAngle) {
        if (localizer == null) {
            return null;
        }
        return localizer.getImageRepresentation(imageInfo, checkAngle);
    }
}
