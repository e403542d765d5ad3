/*
 * Keeps an editable working copy of the buttons of a vis menu model and writes it back only when
 * it has changed. Each VisMenuAction of the menu model is copied into a config item, and a shared
 * handler listens to every copy. Adding, removing or editing items sets the modified flag and
 * notifies registered config listeners. The inner adapter exposes the same item list as a Swing
 * list model: its inserts and removals go through the outer methods and then fire list interval
 * events. save pushes the items back into the menu model in list order.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.config.ActionConfigItemComparatorUtils;
import com.renvorio.pacs.impaxee.actions.ui.config.IActionConfigListModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;

public class VisMenuButtonsConfigModel {

  private AbstractVisMenuModel menuModel;
  /**
   * Item order is the button order; after inserts, removals and init, each item's position equals
   * its index.
   */
  private List<VisMenuActionConfigItem> items;
  /**
   * One handler is shared by all items and is attached or detached as items enter or leave the
   * list.
   */
  private VisMenuActionHandler actionListener;
  private ItemsListModelAdapter itemsModelAdapter;
  private Collection<IVisMenuConfigModelListener> listeners;
  private boolean modified = false;
  
  // --------- public interface ----------------------------------

  public static VisMenuButtonsConfigModel createRuntimeInstance() {
    return new VisMenuButtonsConfigModel(VisMenuButtonsModel.getRuntimeInstance());
  }

  public static VisMenuButtonsConfigModel createInstance(
          AbstractVisMenuModel menuModel) {
    return new VisMenuButtonsConfigModel(menuModel);
  }

  public AbstractVisMenuModel getMenuModel() {
    return menuModel;
  }

  public boolean isModified() {
    return modified;
  }
  
  public int getItemCount() {
    return items.size();
  }

  public Collection<VisMenuActionConfigItem> getItems() {
    // Read-only view; changes must go through the add, insert and remove methods so that listeners
    // and the modified flag stay in step.
    return Collections.unmodifiableCollection(items);
  }

  public boolean addItem(VisMenuActionConfigItem item) {
    return insertItemAt(item, items.size());
  }
  
  public boolean insertItemAt(VisMenuActionConfigItem item, int index) {
    boolean added = false;
    // Duplicates are rejected by equals, so re-adding an item already in the list returns false
    // and fires nothing.
    if (!items.contains(item)) {
      item.getVisMenuAction().addActionListener(actionListener);
      items.add(index, item);
      // Renumbers every item. Inserting x at index 1 into [a, b] gives positions a=0, x=1, b=2.
      updatePositionToIndex(items);
      added = true;
    }
    if (added) {
      modified = true;
      fireItemAdded(item);
    }
    return added;
  }

  public boolean removeItem(VisMenuActionConfigItem item) {
    boolean removed = false;
    // The handler is detached even when the item is not in the list.
    item.getVisMenuAction().removeActionListener(actionListener);
    removed = items.remove(item);
    if (removed) {
      updatePositionToIndex(items);
    }
    if (removed) {
      modified = true;
      fireItemRemoved(item);
    }
    return removed;
  }

  public void removeAllItems() {
    if (getItemCount() > 0) {
      for (VisMenuActionConfigItem item : items) {
        item.getVisMenuAction().removeActionListener(actionListener);
      }
      items.clear();  
      modified = true;
      // Only the config listeners hear about this; Swing list events are fired by the adapter's
      // own methods.
      fireAllItemsRemoved();
    }
  }

  public IActionConfigListModel<VisMenuActionConfigItem> getItemsListModel() {
    return itemsModelAdapter;
  }
  
  /**
   * Starts from all user-configurable text actions, drops the two single-study actions and every
   * action that is not an icon button action, then drops actions already in the list, so each
   * action can be placed only once.
   */
  public Collection<PAction> getAvailableActions() {
    List<PAction> actions = PActionRegistry.getAllUserConfigurableTextActions();
    ActionUIUtilities.removeActionByID(actions, "ONLY_ONE_STUDY");
    ActionUIUtilities.removeActionByID(actions, "ONLY_ONE_STUDY_WITH_NAV");
    for (Iterator<PAction> it = actions.iterator(); it.hasNext();) {
      if (!ActionUIUtilities.isIconButtonAction(it.next()))
        it.remove();
    }
    for (VisMenuActionConfigItem item : items) {
      actions.remove(item.getAction());
    }
    Collections.sort(actions, ActionConfigItemComparatorUtils.getActionComparator());
    return actions;
  }
  
  public void update() {
    init();
  }
  
  /**
   * When nothing changed, the menu model is not touched.
   */
  public void save() {
    if (modified) {
      // The menu model's actions are replaced wholesale, so the menu ends up with exactly the
      // current items in list order.
      menuModel.removeAllActions();
      for (VisMenuActionConfigItem item : items) {
        menuModel.addAction(item.getVisMenuAction());
      }
      menuModel.save();
    }
  }
  
  public void addModelListener(IVisMenuConfigModelListener l) {
    if (listeners == null) {
      listeners = new ArrayList<IVisMenuConfigModelListener>();
    }
    if (!listeners.contains(l)) {
      listeners.add(l);
    }
  }
  
  public void removeModelListener(IVisMenuConfigModelListener l) {
    if (listeners != null) {
      listeners.remove(l);
    }
  }
  
  // --------- private code --------------------------------------
  
  private VisMenuButtonsConfigModel(AbstractVisMenuModel menuModel) {
    this.menuModel = menuModel;
    actionListener = new VisMenuActionHandler();
    items = new ArrayList<VisMenuActionConfigItem>();
    itemsModelAdapter = new ItemsListModelAdapter(items);
    init();
  }

  
  
  /**
   * Runs from the constructor and from update, discarding unsaved edits and clearing the modified
   * flag.
   */
  private void init() {
    removeAllItems();
    for (Map.Entry<VisMenuAction, PAction> me : menuModel.getActions(null).entrySet()) {
      // Items work on copies, so edits never reach the menu model before save.
      VisMenuAction copy = me.getKey().copy();
      copy.addActionListener(actionListener);
      items.add(VisMenuActionConfigItem.create(copy, me.getValue()));
    }
    updatePositionToIndex(items);
    itemsModelAdapter.notifyModelChange();
    modified = false;
  }
  
  private void updatePositionToIndex(Collection<VisMenuActionConfigItem> menuItems) {
    int i = 0;
    for (VisMenuActionConfigItem item : menuItems) {
      // The handler is detached while the position is set, so it cannot react to the position
      // update and move the item.
      item.getVisMenuAction().removeActionListener(actionListener);
      item.getVisMenuAction().setPosition(i);
      item.getVisMenuAction().addActionListener(actionListener);
      i++;
    }
  }

  private static VisMenuActionConfigItem findItem(
          Collection<VisMenuActionConfigItem>  items, VisMenuAction action) {
    for (VisMenuActionConfigItem item : items) {
      if (item.getVisMenuAction().equals(action)) {
        return item;
      }
    }
    return null;
  }

  private static VisMenuActionConfigItem findItem(
          Collection<VisMenuActionConfigItem>  items, PAction action) {
    for (VisMenuActionConfigItem item : items) {
      if (item.getAction().equals(action)) {
        return item;
      }
    }
    return null;
  }

  private void fireItemAdded(VisMenuActionConfigItem item) {
    if (listeners != null) {
      for (IVisMenuConfigModelListener l : listeners) {
        l.itemAdded(item);
      }
    }
  }
  
  private void fireItemRemoved(VisMenuActionConfigItem item) {
    if (listeners != null) {
      for (IVisMenuConfigModelListener l : listeners) {
        l.itemRemoved(item);
      }
    }
  }
  
  private void fireItemChanged(VisMenuActionConfigItem item) {
    if (listeners != null) {
      for (IVisMenuConfigModelListener l : listeners) {
        l.itemChanged(item);
      }
    }
  }
  
  private void fireAllItemsRemoved() {
    if (listeners != null) {
      for (IVisMenuConfigModelListener l : listeners) {
        l.allItemsRemoved();
      }
    }
  }
  
  private interface IVisMenuConfigModelListener {
    void itemAdded(VisMenuActionConfigItem item);

    void itemRemoved(VisMenuActionConfigItem item);

    void itemChanged(VisMenuActionConfigItem item);

    void allItemsRemoved();
  }
  
  private class VisMenuActionHandler implements VisMenuAction.VisMenuActionListener {
    
    @Override
    public void actionChanged(VisMenuAction action) {
      VisMenuActionConfigItem item = findItem(items, action);
      if (item != null) {
        items.remove(item);  
        items.add(item); // add to end of list
      }

      if (item != null) {
        modified = true;
        fireItemChanged(item);
      }
    }
    
  }
  
  private class ItemsListModelAdapter 
          extends AbstractListModel<VisMenuActionConfigItem> 
          implements 
          IActionConfigListModel<VisMenuActionConfigItem> {

    private List<VisMenuActionConfigItem> items;
    
    public ItemsListModelAdapter(List<VisMenuActionConfigItem> items) {
      this.items = items;
    }
    
    @Override
    public int getSize() {
      return items.size();
    }
    
    @Override
    public boolean hasElement(VisMenuActionConfigItem item) {
      return items.contains(item);
    }
    
    @Override
    public boolean hasAction(PAction action) {
      return findItem(items, action) != null;
    }

    @Override
    public VisMenuActionConfigItem createElement(PAction action) {
      // The new action gets position -1; inserting it renumbers it to its index.
      return VisMenuActionConfigItem.create(
              new VisMenuAction(action.getID(), -1), 
              action);
    }
    
    @Override
    public VisMenuActionConfigItem getElement(PAction action) {
      return findItem(items, action);
    }
    
    @Override
    public VisMenuActionConfigItem getElementAt(int index) {
      return items.get(index);
    }
    
    @Override
    public void setElements(Collection<VisMenuActionConfigItem> items) {
      removeAllElements();
      if (items != null && items.size() > 0) {
        for (VisMenuActionConfigItem item : items) {
          // Resolves to the outer addItem, because the adapter defines no addItem. Each item is
          // appended and set to modified.
          addItem(item);
        }
        // Fires a single event covering the whole new range instead of one event per item.
        fireIntervalAdded(this, 0, getSize()-1);
      }
    }

    @Override
    public void insertElementAt(VisMenuActionConfigItem item, int index) {
      if (insertItemAt(item, index)) {
        fireIntervalAdded(this, index, index);
      }
    }

    @Override
    public void removeElement(VisMenuActionConfigItem item) {
      // The index is taken before removal because indexOf no longer finds the item afterwards.
      int index = items.indexOf(item);
      if (VisMenuButtonsConfigModel.this.removeItem(item)) {
        fireIntervalRemoved(this, index, index);
      }
    }
    
    @Override
    public void removeAllElements() {
      int size = getSize();
      // Clears the list without going through the outer removeItem, so the modified flag is not
      // set and config listeners are not told.
      for (VisMenuActionConfigItem item : items) {
        item.getVisMenuAction().removeActionListener(actionListener);
      }
      items.clear();
      fireIntervalRemoved(this, 0, size-1);
    }
    
    @Override
    public void moveElement(VisMenuActionConfigItem item, int index) {
      // The target index refers to positions before removal. Moving b from 1 to 3 in [a, b, c, d]
      // removes b, then inserts it at 2, giving [a, c, b, d].
      int oldIndex = items.indexOf(item);
      removeElement(item);
      insertElementAt(item, oldIndex < index ? index-1 : index);
    }
    
    protected void notifyModelChange() {
      // Tells list views that all content may have changed, for use after init rebuilds the list.
      fireContentsChanged(this, 0, getItemCount());
    }

  }

}
