/*
 * Holds the red, green and blue palette color lookup tables of a DICOM dataset. Each channel has a
 * descriptor, plain data and segmented data, read from the dataset tags through the dcm4che
 * Attributes API. getLookupTable wraps one channel's three values in a new DicomLookupTable, and
 * setTo copies a DicomLookupTable's values back into that channel's fields, so the two calls form
 * a round trip. hasLookupTable reports whether all three descriptors are present. getLookupTable
 * relies on that, because DicomLookupTable reads the descriptor's first entry in its constructor.
 */
package com.renvorio.pacs.data.shared.lut;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ColorLookupTableSource extends DatasetAccessor implements IColorLookupTableSource {

	/**
	 * Descriptor per channel. DicomLookupTable reads entry 0 as the entry count, entry 1 as the
	 * first input value and entry 2 as the output bit depth.
	 */
	private int[] redPaletteColorLookupTableDescriptor;
	private int[] greenPaletteColorLookupTableDescriptor;
	private int[] bluePaletteColorLookupTableDescriptor;
	
	/**
	 * Plain LUT bytes per channel, kept exactly as read. DicomLookupTable decodes them as little
	 * endian, with one or two bytes per entry depending on the data length.
	 */
	private byte[] redPaletteColorLookupTableData;
	private byte[] bluePaletteColorLookupTableData;
	private byte[] greenPaletteColorLookupTableData;
	/**
	 * Segmented LUT bytes per channel. DicomLookupTable expands these only when that channel's
	 * plain data is null.
	 */
	private byte[] segmentedRedPaletteColorLookupTableData;
	private byte[] segmentedGreenPaletteColorLookupTableData;
	private byte[] segmentedBluePaletteColorLookupTableData;
	
	/**
	 * Leaves every field null, so hasLookupTable is false until descriptors arrive through the
	 * setters or setTo.
	 */
	protected ColorLookupTableSource() {
		super();
	}
	
	public ColorLookupTableSource(Attributes ds) {
		super();
		// All reads share one try block, so a failure leaves the later fields null while the
		// earlier ones keep their values. The error is logged and construction still completes
		// instead of throwing.
		try {
			redPaletteColorLookupTableDescriptor = getIntegers(ds, Tag.RedPaletteColorLookupTableDescriptor);
			greenPaletteColorLookupTableDescriptor = getIntegers(ds, Tag.GreenPaletteColorLookupTableDescriptor);
			bluePaletteColorLookupTableDescriptor = getIntegers(ds, Tag.BluePaletteColorLookupTableDescriptor);
			
			redPaletteColorLookupTableData = ds.getBytes(Tag.RedPaletteColorLookupTableData);
			greenPaletteColorLookupTableData = ds.getBytes(Tag.GreenPaletteColorLookupTableData);
			bluePaletteColorLookupTableData = ds.getBytes(Tag.BluePaletteColorLookupTableData);
			segmentedRedPaletteColorLookupTableData = ds.getBytes(Tag.SegmentedRedPaletteColorLookupTableData);
			segmentedGreenPaletteColorLookupTableData = ds.getBytes(Tag.SegmentedGreenPaletteColorLookupTableData);
			segmentedBluePaletteColorLookupTableData = ds.getBytes(Tag.SegmentedBluePaletteColorLookupTableData);
		} catch (Exception e) {
			ALogger.getLogger(ColorLookupTableSource.class).error("Reading color lookup table data failed", e);
		}
	}

	/**
	 * @return the bluePaletteColorLookupTableData
	 */
	public byte[] getBluePaletteColorLookupTableData() {
		// Every getter and setter here hands over the array reference itself. An array passed in
		// or handed out stays shared with this object and with any DicomLookupTable built from it.
		return bluePaletteColorLookupTableData;
	}
	
	/**
	 * @param bluePaletteColorLookupTableData the bluePaletteColorLookupTableData to set
	 */
	public void setBluePaletteColorLookupTableData(byte[] bluePaletteColorLookupTableData) {
		// Replacing an array here does not affect tables already returned by getLookupTable, which
		// hold the previous reference.
		this.bluePaletteColorLookupTableData = bluePaletteColorLookupTableData;
	}
	
	/**
	 * @return the bluePaletteColorLookupTableDescriptor
	 */
	public int[] getBluePaletteColorLookupTableDescriptor() {
		return bluePaletteColorLookupTableDescriptor;
	}
	
	/**
	 * @param bluePaletteColorLookupTableDescriptor the bluePaletteColorLookupTableDescriptor to set
	 */
	public void setBluePaletteColorLookupTableDescriptor(int[] bluePaletteColorLookupTableDescriptor) {
		// Setting any descriptor to null makes hasLookupTable false, and getLookupTable fails for
		// that channel.
		this.bluePaletteColorLookupTableDescriptor = bluePaletteColorLookupTableDescriptor;
	}
	
	/**
	 * @return the greenPaletteColorLookupTableData
	 */
	public byte[] getGreenPaletteColorLookupTableData() {
		return greenPaletteColorLookupTableData;
	}
	
	/**
	 * @param greenPaletteColorLookupTableData the greenPaletteColorLookupTableData to set
	 */
	public void setGreenPaletteColorLookupTableData(byte[] greenPaletteColorLookupTableData) {
		this.greenPaletteColorLookupTableData = greenPaletteColorLookupTableData;
	}
	
	/**
	 * @return the greenPaletteColorLookupTableDescriptor
	 */
	public int[] getGreenPaletteColorLookupTableDescriptor() {
		return greenPaletteColorLookupTableDescriptor;
	}
	
	/**
	 * @param greenPaletteColorLookupTableDescriptor the greenPaletteColorLookupTableDescriptor to set
	 */
	public void setGreenPaletteColorLookupTableDescriptor(int[] greenPaletteColorLookupTableDescriptor) {
		this.greenPaletteColorLookupTableDescriptor = greenPaletteColorLookupTableDescriptor;
	}
	
	/**
	 * @return the redPaletteColorLookupTableData
	 */
	public byte[] getRedPaletteColorLookupTableData() {
		return redPaletteColorLookupTableData;
	}
	
	/**
	 * @param redPaletteColorLookupTableData the redPaletteColorLookupTableData to set
	 */
	public void setRedPaletteColorLookupTableData(byte[] redPaletteColorLookupTableData) {
		this.redPaletteColorLookupTableData = redPaletteColorLookupTableData;
	}
	
	/**
	 * @return the redPaletteColorLookupTableDescriptor
	 */
	public int[] getRedPaletteColorLookupTableDescriptor() {
		return redPaletteColorLookupTableDescriptor;
	}
	
	/**
	 * @param redPaletteColorLookupTableDescriptor the redPaletteColorLookupTableDescriptor to set
	 */
	public void setRedPaletteColorLookupTableDescriptor(int[] redPaletteColorLookupTableDescriptor) {
		this.redPaletteColorLookupTableDescriptor = redPaletteColorLookupTableDescriptor;
	}
	
	/**
	 * @return the segmentedBluePaletteColorLookupTableData
	 */
	public byte[] getSegmentedBluePaletteColorLookupTableData() {
		return segmentedBluePaletteColorLookupTableData;
	}
	
	/**
	 * @param segmentedBluePaletteColorLookupTableData the segmentedBluePaletteColorLookupTableData to set
	 */
	public void setSegmentedBluePaletteColorLookupTableData(byte[] segmentedBluePaletteColorLookupTableData) {
		this.segmentedBluePaletteColorLookupTableData = segmentedBluePaletteColorLookupTableData;
	}
	
	/**
	 * @return the segmentedGreenPaletteColorLookupTableData
	 */
	public byte[] getSegmentedGreenPaletteColorLookupTableData() {
		return segmentedGreenPaletteColorLookupTableData;
	}
	
	/**
	 * @param segmentedGreenPaletteColorLookupTableData the segmentedGreenPaletteColorLookupTableData to set
	 */
	public void setSegmentedGreenPaletteColorLookupTableData(byte[] segmentedGreenPaletteColorLookupTableData) {
		this.segmentedGreenPaletteColorLookupTableData = segmentedGreenPaletteColorLookupTableData;
	}
	
	/**
	 * @return the segmentedRedPaletteColorLookupTableData
	 */
	public byte[] getSegmentedRedPaletteColorLookupTableData() {
		return segmentedRedPaletteColorLookupTableData;
	}
	
	/**
	 * @param segmentedRedPaletteColorLookupTableData the segmentedRedPaletteColorLookupTableData to set
	 */
	public void setSegmentedRedPaletteColorLookupTableData(byte[] segmentedRedPaletteColorLookupTableData) {
		this.segmentedRedPaletteColorLookupTableData = segmentedRedPaletteColorLookupTableData;
	}

	@Override
	public ILookupTable getLookupTable(Channel channel) {
		// Builds a new DicomLookupTable on every call from the channel's current fields, using the
		// channel's string form as the table's description. If that descriptor is null, the
		// DicomLookupTable constructor throws a NullPointerException, so callers should check
		// hasLookupTable first.
		switch (channel) {
		case Red:
			return new DicomLookupTable(redPaletteColorLookupTableDescriptor, redPaletteColorLookupTableData,
					segmentedRedPaletteColorLookupTableData, channel.toString());
		case Green:
			return new DicomLookupTable(greenPaletteColorLookupTableDescriptor, greenPaletteColorLookupTableData,
					segmentedGreenPaletteColorLookupTableData, channel.toString());
		case Blue:
			return new DicomLookupTable(bluePaletteColorLookupTableDescriptor, bluePaletteColorLookupTableData,
					segmentedBluePaletteColorLookupTableData, channel.toString());
		default:
			// Reached for any Channel value other than Red, Green and Blue.
			throw new IllegalArgumentException("Unsupported channel: " + channel);
		}
	}
	
	@Override
	public boolean hasLookupTable() {
		// Only descriptors are checked. A channel whose plain and segmented data are both null
		// still counts, and the table built for it then returns null from getLUT.
		return redPaletteColorLookupTableDescriptor != null
				&& greenPaletteColorLookupTableDescriptor != null
				&& bluePaletteColorLookupTableDescriptor != null;
	}

	@Override
	public void setTo(Channel channel, ILookupTable lookupTable) {
		switch (channel) {
		case Red:
			// Any ILookupTable that is not a DicomLookupTable is ignored without error, leaving
			// the channel's fields as they were.
			if (lookupTable instanceof DicomLookupTable) {
				DicomLookupTable dlut = (DicomLookupTable) lookupTable;

				// The descriptor is always copied. Exactly one data field is then written: the
				// segmented data when the table has it, otherwise the plain data.
				this.redPaletteColorLookupTableDescriptor = dlut
						.getLUTDescriptor();
				if (dlut.getLUTSegmentedData() != null)
					this.segmentedRedPaletteColorLookupTableData = dlut
							.getLUTSegmentedData();
				else
					this.redPaletteColorLookupTableData = dlut.getLUTData();
			}
			break;
		case Green:
			// Same rule as the red channel, applied to the green fields.
			if (lookupTable instanceof DicomLookupTable) {
				DicomLookupTable dlut = (DicomLookupTable) lookupTable;

				this.greenPaletteColorLookupTableDescriptor = dlut
						.getLUTDescriptor();
				if (dlut.getLUTSegmentedData() != null)
					this.segmentedGreenPaletteColorLookupTableData = dlut
							.getLUTSegmentedData();
				else
					this.greenPaletteColorLookupTableData = dlut.getLUTData();
			}
			break;
		case Blue:
			// Same rule as the red channel, applied to the blue fields.
			if (lookupTable instanceof DicomLookupTable) {
				DicomLookupTable dlut = (DicomLookupTable) lookupTable;

				this.bluePaletteColorLookupTableDescriptor = dlut
						.getLUTDescriptor();
				if (dlut.getLUTSegmentedData() != null)
					this.segmentedBluePaletteColorLookupTableData = dlut
							.getLUTSegmentedData();
				else
					this.bluePaletteColorLookupTableData = dlut.getLUTData();
			}
			break;
		default:
			// Unlike unsupported table types, an unsupported channel is an error.
			throw new IllegalArgumentException("Unsupported channel: " + channel);
		}
	}

}
