/*
 * Draws an OCT frame's position as a line on the image given at construction, using only the first
 * item of the frame's Ophthalmic Frame Location Sequence. A line results only for OPT3D frames
 * whose item references that image's SOP instance, has LINEAR orientation and carries exactly four
 * reference coordinates; every other case yields null.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.overlay.LocalizerLineOverlay;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class PassiveLocalizerPlane implements ILocalizerPlane {
    private static final ALogger LOG = ALogger.getLogger(PassiveLocalizerPlane.class);
    private static final String DEFAULT_IMAGE_ORIENTATION = "LINEAR";

    /**
     * Image the line is drawn on; its SOP Instance UID must match the UID the frame references.
     */
    private final IImageInformation ii;

    public PassiveLocalizerPlane(IImageInformation ii) {
        this.ii = ii;
    }

    @Override
    public LocalizerLineOverlay getImageRepresentation(IImageInformation imageInfo, boolean checkAngle) {
        if (imageInfo.getImageClass() == IImageInformation.ImageClass.OPT3D) {
            Attributes data = imageInfo.getDatasetPerFrame();
            // Ophthalmic Frame Location Sequence (0022,0031)
            Sequence seq = data.getSequence(Tag.OphthalmicFrameLocationSequence);
            if (seq != null && !seq.isEmpty()) {
                Attributes dobj = seq.get(0);
                // Referenced SOP Instance UID (0008,1155) and Ophthalmic Image Orientation (0022,0039)
                if (ii.getSOPInstanceUID().equals(dobj.getString(Tag.ReferencedSOPInstanceUID)) &&
                        DEFAULT_IMAGE_ORIENTATION.equals(dobj.getString(Tag.OphthalmicImageOrientation))) {
                    // Reference Coordinates (0022,0032)
                    double[] plane = dobj.getDoubles(Tag.ReferenceCoordinates);
                    if(plane != null && plane.length == 4) {
                        // Coordinate pairs are swapped before use: {10, 20, 30, 40} passes 20, 10,
                        // 40, 30 to the overlay.
                        return new LocalizerLineOverlay(plane[1], plane[0], plane[3], plane[2], imageInfo.getInstanceNumber(), imageInfo.getFrameNumber());
                    } else {
                        LOG.debug("Unsupported OCT Localizer with curved path");
                    }
                }
            }
        }
        return null;
    }
}
