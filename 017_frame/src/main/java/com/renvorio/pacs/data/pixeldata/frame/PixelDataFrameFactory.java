/*
 * Chooses a concrete pixel data frame class from the image's color flag, its signedness and the
 * requested array type, and builds the pixel data configuration from the global configuration
 * provider. Color images get a frame only for int[] data. Signed and unsigned grey images each
 * have byte[], short[] and int[] variants. Any other combination returns null.
 */
package com.renvorio.pacs.data.pixeldata.frame;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.pixeldata.frame.impl.BytePixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.IntPixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.RGBIntPixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.ShortPixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.UBytePixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.UIntPixelDataFrame;
import com.renvorio.pacs.data.pixeldata.frame.impl.UShortPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrameProvider;
import com.renvorio.pacs.data.shared.pixel.PixelDataConfiguration;

import org.dcm4che3.data.Attributes;

/**
 * <p>
 * Creates pixel data frames matching the color, signedness and data type of
 * an image, and loads the pixel data configuration.
 * </p>
 */
public class PixelDataFrameFactory implements IPixelDataFrameProvider {

    /**
     * Builds the configuration from the com.renvorio.pacs.data.pixeldata node of the global
     * configuration provider.
     */
    public PixelDataConfiguration loadPixelDataConfiguration() {
        // Reads the sub-node that holds the pixel data settings; the configuration object is built
        // from it.
        IConfigurationProvider config = ConfigurationProviderFactory.getConfig().getNode("com.renvorio.pacs.data.pixeldata"); //$NON-NLS-1$
        config.exists("xyz");
        return new PixelDataConfiguration(config);
    }

	/**
	 * pixelInfo is not used; the choice rests on imagePixel and dataType, and cid and the syntax
	 * UID are passed on unchanged.
	 */
	public IPixelDataFrame<?> createPixelDataFrame(Attributes pixelInfo,
			CacheID cid, String transferSyntaxUID, Class<?> dataType, IImagePixel imagePixel) {
		// Color is checked before signedness, so a signed color image still takes this branch.
		if (imagePixel.isColor()) {
			if (dataType == int[].class)
				return new RGBIntPixelDataFrame(imagePixel, cid,
						transferSyntaxUID);
		} else if (imagePixel.isSigned()) {
			if (dataType == byte[].class)
				return new BytePixelDataFrame(imagePixel, cid, transferSyntaxUID);
			else if (dataType == short[].class)
				return new ShortPixelDataFrame(imagePixel, cid, transferSyntaxUID);
			else if (dataType == int[].class)
				return new IntPixelDataFrame(imagePixel, cid, transferSyntaxUID);
		} else {
			if (dataType == byte[].class)
				return new UBytePixelDataFrame(imagePixel, cid, transferSyntaxUID);
			else if (dataType == short[].class)
				return new UShortPixelDataFrame(imagePixel, cid,
						transferSyntaxUID);
			else if (dataType == int[].class)
				return new UIntPixelDataFrame(imagePixel, cid, transferSyntaxUID);
		}
		// Reached for a color image with a non-int[] type, or for any unrecognised array type.
		return null;
	}

}
