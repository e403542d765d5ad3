/*
 * Decodes a lookup table from a descriptor plus either plain or segmented little-endian 16-bit
 * data, and reports ranges and bit depth from that descriptor. Descriptor element 0 is the entry
 * count, element 1 the first input value and element 2 the output bit count. getLUT uses plain
 * data when it is present. Otherwise it walks the segmented data one top-level segment at a time
 * through expandSegment, which recurses for indirect segments.
 */
package com.renvorio.pacs.listtext.dicomobject.lut;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation of a Lookup Table supporting a lookup table that is either encoded directly or as a segmented table
 * 
 * 
 */
public class DicomLookupTable extends AbstractLookupTable {

    private int[] lutDescriptor;
    private byte[] lutData;
    private byte[] lutSegmentedData;
    private int numEntries;
    private String description;

    public DicomLookupTable(int[] lutDescriptor, byte[] lutData, byte[] lutSegmentedData, String description) {
        this.lutDescriptor = lutDescriptor;
        this.lutData = lutData;
        this.lutSegmentedData = lutSegmentedData;
        this.description = description;

        // An entry count of zero is taken as 65536.
        this.numEntries = lutDescriptor[0];
        if ( numEntries == 0 ) {
            numEntries = 65536;
        }
    }

    @Override
	public int[] getLUT() {
        if ( lutData != null ) {
            ByteBuffer lutBuffer = ByteBuffer.wrap(lutData);
            lutBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int[] lut = new int[numEntries];
            // The entry width is derived from the data length. For example, 512 bytes for 256
            // entries gives 2-byte entries read at offset i*2, and 256 bytes gives single bytes.
            int lutEntrySize = (lutBuffer.limit()) / numEntries;
            switch (lutEntrySize) {
                case 2:
                    for (int i = 0; i < numEntries; ++i) {
                        // Masking keeps the value unsigned, so 0xFFFF yields 65535 rather than -1.
                        lut[i] = lutBuffer.getShort(i * lutEntrySize) & 0xffff;
                    }
                    break;
                case 1:
                    for (int i = 0; i < numEntries; ++i) {
                        lut[i] = lutBuffer.get(i) & 0xff;
                    }
                    break;
                default:
            }
            return lut;
        } else if ( lutSegmentedData != null ) {
            ByteBuffer segmentedLutBuffer = ByteBuffer.wrap(lutSegmentedData);
            segmentedLutBuffer.order(ByteOrder.LITTLE_ENDIAN);
            int[] lut = new int[numEntries];
            int idx = 0;
            segmentedLutBuffer.rewind();
            // Each call consumes one segment and returns the next output index, so the loop ends
            // when the data is used up.
            while (segmentedLutBuffer.hasRemaining()) {
                idx = expandSegment(segmentedLutBuffer, lut, idx);
            }
            return lut;
        }
        return null;
    }

    /**
     * Expands one segment (0 = discrete, 1 = linear, 2 = indirect) starting at <code>idx</code>
     * and returns the index following it.
     */
    private int expandSegment(ByteBuffer segmentedLutBuffer, int[] expanded, int idx) {
        // Each top-level segment starts with an empty set of indirect segments in progress.
        return expandSegment(segmentedLutBuffer, expanded, idx, new HashSet<Integer>());
    }

    private int expandSegment(ByteBuffer segmentedLutBuffer, int[] expanded, int idx, Set<Integer> activeIndirections) {
        // The segment's own start offset is the key used to detect cycles.
        int segmentStart = segmentedLutBuffer.position();
        int type = segmentedLutBuffer.getShort() & 0xffff;
        switch (type) {
            case 0x0000: {
                // A discrete segment holds a count followed by that many values. Values past the
                // table end are still read, which keeps the buffer aligned on the next segment.
                int len = segmentedLutBuffer.getShort() & 0xffff;
                for (int i = 0; i < len; ++i) {
                    if ( idx < expanded.length ) {
                        expanded[idx] = segmentedLutBuffer.getShort() & 0xffff;
                    }
                    idx++;
                }
            }
                break;
            case 0x0001: {
                int len = segmentedLutBuffer.getShort() & 0xffff;
                int right = segmentedLutBuffer.getShort() & 0xffff;
                int left = right;
                if ( idx < expanded.length ) {
                    // A linear segment interpolates from the previous entry to right in len steps.
                    // With left 10, right 20 and len 5 it gives 12, 14, 16, 18, 20 and ends
                    // exactly on right.
                    left = expanded[idx - 1];
                }
                int dist = right - left;

                for (int k = 1; k <= len; ++k) {
                    if ( idx < expanded.length ) {
                        expanded[idx] = left + dist * k / len;
                    }
                    idx++;
                }
            }
                break;
            case 0x0002: {
                int len = segmentedLutBuffer.getShort() & 0xffff;
                // An indirect segment holds a 32-bit byte offset into this data and a count of
                // segments to replay from there.
                int indirection = segmentedLutBuffer.getInt();
                if ( indirection < 0 || indirection >= segmentedLutBuffer.limit() ) {
                    throw new IllegalArgumentException("Invalid segment offset " + indirection);
                }
                // The add fails when this segment is already being expanded further up the
                // recursion.
                if ( !activeIndirections.add(segmentStart) ) {
                    throw new IllegalArgumentException("Cyclic indirect segment at offset " + segmentStart);
                }
                // The position after the indirect header is saved and then restored at the end, so
                // parsing resumes there.
                int curPos = segmentedLutBuffer.position();
                segmentedLutBuffer.position(indirection);
                for (int i = 0; i < len; ++i) {
                    idx = expandSegment(segmentedLutBuffer, expanded, idx, activeIndirections);
                }
                // Removing the key afterwards lets the same indirect segment be replayed later
                // without counting as a cycle.
                activeIndirections.remove(segmentStart);
                segmentedLutBuffer.position(curPos);
            }
                break;
        }
        return idx;
    }

    
    @Override
	public int[] getLUTInputRange(boolean signed) {
        if ( signed ) {
            // For signed input the first value is reread as a 16-bit signed number, so 65535
            // becomes -1.
            return new int[] { (short) lutDescriptor[1], (short) lutDescriptor[1] + numEntries };
        }
        return new int[] { lutDescriptor[1], lutDescriptor[1] + numEntries - 1 };
    }

    
    @Override
	public int[] getLUTOutputRange() {
        // everything is expressed unsigned
        return new int[] { 0, ((1 << lutDescriptor[2]) - 1) };
    }

    
    @Override
	public String getLUTDescription() {
        return description;
    }

    
    @Override
	public int getOutputBits() {
        return lutDescriptor[2];
    }

    /**
     * Return the DICOM description of the LUT
     */
    
    @Override
	public int[] getLUTDescriptor() {
        return lutDescriptor;
    }

    /**
     * @return the data of the lookup table in case it is not segmented
     */
    public byte[] getLUTData() {
        return lutData;
    }

    /**
     * @return the data of the lookup table in case it is a segmented lookup table
     */
    public byte[] getLUTSegmentedData() {
        return lutSegmentedData;
    }
}
