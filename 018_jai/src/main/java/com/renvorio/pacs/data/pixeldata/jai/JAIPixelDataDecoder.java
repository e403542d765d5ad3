/*
 * Decodes compressed pixel data with Java Image I/O readers chosen by transfer syntax UID, then
 * turns the decoded BufferedImage into a raw pixel array. The constructor fills a UID-to-MIME-type
 * map. What goes in depends on Product.isCDViewer(), the platform and which readers are installed.
 * Each decode call runs decodeImpl, which calls readPixels, which picks a reader through
 * selectImageReader and reads the first image. decodeImpl then extracts samples according to the
 * photometric interpretation. Reader selection and reading sit between ImageIOUtils.acquireJAI and
 * releaseJAI, and the reader is disposed after each use.
 */
package com.renvorio.pacs.data.pixeldata.jai;

import com.renvorio.pacs.base.util.ProcessorUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.ImageIOUtils;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.data.shared.pixel.decoder.IPixelDataDecoder;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.thirdparty.jai.JAITools;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class JAIPixelDataDecoder implements IPixelDataDecoder {

    private static final ALogger log= ALogger.getLogger(JAIPixelDataDecoder.class);

    /**
     * Maps transfer syntax UID to the MIME type used for reader lookup. It is written only by the
     * constructor, and a UID missing here makes readPixels return null.
     */
    private final Map<String, String> supportedTransferSyntaxUIDs = new HashMap<String, String>();

    /**
     * Only NoClassDefFoundError from JAITools.init is caught. In that case the ImageIO disk cache
     * is turned off and the constructor goes on probing readers.
     */
    public JAIPixelDataDecoder() {
        try {
            JAITools.init();
        } catch (NoClassDefFoundError e) {
            ImageIO.setUseCache(false);
        }
        // In Product.isCDViewer() mode the map gets ".50" at once. It gets ".70" only if loading
        // and registering the lossless reader SPI succeeds, because the put follows the
        // registration.
        if (Product.isCDViewer())
        {
            supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.50", "image/jpeg");
            try {
                // register the lossless JPEG reader SPI, loaded by name
                @SuppressWarnings("unchecked")
                Class<ImageReaderSpi> jpegLosslessSPI = (Class<ImageReaderSpi>) JAIPixelDataDecoder.class
                    .getClassLoader().loadClass(
                        "com.pixelmed.imageio.JPEGLosslessImageReaderSpi");
                // Registering with the default IIORegistry makes the reader visible to later
                // ImageIO lookups in this process, including those in selectImageReader.
                IIORegistry.getDefaultInstance().registerServiceProvider(
                    jpegLosslessSPI.getDeclaredConstructor()
                        .newInstance(), ImageReaderSpi.class);
                supportedTransferSyntaxUIDs.put(
                    "1.2.840.10008.1.2.4.70", "image/jpeg");
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
                log.error("Could not load lossless decoder", e);
            }
        }
        else
        {
            // On AMD64 Windows the map stays empty here, so every decode returns null. Each group
            // of UIDs is added only if a reader for its MIME type is installed when the
            // constructor runs.
            if (!ProcessorUtilities.isAmd64onWindows()) {
                if (ImageIO.getImageReadersByMIMEType("image/jpeg").hasNext()) {
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.51", "image/jpeg");
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.50", "image/jpeg");
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.70", "image/jpeg");
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.57", "image/jpeg");
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.80", "image/jpeg");
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.81", "image/jpeg");
                }
                if (ImageIO.getImageReadersByMIMEType("image/jp2").hasNext()) {
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.90", "image/jp2");
                    supportedTransferSyntaxUIDs.put("1.2.840.10008.1.2.4.91", "image/jp2");
                } else {
                    log.warn("JAI JPEG2000 Problem");
                }
            }
        }
    }

    /**
     * Returns a new list of the map keys. Outside Product.isCDViewer() mode it returns an empty
     * list on AMD64 Windows, and also when the upper-cased os.arch contains "MAC", even if the map
     * has entries.
     */
    public List<String> getSupportedTransferSyntaxUIDs() {
        if (Product.isCDViewer()) {
            return new ArrayList<String>(supportedTransferSyntaxUIDs.keySet());
        }
        if (ProcessorUtilities.isAmd64onWindows()) {
            return Collections.emptyList();
        }
        if (System.getProperty("os.arch").toUpperCase(Locale.ENGLISH)
            .contains("MAC")) {
            return Collections.emptyList();
        }
        return new ArrayList<String>(supportedTransferSyntaxUIDs.keySet());
    }

    @Override
    public String getType() {
        return "JAI";
    }

    /**
     * Returns null when no reader matches or an IOException occurs. pixelData must be a
     * ByteArrayContainer or a byte[]; any other type fails the cast with ClassCastException. The
     * inner finally disposes the reader and the outer finally releases the JAI lock, in that
     * order.
     */
    protected BufferedImage readPixels(final Object pixelData, String transferSyntax) {
        try {
            ImageIOUtils.acquireJAI();

            ImageReader imageReader;
            Optional<ImageReader> imageReaderSelected = selectImageReader(transferSyntax);
            if(imageReaderSelected.isPresent()) {
                imageReader = imageReaderSelected.get();
            } else {
                return null;
            }
            try {
                ByteArrayInputStream byteArrayInputStream;
                if (pixelData instanceof ByteArrayContainer) {
                    final ByteArrayContainer container = (ByteArrayContainer) pixelData;
                    // The stream covers only container.length bytes starting at container.offset,
                    // so a slice of a larger shared array can be decoded.
                    byteArrayInputStream = new ByteArrayInputStream(
                            container.data, container.offset, container.length);
                } else {
                    byteArrayInputStream = new ByteArrayInputStream(
                            (byte[]) pixelData);
                }
                return readPixels(imageReader, byteArrayInputStream);
            } catch (IOException e) {
                log.error("IO Error", e);
            } finally {
                imageReader.dispose();
            }
            return null;
        } finally {
            ImageIOUtils.releaseJAI();
        }
    }

    /**
     * Reads only image index 0 with the reader's default parameters. try-with-resources closes the
     * ImageInputStream once reading ends.
     */
    private BufferedImage readPixels(ImageReader imageReader, ByteArrayInputStream byteArrayInputStream) throws IOException {
        try(ImageInputStream imageInputStream = new MemoryCacheImageInputStream(
                byteArrayInputStream)){
            imageReader.setInput(imageInputStream);
            return imageReader.read(0, imageReader.getDefaultReadParam());
        }
    }

    /**
     * For UID ".70" a reader registered under the format name "jpeg-lossless" is preferred.
     * Otherwise, or if none exists, the first reader for the mapped MIME type is used. Only the
     * first reader of each lookup is tried.
     */
    private Optional<ImageReader> selectImageReader(String transferSyntax) {
        String mimeType = supportedTransferSyntaxUIDs.get(transferSyntax);
        if(mimeType == null) {
            return Optional.empty();
        }

        if("image/jpeg".equals(mimeType) && "1.2.840.10008.1.2.4.70".equals(transferSyntax)) {
            Iterator<ImageReader> imageReaders = ImageIO.getImageReadersByFormatName("jpeg-lossless");
            if(imageReaders.hasNext()) {
                return Optional.of(imageReaders.next());
            }
        }

        Iterator<ImageReader> imageReaders = ImageIO.getImageReadersByMIMEType(mimeType);
        if(imageReaders.hasNext()) {
            return Optional.of(imageReaders.next());
        }

        return Optional.empty();
    }

    /**
     * Runtime exceptions from decoding propagate from this byte[] overload. The ByteArrayContainer
     * overload below logs them and returns null instead.
     */
    @Override
    public Object decode(IImagePixel imagePixel, byte[] data, String tsUID)
        throws PixelDataException {
        return decodeImpl(imagePixel, data, tsUID);
    }

    @Override
    public Object decode(IImagePixel imagePixel, ByteArrayContainer data,
        String tsUID) throws PixelDataException {
        try {
            return decodeImpl(imagePixel, data, tsUID);
        } catch (Exception e) {
            log.error("Could not decode images", e);
        }
        return null;
    }

    /**
     * rows and cols come from imagePixel, not the decoded image, and size the RGB extraction. Any
     * photometric interpretation other than the six checked here gives null.
     */
    private Object decodeImpl(IImagePixel imagePixel, Object data,
        String transferSyntaxUID) {
        int rows = imagePixel.getRows();
        int cols = imagePixel.getColumns();
        PhotometricInterpretation photometricInterpretation = imagePixel
            .getPhotometricInterpretation();
        BufferedImage bufferedImage = readPixels(data, transferSyntaxUID);
        if (bufferedImage == null) {
            return null;
        }

        if (PhotometricInterpretation.InverseMonochrome
            .equals(photometricInterpretation)
            || PhotometricInterpretation.Monochrome
                .equals(photometricInterpretation)) {
            final Raster aRaster = bufferedImage.getRaster();
            final SampleModel aSampleModel = aRaster.getSampleModel();
            // -1 stays when the sample model is neither packed nor interleaved. Since a width is
            // never negative, the comparison below then fails and the copying path at the end of
            // this branch is taken.
            int scanlineStride = -1;
            if (aSampleModel instanceof SinglePixelPackedSampleModel) {
                SinglePixelPackedSampleModel sSampleModel = (SinglePixelPackedSampleModel) aSampleModel;
                scanlineStride = sSampleModel.getScanlineStride();
            }
            if (aSampleModel instanceof PixelInterleavedSampleModel) {
                PixelInterleavedSampleModel pSampleModel = (PixelInterleavedSampleModel) aSampleModel;
                scanlineStride = pSampleModel.getScanlineStride();
            }
            // the backing buffer is used directly only if rows carry no
            // padding beyond the image width
            if (scanlineStride == aSampleModel.getWidth()) {
                // The array returned from here is the raster's own backing array, not a copy. For
                // example, a 512-wide image with stride 512 is returned directly, while stride 520
                // falls through to getDataElements.
                DataBuffer dataBuffer = aRaster.getDataBuffer();

                // Stays null for buffer types not listed, such as float or double buffers, and
                // that null is returned.
                Object resultData = null;
                if (dataBuffer instanceof DataBufferByte) {
                    DataBufferByte aByteBuffer = (DataBufferByte) dataBuffer;
                    resultData = aByteBuffer.getData();
                } else if (dataBuffer instanceof DataBufferUShort) {
                    DataBufferUShort aShortBuffer = (DataBufferUShort) dataBuffer;
                    resultData = aShortBuffer.getData();
                } else if (dataBuffer instanceof DataBufferShort) {
                    DataBufferShort aShortBuffer = (DataBufferShort) dataBuffer;
                    resultData = aShortBuffer.getData();
                } else if (dataBuffer instanceof DataBufferInt) {
                    DataBufferInt aShortBuffer = (DataBufferInt) dataBuffer;
                    resultData = aShortBuffer.getData();
                }
                /*
                 * JAI may return 8-bit data for 16-bit images; widen it to
                 * a short array.
                 */
                if (resultData instanceof byte[]
                    && imagePixel.getBitsAllocated() == 16) {
                    // size is height × width. For example, 512 × 512 gives 262144 shorts, taken
                    // from the cache memory pool rather than allocated with new.
                    final int size = aSampleModel.getHeight()
                        * aSampleModel.getWidth();
                    final short[] correctedData = DataCacheProviderFactory
                        .getMemoryPool().allocShorts(size);
                    byte[] badData = (byte[]) resultData;
                    for (int i = 0; i < size; i++) {
                        // the 8-bit samples are unsigned, e.g. 0xF0 stays 240
                        correctedData[i] = (short) (badData[i] & 0xFF);
                    }
                    // free bad byte array to save memory
                    badData = null;
                    log.warn("JAI returned byte array, instead of short array. Correcting.");
                    return correctedData;
                }
                return resultData;

            }
            // getDataElements copies the whole image into a fresh array of the raster's transfer
            // type with no row padding. This handles strides that differ from the width.
            return bufferedImage.getRaster().getDataElements(0, 0,
                    bufferedImage.getWidth(), bufferedImage.getHeight(), null);

        } else if (PhotometricInterpretation.RGBColor
            .equals(photometricInterpretation)) {
            // getRGB converts to default ARGB ints with scan size cols, giving rows × cols values.
            // The three colour branches differ only in the interpretation they match.
            int[] aRGB = bufferedImage.getRGB(0, 0, cols, rows, null, 0, cols);
            return clearAlpha(aRGB);
        } else if (PhotometricInterpretation.YBRFull
            .equals(photometricInterpretation)) {
            int[] aRGB = bufferedImage.getRGB(0, 0, cols, rows, null, 0, cols);
            return clearAlpha(aRGB);
        } else if (PhotometricInterpretation.YBRFull422
            .equals(photometricInterpretation)) {
            int[] aRGB = bufferedImage.getRGB(0, 0, cols, rows, null, 0, cols);
            return clearAlpha(aRGB);
        } else if (PhotometricInterpretation.IndexedColor
            .equals(photometricInterpretation)) {
            // Returns the raw palette indices as stored; no colour lookup is applied.
            return bufferedImage.getRaster().getDataElements(0, 0,
                    bufferedImage.getWidth(), bufferedImage.getHeight(), null);
        }

        return null;
    }

    /**
     * Masks off the top byte of each value in place and returns the same array. For example,
     * 0xFF123456 becomes 0x00123456.
     */
    private int[] clearAlpha(int[] aRGB) {
        for (int i = 0; i < aRGB.length; i++) {
            aRGB[i] &= 0xFFFFFF;
        }
        return aRGB;
    }

}
