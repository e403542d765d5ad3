/*
 * Provides two keyboard actions that double or halve the zoom factor of the active magnifying
 * glass, which they find through MagnifierAction.getActiveMagnifier. When no magnifier overlay
 * exists they only notify. Otherwise they set the factor and repaint the overlay's view.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.overlay.MagnifierOverlay;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class MagnifierZoomActions implements PActionProvider
{
	public static final String ID_PLUS = "MAGNIFIER_PLUS";
	public static final String ID_MINUS = "MAGNIFIER_MINUS";
	
	@Override
	public List<PAction> getActions()
	{
		List<PAction> actions = new ArrayList<PAction>();
		actions.add(new MagnifierZoomPlus());
		actions.add(new MagnifierZoomMinus());
		return actions;
	}

	private static class MagnifierZoomPlus extends AbstractPAction
	{
		@Override
		public String getCaption()
		{
			return Messages.getString("ACTION_MAGNIFY_GLASS_ZOOM_IN_X_2");
		}

		@Override
		public String getGroupName()
		{
			return MARKUPS_GROUP;
		}

		@Override
		public String getID()
		{
			return ID_PLUS;
		}

		@Override
		public KeyShortcut getDefaultShortcut()
		{
			// Bound to the numeric keypad plus key with no modifier.
			return new KeyShortcut(KeyEvent.VK_ADD);
		}
		
		@Override
		public String getToolTipText()
		{
			return Messages.getString("ACTION_MAGNIFY_GLASS_ZOOM_IN_X_2_DESCRIPTION");
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			notifyActionPerformed();
			
			MagnifierOverlay magnifyingGlass = MagnifierAction.getActiveMagnifier();
			if(magnifyingGlass != null)
			{
				int zf = magnifyingGlass.getZoomFactor();
				// Doubling happens only while the factor is below 8. From 1 it goes to 2, 4, then
				// 8 and stays there, while a factor of 5 would become 10 and then stay at 10.
				if(zf < 8)
				{
					zf *= 2;
				}
				// The factor is written back and repainted even when it did not change.
				magnifyingGlass.setZoomFactor(zf);
				magnifyingGlass.getView().repaint();
			}	
			return true;
		}
	}
	
	private static class MagnifierZoomMinus extends AbstractPAction
	{

		@Override
		public String getCaption()
		{
			return Messages.getString("ACTION_MAGNIFY_GLASS_ZOOM_OUT_DIV_2");
		}

		@Override
		public String getGroupName()
		{
			return MARKUPS_GROUP;
		}

		@Override
		public String getID()
		{
			return ID_MINUS;
		}
		
		@Override
		public KeyShortcut getDefaultShortcut()
		{
			// Bound to the numeric keypad minus key with no modifier.
			return new KeyShortcut(KeyEvent.VK_SUBTRACT);
		}
		
		@Override
		public String getToolTipText()
		{
			return Messages.getString("ACTION_MAGNIFY_GLASS_ZOOM_OUT_DIV_2_DESCRIPTION");
		}

		@Override
		public boolean perform(Component uiComponent)
		{
			notifyActionPerformed();
			
			MagnifierOverlay magnifyingGlass = MagnifierAction.getActiveMagnifier();
			if(magnifyingGlass != null)
			{
				int zf = magnifyingGlass.getZoomFactor();
				// Halving uses integer division and stops at 1. From 8 it goes to 4, 2, then 1,
				// and an odd factor such as 5 becomes 2.
				if(zf > 1)
				{
					zf /= 2;
				}
				magnifyingGlass.setZoomFactor(zf);
				magnifyingGlass.getView().repaint();
			}	
			return true;
		}
	}
}
