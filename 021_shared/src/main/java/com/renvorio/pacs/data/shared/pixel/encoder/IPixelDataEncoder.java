package com.renvorio.pacs.data.shared.pixel.encoder;

import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;

/**
 * Provides pixel data encoding and related functionality.
 *
 */
public interface IPixelDataEncoder
{
	/**
	 * Rate to apply on the next encode; the accepted range is up to each encoder, and this
	 * interface sets none.
	 */
	public void setCompressionRate(float rate);
   /**
    * Returns true if the pixel data must lay in the DICOM data stream as encapsulated.
    * false if it is written to the dicom stream as fragment.
    * 
    * @return boolean true if needs encapsulation
    */
    boolean isEncapsulated();
 
    /**
     * Returns the encoders readable description
     * @return String with encoders name and version
     */
    String getDescription();

    /**
     * Returns the bitrate that the compressor used.
     * 
     * must only be called after encoding
     */
    float getBitRate();
    
    /**
     * Encodes the pixel data.
     * 
     * @param pixel Instance of IImagePixel providing the pixel data to encode
     * @param param optional, additional pixel data encoder specific parameters
     * @return the encoded data
     * @throws PixelDataException
     */
    byte[] encode(IImagePixel pixel, Object param) throws PixelDataException;
}
