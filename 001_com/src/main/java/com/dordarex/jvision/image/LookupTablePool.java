/*
 * Keeps a fixed-size pool of objects in static arrays that every instance shares. Slot 0 holds the
 * most recently requested entry and the last slot the least recent one. Creating any instance
 * resets that shared pool through setTableSize.
 */
package com.dordarex.jvision.image;

public class LookupTablePool {

	protected static int      tableSize = 10;
	protected static Object[] LUTTable;
	protected static boolean[]valid;

	public LookupTablePool () {
		this (tableSize);	
	}
	
	public LookupTablePool (int tableSize) {
		setTableSize (tableSize);
	}

	public static void setTableSize (int size) {
		// The arrays are reallocated only when the size changes or on first use. Otherwise the
		// stored objects stay in place and only their valid flags are cleared.
		if (size != tableSize || valid == null) {
			tableSize = size;
			LUTTable = new Object[tableSize];
			valid = new boolean[tableSize];
		}
		for (int i=0; i<tableSize; i++) {
			valid[i] = false;
		}
	}

	public static Object getObject (int index,
									boolean rearrange) {
		if (index >= 0 && index < tableSize) {
			if (rearrange) {
				rearrangePool (index);
				index = 0;
			}
			// After a rearrange, slot 0 holds the object that was at index.
			return LUTTable[index];
		}
		else {
			return null;
		}
	}

	protected static Object getLRUObject () {
		return getObject (tableSize - 1, false);
	}

	protected static void rearrangePool (int index) {
		if (index > 0 && index < tableSize) {
			Object tmp = LUTTable[index];
			// Shifts slots 0 to index-1 up by one, with their flags, and puts the requested object
			// in front. With index 2, [A,B,C] becomes [C,A,B].
			for (int i=index; i>0; i--) {
				LUTTable[i] = LUTTable[i-1];
				valid[i] = valid[i-1];
			}
			LUTTable[0] = tmp;
			valid[0] = true;
		}
	}

	protected static void rearrangePoolLRU () {
		rearrangePool (tableSize-1);
	}

}
