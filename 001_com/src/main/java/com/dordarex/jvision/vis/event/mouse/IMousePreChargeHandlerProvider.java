package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Cursor;

import javax.swing.event.MouseInputListener;

/**
 * Interface to be implemented by the extension point {@code com.renvorio.pacs.impaxee.MousePreChargeHandlerProvider}.
 */
public interface IMousePreChargeHandlerProvider
{
    /**
     * ID of the extension point that implementations register under.
     */
    public static final String EXTENSION_POINT = "com.renvorio.pacs.impaxee.MousePreChargeHandlerProvider"; //$NON-NLS-1$

    /**
     * The mouse sub mode this provider applies to.
     */
    public MouseSubModes getMouseMode();

    public Cursor getCursor();

    /**
     * Creates and returns a new {@link MouseInputListener} to be used for the mouse pre charge.
     * 
     * @param vis
     *               The Vis the handler is created for.
     * 
     * @return A new {@link MouseInputListener}.
     */
    public MouseInputListener createMousePreChargeHandler(Vis2 vis);
}
