/*
 * Holds the attributes of the Image Pixel Module and moves them between a dcm4che dataset, an
 * IImagePixel description or a BufferedImage, and a new dataset. Datasets are read through
 * create(Attributes, boolean), which reads every field and, on request, the pixel data: either one
 * native byte array or the list of encapsulated fragments with the offset table dropped. toDataset
 * writes the same fields back and puts an empty offset table in front of the fragments. Boxed
 * fields hold null for absent attributes, and the int getters replace that null with a default.
 * imagePixel hands the rebuilt dataset to DatasetImagePixel for the pixel codecs.
 */
package com.renvorio.pacs.listtext.dicomobject.module.image;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.pixel.DatasetImagePixel;
import com.renvorio.pacs.data.shared.pixel.IImagePixel;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Image Pixel Module: the pixel description, the palette color tables and the pixel data, native
 * or as encapsulated fragments.
 */
public class ImagePixel extends AbstractDatasetSource {

	private static final ALogger log = ALogger.getLogger(ImagePixel.class);

	/**
	 * Boxed so that an attribute missing from the source dataset, or never set, stays null.
	 * Getters such as getRows turn that null into a default, while toDataset passes the null on to
	 * set.
	 */
	private Integer samplesPerPixel;
	private PhotometricInterpretation photometricInterpretation;
	private Integer rows;
	private Integer columns;
	private Integer bitsAllocated;
	private Integer bitsStored;
	private Integer highBit;
	private Integer pixelRepresentation;
	private Integer planarConfiguration;
	private int[] pixelAspectRatio;
	private Integer smallestImagePixelValue;
	private Integer largestImagePixelValue;
	/**
	 * Palette descriptors are int arrays read with getIntegers. Their setters keep the caller's
	 * array itself, so later changes to that array show up in toDataset.
	 */
	private int[] redPaletteColorLookupTableDescriptor;
	private int[] greenPaletteColorLookupTableDescriptor;
	private int[] bluePaletteColorLookupTableDescriptor;
	/**
	 * Raw palette table bytes; toDataset writes each one that is not null with VR OW.
	 */
	private byte[] redPaletteColorLookupTableData;
	private byte[] greenPaletteColorLookupTableData;
	private byte[] bluePaletteColorLookupTableData;
	private byte[] segmentedRedPaletteColorLookupTableData;
	private byte[] segmentedGreenPaletteColorLookupTableData;
	private byte[] segmentedBluePaletteColorLookupTableData;
	/**
	 * Native pixel data; toDataset writes it only when pixelDataFragments is empty.
	 */
	private byte[] pixelData;
	/**
	 * Encapsulated fragments without the offset table. The field is assigned only here, so it is
	 * never null and pixelDataFragments() hands out this same list.
	 */
	private List<byte[]> pixelDataFragments = new ArrayList<byte[]>();

	public ImagePixel() {
	}

	/**
	 * Copies the pixel description (not the pixel data) of the image pixel.
	 */
	public ImagePixel(IImagePixel ip) {
		// Only the pixel description is copied; aspect ratio, pixel value range, palette tables
		// and pixel data stay null.
		samplesPerPixel = ip.getSamplesPerPixel();
		photometricInterpretation = ip.getPhotometricInterpretation();
		rows = ip.getRows();
		columns = ip.getColumns();
		bitsAllocated = ip.getBitsAllocated();
		bitsStored = ip.getBitsStored();
		highBit = ip.getHighBit();
		// IImagePixel gives signedness as a boolean, which is stored as Pixel Representation: 1
		// for signed, 0 for unsigned.
		pixelRepresentation = ip.isSigned() ? 1 : 0;
		planarConfiguration = ip.getPlanarConfiguration();
	}

