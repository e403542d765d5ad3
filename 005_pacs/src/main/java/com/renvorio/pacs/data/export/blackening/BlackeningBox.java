package com.renvorio.pacs.data.export.blackening;

/**
 * A rectangle of an image to be blackened, given by two corners in image pixel coordinates
 * (column, row): P1 the upper left and P2 the lower right corner, both included.
 */
public class BlackeningBox {

	private final double[] p1;

	private final double[] p2;

	public BlackeningBox(double[] p1, double[] p2) {
		// The arrays are kept, not copied, so changing them later changes the box.
		this.p1 = p1;
		this.p2 = p2;
	}

	public double[] getP1() {
		return p1;
	}

	public double[] getP2() {
		return p2;
	}

}
