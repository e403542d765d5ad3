/*
 * Sends a window center and width to the display of the last-modified visual, aimed at the
 * selected visuals, or only that visual when none is selected; without such a visual or view
 * nothing happens.
 */
package com.dordarex.jvision.image;

import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisData;

public class WindowLevelHelper {

	public static void setWindowLevelForLastModifiedVis(double center, double width, Object eventSource) {
		VisData lastModVis = VisData.getLastModified();
		if (lastModVis != null && lastModVis.getView() != null) {
			int flags = TEventDispatch.SELECTED_VISUALS;
			if (lastModVis.getParent().getFirstSelectedVis() == null) {
				flags = TEventDispatch.LASTMODIFIED_VISUAL;
			}
			lastModVis.getParent().getVisDisplay().onWindowingValueChange(new WindowValue(center, width), flags, eventSource);
		}
	}

}
