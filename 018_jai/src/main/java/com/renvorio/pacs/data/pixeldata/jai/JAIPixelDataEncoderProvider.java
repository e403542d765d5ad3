/*
 * Finds which JPEG and JPEG 2000 Image I/O writers are installed and hands out JAIPixelDataEncoder
 * instances per transfer syntax UID. The constructor probes writers once, records a
 * PixelDataEncoderInfo per UID, and disposes the probed writers. createPixelDataEncoder then gets
 * fresh writers through that info and returns the first one supporting the recorded compression
 * type. On AMD64 Windows nothing is registered and no UID is offered. canEncode adds bit-depth
 * limits for two UIDs.
 */
package com.renvorio.pacs.data.pixeldata.jai;

import com.renvorio.pacs.base.util.ProcessorUtilities;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoder;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoderProvider;
import com.renvorio.pacs.thirdparty.jai.JAITools;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;

public class JAIPixelDataEncoderProvider implements IPixelDataEncoderProvider {

    /**
     * Holds the lossless flag, MIME type and compression type name for one UID. writer refers to
     * the writer most recently tried by createPixelDataEncoder.
     */
    private static class PixelDataEncoderInfo {
        public boolean lossless;
        public ImageWriter writer;
        private String mimeType;
        private String compressionType;

        public PixelDataEncoderInfo(boolean lossless, String mimeType, String compressionType) {
            this.lossless = lossless;
            this.mimeType = mimeType;
            this.compressionType = compressionType;
        }

        @Override
        protected void finalize() throws Throwable {
            writer.dispose();
            super.finalize();
        }

        /**
         * Walks the writers for mimeType and stops at the first whose compression types include
         * compressionType. That writer is passed to the new encoder, each writer rejected before
         * it is disposed, and null is returned if none match.
         */
        public IPixelDataEncoder createPixelDataEncoder(String transferSyntaxUID) {
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByMIMEType(mimeType);

            while (writers.hasNext()) {

                writer = writers.next();

                ImageWriteParam writeParam = writer.getDefaultWriteParam();

                for (String compressionTypeName : writeParam.getCompressionTypes()) {

                    if (compressionType.equals(compressionTypeName)) {
                        // The mode must be explicit before setCompressionType; the encoder's
                        // setCompressionQuality calls rely on it too.
                        writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                        writeParam.setCompressionType(compressionTypeName);
                        // the JPEG 2000 write param exposes setLossless, called reflectively
                        Class<?> writeParamClass = writeParam.getClass();
                        // The class is matched by simple name, ignoring case. If the reflective
                        // call fails, the param keeps its existing lossless setting and the
                        // encoder is still created.
                        if (writeParamClass.getSimpleName()
                            .equalsIgnoreCase("J2KImageWriteParam")) {
                            try {
                                Method setLossless = writeParamClass
                                    .getMethod("setLossless", boolean.class);
                                setLossless.invoke(writeParam, lossless);
                            } catch (Exception e) {
                            }
                        }
                        return new JAIPixelDataEncoder(writeParam, writer, lossless);
                    }
                }
                writer.dispose();
            }
            return null;
        }
    }

    /**
     * Maps UID to encoder info. When several writers report a type, later ones replace entries
     * under the same keys with equal values.
     */
    private final Hashtable<String, PixelDataEncoderInfo> supportedTransferSyntaxUIDs = new Hashtable<String, JAIPixelDataEncoderProvider.PixelDataEncoderInfo>();

    public JAIPixelDataEncoderProvider() {

        // The map stays empty here, and getSupportedTransferSyntaxUIDs also returns an empty list
        // on this platform.
        if (ProcessorUtilities.isAmd64onWindows()) {
            return;
        }

        Iterator<ImageWriter> writers = null;

        // Same fallback as the decoder: NoClassDefFoundError turns off the ImageIO disk cache and
        // probing continues.
        try {
            JAITools.init();
        } catch (NoClassDefFoundError e) {
            ImageIO.setUseCache(false);
        }

        writers = ImageIO.getImageWritersByMIMEType("image/jpeg");
        while (writers.hasNext()) {
            ImageWriter imageWriter = writers.next();
            ImageWriteParam writeParam = imageWriter.getDefaultWriteParam();
            for (String compressionTypeName : writeParam
                .getCompressionTypes()) {
                // A "JPEG" compression type registers two lossy UIDs, and "JPEG-LOSSLESS"
                // registers two lossless ones, all under image/jpeg.
                if ("JPEG".equals(compressionTypeName)) {
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.50", new PixelDataEncoderInfo(false, "image/jpeg", compressionTypeName));
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.51", new PixelDataEncoderInfo(false, "image/jpeg", compressionTypeName));
                }
                if ("JPEG-LOSSLESS".equals(compressionTypeName)) {
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.70", new PixelDataEncoderInfo(true, "image/jpeg", compressionTypeName));
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.57", new PixelDataEncoderInfo(true, "image/jpeg", compressionTypeName));
                }
            }
            // Probe writers are released right away; each encoder later gets its own writer
            // through PixelDataEncoderInfo.
            imageWriter.dispose();
        }
        writers = ImageIO.getImageWritersByMIMEType("image/jp2");
        while (writers.hasNext()) {
            ImageWriter imageWriter = writers.next();
            ImageWriteParam writeParam = imageWriter.getDefaultWriteParam();
            for (String compressionTypeName : writeParam
                .getCompressionTypes()) {
                if ("JPEG2000".equals(compressionTypeName)) {
                    // Both UIDs share the "JPEG2000" compression type and differ only in the
                    // lossless flag later passed to setLossless.
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.90", new PixelDataEncoderInfo(true, "image/jp2", compressionTypeName));
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.91", new PixelDataEncoderInfo(false, "image/jp2", compressionTypeName));
                }
            }
            imageWriter.dispose();
        }
    }

    @Override
    public List<String> getSupportedTransferSyntaxUIDs() {
        if (ProcessorUtilities.isAmd64onWindows())
            return Collections.emptyList();

        return new ArrayList<String>(supportedTransferSyntaxUIDs.keySet());
    }

    @Override
    public IPixelDataEncoder createPixelDataEncoder(String transferSyntaxUID) {
        // Unknown UIDs give null; known UIDs can still give null if no writer supports the type at
        // call time.
        PixelDataEncoderInfo encoderInfo = supportedTransferSyntaxUIDs.get(transferSyntaxUID);
        return encoderInfo == null ? null : encoderInfo.createPixelDataEncoder(transferSyntaxUID);
    }

    @Override
    public boolean canEncode(IImagePixel imagePixel, String transferSyntaxUID) {
        // Can only encode JPEGBaseline with up to 8 bits stored
        if ("1.2.840.10008.1.2.4.50".equals(transferSyntaxUID)) {
            // For example, 12 bits stored is refused for ".50" but accepted for ".51". Every other
            // UID is accepted whatever its bit depth.
            return imagePixel.getBitsStored() <= 8;
        }

        // Can only encode JPEG12bit with up to 12 bits stored
        if ("1.2.840.10008.1.2.4.51".equals(transferSyntaxUID)) {
            return imagePixel.getBitsStored() <= 12;
        }

        return true;
    }

    @Override
    public String getType() {
        return "JAI";
    }

}
