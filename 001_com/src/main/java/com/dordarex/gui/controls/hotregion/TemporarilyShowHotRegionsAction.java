/*
 * Default Alt+H action that walks every screen of the main frame, each display on that screen and
 * each view on that display, and calls showTemporarily on every hot region in each view's set.
 */
package com.dordarex.gui.controls.hotregion;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class TemporarilyShowHotRegionsAction extends AbstractPAction
{
	public static final String ID = "TEMPORARILY_SHOW_HOTREGIONS";
	
	public KeyShortcut getDefaultShortcut()
	{
		return new KeyShortcut(KeyEvent.VK_H, InputEvent.ALT_MASK);
	}

	public boolean perform(Component uiComponent)
	{
		// Without a main frame there is nothing to walk, so the action reports that it did not
		// perform.
		if(JVision2.getMainFrame() == null)
			return false;
		
		for(VisScreen2 screen : JVision2.getMainFrame().getScreens())
		{
			for(VisDisplay2 display : screen.getDisplays())
			{
				for(Vis2 vis : display.getVisViews())
				{
					VisHRSet hrSet = vis.getHRSet();
					// Views that have no hot region set are skipped.
					if(hrSet != null)
					{
						for(HotRegion hr : hrSet)
						{
							hr.showTemporarily();
						}
					}
				}
			}
		}
		// Returns true whenever a main frame exists, even if no view held any hot region.
		return true;
	}

	@Override
	public String getCaption()
	{
		return Messages.getString("TemporarilyShowHotRegionsAction.Caption");
	}

	@Override
	public String getGroupName()
	{
		return AbstractPAction.GENERAL_GROUP;
	}

	@Override
	public String getID()
	{
		return TemporarilyShowHotRegionsAction.ID;
	}

	@Override
	public String getToolTipText()
	{
		return Messages.getString("TemporarilyShowHotRegionsAction.ToolTip");
	}

}
