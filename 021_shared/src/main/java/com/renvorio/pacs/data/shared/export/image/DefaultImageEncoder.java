package com.renvorio.pacs.data.shared.export.image;

import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadataNode;

/**
 * The {@code DefaultImageEncoder} is used for image formats without a specific encoder and sets the DPI metadata
 * information.
 */
class DefaultImageEncoder extends AbstractImageEncoder {

    DefaultImageEncoder(ImageWriter writer) {
        super(writer);
    }

    @Override
    String getDpiFormatName() {
        return "javax_imageio_1.0";
    }

    @Override
    String getDpiNodeName() {
        return "Dimension";
    }

    @Override
    void setDpiValue(IIOMetadataNode root, IIOMetadataNode parent, int dpi) {
        // According to the spec [javax_imageio_1.0], the DPI value is specified by the component "Dimension".
        String pixelPerMillimeter = Float.toString(dpi / 25.4f);
        setDpiValue(root, parent, "HorizontalPixelSize", pixelPerMillimeter);
        setDpiValue(root, parent, "VerticalPixelSize", pixelPerMillimeter);
    }

    private void setDpiValue(IIOMetadataNode root, IIOMetadataNode parent, String tag, String pixelPerMillimeter) {
        getChildNode(root, parent, tag).setAttribute("value", pixelPerMillimeter);
    }

}
