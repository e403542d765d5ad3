package com.renvorio.pacs.base.swing.lists.models;

import java.util.Comparator;
import java.util.List;

import javax.swing.ComboBoxModel;

/**
 * A combobox model that can handle an external list of data elements
 * and sorts itself if a {@link Comparator} is specified.
 * 
 * @param <T>
 *            the type of the list elements
 */
@SuppressWarnings("serial")
public class ExternDataComboBoxModel<T> extends GenericDataMutableListModel<T> implements ComboBoxModel<T> {
	
	/**
	 * The selection is stored on its own and is never checked against the list, so it can hold an
	 * object that is not in the model.
	 */
	private Object selectedObject = null;

	public ExternDataComboBoxModel(List<T> modelList) {
		super(modelList);
	}

	public ExternDataComboBoxModel(List<T> data, Comparator<? super T> comparator) {
		super(data, comparator);
	}
	
	@Override
	public Object getSelectedItem() {
		return selectedObject;
	}

	@Override
	public void setSelectedItem(Object anItem) {
		selectedObject = anItem;
	}
}
