/*
 * Contract for a Swing editor of one teaching-file property with value type T. It exposes its
 * component and property, gets and sets the value, and lets ChangeListeners be added and removed.
 */
package com.renvorio.pacs.impaxee.tce.editors;

import com.renvorio.pacs.data.export.tce.TeachingFileProperty;
import com.renvorio.pacs.data.export.tce.TeachingFilePropertyValue;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;

public interface ITeachingFilePropertyValueEditor <T> {

	public JComponent getEditorComponent();
	
	public TeachingFileProperty<T> getProperty();
	
	public TeachingFilePropertyValue<T> getValue();
	
	public void setValue(TeachingFilePropertyValue<T> value);
	
	public void addChangeListener(ChangeListener listener);
	
	public void removeChangeListener(ChangeListener listener);
}
