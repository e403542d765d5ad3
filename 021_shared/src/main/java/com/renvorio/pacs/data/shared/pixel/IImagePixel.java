package com.renvorio.pacs.data.shared.pixel;

/**
 * The image pixel module of one image: the values needed to interpret its pixel data.
 */
public interface IImagePixel {

	public int getRows();

	public int getColumns();

	public int getSamplesPerPixel();

	public int getBitsAllocated();

	/**
	 * DatasetImagePixel defaults this to getBitsAllocated().
	 */
	public int getBitsStored();

	/**
	 * This is a bit index. DatasetImagePixel defaults it to bits stored - 1; for example, 12 bits
	 * stored gives 11.
	 */
	public int getHighBit();

	/**
	 * @return 0 for unsigned, 1 for two's complement pixel values
	 */
	public int getPixelRepresentation();

	public int getPlanarConfiguration();

	public PhotometricInterpretation getPhotometricInterpretation();

	public void setPhotometricInterpretation(PhotometricInterpretation photometricInterpretation);

	/**
	 * In DatasetImagePixel this is true exactly when getPixelRepresentation() is 1.
	 */
	public boolean isSigned();

	/**
	 * @return true for three-sample (RGB/YBR) images
	 */
	public boolean isColor();

	/**
	 * @return true if the pixel data went through lossy compression
	 */
	public boolean isLossy();

	/**
	 * @return the bits stored before any header correction
	 */
	public int getOriginalBitsStored();

	/**
	 * @return the high bit before any header correction
	 */
	public int getOriginalHighBit();

	/**
	 * @return an id shared by the images that belong together (e.g. one study), or null
	 */
	public String getGroupID();
}
