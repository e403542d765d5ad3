package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.Rectangle;

import javax.swing.BoundedRangeModel;
import javax.swing.Icon;

/**
 * A helper class. This class knows all information about a thumb and holds the
 * data that is necessary to paint a thumb.
 */
public class Thumb {
	private BoundedRangeModel model;
	private Icon thumbRenderer;
	private Rectangle rectangle;

	/**
	 * The rectangle starts empty and is handed out by reference, so callers set the thumb bounds
	 * in place.
	 */
	public Thumb(BoundedRangeModel model, Icon thumbRenderer) {

		this.rectangle = new Rectangle();
		this.model = model;
		this.thumbRenderer = thumbRenderer;
	}

	public BoundedRangeModel getModel() {
		return this.model;
	}

	public Icon getThumbRenderer() {
		return this.thumbRenderer;
	}

	public void setThumbRenderer(final Icon thumbIcon) {
		this.thumbRenderer = thumbIcon;
	}

	public Rectangle getRectangle() {
		return this.rectangle;
	}
}
