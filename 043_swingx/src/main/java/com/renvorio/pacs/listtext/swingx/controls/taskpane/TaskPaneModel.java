package com.renvorio.pacs.listtext.swingx.controls.taskpane;

import com.renvorio.pacs.listtext.swingx.controls.taskpane.JTaskPane.TabConstraint;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The TaskPaneModel defines the structure and behavior of the tabs on a
 * JTaskpane component.
 */

public class TaskPaneModel {

	// tabs of the model with their layout constraints
	private Map<TaskPaneTab, TabConstraint> tabs = null;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public static final String TAB_ADDED = "TAB_ADDED";
	public static final String TAB_REMOVED = "TAB_REMOVED";
	public static final String ALL_TABS_REMOVED = "ALL_TABS_REMOVED";
	public static final String TAB_CONSTRAINT_CHANGED = "TAB_CONSTRAINT_CHANGED";

	/**
	 * Create a TaskPaneModel with a used sorting criteria
	 * 
	 * @param comparator
	 *            comparator to sort the tabs or null when no sorting is needed
	 */
	public TaskPaneModel(Comparator<TaskPaneTab> comparator) {
		// With a comparator the order, and key equality, come from the comparator, so two tabs
		// comparing equal share one entry; otherwise insertion order is kept.
		tabs = (comparator != null ? new TreeMap<TaskPaneTab, TabConstraint>(comparator)
				: new LinkedHashMap<TaskPaneTab, TabConstraint>());
	}

	/**
	 * Create a TaskPaneModel with keeping the order of added tabs
	 */
	public TaskPaneModel() {
		this(null);
	}

	/**
	 * Get a collection of all tabs. The order of the tabs is determined by the
	 * comparator, or by the order of adding if there is none.
	 * 
	 * @return collection of all tabs
	 */
	public List<TaskPaneTab> getTabs() {
		// A fresh copy, so callers may change it, and JTaskPane can iterate it while tabs are
		// removed.
		List<TaskPaneTab> list = new ArrayList<TaskPaneTab>();
		for (TaskPaneTab tab : tabs.keySet()) {
			list.add(tab);
		}
		return list;
	}

	/**
	 * Add a new tab to the model
	 * 
	 * @param tab
	 *            the tab
	 * @param constraint additional tab constraints for layout
	 */
	public void addTab(TaskPaneTab tab, TabConstraint constraint) {
		if (tab == null) {
			throw new IllegalArgumentException("Argument is null");
		}
		// Re-adding an existing tab replaces its constraint but still fires TAB_ADDED.
		tabs.put(tab, constraint);
		// Old value null so the event always fires, PropertyChangeSupport skipping only equal
		// non-null old and new values.
		changeSupport.firePropertyChange(TAB_ADDED, null, tab);
	}

	/**
	 * Remove an existing tab from the model
	 * 
	 * @param tab
	 *            the tab
	 */
	public void removeTab(TaskPaneTab tab) {
		if (tab == null) {
			throw new IllegalArgumentException("Argument is null");
		}

		// Fires TAB_REMOVED even if the tab was not in the model.
		tabs.remove(tab);
		changeSupport.firePropertyChange(TAB_REMOVED, null, tab);
	}

	/**
	 * Remove all existing tabs from the model
	 */
	public void removeAllTabs() {
		tabs.clear();
		// Fires false to true so PropertyChangeSupport does not suppress the event as unchanged.
		changeSupport.firePropertyChange(ALL_TABS_REMOVED, false, true);
	}

	/**
	 * get collection of all expanded tabs
	 * 
	 * @return collection of tabs
	 */
	public Vector<TaskPaneTab> getExpandedTabs() {
		Vector<TaskPaneTab> v = new Vector<TaskPaneTab>();
		for (TaskPaneTab tab : tabs.keySet()) {
			if (tab.isExpanded()) {
				v.add(tab);
			}
		}
		return v;
	}

	/**
	 * 
	 * @return number of managed tabs
	 */
	public int getTabCount() {
		return tabs.size();
	}

	/**
	 * Get the TabConstraint for a given tab
	 * 
	 * @param tab
	 *            the tab
	 * @return the constraint assoicated with the tab
	 */
	public TabConstraint getTabConstraint(TaskPaneTab tab) {
		return tabs.get(tab);
	}

	/**
	 * Change a tabs constraint
	 * 
	 * @param tab
	 *            the tab
	 * @param constraint
	 *            the new constraint
	 */
	public void setTabConstraint(TaskPaneTab tab, TabConstraint constraint) {
		// Unknown tabs and unchanged constraints are ignored without an event.
		if (!tabs.containsKey(tab)) {
			return;
		}
		TabConstraint oldConstraint = tabs.get(tab);
		if (tabs.get(tab) == constraint) {
			return;
		}
		tabs.put(tab, constraint);
		// listeners look up the changed tab from the new value
		changeSupport.firePropertyChange(TAB_CONSTRAINT_CHANGED, null, tab);
	}

	/**
	 * Add a new property change listener
	 * 
	 * @param l
	 *            the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener l) {
		changeSupport.addPropertyChangeListener(l);
	}


	/**
	 * Remove a property change listener
	 * 
	 * @param l
	 *            the listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener l) {
		changeSupport.removePropertyChangeListener(l);
	}

}
