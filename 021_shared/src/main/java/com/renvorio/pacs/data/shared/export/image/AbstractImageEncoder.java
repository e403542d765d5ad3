package com.renvorio.pacs.data.shared.export.image;

import com.renvorio.pacs.data.shared.pixel.ImageIOUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOInvalidTreeException;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NodeList;

/**
 * Super class of all image encoders.<br>
 * Its purpose is to separate the writer logic to allow an image format specific, additional processing.
 * (e.g. setting the DPI metadata in {@link DefaultImageEncoder}, {@link TIFFEncoder} and {@link JPEGEncoder})<br>
 */
abstract class AbstractImageEncoder implements IImageEncoder {

    private static final Logger log = LoggerFactory.getLogger(AbstractImageEncoder.class);

    private final ImageWriter imageWriter;
    /**
     * Defaults are 300 DPI and quality 1.0, the lowest compression.
     */
    private int dpi = 300;
    private float compressionRate = 1f;

    AbstractImageEncoder(ImageWriter imageWriter) {
        this.imageWriter = imageWriter;
    }

    @Override
    public void encode(File file, BufferedImage bi) {
        // The write parameters are built before the stream opens, so a writer offering no
        // compression types fails before the file is created.
        ImageWriteParam iwp = createImageWriteParam();
        // Acquired before the stream opens, so the outer finally always pairs it with releaseJAI.
        ImageIOUtils.acquireJAI();
        // Enables "try with resources" to ensure that the ImageOutputStream is closed.
        try (ImageOutputStream ios = new FileImageOutputStream(file);) {
            try {
                imageWriter.setOutput(ios);
                IIOMetadata metadata = null;

                metadata = setDpiMetadata(imageWriter.getDefaultImageMetadata(new ImageTypeSpecifier(bi), iwp));

                IIOImage im = new IIOImage(bi, null, metadata);
                imageWriter.write(null, im, iwp);
                ios.flush();
            } finally {
                // The writer is reset after each write so the next encode starts from a clean
                // state and the stream is not still attached.
                imageWriter.reset();
            }
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException("Could not find file", e);
        } catch (IOException e) {
            throw new UncheckedIOException("Error on initialzing ImageOutputStream", e);
        } finally {
            ImageIOUtils.releaseJAI();
        }
    }

    /**
     * Sets the DPI (dots per inch) metadata, unless the metadata is read-only.
     */
    private IIOMetadata setDpiMetadata(IIOMetadata iioMetadata) {
        if (iioMetadata != null) {
            if (iioMetadata.isReadOnly()) {
                log.warn("Cannot set DPI metadata, because the metadata is read-only.");
                return iioMetadata;
            }
            String formatName = getDpiFormatName();
            // Format-specific nodes are edited on a copy of the tree and merged back, because the
            // tree returned is not live.
            IIOMetadataNode nodes = (IIOMetadataNode) iioMetadata.getAsTree(formatName);
            if (nodes != null) {
                // The DPI node is searched anywhere below the root, and if missing it is created
                // directly under the root.
                IIOMetadataNode dim = getChildNode(nodes, nodes, getDpiNodeName());
                setDpiValue(nodes, dim, dpi);
                try {
                    iioMetadata.mergeTree(formatName, nodes);
                } catch (IIOInvalidTreeException e) {
                    log.error("Error on processing metadata", e);
                }
            }
        }
        return iioMetadata;
    }

    /**
     * Returns the name of the MetadataFormat that holds the DPI node (e.g. "javax_imageio_1.0").
     * 
     * @see javax.imageio.metadata.IIOMetadataFormat
     * @see javax.imageio.metadata.IIOMetadata#getMetadataFormatNames()
     */
    abstract String getDpiFormatName();

    /**
     * Returns the name of the node that contains information about the pixel size or aspect ratio
     * (e.g. "Dimension").
     */
    abstract String getDpiNodeName();

    /**
     * Sets the value for vertical and horizontal pixel size.
     */
    abstract void setDpiValue(IIOMetadataNode root, IIOMetadataNode parent, int dpi);

    /**
     * Searches for the child node below the root node. If the child node does not exist, it will be created and
     * appended to the parent node.
     */
    IIOMetadataNode getChildNode(IIOMetadataNode root, IIOMetadataNode parent, String tag) {
        NodeList nl = root.getElementsByTagName(tag);
        IIOMetadataNode child;
        if (nl.getLength() == 0) {
            child = new IIOMetadataNode(tag);
            // A new node goes under parent, but existing ones are found anywhere below root, so
            // the first match wins even from another branch.
            parent.appendChild(child);
        } else {
            child = (IIOMetadataNode) nl.item(0);
        }
        return child;
    }

    @Override
    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    @Override
    public void setCompressionRate(float compressionRate) {
        this.compressionRate = compressionRate;
    }

    /**
     * Requests a default ImageWriteParam. If this writer supports compressed image output, sets the internal compression
     * mode to MODE_EXPLICIT, and sets the type and quality to the selected compression type (#see
     * {@link #selectImageCompressionType(String[])}) and
     * {@link #compressionRate}.
     */
    private ImageWriteParam createImageWriteParam() {
        ImageWriteParam imageWriteParam = imageWriter.getDefaultWriteParam();
        if (imageWriteParam.canWriteCompressed()) {
            String[] types = imageWriteParam.getCompressionTypes();
            String selType = selectImageCompressionType(types);
            // Explicit mode is needed, otherwise the writer ignores the chosen type and quality.
            imageWriteParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            imageWriteParam.setCompressionType(selType);
            imageWriteParam
                    .setCompressionQuality(compressionRate);
        }
        return imageWriteParam;
    }

    /**
     * Returns the first available compression type from the given list in per default.<br>
     * Can be overridden by sub classes.
     * 
     * @return the first entry {@code types[0]}; May throw an exception, if {@code types} is empty.
     */
    String selectImageCompressionType(String[] types) {
        return types[0];
    }

    /**
     * @return the first file suffix of the encoding provider.
     */
    @Override
    public String getFileSuffix() {
        // Throws if the writer has no provider or it lists no suffixes.
        return imageWriter.getOriginatingProvider().getFileSuffixes()[0];
    }

    @Override
    public void reset() {
        imageWriter.reset();
    }
}
