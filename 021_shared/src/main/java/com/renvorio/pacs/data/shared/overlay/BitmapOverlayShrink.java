package com.renvorio.pacs.data.shared.overlay;

/**
 * Bitmap shrinking methods.
 */
public class BitmapOverlayShrink {
	private int rows;
	private int columns;
	private int[] origin;
	
	/**
	 * Constructor
	 * @param bitmapRows
	 * @param bitmapColumns
	 * @param bitmapOrigin
	 */
	public BitmapOverlayShrink(int bitmapRows, int bitmapColumns, int[] bitmapOrigin) {
		super();
		this.rows = bitmapRows;
		this.columns = bitmapColumns;
		// The origin is cloned so shrinking never changes the caller's array; index 0 holds the
		// row offset and index 1 the column offset.
		this.origin = bitmapOrigin.clone();
	}
	
	/**
	 * tries to shrink the Bitmap to minimum size by taking out complete
	 * unset lines as well as columns this is not a case here for run length
	 * bitmaps.
	 * @param inData
	 * @return a new array if successfully shrunk; <b>inData</b> otherwise
	 */
	public byte[] tryToShrink(byte[] inData) {
		// An empty or one-byte bitmap is returned unchanged.
		if (inData.length <= 1) {
			// one byte must be allocated as minimum
			return inData;
		}
		// very unclever but easy approach: swap Bytes first
		byte[] tmpData = swapBytes(inData);
		
		// find the first and last set bit
		double firstBitPos = getPositionOfFirstBit(tmpData);
		// Bits are reversed per byte first so bit 7 of each byte is the first pixel, which is the
		// order the search and extract helpers use; the result is reversed back before returning.
		double lastBitPos = getPositionOfLastBit(tmpData);
		
		// to get the y-value of this position we have to use its row
		int newY1 = (int)Math.floor(firstBitPos / columns);
		// getPositionOfFirstBit returns -1 when no bit is set, and -1 / columns floors to -1.
		if (newY1 == -1) {
			// abort, as no bit has been found
			return inData;
		}
		int newY2 = (int)Math.floor(lastBitPos / columns);
		int newX1 = getPositionOfFirstXBit(tmpData);
		int newX2 = getPositionOfLastXBit(tmpData);
		int newRows = newY2 - newY1 + 1;
		int newColumns = newX2 - newX1 + 1;
		// The start bit is the top-left of the bounding box. Example: 10 columns, box from row 2,
		// column 3 starts at bit 23.
		byte[] returnData = extractBytes(tmpData, newY1 * columns + newX1, newRows, newColumns);
		// new columns is the width of shrunk overlay, so use this
		columns = newColumns;
		rows = newRows;
		origin[0] += newY1;
		origin[1] += newX1;
		return swapBytes(returnData);
	}
	
