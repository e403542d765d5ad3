package com.renvorio.pacs.impaxee.save.collector;

import com.renvorio.pacs.impaxee.save.IPatientStudyFilter;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMapContainer;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;

/**
 * Collects unsaved data. Each collector has a corresponding {@link UnsavedDataTypes type}.
 */
public interface IUnsavedDataCollector {

	/**
	 * Extension point id. UnsavedDataCollectorFactoryEclipseImpl reads the "class" attribute of
	 * each contributed element to create collectors.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.UnsavedDataCollector";

	/**
	 * Gets the type of the unsaved data associated with this collector.
	 * 
	 * @return the type.
	 */
	public UnsavedDataTypes getType();
	
	/**
	 * Collects all unsaved data of this collector's associated type and puts them in the given {@link IUnsavedDataMapContainer}.
	 * 
	 * @param filter a patient filter for the unsaved data. Only data that is associated with patients defined in this map should be put in the {@code unsavedData} collection. 
	 * Note that the filter is completely empty, the implementor is advised to not put any data into {@code unsavedData}.
	 * @param unsavedData the container for collected unsaved data. Cannot be null, do not collect any unsaved data, if {@code filter} is empty.
	 */
	public void collectUnsavedData(IPatientStudyFilter filter, IUnsavedDataMapContainer unsavedData);
}
