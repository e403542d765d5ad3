/*
 * Relays the press, drag and release of a gesture to the vis's hot region named PAN, looked up
 * again on each call; getPanHotRegion is shared with PanDraggerHandlerProvider.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.vis.DragHandler;
import com.dordarex.jvision.vis.DragInfo;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.event.MouseEvent;

/**
 * Forwards press, drag and release events to the pan hotregion.
 */
public class PanDraggerHandler extends DragHandler {

    @Override
    public void startDragging(MouseEvent e, VisMouseHandler handler) {
        // Each callback does nothing when the vis has no hot-region set or no PAN region, so a
        // drag over such a vis is ignored.
        HotRegion panHotRegion = getPanHotRegion(handler.getVis());
        if (panHotRegion != null)
            panHotRegion.mousePressed(e);
    }
    
    @Override
    public void endDragging(MouseEvent e, VisMouseHandler handler) {
        HotRegion panHotRegion = getPanHotRegion(handler.getVis());
        if (panHotRegion != null)
        	panHotRegion.mouseReleased(e);
    }

    @Override
    public void drag(MouseEvent e, DragInfo info, VisMouseHandler handler) {
        HotRegion panHotRegion = getPanHotRegion(handler.getVis());
        if (panHotRegion != null)
            panHotRegion.mouseDragged(e);
    }

	static HotRegion getPanHotRegion(Vis2 vis) {
		// Guards only a missing set; the returned region can still be null.
		VisHRSet hrSet = vis.getHRSet();
		return hrSet == null ? null : hrSet.getHR("PAN"); //$NON-NLS-1$
	}

}
