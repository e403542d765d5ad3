package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.info.IImageState;

import java.util.ArrayList;
import java.util.List;

/**
 * A relative dial on an image layer.
 */
public class RelativeDial extends PresentationObject {
	protected String caption; // Caption.
	protected double xo; // Relative x position of left border.
	protected double yo; // Relative y position of upper border.

	private boolean startAction = false;
	private int sx = 0;

	protected List<DialListener> dialListeners = new ArrayList<DialListener>(); // List of registered dial listeners.
	
	/**
     * Constructs a new dial.
     * @param caption Text caption for the dial.
     * @param x Relative x position of left border.
     * @param y Relative y position of upper border.
     */
	public RelativeDial(String caption, double x, double y) {
		super("Relative Dial"); //$NON-NLS-1$
		this.caption = caption;
		this.xo = x;
		this.yo = y;
		handles = new PresentationHandle[]{ new ScalablePresentationHandle(0, 0) };
	}

	@Override
	public void setSize(int w, int h, IImageState imageState) {
		super.setSize(w, h, imageState);
		updateBounds();
	}

	private void updateBounds() {
		final int x = (int) (width * xo);
		// Caption height is centred on yo here, while paintShape adds half the font height for the
		// text baseline.
		final int y = (int) (height * yo - getFontHeight() / 2);
		// The dimension is only approximate.
		final int h = getFontHeight();
		// The width is approximated as one font height per character.
		final int w = h * caption.length();
		bounds.x = x;
		bounds.y = y;
		bounds.width = w;
		bounds.height = h;
		handles[0].setPosition(x, y);
		handles[0].setHandleSize(w, h);
	}

	@Override
	protected void paintShape(BufferedImageHolder bi) {
		final int x = (int) (bi.width * xo);
		final int y = (int) (bi.height * yo + getFontHeight() / 2);

		drawString(caption, bi, x, y);
	}

	@Override
	public PresentationObject cloneAll() {
		// Cloning is not supported.
		return null;
	}

	@Override
	protected boolean mousePressed(int xm, int ym, boolean isInquiryOnly) {
		boolean ret = super.mousePressed(xm, ym, isInquiryOnly);
		if (ret) {
			if(!isInquiryOnly)
				startAction = true;
		}
		return ret;
	}

	@Override
	protected void handleDragged(int hind, double[] coords) {
		// Displacement is measured in screen pixels, rounded to the nearest whole pixel.
		coords = toScreen(coords);
		int mx = (int) (coords[0] + 0.5);
	
		// The first drag after a press records the start position, so later events report the
		// offset from it; the flag is cleared after firing.
		if (startAction)
			sx = mx;

		mx -= sx;

		fireDialAction(mx, startAction);
		startAction = false;
	}

	/**
	 * Adds a dial listener to this dial.
	 * 
	 * @param l Listener to be added
	 */
	public void addDialListener(DialListener l) {
		dialListeners.add(l);
	}

	/**
	 * Informs all listeners that an action has occured.
	 * 
	 * @param dx The relative horizontal displacement of the dial handle way. This is a
	 *           positive or negative value in screen pixel.
	 * @param start Indicates if the drag operation has been started with this action.
	 */
	protected void fireDialAction(int dx, boolean start) {
		for (int i = 0; i < dialListeners.size(); i++)
			dialListeners.get(i).dialAction(this, dx, start);
	}
	
	@Override
	protected int setPoint(int step, double[] coords) {
		return -1;
	}	
}