	/**
	 * repacks the bits given in inData starting at lowerBound
	 * into a new byte array.
	 * @param inData
	 * @param lowerBound
	 * @param bitmapRows - the number of rows found
	 * @param bitmapColumns - the number of columns found
	 * @return the repacked bits
	 */
	private byte[] extractBytes(byte[] inData, int lowerBound, int bitmapRows, int bitmapColumns) {
		// here we are going to loose the case, that the new Bitmap is
		// started not with bit 0 of the first byte anymore
		// "start"-byte of the lower bit; 
		int pos = lowerBound >> 3;
		// offset of the lower bit in "start"-byte
		int rest = lowerBound % 8;
		// rest is the bit offset of the line start inside its byte; each output byte takes the low
		// 8-rest bits of one byte and the high rest bits of the next.
		int rest1 = 8 - rest;
		byte[] newData = new byte[(bitmapRows * bitmapColumns + 7) >> 3]; 
		// split in lines first
		byte[][] newData1 = new byte[bitmapRows][(bitmapColumns + 7) >> 3];
		int columnscounter = lowerBound;
		for (int r = 0; r < bitmapRows; r++) {
			for (int k = 0; k < newData1[r].length; k++) {
				// The last byte of the input has no successor, so only its shifted part is used.
				if (pos + k + 1 < inData.length) {
					byte leftPart = (byte)((inData[pos + k]) << rest);
					byte rightPart = (byte)(((inData[pos + k + 1] & 255) >>> rest1));
					newData1[r][k] = (byte)(leftPart | rightPart);
				} else {
					newData1[r][k] = (byte)(inData[pos + k] << rest);
				}
			}
			// clear the padding bits behind the last column of this line
			if (bitmapColumns % 8 != 0) {
				newData1[r][newData1[r].length - 1] &= (byte)(0xFF << (8 - bitmapColumns % 8));
			}
			// calculate the "upper left" corner
			// of the first "start"-byte for next line
			columnscounter += columns;
			rest = columnscounter % 8;
			rest1 = 8 - rest;
			pos = columnscounter >> 3;
		}
		// now re-pack the lines
		int linelength = 0;
		// offset is where the current line starts inside its output byte, i.e. the total of
		// earlier line widths mod 8. Example: with 5 columns, line 1 starts at offset 5.
		int offset = linelength % 8;
		byte[][] newData2 = new byte[bitmapRows][];
		for (int i = 0; i < newData1.length; i++) {
			// One extra byte is allocated when the line straddles a byte boundary because of the
			// offset.
			newData2[i] = new byte[(bitmapColumns + 7 + offset) >> 3];
			for (int j = 0; j < newData2[i].length; j++) {
				if (i == 0) {
					// first line; copy (nothing to do)
					newData2[i][j] = newData1[i][j];
				} else {
					// line > 0
					if (j == 0) {
						// line > 0
						// first new byte of new line
						newData2[i][j] = (byte)((newData1[i][j] & 255) >>> offset);
					} else if (j < newData1[i].length) {
						// line > 0
						// bytes within a line including the last one
						newData2[i][j] = (byte)(((newData1[i][j] & 255) >>> offset) 
								| (newData1[i][j - 1] << (8 - offset)));
					} else {
						// line > 0
						// we need only the remaining lower bits of newData1[i][j - 1]
						newData2[i][j] = (byte)(newData1[i][j - 1] << (8 - offset));
					}
				}
			}
			linelength += bitmapColumns;
			offset = linelength % 8;
		}
		// now copy into contiguous array
		int pos2 = 0;
		linelength = 0;
		offset = linelength % 8;
		for (int i = 0; i < newData2.length; i++) {
			for (int j = 0; j < newData2[i].length; j++) {
				// With a nonzero offset, byte 0 of a later line only holds its leading bits. Those
				// bits were already merged into the previous line's last byte, so that byte is
				// skipped.
				if (i != 0 && j == 0 && offset != 0) {
					// special treatment for the first new byte of each line except for line 0
					// skip this
					j++;
				}
				if (j < newData2[i].length) {
					// check condition again (because it might have been
					// incremented to equality)
					if (j == newData2[i].length - 1 && i != newData2.length - 1
							&& (offset + bitmapColumns) % 8 != 0) {
						// this is a special situation, as in the case that columns + offset
						// mod 8 is not zero we have a little overlapping 
						// that has been checked here.
						newData[pos2++] = (byte)(newData2[i][j] | newData2[i + 1][0]);
					} else {
						// normal handling of a byte in the middle of a line
						newData[pos2++] = newData2[i][j];
					}
				}
			}
			linelength += bitmapColumns;
			offset = linelength % 8;
		}
		return newData;
	}
	
	/**
	 * returns the line of Bitmap with data columns plus padding up to
	 * the byte boundary.
	 * @param inData
	 * @param line
	 * @return the padded line
	 */
	public byte[] getPaddedLine(byte[] inData, int line, int bitmapColumns, int bitmapRows) {
		return getPaddedLine(inData, 0, line, bitmapColumns, bitmapRows);
	}
	
