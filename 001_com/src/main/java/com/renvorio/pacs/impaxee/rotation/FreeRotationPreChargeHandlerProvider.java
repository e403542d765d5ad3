/*
 * Supplies the free-rotation mouse sub-mode, its cursor and a factory that builds free-rotation
 * pre-charge handlers for a visualization.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.event.mouse.IMousePreChargeHandlerProvider;

import java.awt.Cursor;

public class FreeRotationPreChargeHandlerProvider implements IMousePreChargeHandlerProvider {
	
	@Override
	public MouseSubModes getMouseMode() {
		return MouseSubModes.FREE_ROTATION;
	}
	
	@Override
	public Cursor getCursor() {
		// Reuses the handler class's shared cursor constant.
		return FreeRotationPreChargeHandler.CURSOR;
	}
	
	@Override
	public FreeRotationPreChargeHandler createMousePreChargeHandler(Vis2 visualization) {
		// Builds a new handler on each call through the static factory.
		return FreeRotationPreChargeHandler.create(visualization);
	}
	
}