	/**
	 * Reached only through create(Attributes, boolean), which has already returned null for a null
	 * dataset.
	 */
	private ImagePixel(Attributes ds, boolean withPixelData) {
		samplesPerPixel = getInteger(ds, Tag.SamplesPerPixel);
		photometricInterpretation = PhotometricInterpretation.get(getString(ds, Tag.PhotometricInterpretation));
		rows = getInteger(ds, Tag.Rows);
		columns = getInteger(ds, Tag.Columns);
		bitsAllocated = getInteger(ds, Tag.BitsAllocated);
		bitsStored = getInteger(ds, Tag.BitsStored);
		highBit = getInteger(ds, Tag.HighBit);
		pixelRepresentation = getInteger(ds, Tag.PixelRepresentation);
		planarConfiguration = getInteger(ds, Tag.PlanarConfiguration);
		pixelAspectRatio = getIntegers(ds, Tag.PixelAspectRatio);
		smallestImagePixelValue = getInteger(ds, Tag.SmallestImagePixelValue);
		largestImagePixelValue = getInteger(ds, Tag.LargestImagePixelValue);
		redPaletteColorLookupTableDescriptor = getIntegers(ds, Tag.RedPaletteColorLookupTableDescriptor);
		greenPaletteColorLookupTableDescriptor = getIntegers(ds, Tag.GreenPaletteColorLookupTableDescriptor);
		bluePaletteColorLookupTableDescriptor = getIntegers(ds, Tag.BluePaletteColorLookupTableDescriptor);
		// An IOException from any bulk read below jumps to the catch, so the fields after the
		// failing read keep their initial values. For example, a failure on the red table leaves
		// the green, blue and segmented tables and the pixel data unset.
		try {
			redPaletteColorLookupTableData = ds.getBytes(Tag.RedPaletteColorLookupTableData);
			greenPaletteColorLookupTableData = ds.getBytes(Tag.GreenPaletteColorLookupTableData);
			bluePaletteColorLookupTableData = ds.getBytes(Tag.BluePaletteColorLookupTableData);
			segmentedRedPaletteColorLookupTableData = ds.getBytes(Tag.SegmentedRedPaletteColorLookupTableData);
			segmentedGreenPaletteColorLookupTableData = ds.getBytes(Tag.SegmentedGreenPaletteColorLookupTableData);
			segmentedBluePaletteColorLookupTableData = ds.getBytes(Tag.SegmentedBluePaletteColorLookupTableData);
			if (withPixelData) {
				// getValue returns the raw value, so encapsulated pixel data arrives as Fragments;
				// anything else is read as native bytes with getBytes.
				Object value = ds.getValue(Tag.PixelData);
				if (value instanceof Fragments) {
					Fragments frags = (Fragments) value;
					// The first fragment is the basic offset table.
					for (int i = 1; i < frags.size(); i++) {
						Object f = frags.get(i);
						// Fragments that are not byte arrays are skipped, so the list can be
						// shorter than frags.size() - 1.
						if (f instanceof byte[])
							pixelDataFragments.add((byte[]) f);
					}
				} else {
					pixelData = ds.getBytes(Tag.PixelData);
				}
			}
		} catch (IOException e) {
			log.error("Bulk data error", e);
		}
	}

	/**
	 * Returns null for a null dataset. The pixel data is read only when asked for.
	 */
	public static ImagePixel create(Attributes ds, boolean withPixelData) {
		if (ds == null)
			return null;
		return new ImagePixel(ds, withPixelData);
	}

	/**
	 * The pixel description that fits the image: 8 or 16 bit grey for TYPE_BYTE_GRAY and
	 * TYPE_USHORT_GRAY, 8 bit RGB (color-by-pixel) for every other type. No pixel data is set.
	 */
	public static ImagePixel create(BufferedImage bi) {
		// Rows come from the height and columns from the width. A 640 by 480 TYPE_INT_RGB image
		// gives rows 480, columns 640 and 3 samples of 8 bits.
		ImagePixel ip = new ImagePixel();
		ip.setRows(bi.getHeight());
		ip.setColumns(bi.getWidth());
		// Every image type is described as unsigned.
		ip.setPixelRepresentation(0);
		switch (bi.getType()) {
			case BufferedImage.TYPE_BYTE_GRAY:
				ip.setSamplesPerPixel(1);
				ip.setPhotometricInterpretation(PhotometricInterpretation.Monochrome);
				ip.setBitsAllocated(8);
				ip.setBitsStored(8);
				ip.setHighBit(7);
				break;
			case BufferedImage.TYPE_USHORT_GRAY:
				ip.setSamplesPerPixel(1);
				ip.setPhotometricInterpretation(PhotometricInterpretation.Monochrome);
				ip.setBitsAllocated(16);
				ip.setBitsStored(16);
				ip.setHighBit(15);
				break;
			default:
				ip.setSamplesPerPixel(3);
				ip.setPhotometricInterpretation(PhotometricInterpretation.RGBColor);
				// Planar configuration is set only in the color case; grey images leave it null,
				// so toDataset passes null for it.
				ip.setPlanarConfiguration(0);
				ip.setBitsAllocated(8);
				ip.setBitsStored(8);
				ip.setHighBit(7);
				break;
		}
		return ip;
	}

