/*
 * Keeps a fixed pool of cached lookup-table arrays, keyed by center, width, inverted, LUTSize and
 * offset, in the shared LUTTable slots of LookupTablePool. getColorTable searches the valid slots
 * and moves a hit to the front. setColorTable overwrites the least-recently-used slot. All pool
 * access is synchronized on the class.
 */
package com.dordarex.jvision.image;

public class ColorTablePool extends LookupTablePool {
	private int center;
	private int width;
	private boolean inverted;
	private int[] array;
	private int LUTSize;
	private int offset;

	static {
		// Fills the pool as soon as the class loads, so every slot already holds a ColorTablePool
		// before getColorTable casts it.
		setColorTableSize(tableSize);
	}

	public ColorTablePool() {
		inverted = false;
		array = null;
		LUTSize = 0;
	}

	/**
	 * setTableSize runs first, then each slot gets an empty entry.
	 */
	private static synchronized void setColorTableSize(int size) {
		setTableSize(size);
		for (int i = 0; i < size; i++) {
			LUTTable[i] = new ColorTablePool();
		}
	}

	public static synchronized int[] getColorTable(int center, int width, boolean inverted, int LUTSize, int offset) {
		ColorTablePool ctp = null;
		for (int i = 0; i < tableSize; i++) {
			ctp = (ColorTablePool) LUTTable[i];
			// A slot counts only while its valid flag is set, so empty entries never match even
			// when their zero fields equal the key.
			if (valid[i] && ctp.isIdenticalLUT(center, width, inverted, LUTSize, offset)) {
				rearrangePool(i);
				// The cached array itself is returned, so every caller with the same key shares
				// one instance.
				return ctp.getTransferFunction();
			}
		}
		// A miss returns null, and the caller is expected to build the table and store it with
		// setColorTable.
		return null;
	}

	public static synchronized void setColorTable(int center, int width, boolean inverted, int LUTSize, int offset,
			double intercept, double slope, int[] LUT) {

		ColorTablePool ctp = (ColorTablePool) getLRUObject();
		ctp.setTransferFunction(center, width, inverted, LUTSize, offset, intercept, slope, LUT);
		rearrangePoolLRU();
	}

	private boolean isIdenticalLUT(int center, int width, boolean inverted, int LUTSize, int offset) {
		if (this.center == center && this.width == width && this.offset == offset && this.inverted == inverted
				&& this.LUTSize == LUTSize) {
			return true;
		} else {
			return false;
		}
	}

	private int[] getTransferFunction() {
		return array;
	}

	private void setTransferFunction(int center, int width, boolean inverted, int LUTSize, int offset, double intercept,
			double slope, int[] LUT) {
		this.center = center;
		this.width = width;
		this.inverted = inverted;
		this.LUTSize = LUTSize;
		array = LUT;
		this.offset = offset;
	}

}
