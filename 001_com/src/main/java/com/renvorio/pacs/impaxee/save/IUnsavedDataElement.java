package com.renvorio.pacs.impaxee.save;

/**
 * A representation of a type of unsaved data.
 */
public interface IUnsavedDataElement extends IGUIElement {

	/**
	 * Gets the unique type of this unsaved data.
	 * 
	 * @return the type.
	 */
	public UnsavedDataTypes getType();

}
