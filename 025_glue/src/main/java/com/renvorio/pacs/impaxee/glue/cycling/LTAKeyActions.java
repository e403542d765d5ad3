/*
 * Supplies the keyboard actions of the LTA group: searching, resetting the search, finding inside
 * the worklist content and marking as diagnosed, each with a default shortcut. Each action's
 * caption, tooltip and ID derive from its name. Performing any action notifies listeners and then
 * sends one keypress event whose payload is that name through a single event engine shared by all
 * actions, so handlers receive the action by name, not by key.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.plugin.PluginName;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

public class LTAKeyActions implements PActionProvider {
	/**
	 * One engine, fetched when the class loads, serves every action.
	 */
	private static IEventEngine engine = EventEngineFactory.getInstance();

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<PAction>();
		// Enter with no modifier starts a search; Ctrl+Y resets it.
		actions.add(new LTAKeyAction("RESET_LTA_SEARCH", new KeyShortcut(KeyEvent.VK_Y, InputEvent.CTRL_MASK)));
		actions.add(new LTAKeyAction("START_SEARCH_REQUEST", new KeyShortcut(KeyEvent.VK_ENTER, 0)));

		actions.add(new LTAKeyAction("ACTION_TOGGLE_WORKLIST_CONTENT_FINDER_VISIBILITY", new KeyShortcut(KeyEvent.VK_F2)));
		actions.add(new LTAKeyAction("ACTION_SEARCH_WORKLIST_CONTENT_FORWARD", new KeyShortcut(KeyEvent.VK_F3)));
		actions.add(new LTAKeyAction("ACTION_SEARCH_WORKLIST_CONTENT_BACKWARD", new KeyShortcut(KeyEvent.VK_F3, InputEvent.CTRL_MASK)));
		actions.add(new LTAKeyAction("ACTION_RESET_WORKLIST_CONTENT_FINDER", new KeyShortcut(KeyEvent.VK_F4)));

		// Only this action passes true, which adds a null entry next to LTA in its scopes.
		actions.add(new LTAKeyAction("SET_AS_DIAGNOSED", new KeyShortcut(KeyEvent.VK_D, InputEvent.CTRL_MASK), true));
		return actions;
	}

	private static class LTAKeyAction extends AbstractPAction {

		private String name;
		private KeyShortcut shortcut;
		private boolean handleInIA;

		public LTAKeyAction(String name, KeyShortcut shortcut) {
			this(name, shortcut, false);
		}

		public LTAKeyAction(String name, KeyShortcut shortcut, boolean handleInIA) {
			this.name = name;
			this.shortcut = shortcut;
			this.handleInIA = handleInIA;
		}

		@Override
		public String getCaption() {
			// The name doubles as the message key for the caption.
			return com.renvorio.pacs.impaxee.Messages.getString(name);
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return shortcut;
		}

		@Override
		public PluginName[] getScopes() {
			if (handleInIA) {
				return new PluginName[] { PluginName.LTA, null };
			} else {
				return new PluginName[] { PluginName.LTA };
			}
		}

		@Override
		public String getGroupName() {
			return "LTA";
		}

		@Override
		public String getID() {
			// IDs are the name prefixed with "LTA_", e.g. "LTA_SET_AS_DIAGNOSED".
			return "LTA_" + name;
		}

		@Override
		public String getToolTipText() {
			// Tooltip key is the name plus "_DESCRIPTION".
			return com.renvorio.pacs.impaxee.Messages.getString(name + "_DESCRIPTION");
		}

		@Override
		public boolean perform(Component uiComponent) {
			// Notifies before sending; the event carries only the action name and reports success
			// regardless of delivery.
			notifyActionPerformed();
			IEvent event = engine.createEvent(EventUtil.KEYPRESS_EVENT);
			event.setPayload(name);
			event.setDestination(null, "keypress");
			engine.sendEvent(event);
			return true;
		}
	}

}
