package com.renvorio.pacs.data.shared.data;

/**
 * An {@link IDicomDataListenerContainer} manages {@link IDicomDataListener}s,
 * either per identifier or globally.
 * 
 */
public interface IDicomDataListenerContainer {

	/**
	 * Returns the listener registered under this identifier.
	 */
	public IDicomDataListener getListener(String identifier);
	
	public void addGlobalListener(IDicomDataListener listener);
	
	public void removeGlobalListener(IDicomDataListener listener);

	public void addListener(String identifier, IDicomDataListener listener);

	/**
	 * Lets a caller tell whether a registration exists before asking for it.
	 */
	public boolean hasListenerFor(String identifier);
	
}
