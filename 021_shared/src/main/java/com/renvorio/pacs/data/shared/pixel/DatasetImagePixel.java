/*
 * Reads the image pixel module of a dataset once, in the constructor, into fields that the getters
 * return unchanged. Only the photometric interpretation can change afterwards, through its setter.
 */
package com.renvorio.pacs.data.shared.pixel;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * {@link IImagePixel} read from the image pixel module of a dataset.
 */
public class DatasetImagePixel implements IImagePixel {

	protected int rows;
	protected int columns;
	protected int samplesPerPixel;
	protected int bitsAllocated;
	protected int bitsStored;
	protected int highBit;
	protected int pixelRepresentation;
	protected int planarConfiguration;
	protected PhotometricInterpretation photometricInterpretation;
	protected boolean lossy;

	/**
	 * Missing values default to one sample of 8 bits: bits stored defaults to bits allocated and
	 * the high bit to bits stored - 1; a missing or unknown photometric interpretation is taken as
	 * MONOCHROME2 for one sample and RGB for three.
	 */
	public DatasetImagePixel(Attributes dataset) {
		rows = dataset.getInt(Tag.Rows, 0);
		columns = dataset.getInt(Tag.Columns, 0);
		samplesPerPixel = dataset.getInt(Tag.SamplesPerPixel, 1);
		bitsAllocated = dataset.getInt(Tag.BitsAllocated, 8);
		// The defaults are chained in the order of these reads: bitsStored falls back to the
		// bitsAllocated just read, and highBit falls back to bitsStored - 1. For example, a
		// dataset with only BitsAllocated 16 gives bitsStored 16 and highBit 15, so reordering
		// these lines would break the chain.
		bitsStored = dataset.getInt(Tag.BitsStored, bitsAllocated);
		highBit = dataset.getInt(Tag.HighBit, bitsStored - 1);
		pixelRepresentation = dataset.getInt(Tag.PixelRepresentation, 0);
		planarConfiguration = dataset.getInt(Tag.PlanarConfiguration, 0);
		// PhotometricInterpretation.get trims the value and returns null for an absent or unknown
		// term, which is why the fallback below is needed. The fallback picks RGBColor only for
		// exactly three samples; any other count, such as 4, gives Monochrome.
		photometricInterpretation = PhotometricInterpretation.get(dataset.getString(Tag.PhotometricInterpretation, null));
		if (photometricInterpretation == null) {
			photometricInterpretation = samplesPerPixel == 3 ? PhotometricInterpretation.RGBColor
					: PhotometricInterpretation.Monochrome;
		}
		String lossyImageCompression = dataset.getString(Tag.LossyImageCompression, null);
		// An absent Lossy Image Compression or "00" leaves lossy false, while "01" or any other
		// present value sets it.
		lossy = lossyImageCompression != null && !"00".equals(lossyImageCompression); //$NON-NLS-1$
	}

	@Override
	public int getRows() {
		return rows;
	}

	@Override
	public int getColumns() {
		return columns;
	}

	@Override
	public int getSamplesPerPixel() {
		return samplesPerPixel;
	}

	@Override
	public int getBitsAllocated() {
		return bitsAllocated;
	}

	@Override
	public int getBitsStored() {
		return bitsStored;
	}

	@Override
	public int getHighBit() {
		return highBit;
	}

	@Override
	public int getPixelRepresentation() {
		return pixelRepresentation;
	}

	@Override
	public int getPlanarConfiguration() {
		return planarConfiguration;
	}

	@Override
	public PhotometricInterpretation getPhotometricInterpretation() {
		return photometricInterpretation;
	}

	@Override
	public void setPhotometricInterpretation(PhotometricInterpretation photometricInterpretation) {
		this.photometricInterpretation = photometricInterpretation;
	}

	@Override
	public boolean isSigned() {
		// Only PixelRepresentation 1 counts as signed; 0 and any other value read as unsigned.
		return pixelRepresentation == 1;
	}

	@Override
	public boolean isColor() {
		// Relies on a non-null interpretation, which the constructor always sets; after
		// setPhotometricInterpretation(null) this call throws NullPointerException.
		return photometricInterpretation.isColor();
	}

	@Override
	public boolean isLossy() {
		return lossy;
	}

	@Override
	public int getOriginalBitsStored() {
		// Same value as getBitsStored, and getOriginalHighBit likewise returns highBit, because
		// this class applies no header correction.
		return bitsStored;
	}

	@Override
	public int getOriginalHighBit() {
		return highBit;
	}

	@Override
	public String getGroupID() {
		return null;
	}
}
