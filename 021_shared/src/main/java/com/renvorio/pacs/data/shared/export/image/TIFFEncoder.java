package com.renvorio.pacs.data.shared.export.image;

import javax.imageio.ImageWriter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This {@code TIFFEncoder} sets the DPI metadata information and uses a "LZW" compression type if it supports.
 * 
 */
class TIFFEncoder extends DefaultImageEncoder {

    private static final String SINGLE_BIT_COMPRESSION_TYPE_PREFIX = "CCITT";
    private static final String PREFERRED_COMPRESSION_TYPE = "LZW";

    TIFFEncoder(ImageWriter writer) {
        super(writer);
    }

    @Override
    String selectImageCompressionType(String[] types) {
        // LZW is chosen whenever offered; otherwise the first type usable on any image, and only
        // if all are CCITT does it fall back to the first entry.
        if (ArrayUtils.contains(types, PREFERRED_COMPRESSION_TYPE)) {
            return PREFERRED_COMPRESSION_TYPE;
        }
        // CCITT compression types work only on bitonal (i.e., single-banded single-bit) in monochrome
        for (String type : types) {
            if (!type.startsWith(SINGLE_BIT_COMPRESSION_TYPE_PREFIX)) {
                return type;
            }
        }
        return super.selectImageCompressionType(types);
    }

}
