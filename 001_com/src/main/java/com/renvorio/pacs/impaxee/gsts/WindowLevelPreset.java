/*
 * Holds immutable window center and width pairs with an editable explanation, built in bulk from a
 * VOI LUT's window attributes. createList pairs the i-th center, width and explanation into one
 * preset and returns the presets in source order. Callers then read them through the window value
 * and preset interfaces.
 */
package com.renvorio.pacs.impaxee.gsts;

import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IWindowValue;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the Window Center and Window Width values from a {@link IVOILUT}
 *
 */
public class WindowLevelPreset implements IWindowPreset, IWindowValue
{
	private static final ALogger		LOGGER		= ALogger.getLogger(WindowLevelPreset.class);
	private static final long			serialVersionUID	= 1L;
	private final double				windowCenter;
	private final double				windowWidth;
	private String						explanation;

	private WindowLevelPreset(double windowCenter, double windowWidth, String explanation)
	{
		this.windowCenter = windowCenter;
		this.windowWidth = windowWidth;
		this.explanation = explanation;
	}

	public static WindowLevelPreset[] createList(IVOILUT vLut)
	{
		// Returns null, not an empty array, when there is no LUT, no window, or parsing throws.
		if (vLut != null && vLut.hasWindow())
		{
			try
			{
				double[] windowCenter = vLut.getWindowCenters();
				double[] windowWidth = vLut.getWindowWidths();
				String[] windowExplanation = vLut.getWindowExplanations();
				// The centers array sets the count; a shorter width or explanation array throws
				// inside the loop, and the catch turns that into a logged null result.
				int presetCount = windowCenter.length;
				List<WindowLevelPreset> result = new ArrayList<WindowLevelPreset>(presetCount);
				for (int index = 0; index < presetCount; index++)
				{
					// Explanations are optional; a missing array leaves every description null.
					result.add(new WindowLevelPreset(windowCenter[index], windowWidth[index], windowExplanation != null ? windowExplanation[index] : null));
				}
				return result.toArray(new WindowLevelPreset[result.size()]);
			}
			catch(Exception e)
			{
				LOGGER.error("Parsing window level presets failed.", e);
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.ps.IWindowValue#getWindowCenter()
	 */
	@Override
	public double getWindowCenter()
	{
		return windowCenter;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.dicomobject.module.ps.IWindowValue#getWindowWidth()
	 */
	@Override
	public double getWindowWidth()
	{
		return windowWidth;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.gsts.IWindowPreset#getDescription()
	 */
	@Override
	public String getDescription()
	{
		return explanation;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.impaxee.gsts.IWindowPreset#setDescription(java.lang.String)
	 */
	@Override
	public void setDescription(String description)
	{
		this.explanation = description;
	}

	public String toString()
	{
		// A null explanation prints as the text null before the values.
		return explanation + ": " + "center = " + windowCenter + "; width = " + windowWidth;
	}
}
