package com.renvorio.pacs.data.shared.export.image;

import java.awt.image.BufferedImage;
import java.io.File;

/**
 * Image encoder that can be configured with an encoding format which allows to write an image data to a file.
 * 
 */
public interface IImageEncoder {

    /**
     * Encodes the given {@link BufferedImage} to the target file.
     * 
     * @param out
     *            File to be written.
     * @param bi
     *            Image to be encoded.
     */
    void encode(File out, BufferedImage bi);

    /**
     * Specifies the DPI of the image.
     * 
     * @param dpi
     *            The DPI (dots per inch) of the image to set.
     * @see {@link Toolkit#getScreenResolution()}
     */
    void setDpi(int dpi);

    /**
     * Sets compression rates for an encoding that uses an encoding type that involves lossy compression.
     * It is important to note that "compressionRate" does NOT reflect the percentage by which the file size has been
     * reduced but merely is a relative measure.
     * A compression rate of 1.0 represents a "high quality: lowest compression" and 0.0 represents a
     * "low quality: highest compression".
     * 
     * @param compressionRate
     *            The quality of the compressed image, as a floating-point number between 0 and 1.
     */
    void setCompressionRate(float compressionRate);

    /**
     * Returns the file suffix used by this encoder (e.g. "jpg")
     * 
     * @return The file suffix.
     */
    String getFileSuffix();

    /**
     * Sets the writer to its initial state.
     */
    void reset();
}