	/**
	 * The pixel description as the pixel codecs see it.
	 */
	public IImagePixel imagePixel() {
		// Each call builds a new dataset through toDataset, so any pixel data or fragments are put
		// into it as well.
		return new DatasetImagePixel(toDataset());
	}

	public Attributes toDataset() {
		// Each call fills a new dataset from the current fields; nothing is cached between calls.
		Attributes ds = new Attributes();
		set(samplesPerPixel, ds, Tag.SamplesPerPixel, DatasetAccessor.Type.Mandatory);
		set(photometricInterpretation, ds, Tag.PhotometricInterpretation, DatasetAccessor.Type.Mandatory);
		set(rows, ds, Tag.Rows, DatasetAccessor.Type.Mandatory);
		set(columns, ds, Tag.Columns, DatasetAccessor.Type.Mandatory);
		set(bitsAllocated, ds, Tag.BitsAllocated, DatasetAccessor.Type.Mandatory);
		set(bitsStored, ds, Tag.BitsStored, DatasetAccessor.Type.Mandatory);
		set(highBit, ds, Tag.HighBit, DatasetAccessor.Type.Mandatory);
		set(pixelRepresentation, ds, Tag.PixelRepresentation, DatasetAccessor.Type.Mandatory);
		set(planarConfiguration, ds, Tag.PlanarConfiguration, DatasetAccessor.Type.ConditionalMandatory);
		set(pixelAspectRatio, ds, Tag.PixelAspectRatio, DatasetAccessor.Type.ConditionalMandatory);
		set(smallestImagePixelValue, ds, Tag.SmallestImagePixelValue, DatasetAccessor.Type.Optional);
		set(largestImagePixelValue, ds, Tag.LargestImagePixelValue, DatasetAccessor.Type.Optional);
		set(redPaletteColorLookupTableDescriptor, ds, Tag.RedPaletteColorLookupTableDescriptor, DatasetAccessor.Type.ConditionalMandatory);
		set(greenPaletteColorLookupTableDescriptor, ds, Tag.GreenPaletteColorLookupTableDescriptor, DatasetAccessor.Type.ConditionalMandatory);
		set(bluePaletteColorLookupTableDescriptor, ds, Tag.BluePaletteColorLookupTableDescriptor, DatasetAccessor.Type.ConditionalMandatory);
		// Palette table data goes through setBytes, which skips null arrays instead of handing
		// them to set.
		setBytes(ds, Tag.RedPaletteColorLookupTableData, redPaletteColorLookupTableData);
		setBytes(ds, Tag.GreenPaletteColorLookupTableData, greenPaletteColorLookupTableData);
		setBytes(ds, Tag.BluePaletteColorLookupTableData, bluePaletteColorLookupTableData);
		setBytes(ds, Tag.SegmentedRedPaletteColorLookupTableData, segmentedRedPaletteColorLookupTableData);
		setBytes(ds, Tag.SegmentedGreenPaletteColorLookupTableData, segmentedGreenPaletteColorLookupTableData);
		setBytes(ds, Tag.SegmentedBluePaletteColorLookupTableData, segmentedBluePaletteColorLookupTableData);
		// Fragments take precedence: when the list has entries, pixelData is not written even if
		// it is set.
		if (!pixelDataFragments.isEmpty()) {
			// item 0 of encapsulated pixel data is the (empty) basic offset table
			List<byte[]> items = new ArrayList<byte[]>(pixelDataFragments.size() + 1);
			// pixelDataFragments therefore must not hold an offset table of its own, or that table
			// would be written as the first fragment.
			items.add(new byte[0]);
			items.addAll(pixelDataFragments);
			setFragments(items, ds, Tag.PixelData);
		} else if (pixelData != null) {
			// The VR follows bits allocated. 16 gives OW and 8 gives OB; an unset value reads as 0
			// and also gives OB.
			ds.setBytes(Tag.PixelData, getBitsAllocated() > 8 ? VR.OW : VR.OB, pixelData);
		}
		return ds;
	}

