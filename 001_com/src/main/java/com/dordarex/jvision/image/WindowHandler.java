package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.dordarex.base.data.IImageInformation;

public class WindowHandler extends WindowHandlerBase {

	/** This setting influences the way window settings are written. If true, the central value is displayed as
	 * second number in a (window) pair. */
	protected static final boolean reverseValues = Config.impaxee.jvision.SEQPANEL.CWReversed.get();

	/**
	 * calls <code>WindowHandlerBase(ii, ii, ii.isInverse(), ii.isSigned(), null)</code>
	 * 
	 * @param ii
	 *            image information
	 */
	public WindowHandler(IImageInformation ii) {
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
	WindowHandler(IImageInformation dio, ILUTContainer lutc,
		boolean inverse, boolean signed, IHistogramProvider histogramProvider)
	{
		super(dio, lutc, inverse, signed, histogramProvider);
	}

	public WindowHandler(WindowHandlerBase wh) {
		super(wh);
	}

	/**
	 * Center and width of the window followed by the unit; the order of center and width depends on <code>reverseValues</code>.
	 */
	@Override
	public String getWindowDescription() {
		// With reverseValues set, width is printed first under the WC label.
		if (reverseValues) {
			return "WC = " + formatWindowValue(window.getWidth()) + " / " + formatWindowValue(window.getCenter()) + " " +
					window.getUnit();
		}
		return "CW = " + formatWindowValue(window.getCenter()) + " / " + formatWindowValue(window.getWidth()) + " " +
				window.getUnit();
	}

	/**
	 * Updates <code>window</code> from the mouse position.
	 * 
	 * @param x
	 *            horizontal absolute coordinate
	 * @param y
	 *            vertical absolute coordinate
	 * @param littleStep
	 * @param absoluteWindowing
	 *            true = use window settings defined by this object and do not use settings from prior mWindow calls
	 * 
	 * @return the ratio between window and origWindowDef if <code>performRelativeWindowing == true</code> and windowing is not absolute,
	 *         otherwise null
	 */
	@Override
	protected WindowValue mWindow(int x, int y, boolean littleStep, boolean absoluteWindowing) {
		WindowValue normalizedWindow = getNormalizedWindowFromMousePosition(x, y, littleStep);
		updateWindow(normalizedWindow.getWindowCenter(), normalizedWindow.getWindowWidth());
		if (performRelativeWindowing && !absoluteWindowing) {
			// An original center at the normalized zero or a zero width would divide by zero, so relative
			// windowing returns null in that case.
			if ((window.isSigned() ? origWindowDef.getNormalizedCenter() == 0.5 : origWindowDef.getNormalizedCenter() == 0.) ||
					origWindowDef.getNormalizedWidth() == 0.) {
				return null;
			}
			final double centerFactor;
			if (window.isSigned()) {
				// Signed windows are compared around the normalized zero at 0.5, not around 0.
				centerFactor = (window.getNormalizedCenter() - 0.5) / (origWindowDef.getNormalizedCenter() - 0.5);
			} else {
				centerFactor = window.getNormalizedCenter() / origWindowDef.getNormalizedCenter();
			}
			return new WindowValue(centerFactor, (window.getNormalizedWidth() / origWindowDef.getNormalizedWidth()), true);
		}
		return null;
	}

}
