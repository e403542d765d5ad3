/*
 * Wraps legacy menu entries as PAction objects so they can be shown in action-based menus.
 * generateActions maps each entry by its runtime type to a separator, a submenu, a plain item or a
 * checkbox item. A submenu converts its own children lazily: on first request it calls
 * generateActions on the group's entries and caches the result. Each wrapper keeps the original
 * entry and forwards caption, enabled state, checked state and clicks to it.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.impaxee.menu.ICheckBoxMenuItem;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.impaxee.menu.IMenuEntryGroup;
import com.renvorio.pacs.impaxee.menu.IMenuItem;
import com.renvorio.pacs.impaxee.menu.IMenuSeparator;
import com.renvorio.pacs.impaxee.menu.IStandardMenuItem;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class LegacyMenuConverter {

	/**
	 * The branches are tested in order, so an entry that implements several of these interfaces is
	 * converted by the first match. Entries matching none are dropped, so the result can be
	 * shorter than the input. A null list fails at size().
	 */
	public static List<PAction> generateActions(List<IMenuEntry> menuEntries) {
		List<PAction> actions = new ArrayList<PAction>(menuEntries.size());
		for (IMenuEntry el : menuEntries) {
			if (el instanceof IMenuSeparator) {
				actions.add(new SeparatorPAction());
			} else if (el instanceof IMenuEntryGroup) {
				List<? extends IMenuEntry> entries = ((IMenuEntryGroup) el).getMenuEntries();
				// Groups whose child list is null or empty get no action at all, so no empty
				// submenu appears.
				if (entries != null && entries.size() > 0)
					actions.add(new GroupLegacyPAction((IMenuEntryGroup) el));
			} else if (el instanceof IStandardMenuItem) {
				actions.add(new StandardLegacyPAction((IStandardMenuItem) el));
			} else if (el instanceof ICheckBoxMenuItem) {
				actions.add(new CheckboxLegacyPAction((ICheckBoxMenuItem) el));
			}
		}
		return actions;
	}

	private static class GroupLegacyPAction extends AbstractLegacyPAction<IMenuEntryGroup> {

		/**
		 * Null until getSubactions first runs; after that the same array is returned, so later
		 * changes to the group's entries are not seen.
		 */
		private PAction[] subActions = null;

		public GroupLegacyPAction(IMenuEntryGroup entry) {
			super(entry);
		}

		@Override
		public ActionType getActionType() {
			return PAction.ActionType.Submenu;
		}

		@Override
		public PAction[] getSubactions() {
			if (subActions == null)
				subActions = LegacyMenuConverter.generateActions(entry.getMenuEntries()).toArray(new PAction[0]);
			return subActions;
		}

		@Override
		public boolean perform(Component uiComponent) {
			// Submenus have no action of their own, and calling perform on one throws.
			throw new UnsupportedOperationException();
		}
	}

	private static class CheckboxLegacyPAction extends AbstractLegacyPAction<ICheckBoxMenuItem> {

		public CheckboxLegacyPAction(ICheckBoxMenuItem entry) {
			super(entry);
		}

		@Override
		public boolean perform(Component uiComponent) {
			// Toggles by passing the inverse of the current state: an entry checked true receives
			// menuItemSelected(false).
			entry.menuItemSelected(!entry.isChecked());
			return true;
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public boolean isSelected() {
			return entry.isChecked();
		}

		@Override
		public boolean isUpdatingListeners() {
			return false;
		}
	}

	private static class StandardLegacyPAction extends AbstractLegacyPAction<IStandardMenuItem> {

		public StandardLegacyPAction(IStandardMenuItem entry) {
			super(entry);
		}

		@Override
		public boolean perform(Component uiComponent) {
			entry.menuItemSelected();
			return true;
		}

	}

	/**
	 * Holds the wrapped entry and forwards caption and enabled state to it for all three wrapper
	 * kinds.
	 */
	private static abstract class AbstractLegacyPAction<U extends IMenuItem> extends AnonymousPAction {

		protected U entry;

		public AbstractLegacyPAction(U entry) {
			this.entry = entry;
		}

		@Override
		public String getCaption() {
			// Only the first element of the display-name array is used; an empty array throws
			// here.
			return entry.getDisplayName()[0];
		}

		@Override
		protected boolean isEnabledImpl() {
			return entry.isEnabled();
		}

	}

}
