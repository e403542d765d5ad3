/*
 * Decodes a DICOM lookup table from its descriptor and either plain or segmented data into a fresh
 * int array on each getLUT call. It also reports the input and output ranges taken from the
 * descriptor. Plain data is used whenever it is present, and segmented data is expanded by
 * expandSegment, which handles discrete, linear and indirect segments.
 * AbstractLookupTable.getFullLUT combines getLUT with getLUTInputRange to cover the whole pixel
 * range. Values are taken as unsigned 16-bit at most.
 */
package com.renvorio.pacs.data.shared.lut;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Implementation of {@link ILookupTable} backed by a DICOM LUT descriptor
 * and its plain or segmented LUT data.<br>
 * The values are decoded on-demand.
 */
public class DicomLookupTable extends AbstractLookupTable {

	private int[] lutDescriptor;
	private byte[] lutData;
	private int numEntries;

	private String description;

	private byte[] lutSegmentedData;

	public DicomLookupTable(int[] lutDescriptor, byte[] lutData,
			byte[] lutSegmentedData, String description) {
		super();
		this.lutDescriptor = lutDescriptor;
		this.lutData = lutData;
		this.lutSegmentedData = lutSegmentedData;
		this.description = description;
		// Descriptor entry 0 is the entry count. A null or empty descriptor makes this constructor
		// throw.
		this.numEntries = lutDescriptor[0];
		if (numEntries == 0) // DICOM standard 'feature'
			numEntries = 65536;
	}

	@Override
	public int[] getLUT() {
		if (lutData != null) {
			// ATTENTION: using Little Endian byte order
			ByteBuffer ld = ByteBuffer.wrap(lutData);
			ld.order(ByteOrder.LITTLE_ENDIAN);
			int[] lut = new int[numEntries];
			// Bytes per entry come from the data length. For example, 512 bytes for 256 entries
			// gives 2, read as unsigned 16-bit values, and 256 bytes gives 1. Any other ratio
			// matches neither case and returns an all-zero array.
			switch (ld.limit() / numEntries) {
			case 2:
				for (int i = 0; i < numEntries; ++i) {
					lut[i] = (ld.getShort(2 * i) & 0xFFFF);
				}
				break;
			case 1:
				for (int i = 0; i < numEntries; ++i) {
					lut[i] = (ld.get(i) & 0xFF);
				}
				break;
			}
			return lut;
		} else if (lutSegmentedData != null) {
			int pos = 0;
			ByteBuffer ld = ByteBuffer.wrap(lutSegmentedData);
			ld.order(ByteOrder.LITTLE_ENDIAN);
			int[] lut = new int[numEntries];
			ld.rewind();
			// Top-level segments are read in order until the buffer is used up. pos tracks the
			// next LUT index and may run past the end, where further writes are dropped.
			while (ld.hasRemaining())
				pos = expandSegment(ld, lut, pos, false);
			return lut;
		} else {
			return null;
		}
	}

	private int expandSegment(ByteBuffer ld, int[] lut, int pos, boolean referenced) {
		int y0, y1, yd;
		// Every value in segmented data is an unsigned little-endian 16-bit word, and the first
		// word of each segment selects its type.
		int opcode = (ld.getShort() & 0xFFFF);
		switch (opcode) {
			case 0: // discrete segment
				{
				int length = (ld.getShort() & 0xFFFF);
				for (int j = 0; j < length; ++j) {
					if (pos < lut.length)
						lut[pos] = (ld.getShort() & 0xFFFF);
					++pos;
				}
				}
				break;
			case 1: // linear segment
				{
				int length = (ld.getShort() & 0xFFFF);
				y1 = (ld.getShort() & 0xFFFF);
				y0 = y1;
				// A linear segment ramps from the previous entry to y1. For example, previous 100,
				// y1 200 and length 4 write 125, 150, 175 and 200. At position 0, y0 equals y1, so
				// the segment is flat.
				if (pos > 0 && pos < lut.length)
					y0 = lut[pos - 1];
				yd = y1 - y0;
				for (int i = 1; i <= length; ++i) {
					if (pos < lut.length)
						lut[pos] = (y0 + ((yd * i) / length));
					++pos;
				}
				}
				break;
			case 2: // indirect segment
				{
				if (referenced) {
					throw new IllegalArgumentException("Indirect segment must not refer to another indirect segment");
				}
				int length = (ld.getShort() & 0xFFFF);
				// The offset is used as a byte position into the segmented data. The read position
				// is saved and restored, so parsing resumes right after this segment's own words.
				int offset = ld.getInt();
				int oldPos = ld.position();
				if (offset < 0 || offset > ld.limit()) {
					throw new IllegalArgumentException("Indirect segment offset out of range: " + offset);
				}
				ld.position(offset);
				for (int i = 0; i < length; ++i) {
					// Each referenced segment is expanded with referenced set to true, so a nested
					// indirect segment throws instead of recursing further.
					pos = expandSegment(ld, lut, pos, true);
				}
				ld.position(oldPos);
				}
				break;
			// Only the opcode word is consumed here, so the words that follow are read as the next
			// opcode.
			default:
				// unknown opcodes are skipped
				break;
		}
		return pos;
	}

	/**
	 * {@return the range of the input pixels as tuple {@code [MIN, MAX]}}
	 * <p>
	 * Note: For signed input the maximum is <em>excluded</em>, for unsigned
	 * input it is <em>included</em>.
	 */
	@Override
	public int[] getLUTInputRange(boolean signed) {
		// Signed input reinterprets the first input value as 16-bit signed. For example, 65436
		// becomes -100, giving [-100, -100 + entries]. Unsigned input with first value 0 and 256
		// entries gives [0, 255].
		if (signed) {
			return new int[] { (short) lutDescriptor[1],
							   (short) lutDescriptor[1] + numEntries };
		} else {
			return new int[] { lutDescriptor[1],
							   (lutDescriptor[1] + numEntries - 1) };
		}
	}

	@Override
	public int[] getLUTOutputRange() {
		// Descriptor entry 2 is the output bit depth, so 8 gives [0, 255] and 16 gives [0, 65535].
		return new int[] { 0, ((1 << lutDescriptor[2]) - 1) };
	}

	@Override
	public String getLUTDescription() {
		return this.description;
	}

	@Override
	public int getOutputBits() {
		return lutDescriptor[2];
	}

	@Override
	public int[] getLUTDescriptor() {
		// Returns the held array itself. ColorLookupTableSource.setTo stores this reference and
		// the data arrays directly.
		return lutDescriptor;
	}

	public byte[] getLUTData() {
		return lutData;
	}
	
	public byte[] getLUTSegmentedData() {
		return lutSegmentedData;
	}

}