	/**
	 * returns the line of Bitmap with data columns plus padding up to
	 * the byte boundary.
	 * @param inData
	 * @param frameIndex
	 * @param line
	 * @return the padded line
	 */
	public byte[] getPaddedLine(byte[] inData, int frameIndex, int line, int bitmapColumns,int bitmapRows) {
		byte[] returnArray = new byte[((bitmapColumns + 7) >> 3)];
		// move some bytes forward based in frame position
		int frameSize = ((bitmapColumns * bitmapRows) + 7) >> 3;
		// Frames are packed to whole bytes, so every frame starts on a byte boundary, while lines
		// inside a frame are bit-packed.
		int positionWithinLine = (frameIndex * frameSize * 8) + (line * bitmapColumns);
		// now in this byte and the next + (bitmapColumns + 7) bits we find the data as also
		// with padding bits
		int rest = (line * bitmapColumns) % 8;
		int startPos = (positionWithinLine) >> 3;
		int endPos = startPos + ((bitmapColumns + 7) >> 3);
		int pos = 0;
		for (int i = startPos; i < endPos; i++) {
			// The first test can never be true because i < endPos; only the end of the input stops
			// reading the next byte.
			if ((i + 1) > endPos || i + 1 == inData.length) {
				// no following byte available, so just shift this byte >> rest
				returnArray[pos++] = (byte)((inData[i] & 255) >> rest);
			} else {
				// The next byte's bits are not masked first, so its sign bits can fill the high
				// positions; the cast to byte keeps only the low 8 bits.
				returnArray[pos++] = (byte)(((inData[i] & 255) >> rest) 
                        // the low order bits of the next byte follow at 8 - rest
                        | (inData[i + 1] << (8 - rest)));

			}
		}
		return returnArray;
	}
	
	/**
	 * exact, but slow implementation that finds the position of the first ONE bit
	 * @param in
	 * @param startPos
	 * @param endPos exclusive
	 * @return the linear real location of the found bit or -1
	 */
	private int getPositionOfFirstBit(byte[] in, int startPos, int endPos) {
		int x = startPos; 
		int posS = startPos >> 3;
		// endPos is exclusive, so the last byte to read holds bit endPos-1.
		int posE = ((endPos - 1)) >> 3; // convert endPos to inclusive
		int offset = startPos % 8;
		while (posS <= posE) {
			int b = in[posS++];
			if (offset != 0) {
				// Bits before startPos in the first byte are shifted out and masked so they cannot
				// count as hits.
				b = (b << offset) & 255;
				if (b == 0) {
					x += (8 - offset);
					offset = 0;
					continue;
				} else {
					offset = 0;
					// no continue here; just walk into next part
				}
			}
			if (b == 0) {
				x += 8;
				if (x >= endPos) {
					return -1;
				}
				continue;
			}
			// Bit 7 is the first pixel, so the scan moves toward higher positions by shifting
			// left.
			while ((b & 128) != 128) {
				b <<= 1;
				x++;
			}
			// A hit beyond the range only lies in the padding of the last byte, so it counts as
			// not found.
			return (x >= endPos)? -1 : x;
		}
		return -1;
	}
	
	/**
	 * exact, but slow implementation that finds the position of the first ONE bit
	 * 
	 * @param in
	 * @return the linear real location of the found bit or -1
	 */
	private int getPositionOfFirstBit(byte[] in) {
		return getPositionOfFirstBit(in, 0, rows * columns);
	}
	
	/**
	 * finds the smallest column index of a set bit over all lines
	 * @param in
	 * @return the minimal x position, Integer.MAX_VALUE if none found
	 */
	private int getPositionOfFirstXBit(byte[] in) {
		int newX1 = 0;
		int minX = Integer.MAX_VALUE;
		int firstBitPos = 0;
		int lineOffset = 0;
		for (int i = 0; i < rows; i++) {
			firstBitPos = getPositionOfFirstBit(in, lineOffset, lineOffset + columns);
			// This is the column of the hit (firstBitPos mod columns). For an empty line -1 maps
			// to -1 and is ignored by the test below.
			newX1 = firstBitPos - (firstBitPos / columns) * columns;
			lineOffset += columns;
			if (newX1 >= 0 && minX > newX1) {
				minX = newX1;
			}
		}
		// Integer.MAX_VALUE is only returned when no line has a bit, which tryToShrink already
		// rules out.
		return minX;
	}
	
