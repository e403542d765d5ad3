package com.dordarex.jvision.image;

import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.dordarex.base.data.IImageInformation;

/**
 * class to handle window settings by lower and upper window bound.
 */
public class WindowHandlerNuk extends WindowHandlerBase {

	/**
	 * Moves of this many pixels or fewer change nothing, so small jitter does not shift a bound.
	 */
	private static final int MINIMUM_PIXEL_DISTANCE = 5;

	/**
	 * NaN means no limits are set; updateWindow then passes values through unchanged.
	 */
	private double windowMax = Double.NaN;
	private double windowMin;

	WindowHandlerNuk(IImageInformation ii, WindowDef wd) {
		super(ii, ii, ii.isInverse(), ii.isSigned(), wd);
	}

	/**
	 * calls <code>WindowHandlerBase(ii, ii, ii.isInverse(), ii.isSigned(), null)</code>
	 * 
	 * @param ii
	 *            image information
	 */
	WindowHandlerNuk(IImageInformation ii) {
		super(ii, ii, ii.isInverse(), ii.isSigned(), (IHistogramProvider) null);
	}

	/**
	 * @param dio
	 *            object data
	 * @param lutc
	 *            interface for LUTs
	 * @param inverse
	 *            inverse display flag
	 * @param signed
	 *            signed flag
	 * @param histogramProvider
	 *            histogram
	 */
	WindowHandlerNuk(IImageInformation dio, ILUTContainer lutc, boolean inverse, boolean signed, IHistogramProvider histogramProvider) {
		super(dio, lutc, inverse, signed, histogramProvider);
	}

	protected WindowHandlerNuk(WindowHandlerBase wh) {
		super(wh);
	}

	/**
	 * Lower and upper bound of the window followed by the unit.
	 */
	@Override
	public String getWindowDescription() {

		return "LU = " + formatWindowValue(window.getCenter() - window.getWidth() / 2.) + " / " + formatWindowValue(
			window.getCenter() + window.getWidth() / 2.) + " " + window.getUnit();
	}

	@Override
	protected void initWindowSens(IImageInformation imageInformation) {
		// Sensitivity equals the gray count, so moving the full gray range takes that many pixels;
		// littleStep doubles the count for finer steps.
		mouseWindowSens = window.getGrays();
	}

	/**
	 * Horizontal mouse movement moves the upper bound, vertical movement moves the lower bound of <code>window</code>.
	 * 
	 * @param x
	 *            horizontal absolute coordinate
	 * @param y
	 *            vertical absolute coordinate
	 * @param littleStep
	 * @param absoluteWindowing
	 *            true = use window settings defined by this object and do not use settings from prior mWindow calls
	 * 
	 * @return always null
	 */
	@Override
	protected WindowValue mWindow(int x, int y, boolean littleStep, boolean absoluteWindowing) {
		double f = mouseWindowSens;
		if (littleStep)
			f = window.getGrays() * 2;

		int dx = Math.abs(clickPosX - x);
		int dy = Math.abs(clickPosY - y);

		// Horizontal drag keeps the lower bound fixed and moves the upper one, since the new
		// center is the old lower bound plus half the new width.
		if (dx > MINIMUM_PIXEL_DISTANCE && dx > dy) {
			double clickL = clickCenter - clickWidth * .5;
			double w = clickWidth + wwSign * (x - clickPosX) / f;
			double c = clickL + w * .5;
			updateWindow(c, w);
		} else if (dy > MINIMUM_PIXEL_DISTANCE && dy > dx) {
			// Vertical drag keeps the upper bound fixed and moves the lower one.
			double clickH = clickCenter + clickWidth * .5;
			double w = clickWidth + wwSign * (y - clickPosY) / f;
			double c = clickH - w * .5;
			updateWindow(c, w);
		} else {
			return null;
		}

		return null;
	}

	@Override
	protected void updateWindow(double c, double w) {
		if (!Double.isNaN(windowMax)) {
			double top = c + w / 2;
			double bottom = c - w / 2;
			boolean overrun = false;
			// Both bounds are clamped into the limits, and center and width are recomputed only
			// when one of them was clamped.
			if (top > windowMax) {
				top = windowMax;
				overrun = true;
			}
			if (top < windowMin) {
				top = windowMin;
				overrun = true;
			}
			if (bottom > windowMax) {
				bottom = windowMax;
				overrun = true;
			}
			if (bottom < windowMin) {
				bottom = windowMin;
				overrun = true;
			}

			if (overrun) {
				c = (top + bottom) / 2;
				w = top - bottom;
			}
		}
		super.updateWindow(c, w);
	}

	@Override
	public void reset(ILUTContainer lutc) {
		super.reset(lutc);
		// Limits are applied again after a reset so the restored window does not go outside the
		// limits.
		applyWindowLimits();
	}

	public void limitWindowing(double minimum, double maximum) {
		// Limits are kept in normalized units, as a fraction of grays, shifted by 0.5 for signed
		// data to match the normalized window.
		this.windowMax = logicalToData(maximum) / window.getGrays();
		this.windowMin = logicalToData(minimum) / window.getGrays();
		if (window.isSigned()) {
			this.windowMax += 0.5;
			this.windowMin += 0.5;
		}
		applyWindowLimits();
	}

	private void applyWindowLimits() {
		if (!Double.isNaN(windowMax)) {
			// Applying the limits sets the window to the full allowed range, replacing the current
			// window.
			updateWindow((windowMin + windowMax) / 2.0, windowMax - windowMin);
		}
	}
}