	/**
	 * All palette data, segmented tables included, is written with VR OW whatever its length.
	 */
	private static void setBytes(Attributes ds, int tag, byte[] data) {
		if (data != null)
			ds.setBytes(tag, VR.OW, data);
	}

	public int getSamplesPerPixel() {
		// Samples per pixel defaults to 1 when unset, while rows, columns and the bit counts below
		// default to 0.
		return samplesPerPixel == null ? 1 : samplesPerPixel.intValue();
	}

	public void setSamplesPerPixel(int samplesPerPixel) {
		this.samplesPerPixel = samplesPerPixel;
	}

	public PhotometricInterpretation getPhotometricInterpretation() {
		return photometricInterpretation;
	}

	public void setPhotometricInterpretation(PhotometricInterpretation photometricInterpretation) {
		this.photometricInterpretation = photometricInterpretation;
	}

	public int getRows() {
		return rows == null ? 0 : rows.intValue();
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public int getColumns() {
		return columns == null ? 0 : columns.intValue();
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getBitsAllocated() {
		return bitsAllocated == null ? 0 : bitsAllocated.intValue();
	}

	public void setBitsAllocated(int bitsAllocated) {
		this.bitsAllocated = bitsAllocated;
	}

	public int getBitsStored() {
		return bitsStored == null ? 0 : bitsStored.intValue();
	}

	public void setBitsStored(int bitsStored) {
		this.bitsStored = bitsStored;
	}

	public void setHighBit(int highBit) {
		this.highBit = highBit;
	}

	public void setPixelRepresentation(int pixelRepresentation) {
		this.pixelRepresentation = pixelRepresentation;
	}

	public void setPlanarConfiguration(int planarConfiguration) {
		this.planarConfiguration = planarConfiguration;
	}

	public void setSmallestImagePixelValue(int smallestImagePixelValue) {
		this.smallestImagePixelValue = smallestImagePixelValue;
	}

	public void setLargestImagePixelValue(int largestImagePixelValue) {
		this.largestImagePixelValue = largestImagePixelValue;
	}

	public void setRedPaletteColorLookupTableDescriptor(int[] descriptor) {
		this.redPaletteColorLookupTableDescriptor = descriptor;
	}

	public void setGreenPaletteColorLookupTableDescriptor(int[] descriptor) {
		this.greenPaletteColorLookupTableDescriptor = descriptor;
	}

	public void setBluePaletteColorLookupTableDescriptor(int[] descriptor) {
		this.bluePaletteColorLookupTableDescriptor = descriptor;
	}

	public void setSegmentedRedPaletteColorLookupTableData(byte[] data) {
		this.segmentedRedPaletteColorLookupTableData = data;
	}

	public void setSegmentedGreenPaletteColorLookupTableData(byte[] data) {
		this.segmentedGreenPaletteColorLookupTableData = data;
	}

	public void setSegmentedBluePaletteColorLookupTableData(byte[] data) {
		this.segmentedBluePaletteColorLookupTableData = data;
	}

	/**
	 * Null when no native pixel data was read or set, including when the dataset held fragments
	 * instead.
	 */
	public byte[] getPixelData() {
		return pixelData;
	}

	public void setPixelData(byte[] pixelData) {
		this.pixelData = pixelData;
	}

	/**
	 * The encapsulated pixel data fragments (without the offset table); the live list.
	 */
	public List<byte[]> pixelDataFragments() {
		return pixelDataFragments;
	}
}
