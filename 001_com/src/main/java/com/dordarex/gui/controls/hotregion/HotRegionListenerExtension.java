package com.dordarex.gui.controls.hotregion;

import java.awt.event.MouseEvent;

/**
 * Extension of the HotRegionListener Interface. Is used to add additional information to the Listeners to receive mouseEntered and
 * mouseExited events
 * 
 */
public interface HotRegionListenerExtension extends HotRegionListener {

	/** Mouse is inside hotregion. */
	void hotRegionEntered( HotRegion source, MouseEvent e );

	/** Mouse is now outside hotregion. */
	void hotRegionExited( HotRegion source, MouseEvent e );
}
