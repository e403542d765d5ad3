package com.renvorio.pacs.listtext.print.renderer;

import java.awt.Graphics;

/**
 * Something drawn on a film sheet besides the images, e.g. a footer.
 */
public interface Annotation {

	/**
	 * Called with the sheet size in millimetres before rendering.
	 */
	public void layout(double width, double height);

	/**
	 * Draws the annotation; resolution is in pixels per millimetre.
	 */
	public void render(Graphics g, double resolution);
}
