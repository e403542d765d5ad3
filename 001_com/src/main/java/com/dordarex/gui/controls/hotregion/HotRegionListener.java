package com.dordarex.gui.controls.hotregion;

import java.awt.event.MouseEvent;

/**
 * MouseListener Interface for HotRegions. Compared to the normal mouselistener,
 * the hotregion listener also delivers the 'source' object as hotregion and the
 * relative values of the mouse drag.
 * 
 * @see HotRegion
 */
public interface HotRegionListener {

	/** Mouse press. */
	public void hotRegionPressed( HotRegion source, MouseEvent e );

	/** Mouse release. */
	public void hotRegionReleased( HotRegion source, MouseEvent e );

	/** Mouse drag, present absolute (from press position) and relative (to last event) differences. */
	public void hotRegionDragged( HotRegion source, MouseEvent e, int dxAbs,
			int dyAbs, int dxRel, int dyRel );
}
