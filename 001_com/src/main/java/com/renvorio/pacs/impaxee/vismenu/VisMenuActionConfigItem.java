/*
 * Pairs a vis-menu action reference with its resolved action so the configuration UI can show and
 * edit it. A submenu item builds a tree of child items from the submenu's sub-action map, sorted
 * by position. Inserting or removing a child first changes the underlying submenu and touches the
 * child list only if that succeeds, which keeps the two in step.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class VisMenuActionConfigItem implements IActionConfigItem {
	
	private VisMenuAction menuAction;
	private PAction action;
	
	private List<VisMenuActionConfigItem> subItems;
	
	private VisMenuActionConfigItem(VisMenuAction action, PAction resolvedAction) {
		this.menuAction = action;
		this.action = resolvedAction;
		
		if(this.menuAction instanceof VisMenuSubmenuAction) {
			// Each sub-action becomes a child item, built recursively. The children are then
			// sorted by position, because the map's iteration order is not relied on.
			Map<VisMenuAction, PAction> map = ((VisMenuSubmenuAction)action).getSubActionMap(null);
			if(map != null && !map.isEmpty()) {
				subItems = new ArrayList<VisMenuActionConfigItem>(map.size());
				for(Entry<VisMenuAction, PAction> me : map.entrySet())
					subItems.add(new VisMenuActionConfigItem(me.getKey(), me.getValue()));
				
				Collections.sort(subItems, new Comparator<VisMenuActionConfigItem>() {
					
					private VisMenuAction.VisMenuActionComparator c = new VisMenuAction.VisMenuActionComparator();

					@Override
					public int compare(VisMenuActionConfigItem item1, VisMenuActionConfigItem item2) {
						return c.compare(item1.getVisMenuAction(), item2.getVisMenuAction());
					}
				});
			}
		}
	}
	
	public static VisMenuActionConfigItem create(VisMenuAction vAction, PAction action) {
		return new VisMenuActionConfigItem(vAction, action);
	}
	
	/**
	 * An item built from a bare action gets position -1. A concrete submenu action is wrapped as a
	 * submenu so that its children appear as sub-items.
	 */
	public static VisMenuActionConfigItem create(PAction action) {
		VisMenuAction vAction = null;
		
		if(action instanceof VisMenuSubmenuConcreteAction) {
			vAction = new VisMenuSubmenuAction(-1, (VisMenuSubmenuConcreteAction)action);
		} else {
			vAction = new VisMenuAction(action.getID(), -1);
		}
		
		return new VisMenuActionConfigItem(vAction, action);
	}
	
	public VisMenuAction getVisMenuAction() {
		return menuAction;
	}
	
	@Override
	public PAction getAction() {
		return action;
	}
	
	/**
	 * Callers get a read-only view, or an empty list for leaf items and empty submenus.
	 */
	public List<VisMenuActionConfigItem> getSubItems() {
		if(subItems != null)
			return Collections.unmodifiableList(subItems);
		else
			return Collections.emptyList();
	}
	
	/**
	 * A plain action counts 1, an empty submenu counts 0, and a submenu sums its children.
	 * Example: two plain actions plus an empty submenu give 2.
	 */
	public int getLeafItemCount() {
		int count = 0;
		
		if(subItems == null || subItems.isEmpty()) {
			if(!(this.menuAction instanceof VisMenuSubmenuAction))
				count = 1;
		} else {
			for(VisMenuActionConfigItem subItem : subItems)
				count += subItem.getLeafItemCount();
		}
		
		return count;
	}
	
	public boolean insertSubItemAt(VisMenuActionConfigItem item, int index) {
		// The child list is updated only when the submenu accepts the insertion. Non-submenu items
		// always return false.
		if( (this.menuAction instanceof VisMenuSubmenuAction) && 
			((VisMenuSubmenuAction)this.menuAction).insertActionAt(item.getVisMenuAction(), index)) {
			
			if(subItems == null)
				subItems = new ArrayList<VisMenuActionConfigItem>();
			// A negative index appends; with 3 children, index -1 inserts at position 3.
			subItems.add(index < 0 ? subItems.size() : index, item);
			
			return true;
		}
		
		return false;
	}
	
	public boolean removeSubItem(VisMenuActionConfigItem item) {
		if( (this.menuAction instanceof VisMenuSubmenuAction) && 
			((VisMenuSubmenuAction)this.menuAction).removeAction(item.getVisMenuAction())) {
			
			// Returns the outcome of the list removal, which matches items through equals, that
			// is, by action id.
			return (subItems != null) ? subItems.remove(item) : false;
		}
		
		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		// A separator item falls back to Object identity. Only this item's action id is checked
		// for the separator case.
		if(o instanceof VisMenuActionConfigItem && !"SEPARATOR".equals(action.getID())) {
			VisMenuActionConfigItem i = (VisMenuActionConfigItem)o;
			return menuAction.equals(i.getVisMenuAction());
		} else {
			return super.equals(o);
		}
	}
	
	@Override
	public int hashCode() {
		// Hashes by the menu action, which means by action id.
		return menuAction.hashCode();
	}
}
