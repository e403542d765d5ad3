/*
 * Edits a working list of a display toolbar's actions and writes it back to the toolbar model on
 * save. Construction and update() load the copy() of each toolbar action from the model into one
 * list, which both this class and the nested Swing list adapter read and change. Every item's
 * toolbar action carries one shared handler, which moves a changed item to the end of the list and
 * raises the modified flag. Model listeners receive add, remove, change and clear events, and the
 * adapter adds Swing list events for its own operations.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItemComparatorUtils;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

public class VisDisplayToolbarConfigModel {

	private VisDisplayToolbarModel toolbarModel;
	/**
	 * The adapter holds this same list instance, so changes made through either side are seen by
	 * both; list order is toolbar order, and positions are renumbered from it.
	 */
	private List<VisDisplayToolbarActionConfigItem> items;
	/**
	 * One handler instance is attached to every item's toolbar action and detached when the item
	 * leaves the list.
	 */
	private VisDisplayToolbarActionHandler actionListener;
	private ItemsListModelAdapter itemsModelAdapter;
	private Collection<IVisMenuConfigModelListener> listeners;
	/**
	 * Set by every add, remove, clear and action change; only init() clears it, and save() writes
	 * nothing while it is false.
	 */
	private boolean modified = false;
	
	/**
	 * init() runs last because it calls notifyModelChange on the adapter, which must already
	 * exist; the list is still empty then, so its removeAllItems call does nothing.
	 */
	private VisDisplayToolbarConfigModel(VisDisplayToolbarModel toolbarModel) {
		this.toolbarModel = toolbarModel;
		this.actionListener = new VisDisplayToolbarActionHandler();
		this.items = new ArrayList<VisDisplayToolbarActionConfigItem>();
		this.itemsModelAdapter = new ItemsListModelAdapter(this.items);
		this.init();
	}
	
	public static VisDisplayToolbarConfigModel createRuntimeInstance() {
		return new VisDisplayToolbarConfigModel(VisDisplayToolbarModel.getRuntimeInstance());
	}
	
	public static VisDisplayToolbarConfigModel createInstance(VisDisplayToolbarModel toolbarModel) {
		return new VisDisplayToolbarConfigModel(toolbarModel);
	}
	
	public VisDisplayToolbarModel getToolbarModel() {
		return this.toolbarModel;
	}
	
	public boolean isModified() {
		return this.modified;
	}
	
	public int getItemCount() {
		return this.items.size();
	}
	
	/**
	 * A read-only view backed by the live list, so it reflects later edits; callers change items
	 * through the add, insert and remove methods.
	 */
	public Collection<VisDisplayToolbarActionConfigItem> getItems() {
		return Collections.unmodifiableCollection(this.items);
	}
	
	public boolean addItem(VisDisplayToolbarActionConfigItem item) {
		return this.insertItemAt(item, this.items.size());
	}
	
	/**
	 * Duplicates are found by equals through contains and rejected with false, firing nothing.
	 * index must lie in 0..size or ArrayList.add throws. Every position is renumbered after
	 * insertion, so inserting at 1 into [A,B] gives A=0, new=1, B=2.
	 */
	public boolean insertItemAt(VisDisplayToolbarActionConfigItem item, int index) {
		if (!this.items.contains(item)) {
			item.getToolbarAction().addActionListener(this.actionListener);
			this.items.add(index, item);
			updatePositionToIndex(this.items);
			this.modified = true;
			this.fireItemAdded(item);
			return true;
		} else {
			return false;
		}
	}
	
	public boolean removeItem(VisDisplayToolbarActionConfigItem item) {
		// The remaining items are renumbered so their positions stay contiguous from 0.
		if (this.items.remove(item)) {
			item.getToolbarAction().removeActionListener(this.actionListener);
			updatePositionToIndex(this.items);
			this.modified = true;
			this.fireItemRemoved(item);
			return true;
		} else {
			return false;
		}
	}
	
	public void removeAllItems() {
		// An empty list is skipped entirely, so clearing it neither sets modified nor fires
		// allItemsRemoved.
		if (this.getItemCount() > 0) {
			for (VisDisplayToolbarActionConfigItem item : this.items) {
				item.getToolbarAction().removeActionListener(this.actionListener);				
			}
			this.items.clear();
			this.modified = true;
			this.fireAllItemsRemoved();
		}
	}
	
	public IActionConfigListModel<VisDisplayToolbarActionConfigItem> getItemsListModel() {
		return this.itemsModelAdapter;
	}
	
	/**
	 * Builds the choices fresh on each call: the registry's display actions, minus the two
	 * excluded IDs, anything already configured and the separator, sorted by the shared action
	 * comparator.
	 */
	public Collection<PAction> getAvailableActions() {
		List<PAction> actions = PActionRegistry.getAllUserConfigurableToolbarActions(PDataProvider.ProviderType.Display);
		ActionUIUtilities.removeActionByID(actions, "ONLY_ONE_STUDY");
		ActionUIUtilities.removeActionByID(actions, "ONLY_ONE_STUDY_WITH_NAV");
		
		// filter actions that are already in the toolbar
		Collection<String> configuredActionIds = new HashSet<String>(this.items.size());
		// Matching is by ID rather than by object, so a registry action counts as configured
		// whenever an item's action has the same ID.
		for (VisDisplayToolbarActionConfigItem item : this.items)
			configuredActionIds.add(item.getAction().getID());
		Iterator<PAction> iter = actions.iterator();
		while (iter.hasNext())
			if (configuredActionIds.contains(iter.next().getID()))
				iter.remove();
		
		// the separator is not offered as an available action
		PAction separatorAction = ActionUIUtilities.findActionWithId(actions, "SEPARATOR");
		if (separatorAction != null)
			actions.remove(separatorAction);
		
		Collections.sort(actions, ActionConfigItemComparatorUtils.getActionComparator());
		
		return actions;
	}
	
	/**
	 * Reloads from the toolbar model, discarding unsaved edits and clearing modified.
	 */
	public void update() {
		this.init();
	}
	
	/**
	 * Replaces the model's whole action list with this list's toolbar actions, in list order, and
	 * then persists it.
	 */
	public void save() {
		if (this.modified) {
			this.toolbarModel.removeAllActions();
			for (VisDisplayToolbarActionConfigItem item : this.items)
				this.toolbarModel.addAction(item.getToolbarAction());
			this.toolbarModel.save();
		}
	}
	
	/**
	 * The listener list is created on first registration, and a listener already present is not
	 * added twice.
	 */
	public void addModelListener(IVisMenuConfigModelListener l) {
		if (this.listeners == null)
			this.listeners = new ArrayList<IVisMenuConfigModelListener>();
		if (!this.listeners.contains(l))
			this.listeners.add(l);
	}
	
	public void removeModelListener(IVisMenuConfigModelListener l) {
		if (this.listeners != null)
			this.listeners.remove(l);
	}
	
	private void init() {
		this.removeAllItems();
	
		// Items are added straight to the list, bypassing insertItemAt, so positions are assigned
		// afterwards and the adapter gets one contents-changed event instead of per-item events.
		for (Map.Entry<VisDisplayToolbarAction, PAction> me : this.toolbarModel.getActions(null).entrySet()) {
			VisDisplayToolbarAction copy = me.getKey().copy();
			copy.addActionListener(this.actionListener);
			this.items.add(new VisDisplayToolbarActionConfigItem(copy, me.getValue()));
		}
		updatePositionToIndex(this.items);
		this.itemsModelAdapter.notifyModelChange();
		this.modified = false;
	}
	
	/**
	 * Detaching the handler around setPosition keeps any change notification from it out of
	 * actionChanged, which would move items within the list this loop is iterating.
	 */
	private void updatePositionToIndex(Collection<VisDisplayToolbarActionConfigItem> toolbarItems) {
		int i = 0;
		for (VisDisplayToolbarActionConfigItem item : toolbarItems) {
			item.getToolbarAction().removeActionListener(this.actionListener);
			item.getToolbarAction().setPosition(i);
			item.getToolbarAction().addActionListener(this.actionListener);
			i++;
		}
	}
	
	/**
	 * A linear scan that returns the first match by equals, or null; the two overloads differ only
	 * in comparing the toolbar action or the registry action.
	 */
	private static VisDisplayToolbarActionConfigItem findItem(Collection<VisDisplayToolbarActionConfigItem> items, VisDisplayToolbarAction action) {
		for (VisDisplayToolbarActionConfigItem item : items)
			if (item.getToolbarAction().equals(action))
				return item;
		return null;
	}
	
	private static VisDisplayToolbarActionConfigItem findItem(Collection<VisDisplayToolbarActionConfigItem> items, PAction action) {
		for (VisDisplayToolbarActionConfigItem item : items)
			if (item.getAction().equals(action))
				return item;
		return null;
	}
	
	private void fireItemAdded(VisDisplayToolbarActionConfigItem item) {
		if (this.listeners != null)
			for (IVisMenuConfigModelListener l : this.listeners)
				l.itemAdded(item);
	}
	
	private void fireItemRemoved(VisDisplayToolbarActionConfigItem item) {
		if (this.listeners != null)
			for (IVisMenuConfigModelListener l : this.listeners)
				l.itemRemoved(item);
	}
	
	private void fireItemChanged(VisDisplayToolbarActionConfigItem item) {
		if (this.listeners != null)
			for (IVisMenuConfigModelListener l : this.listeners)
				l.itemChanged(item);
	}
	
	private void fireAllItemsRemoved() {
		if (this.listeners != null)
			for (IVisMenuConfigModelListener l : this.listeners)
				l.allItemsRemoved();
	}
	
	private class VisDisplayToolbarActionHandler implements VisDisplayToolbarAction.IVisDisplayToolbarActionListener {
		@Override
		public void actionChanged(VisDisplayToolbarAction action) {
			VisDisplayToolbarActionConfigItem item = VisDisplayToolbarConfigModel.findItem(VisDisplayToolbarConfigModel.this.items, action);
			if (item != null) {
				//move item to end of item list
				VisDisplayToolbarConfigModel.this.items.remove(item);
				VisDisplayToolbarConfigModel.this.items.add(item);
			}
			if (item != null) {
				VisDisplayToolbarConfigModel.this.modified = true;
				VisDisplayToolbarConfigModel.this.fireItemChanged(item);
			}
			
		}
	}
	
	/**
	 * Its insert and remove calls go through the outer model, so listeners, positions and the
	 * modified flag stay in step, and each adds a Swing interval event.
	 */
	private class ItemsListModelAdapter extends AbstractListModel<VisDisplayToolbarActionConfigItem> implements IActionConfigListModel<VisDisplayToolbarActionConfigItem> {

		private List<VisDisplayToolbarActionConfigItem> items;
		
		public ItemsListModelAdapter(List<VisDisplayToolbarActionConfigItem> items) {
			this.items = items;
		}
		
		public int getSize() {
			return this.items.size();
		}
		
		public boolean hasElement(VisDisplayToolbarActionConfigItem item) {
			return this.items.contains(item);
		}
		
		public boolean hasAction(PAction action) {
			return VisDisplayToolbarConfigModel.findItem(this.items, action) != null;
		}
		
		public VisDisplayToolbarActionConfigItem createElement(PAction action) {
			// Position -1 marks the action as not yet placed; insertItemAt renumbers it once the
			// item is added.
			return new VisDisplayToolbarActionConfigItem(new VisDisplayToolbarAction(action.getID(), -1), action);
		}
		
		public VisDisplayToolbarActionConfigItem getElement(PAction action) {
			return VisDisplayToolbarConfigModel.findItem(this.items, action);
		}
		
		public VisDisplayToolbarActionConfigItem getElementAt(int index) {
			return this.items.get(index);
		}
		
		/**
		 * Clearing goes through removeAllElements, which neither sets modified nor notifies model
		 * listeners; each new item then goes through addItem, which skips duplicates, and one
		 * interval event covers the whole new range.
		 */
		public void setElements(Collection<VisDisplayToolbarActionConfigItem> items) {
			this.removeAllElements();
			if (items != null && items.size() > 0) {
				for (VisDisplayToolbarActionConfigItem item : items)
					VisDisplayToolbarConfigModel.this.addItem(item);
				this.fireIntervalAdded(this, 0, this.getSize() - 1);
			}
		}
		
		public void insertElementAt(VisDisplayToolbarActionConfigItem item, int index) {
			// The Swing event fires only when the outer insert accepted the item, so a duplicate
			// produces none.
			if (VisDisplayToolbarConfigModel.this.insertItemAt(item, index))
				this.fireIntervalAdded(this, index, index);
		}
		
		public void removeElement(VisDisplayToolbarActionConfigItem item) {
			// The index is read before removal, because indexOf returns -1 once the item is gone.
			int index = this.items.indexOf(item);
			if (VisDisplayToolbarConfigModel.this.removeItem(item))
				this.fireIntervalRemoved(this, index, index);
		}
		
		public void removeAllElements() {
			int size = this.getSize();
			for (VisDisplayToolbarActionConfigItem item : this.items)
				item.getToolbarAction().removeActionListener(actionListener);
			this.items.clear();
			this.fireIntervalRemoved(this, 0, size - 1);
		}
		
		public void moveElement(VisDisplayToolbarActionConfigItem item, int index) {
			// index is given in the list as it was before the move, and removal shifts later items
			// down. For [A,B,C,D], moving A to 3 removes A, leaving [B,C,D], then inserts at 2,
			// giving [B,C,A,D]; moving D to 1 gives [A,D,B,C].
			int oldIndex = this.items.indexOf(item);
			this.removeElement(item);
			this.insertElementAt(item, oldIndex < index ? index - 1 : index);
		}
		
		protected void notifyModelChange() {
			this.fireContentsChanged(this, 0, VisDisplayToolbarConfigModel.this.getItemCount());
		}
	}

	/**
	 * The interface is private, so only code inside this class can implement it.
	 */
	private interface IVisMenuConfigModelListener {
		public void itemAdded(VisDisplayToolbarActionConfigItem item);
		public void itemRemoved(VisDisplayToolbarActionConfigItem item);
		public void itemChanged(VisDisplayToolbarActionConfigItem item);
		public void allItemsRemoved();
	}
}
