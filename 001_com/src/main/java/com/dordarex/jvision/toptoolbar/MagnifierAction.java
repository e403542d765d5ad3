/*
 * Toggles a magnifying glass on the image view under the mouse pointer, keeping the on/off flag in
 * a static field shared by all instances and static callers. perform flips the flag and finds the
 * tile whose on-screen bounds contain the pointer. If that tile's view is an ImgView2, it enables
 * or disables the glass there. getActiveMagnifier scans all tiles for a MagnifierOverlay and is
 * the lookup the zoom actions rely on.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.MagnifierOverlay;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.SwingUtilities;

public class MagnifierAction extends AbstractPAction {

	public static final String ID = "MAGNIFIER";

	/**
	 * Static, so the flag is global. disableMagnifier only resets the flag and does not touch any
	 * view.
	 */
	private static boolean magnifierEnabled = false;
	public static boolean isMagnifierEnabled()
	{
		return magnifierEnabled;
	}
	public static void disableMagnifier() 
	{
		magnifierEnabled = false;
	}

	public MagnifierAction() {
		super("magnify_glass.svg");
	}

	@Override
	public String getCaption() {
		return Messages.getString( "ImgView2.Magnifier" ); 
	}

	@Override
	public String getGroupName() {
		return MARKUPS_GROUP;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_Z);
	}

	@Override
	public String getID() {
		return ID;
	}	
	
	@Override
	public String getToolTipText() {
		return Messages.getString("FixedActions.zoom.magnifyingGlass.ToolTip"); 
	}

	@Override
	public boolean perform(Component uiComponent) {		
		
		notifyActionPerformed();
		
		// The flag flips even when no tile or no ImgView2 is under the pointer, so the next call
		// toggles from this new state.
		magnifierEnabled = !magnifierEnabled;

		Vis2 vis = getVisBelowMouse();
		if(vis != null)
		{
			View v = vis.getView();
			if(v instanceof ImgView2)
			{
				if(magnifierEnabled)
				{
					((ImgView2)v).enableMagnifyingGlass();
				}
				else
				{
					((ImgView2)v).disableMagnifyingGlass();
				}
			}
		}

		return true;
	}
	
	/**
	 * Checks all vis for containing the current mouse point
	 *
	 * @return Tile below mouse
	 */
	private Vis2 getVisBelowMouse()
	{
		List<Vis2> viss = JVision2.getMainFrame().getAllVis();
		Point mouse = MouseInfo.getPointerInfo().getLocation();
		for(Vis2 vis : viss)
		{
			View v = vis.getView();
			if(v == null)
			{
				continue;
			}
			
			// The tile's origin is converted to screen coordinates so its bounds are compared in
			// the same space as the MouseInfo pointer location. Tiles are checked in getAllVis
			// order, and the first match wins.
			Point topLeft = new Point(0,0);
			SwingUtilities.convertPointToScreen(topLeft, vis);
			Rectangle location = new Rectangle(topLeft, vis.getBounds().getSize());
			if(!location.contains(mouse))
			{
				continue;
			}
			return vis;
		}
		return null;
	}

	public static MagnifierOverlay getActiveMagnifier()
	{
		List<Vis2> viss = JVision2.getMainFrame().getAllVis();
		for(Vis2 vis : viss)
		{
			View v = vis.getView();
			if(v == null)
			{
				continue;
			}

			// Returns the first magnifier overlay of the first tile that has one; null means no
			// glass is shown.
			List<MagnifierOverlay> overlays = vis.getView().getOverlays(MagnifierOverlay.class);
			if(!overlays.isEmpty())
			{
				return overlays.get(0);
			}
		}
		return null;
	}
}
