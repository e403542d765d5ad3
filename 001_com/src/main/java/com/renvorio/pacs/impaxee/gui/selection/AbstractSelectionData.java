/*
 * Base for selection data whose loaded item is shown in its own panel and always counted as
 * selected. Subclasses supply a text prefix, which is turned into a label component here;
 * returning null leaves out the prefix.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import javax.swing.JComponent;

abstract class AbstractSelectionData<T> implements
		ISelectionDialogData<T> {
	private final T loadedData;
	
	protected AbstractSelectionData(T loadedData) {
		this.loadedData = loadedData;
	}
	
	@Override
	public T getLoadedData() {
		return loadedData;
	}
	
	@Override
	public LoadedDataSelectionState getLoadedDataSelectionState() {
		return LoadedDataSelectionState.SHOWN_SEPARATELY_SELECTED;
	}
	
	@Override
	public JComponent getLabelPrefix(T data) {
		String label = getLabelPrefixImpl(data);
		
		if (label == null)
			return null;
		
		return ComponentFactory.instance.createMultiMonitorLabel(label);
	}
	
	protected abstract String getLabelPrefixImpl(T data);
	
}
