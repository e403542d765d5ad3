/*
 * Splits an area into a grid of equal cells and maps a 0-based box index to its cell, filling each
 * row left to right before moving down.
 */
package com.renvorio.pacs.listtext.print.renderer.layout;

import java.awt.geom.Rectangle2D;

/**
 * Columns x rows image boxes of equal size (image display format STANDARD\C,R).
 */
public class RasterFilmBoxLayout implements IFilmBoxLayout {

	private final int columns;
	private final int rows;

	public RasterFilmBoxLayout(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public int getColumns() {
		return columns;
	}

	public int getRows() {
		return rows;
	}

	@Override
	public int getNumberOfImageBoxes() {
		return columns * rows;
	}

	@Override
	public Rectangle2D getImageBoxBounds(int index, double width, double height) {
		double w = width / columns;
		double h = height / rows;
		// Column is index % columns and row is index / columns; with 3 columns, index 4 lies at
		// column 1, row 1.
		return new Rectangle2D.Double((index % columns) * w, (index / columns) * h, w, h);
	}
}
