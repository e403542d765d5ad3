/*
 * Supplies four actions that switch the series palettes between hidden, popup, dialog and docked
 * behaviour. A shared base class builds the caption and tooltip from message keys using a name
 * suffix and puts every action in the "INTERNAL" group. Each subclass sets its ID, a digit
 * shortcut and the FlexiblePanel mode it applies. Each perform calls notifyActionPerformed before
 * changing the main frame and returns true.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class SeriesPaletteActions implements PActionProvider {
	/**
	 * The IDs returned by getID; the message key suffixes are set separately in each constructor.
	 */
	public static final String HIDDEN = "SERIES_PALETTE_HIDDEN";
	public static final String POPUP = "SERIES_PALETTE_POPUP";
	public static final String DIALOG = "SERIES_PALETTE_DIALOG";
	public static final String DOCKED = "SERIES_PALETTE_DOCKED";
	
	/**
	 * Each call creates a new list with new action instances.
	 */
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<PAction>();
		actions.add(new SeriesPaletteHiddenAction());
		actions.add(new SeriesPalettePopupAction());
		actions.add(new SeriesPaletteDialogAction());
		actions.add(new SeriesPaletteDockedAction());
		return actions;
	}
	
	/**
	 * The name is only the message key suffix. It matches the ID suffix for HIDDEN and POPUP, but
	 * the dialog action uses "FRAME" and the docked action uses "DEFAULT".
	 */
	private abstract class SeriesPaletteAction extends AbstractPAction {
		protected SeriesPaletteAction(String name) {
			this.name = name;
		}
		
		@Override
		public String getCaption() {
			// For example, the name "FRAME" gives the key "ACTION_MAIN_SEQUENCE_PANEL_MODE_FRAME".
			return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_MODE_" + name);
		}
		
		@Override
		public String getGroupName() {
			return "INTERNAL";
		}
		
		@Override
		public String getToolTipText() {
			// Adds "_DESCRIPTION" to the caption key, for example
			// "ACTION_MAIN_SEQUENCE_PANEL_MODE_HIDDEN_DESCRIPTION".
			return Messages.getString("ACTION_MAIN_SEQUENCE_PANEL_MODE_" + name + "_DESCRIPTION");
		}
		
		private String name;
	}
	
	private class SeriesPaletteHiddenAction extends SeriesPaletteAction {
		
		public SeriesPaletteHiddenAction() {
			super("HIDDEN");
		}
		
		@Override
		public String getID() {
			return HIDDEN;
		}
		
		@Override
		public KeyShortcut getDefaultShortcut() {
			// The default shortcuts are 1 for docked, 2 for dialog, 3 for hidden and 4 for popup.
			return new KeyShortcut(KeyEvent.VK_3);
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			// Hiding uses FlexiblePanel.INVISIBLE.
			JVision2.getMainFrame().setSeriesPalettesBehaviour(FlexiblePanel.INVISIBLE);
			return true;
		}
	}
	
	private class SeriesPalettePopupAction extends SeriesPaletteAction {
		
		public SeriesPalettePopupAction() {
			super("POPUP");
		}
		
		@Override
		public String getID() {
			return POPUP;
		}
		
		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_4);
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			// Popup mode uses MOUSE_KNOCK_POPUP.
			JVision2.getMainFrame().setSeriesPalettesBehaviour(FlexiblePanel.MOUSE_KNOCK_POPUP);
			return true;
		}
	}
	
	private class SeriesPaletteDialogAction extends SeriesPaletteAction {
		
		public SeriesPaletteDialogAction() {
			super("FRAME");
		}
		
		@Override
		public String getID() {
			return DIALOG;
		}
		
		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_2);
		}

		@Override
		protected boolean isEnabledImpl() {
			// Dialog mode is enabled only while the palettes are not oriented horizontally.
			return !JVision2.getMainFrame().getPaletteOrientation().isHorizontal();
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			JVision2.getMainFrame().setSeriesPalettesBehaviour(FlexiblePanel.DIALOG);
			return true;
		}
	}
	
	private class SeriesPaletteDockedAction extends SeriesPaletteAction {
		
		public SeriesPaletteDockedAction() {
			super("DEFAULT");
		}
		
		@Override
		public String getID() {
			return DOCKED;
		}
		
		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_1);
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			// Docking uses FlexiblePanel.DOCKED.
			JVision2.getMainFrame().setSeriesPalettesBehaviour(FlexiblePanel.DOCKED);
			return true;
		}
	}
}
