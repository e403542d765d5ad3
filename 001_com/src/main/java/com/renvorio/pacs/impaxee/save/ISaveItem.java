package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.data.shared.store.IStoreHandler;

import java.awt.Component;
import java.util.List;

/**
 * Represents a savable item (e.g. a key image panel)
 */
public interface ISaveItem {

	/**
	 * Whether this item is currently saveable.
	 * 
	 * @return true if saveable, false otherwise.
	 */
	public boolean isSaveable();

	/**
	 * Perform the save of this item.
	 * 
	 * @param quiet if true, the user will not be asked for confirming the operation.
	 * @return true if saved successfully, false otherwise.
	 */
	public boolean save(boolean quiet);
	
	/**
	 * Sets the save manager this item is contained in.
	 * @param saveManager the save manager.
	 */
	public void setSaveManager(ISaveManager saveManager);

	/**
	 * Gets the component that represents the item.
	 * 
	 * @return the component.
	 */
	public Component getComponent();

	/**
	 * Gets the store handlers associated with this {@link ISaveItem}.
	 * @return the store handlers or null, if this {@link ISaveItem} does not asynchronously write data.
	 */
	public List<IStoreHandler> getStoreHandlers();
}
