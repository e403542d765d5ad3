package com.renvorio.pacs.data.shared.export.image;

import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * This {@code JPEGEncoder} sets the DPI metadata information.
 * 
 */
class JPEGEncoder extends AbstractImageEncoder {

    JPEGEncoder(ImageWriter writer) {
        super(writer);
    }

    @Override
    String getDpiFormatName() {
        return "javax_imageio_jpeg_image_1.0";
    }

    @Override
    String getDpiNodeName() {
        return "app0JFIF";
    }

    @Override
    void setDpiValue(IIOMetadataNode root, IIOMetadataNode parent, int dpi) {
        // According to the spec [javax_imageio_jpeg_image_1.0], the component "app0JFIF" contains information about
        // the "JFIF" (JPEG File Interchange Format) standard.
        // Its "X-density" value describes the horizontal pixel size expressed as a number of pixels per
        // inch, a unit denoted in "JFIF" by "resUnits = 1".
        // This differs from the component "Dimension" in the parent "javax_imageio_1.0" which uses mm as standard unit.
        // Consequently, there are no conversions necessary.
        String density = Integer.toString(dpi);
        // The densities go on the app0JFIF node found or created by the base class.
        parent.setAttribute("Xdensity", density);
        parent.setAttribute("Ydensity", density);
        // resUnits 1 marks the densities as dots per inch, so 300 DPI is written as 300 with no
        // conversion.
        parent.setAttribute("resUnits", Integer.toString(1));
    }
}
