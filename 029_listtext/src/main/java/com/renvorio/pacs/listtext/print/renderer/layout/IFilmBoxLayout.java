package com.renvorio.pacs.listtext.print.renderer.layout;

import java.awt.geom.Rectangle2D;

/**
 * Arrangement of the image boxes of a film box.
 */
public interface IFilmBoxLayout {

	public int getNumberOfImageBoxes();

	/**
	 * Bounds of the image box with this 0-based index in an area of the given size (same units),
	 * with the origin at the top left. Boxes are numbered row by row, left to right (for a
	 * column format, column by column, top to bottom).
	 */
	public Rectangle2D getImageBoxBounds(int index, double width, double height);
}
