/*
 * Contract for which worklist bundles are selected, with queries for selected bundles and
 * worklists overall or per bundle, and listeners that are told of selection changes.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.Collection;
import java.util.List;

public interface INormalizedWorklistSelectionModel {

	public boolean isBundleSelected(INormalizedWorklistBundle bundle);
	
	/**
	 * @return The selected bundles or an empty list if none are selected.
	 * The returned list is never null.
	 */
	public List<? extends INormalizedWorklistBundle> getSelectedBundles();
	
	public List<? extends INormalizedWorklist> getSelectedWorklists();
	
	public void setBundleSelected(INormalizedWorklistBundle bundle, boolean selected) 
			throws Exception;
	
	public Collection<? extends INormalizedWorklist> getSelectedWorklists(INormalizedWorklistBundle bundle);
	
	public void addSelectionListener(IWorklistSelectionListener listener, boolean callImmediately);
	
	public void removeSelectionListener(IWorklistSelectionListener listener);
	
	/**
	 * Receives the model itself, so the listener can read the new selection from it.
	 */
	public static interface IWorklistSelectionListener {
		public void selectionChanged(INormalizedWorklistSelectionModel selectionModel);
	}
}
