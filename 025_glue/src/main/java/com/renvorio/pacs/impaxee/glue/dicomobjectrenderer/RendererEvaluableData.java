/*
 * Answers the placeholder names used by the demographics mapping expressions from the live
 * renderer's state. Covered names include window centre and width, WindowHandlerNuk bounds as a
 * percentage of the data maximum, the absolute zoom factor, the output device and a fixed type.
 * Any other name is passed on to the renderer's own resolveString. The window handler is read
 * again on every call, so answers follow changes made after construction.
 */
package com.renvorio.pacs.impaxee.glue.dicomobjectrenderer;

import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.WindowHandlerNuk;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.util.expressions.IEvaluablePrivateData;

public class RendererEvaluableData implements IEvaluablePrivateData {
	private IRDCRenderer renderer;
	/**
	 * Stays "screen" when no render context is given, which update does for presentation-state
	 * calls.
	 */
	private String device = "screen";

    public RendererEvaluableData(IRDCRenderer renderer, PresentationRenderContext prc) {
        this.renderer = renderer;
		if (prc != null)
			device = prc.getDevice();
	}

	private String getWindowNukMaxAsString(WindowHandlerBase wh) {
		if (wh == null)
			return null;
		if (wh instanceof WindowHandlerNuk) {
			// The upper bound is centre plus half the width; for example, centre 200 and width 200
			// give 300. The lower bound below gives 100.
			return getPercentageOfMaxString(wh, wh.getCenter() + wh.getWidth()
					/ 2.0);
		} else {
			return null;
		}
	}

	private String getWindowNukMinAsString(WindowHandlerBase wh) {
		if (wh == null)
			return null;
		if (wh instanceof WindowHandlerNuk) {
			return getPercentageOfMaxString(wh, wh.getCenter() - wh.getWidth()
					/ 2.0);
		} else {
			return null;
		}
	}

	/**
	 * Expresses a logical window value as a percentage of the histogram maximum converted to
	 * logical units. For example, a value of 100 against a logical maximum of 400 gives "25.0". A
	 * negative result is shown as "-".
	 */
	private String getPercentageOfMaxString(WindowHandlerBase wh, double value) {
		double dataMax = renderer.getRawDataContainer().getHistogram().getMax();
		double logicalMax = wh.dataToLogical(dataMax);
		double percentage = 100.0 * value / logicalMax;
		return percentage >= 0 ? String.valueOf(percentage) : "-";
	}

	@Override
	public Object resolveString(String tag) {
		WindowHandlerBase wh = renderer.getWindowHandler();
		if (tag.equals("WINDOW_CENTER")) {
			if (wh != null)
				return wh.getCenter();
			else
				return null;
		} else if (tag.equals("WINDOW_WIDTH")) {
			if (wh != null)
				return wh.getWidth();
			else
				return null;
		} else if (tag.equals("WINDOW_NUK_MAX")) {
			return getWindowNukMaxAsString(wh);
		} else if (tag.equals("WINDOW_NUK_MIN")) {
			return getWindowNukMinAsString(wh);
		} else if (tag.equals("ZOOM_FACTOR")) {
			double zf = renderer.getAreaFitHandler().getAbsoluteZoomFactorX();
			// A NaN zoom factor is reported as null.
			if (Double.isNaN(zf))
				return null;
			else
				return zf;
		} else if (tag.equals("OUTPUT_DEVICE")) {
			return device;
		} else if (tag.equals("TYPE")) {
			return "None";
		}
		// Names not handled above fall through to the renderer.
		return renderer.resolveString(tag);
	}
}
