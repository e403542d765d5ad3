/*
 * Divides an area into rows of equal height, each split evenly into its own number of boxes, and
 * finds a box by walking the rows while counting the boxes before it.
 */
package com.renvorio.pacs.listtext.print.renderer.layout;

import java.awt.geom.Rectangle2D;

/**
 * Rows of equal height, each divided into its own number of image boxes (image display format
 * ROWS\n1,n2,...).
 */
public class RowFilmBoxLayout implements IFilmBoxLayout {

	private final int[] numbers;

	public RowFilmBoxLayout(int[] numbers) {
		this.numbers = numbers;
	}

	@Override
	public int getNumberOfImageBoxes() {
		int n = 0;
		for (int i : numbers)
			n += i;
		return n;
	}

	@Override
	public Rectangle2D getImageBoxBounds(int index, double width, double height) {
		double h = height / numbers.length;
		int first = 0;
		for (int row = 0; row < numbers.length; row++) {
			// first counts the boxes of earlier rows; with numbers {2,3}, index 3 falls in row 1
			// at position 1.
			if (index < first + numbers[row]) {
				double w = width / numbers[row];
				return new Rectangle2D.Double((index - first) * w, row * h, w, h);
			}
			first += numbers[row];
		}
		throw new IndexOutOfBoundsException("No image box " + index + " in " + getNumberOfImageBoxes());
	}
}
