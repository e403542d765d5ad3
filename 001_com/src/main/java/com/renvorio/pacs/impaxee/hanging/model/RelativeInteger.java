/*
 * Turns an index counted from either end into a clamped absolute index.
 */
package com.renvorio.pacs.impaxee.hanging.model;

/**
 * Represents an index relative to the front or back.
 */
public class RelativeInteger {
	
	private final int value;
	
	private RelativeInteger(int value) {
		this.value = value;
	}

	public static RelativeInteger fromFront(int indexFromFront) {
		return new RelativeInteger(indexFromFront);
	}

	public static RelativeInteger fromBack(int indexFromBack) {
		// Back indices are stored as negatives: fromBack(0) holds -1, the last element.
		return new RelativeInteger(-indexFromBack - 1);
	}
	
	/**
	 * With bound 5, fromBack(0) gives 4, fromBack(7) gives -3 and is clamped to 0, and
	 * fromFront(9) is clamped to 4. With a bound of zero every value gives -1.
	 */
	public int makeAbsolute(int upperBoundExclusive) {
		int result = value;
		
		if(result < 0) {
			result = upperBoundExclusive + result;
		}
		
		if(result < 0) {
			result = 0;
		} else if(result >= upperBoundExclusive) {
			result = upperBoundExclusive - 1;
		}
		
		return result;
	}
	
	
}
