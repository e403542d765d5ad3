/*
 * Packs boolean flags into the bits of a single int field.
 */
package com.renvorio.pacs.base;

public class SmallBitSet {
	private int set;
	
	public boolean isSet(int i) {
		// Java uses only the low five bits of i, so i=33 reads bit 1.
		int check = 1 << i;
		if ((set & check) == check)
			return true;
		else
			return false;
	}
	
	public void set(int i, boolean b) {
		int value = 1 << i;
		if (b)
			set |= value; // set bit
		else
			set &= ~value;
	}
}
