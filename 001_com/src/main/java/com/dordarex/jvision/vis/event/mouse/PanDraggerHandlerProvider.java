/*
 * For the ZOOM_PAN sub-mode, provides a move cursor and uses the vis's PAN hot region as the
 * pre-charge listener, which is null when the vis has none.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Cursor;

import javax.swing.event.MouseInputListener;

public class PanDraggerHandlerProvider implements IMousePreChargeHandlerProvider {

    /**
     * The nested class defers creating the cursor until getCursor first runs.
     */
    protected static class CursorHolder {
        static final Cursor DEFAULT_PAN_CURSOR = new Cursor(Cursor.MOVE_CURSOR);
    }

    @Override
    public MouseSubModes getMouseMode() {
        return MouseSubModes.ZOOM_PAN;
    }

    @Override
    public Cursor getCursor() {
        return CursorHolder.DEFAULT_PAN_CURSOR;
    }

    @Override
    public MouseInputListener createMousePreChargeHandler(Vis2 vis) {
        return PanDraggerHandler.getPanHotRegion(vis);
    }

}
