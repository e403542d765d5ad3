/*
 * Offers two keyboard actions that copy the angle measurements of the current image and paste them
 * onto another image. Both work through the current display's data, which holds the copied
 * measurements between the copy and the paste.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class AngleCopyPasteActions implements PActionProvider {
	/**
	 * Action IDs that getID returns, used to tell the two actions apart.
	 */
	public static final String COPY = "ANGLE_COPY";
	public static final String PASTE = "ANGLE_PASTE";

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<PAction>();
		actions.add(new AngleCopyAction());
		actions.add(new AnglePasteAction());
		return actions;
	}

	private static class AngleCopyAction extends AbstractPAction
	{

		@Override
		public String getCaption()
		{
			return Messages.getString("ACTION_MAIN_ROIS_ANGLE_COPY");
		}

		@Override
		public String getGroupName()
		{
			return MARKUPS_GROUP;
		}

		@Override
		public String getID()
		{
			return COPY;
		}

		@Override
		public String getToolTipText()
		{
			return Messages.getString("ACTION_MAIN_ROIS_ANGLE_COPY_DESCRIPTION");
		}
		
		@Override
		public KeyShortcut getDefaultShortcut() {
			// Same key as the system copy shortcut, with modifier value 1 passed as given.
			return new KeyShortcut(KeyEvent.VK_C, 1);
		}
		
		@Override
		public boolean perform(Component uiComponent)
		{
			// Listeners are told the action ran before the check below, so they hear of it even
			// when nothing is copied.
			this.notifyActionPerformed();
			VisDisplay2 currentDisplay = AbstractPDataAction.getCurrentDisplay();
			VisData currentImage = AbstractPDataAction.getCurrentImage();
			// With no current image there is nothing to copy.
			if (currentImage == null)
			{
				return false;
			}
			View currentView = currentImage.getView();
			// The copy goes to the display's data, so a paste on another image of the same display
			// can read it.
			currentDisplay.getData().copyAngleMeasurements(currentView);
			return true;
		}
		
	}
	
	private static class AnglePasteAction extends AbstractPAction
	{
	
		@Override
		public String getCaption()
		{
			return Messages.getString("ACTION_MAIN_ROIS_ANGLE_PASTE");
		}
	
		@Override
		public String getGroupName()
		{
			return MARKUPS_GROUP;
		}
	
		@Override
		public String getID()
		{
			return PASTE;
		}
	
		@Override
		public String getToolTipText()
		{
			return Messages.getString("ACTION_MAIN_ROIS_ANGLE_PASTE_DESCRIPTION");
		}
	
		@Override
		public KeyShortcut getDefaultShortcut() {
			// Same key as the system paste shortcut, with the same modifier value as the copy
			// action.
			return new KeyShortcut(KeyEvent.VK_V, 1);
		}
		
		@Override
		public boolean perform(Component uiComponent)
		{
			this.notifyActionPerformed();
			VisDisplay2 currentDisplay = AbstractPDataAction.getCurrentDisplay();
			VisData currentImage = AbstractPDataAction.getCurrentImage();
			// With no current image there is nothing to paste into.
			if (currentImage == null)
			{
				return false;
			}
			View currentView = currentImage.getView();
			// Pastes what the last copy stored in this display's data onto the current image.
			currentDisplay.getData().pasteAngleMeasurements(currentView);
			return true;
		}
		
	}

}
