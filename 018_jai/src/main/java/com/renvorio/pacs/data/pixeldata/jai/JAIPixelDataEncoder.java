/*
 * Encodes one frame of raw pixels with a preconfigured Image I/O writer and write parameter.
 * encode wraps an int[], byte[] or short[] in a BufferedImage chosen by photometric
 * interpretation. It then sets the compression quality from the lossless flag or compressionRate,
 * writes through a memory-cached stream, and returns the bytes. The writer is reset before each
 * write and used only while the JAI lock is held.
 */
package com.renvorio.pacs.data.pixeldata.jai;

import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.ImageIOUtils;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.data.shared.pixel.encoder.IPixelDataEncoder;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferUShort;
import java.io.ByteArrayOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class JAIPixelDataEncoder implements IPixelDataEncoder {

    /**
     * The provider supplies both with explicit compression mode and type already set. They are
     * reused across every encode call.
     */
    private ImageWriteParam imageWriteParam;
    private ImageWriter imageWriter;

    /**
     * Used as the compression quality only when lossless is false. It starts at 1 and changes only
     * through setCompressionRate.
     */
    private float compressionRate;
    private boolean lossless;

    public JAIPixelDataEncoder(ImageWriteParam imageWriteParam,
        ImageWriter imageWriter, boolean lossless) {
        this.imageWriteParam = imageWriteParam;
        this.imageWriter = imageWriter;
        this.lossless = lossless;
        compressionRate = 1;
    }

    @Override
    protected void finalize() throws Throwable {
        imageWriter.dispose();
        super.finalize();
    }

    @Override
    public byte[] encode(IImagePixel ip, Object pixelData) throws PixelDataException {
        try {
            imageWriteParam.setCompressionQuality(lossless ? 1 : compressionRate);

            ByteArrayOutputStream bos = new ByteArrayOutputStream(128 * 1024 * 1024);
            int width = ip.getColumns();
            int height = ip.getRows();

            BufferedImage image = null;
            // RGB needs an int[]; every other interpretation needs a byte[] or short[]. A
            // mismatched type leaves image null, so an empty array is returned. A source array
            // longer than width × height makes arraycopy throw, and that is wrapped below.
            switch (ip.getPhotometricInterpretation()) {
                case RGBColor:
                    if (pixelData instanceof int[]) {
                        int[] data = (int[]) pixelData;
                        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                        // A TYPE_INT_RGB image is backed by a DataBufferInt, so this cast holds.
                        System.arraycopy(data, 0, ((DataBufferInt) image.getRaster().getDataBuffer()).getData(), 0, data.length);
                    }
                    break;
                default:
                    if (pixelData instanceof byte[]) {
                        byte[] data = (byte[]) pixelData;
                        image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
                        System.arraycopy(data, 0, ((DataBufferByte) image.getRaster().getDataBuffer()).getData(), 0, data.length);
                    }
                    if (pixelData instanceof short[]) {
                        image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
                        short[] data = (short[]) pixelData;
                        System.arraycopy(data, 0, ((DataBufferUShort) image.getRaster().getDataBuffer()).getData(), 0, data.length);
                    }
                    break;
            }
            if (image != null) {
                try(final ImageOutputStream outputStream = new MemoryCacheImageOutputStream(
                        bos)) {
                    ImageIOUtils.acquireJAI();
                    // reset clears state from the previous call before the new output stream is
                    // attached.
                    imageWriter.reset();
                    imageWriter.setOutput(outputStream);
                    final IIOImage iioImage = new IIOImage(image, null, null);
                    imageWriter.write(null, iioImage, imageWriteParam);
                    // Flushing pushes the cached bytes into bos before toByteArray reads it.
                    outputStream.flush();
                } finally {
                    ImageIOUtils.releaseJAI();
                }
            }

            return bos.toByteArray();
        } catch (Exception e) {
            // Every exception, checked or runtime, reaches the caller as a PixelDataException.
            throw new PixelDataException(e);
        }
    }

    public void setCompressionRate(float compressionRate) {
        this.compressionRate = compressionRate;
    }

    @Override
    public boolean isEncapsulated() {
        return true;
    }

    @Override
    public String getDescription() {
        return imageWriteParam.getCompressionType() + " " + imageWriteParam.getLocalizedCompressionTypeName();
    }

    @Override
    public float getBitRate() {
        // The bit rate is asked of the write param for compressionRate, whatever the lossless flag
        // is.
        return imageWriteParam.getBitRate(compressionRate);
    }
}
