package com.renvorio.pacs.impaxee.save;

import java.awt.Component;

/**
 * Represents the GUI that presents {@link ISaveItem}s. 
 */
public interface ISaveManager {

	/**
	 * Asks the GUI to refresh its presentation of the save items.
	 */
	public void updateItems();

	public Component getComponent();

}