	/**
	 * finds the largest column index of a set bit over all lines
	 * @param in
	 * @return the maximal x position
	 */
	private int getPositionOfLastXBit(byte[] in) {
		int newX1 = 0;
		int maxX = Integer.MIN_VALUE;
		int lastBitPos = 0;
		int lineOffset = rows * columns;
		for (int i = rows - 1; i >= 0; i--) {
			lastBitPos = getPositionOfLastBit(in, lineOffset - columns, lineOffset);
			// An empty line yields -1 here, which never beats a real column because the maximum
			// starts at Integer.MIN_VALUE.
			newX1 = lastBitPos - (lastBitPos / columns) * columns;
			lineOffset -= columns;
			if (maxX < newX1) {
				maxX = newX1;
			}
		}
		return maxX;
	}
	
	/**
	 * exact, but slow implementation that finds the position of the last ONE bit
	 * @param in
	 * @param startPos
	 * @param endPos exclusive
	 * @return the linear location of the found bit or -1
	 */
	private int getPositionOfLastBit(byte[] in, int startPos, int endPos) {
		int x = endPos - 1; // endPos is exclusive
		int posE = ((endPos - 1)) >> 3; 
		int posS = startPos >> 3;
		// This is the number of padding bits after endPos-1 in its byte, shifted away first.
		// Example: endPos 10 gives offset 6.
		int offset = ((8 - endPos % 8) % 8);
		while (posE >= posS) {
			int b = in[posE--];
			if (offset != 0) {
				b >>>= offset;
				if (b == 0) {
					x -= (8 - offset);
					offset = 0;
					continue;
				} else {
					offset = 0;
					// no continue here; just walk into next parts
				}
			}
			if (b == 0) {
				x -= 8;
				// Bounded by 0 rather than startPos; the final check below handles hits before
				// startPos.
				if (x < 0) {
					return -1;
				}
				continue;
			}
			// Bit 0 is the last pixel in the byte, so the scan moves backward by shifting right.
			while ((b & 1) != 1) {
				b >>= 1;
				x--;
			}
			return (x < startPos)? -1 : x;
		}
		return -1;
	}
	
	/**
	 * exact, but slow implementation that finds the position of the last ONE bit
	 * @param in
	 * @return the linear location of the found bit or -1
	 */
	private int getPositionOfLastBit(byte[] in) {
		return getPositionOfLastBit(in, 0, rows * columns);
	}
	
	/**
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}
	
	/**
	 * @return the columns
	 */
	public int getColumns() {
		return columns;
	}

	/**
	 * @return a copy of the origin
	 */
	public int[] getOriginCopy() {
		return origin.clone();
	}
	
	/**
	 * short helper routine to swap Bytes by bit
	 * @param inData
	 * @return the bit-reversed bytes
	 */
	private byte[] swapBytes(byte[] inData) {
		byte[] outData = new byte[inData.length]; 
		for (int i = 0; i < inData.length; i++) {
			byte tmpdata = inData[i];
			// This reverses the bit order of each byte (bit 0 swaps with bit 7, bit 1 with bit 6,
			// and so on); the higher bits that tmpdata << 7 leaves are dropped by the byte cast.
			int tmpout = (((tmpdata & 128) >>> 7)
					| (tmpdata << 7) 
					| ((tmpdata & 2) << 5)
					| ((tmpdata & 64) >>> 5) 
					| ((tmpdata & 4) << 3)
					| ((tmpdata & 32) >>> 3)
					| ((tmpdata & 8) << 1)
					| ((tmpdata & 16) >>> 1));
			outData[i] = (byte)tmpout;
		}
		return outData;
	}
}
