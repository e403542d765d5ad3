/*
 * Keeps windowing values in index order and fires a PropertyChangeEvent on setTo, add and set,
 * named "setTo", "addValue" or "setValue". Because each event's old value is null,
 * PropertyChangeSupport fires it even when the new value matches the current one.
 */
package com.dordarex.jvision.main.windowing;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Observable list of all windowning values.
 */
public class WindowingValueList {
	
	List<WindowingValue> list = new ArrayList<WindowingValue>();
	
	PropertyChangeSupport changes = new PropertyChangeSupport(this);
	
	public WindowingValueList() {
	}
	
	public WindowingValueList(WindowingValueList other) {
		setTo(other);
	}
	
	/**
	 * Each element goes through the copy constructor, so this list holds its own objects rather
	 * than sharing the other list's.
	 */
	public void setTo(WindowingValueList other) {
		list.clear();
		for (int i=0;i<other.getSize();i++)
			list.add(new WindowingValue(other.list.get(i)));
		changes.firePropertyChange("setTo",null, other);
	}
	
	public int getSize() {
		return list.size();
	}
	
	public WindowingValue getValue(int index) {
		return list.get(index);
	}
		
	public void add(WindowingValue w) {
		list.add(w);
		changes.firePropertyChange("addValue", null, w);
	}
	
	public void set(int index, WindowingValue w) {
		if (index>=list.size()) {
			int count = index-list.size();
			// Pads with nulls up to and including index, e.g. size 2 and index 4 gives count 2,
			// three nulls and size 5; positions left unset stay null.
			for (int i=0;i<=count;i++)
				list.add(null);
		}
		list.set(index, w);
		changes.firePropertyChange("setValue", null, w);
	}
	
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		changes.addPropertyChangeListener(pcl);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		changes.removePropertyChangeListener(pcl);
	}
}
