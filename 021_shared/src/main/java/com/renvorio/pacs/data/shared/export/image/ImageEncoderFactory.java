package com.renvorio.pacs.data.shared.export.image;

import java.util.Iterator;
import java.util.function.Function;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;

/**
 * Provides different {@link IImageEncoder} implementations.
 * 
 */
public enum ImageEncoderFactory {
    INSTANCE;

    private static final String MIME_TYPE_JPEG = "image/jpeg";
    private static final String MIME_TYPE_TIFF = "image/tiff";

    /**
     * Creates an {@link IImageEncoder} for the MIME type "image/jpeg".
     * 
     * @return The JPEG {@link IImageEncoder} implementation.
     */
    public IImageEncoder createJPEGEncoder() {
        return createImageEncoder(MIME_TYPE_JPEG);
    }

    /**
     * Creates an {@link IImageEncoder} according to its MIME type (e.g. "image/jpeg").
     * 
     * @param mime
     *            The MIME type to be created. (e.g. "image/jpeg")
     * @return The selected {@link IImageEncoder} implementation.
     * @throws java.util.NoSuchElementException
     *             if no image writer is registered for the MIME type
     */
    public IImageEncoder createImageEncoder(String mime) {
        // The getImageWritersByMIMEType method returns an Iterator,
        // which lists the installed ImageWriters capable of encoding images
        // of the given MIME type.
        Iterator<ImageWriter> it = ImageIO.getImageWritersByMIMEType(mime);
        // Throws NoSuchElementException when no writer handles the MIME type; the first registered
        // writer is used.
        ImageWriter writer = it.next();
        Function<ImageWriter, ? extends IImageEncoder> constructor;
        // The MIME string must match exactly; any other spelling or case falls back to
        // DefaultImageEncoder.
        switch (mime) {
        case MIME_TYPE_JPEG:
            constructor = JPEGEncoder::new;
            break;
        case MIME_TYPE_TIFF:
            constructor = TIFFEncoder::new;
            break;
        default:
            constructor = DefaultImageEncoder::new;
            break;
        }
        return constructor.apply(writer);
    }

}
