/*
 * Bit set for one row of integer x positions 0..xMax, packed 32 per int, kept as two masks: points
 * on an edge, and points inside by crossing parity. Each crossing toggles inside bits from 0 up to
 * it, so a pair of crossings leaves the span between them set; toBitMask returns the union.
 */
package com.renvorio.pacs.data.polygon.impl;

import com.renvorio.pacs.tools.DoubleEquals;

import java.util.Arrays;

class LatticePointBitMask {
	private final int[] edgePointBitMask;
	private final int[] insidePointBitMask;

	LatticePointBitMask(int xMax) {
		// Number of ints for xMax + 1 bits: xMax 31 needs 1, xMax 32 needs 2.
		int bitMaskSize = (xMax + 32) / 32;
		edgePointBitMask = new int[bitMaskSize];
		insidePointBitMask = new int[bitMaskSize];
	}

	void addEdge(double xStart, double xEnd) {
		int xMin = (int)Math.ceil(xStart);
		// Negative x has no bit, so the run is clipped at 0.
		if(xMin < 0) {
			xMin = 0;
		}
		int xMax = (int)Math.floor(xEnd);

		for(int x = xMin; x <= xMax; x++) {
			edgePointBitMask[x>>5] |= 1 << (x&31);
		}
	}

	void addIntersection(double xCoordinate) {
		int lastX = (int)Math.floor(xCoordinate);
		if(lastX < 0) { return; }

		// A crossing landing on an integer also marks that lattice point as an edge point.
		if(DoubleEquals.equals(lastX, xCoordinate)) {
			addEdge(lastX, lastX);
		}

		int bitIndex = lastX>>5;
		// Whole words below the crossing's word flip at once, then bits 0..lastX of its own word;
		// e.g. crossings at 2.5 and 6.5 flip 0..2 then 0..6, leaving 3..6 set.
		for(int index = 0; index < bitIndex; index++) {
			insidePointBitMask[index] = ~insidePointBitMask[index];
		}

		int lastBit = lastX&31;
		for(int bit = 0; bit <= lastBit; bit++) {
			insidePointBitMask[bitIndex] ^= 1 << bit;
		}
	}

	void combine(LatticePointBitMask other) {
		if(edgePointBitMask.length != other.edgePointBitMask.length) {
			throw new IllegalArgumentException("Lattice point bit mask sizes do not match: " + edgePointBitMask.length + " != " + other.edgePointBitMask.length);
		}

		for(int index = 0; index < other.edgePointBitMask.length; index++) {
			edgePointBitMask[index] |= other.edgePointBitMask[index];
			// Edge bits are united and inside bits XORed, so a point inside two parts cancels out
			// (even-odd).
			insidePointBitMask[index] ^= other.insidePointBitMask[index];
		}
	}

	int[] toBitMask() {
		// Works on a copy, so both masks stay unchanged for further combining.
		int[] result = Arrays.copyOf(edgePointBitMask, edgePointBitMask.length);
		for(int index = 0; index < result.length; index++) {
			result[index] |= insidePointBitMask[index];
		}
		return result;
	}
}
