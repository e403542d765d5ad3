/*
 * Pairs a save item, created once from a patient representation by the given factory, with that
 * factory, which also supplies the element's visible name, icon, type and logging text.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.IUnsavedDataElement;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;

import javax.swing.Icon;

public class UnsavedDataElement implements IUnsavedDataElement {

	private ISaveItem saveItem;
	private ISaveItemFactory saveItemFactory;

	UnsavedDataElement(ISaveItemFactory saveItemFactory, IPatientRepresentation pr) {
		this.saveItemFactory = saveItemFactory;
		// The save item is made here, once per element; callers in this package check it for null
		// before using it.
		this.saveItem = saveItemFactory.newSaveItem(pr);
	}

	public ISaveItem getSaveItem() {
		return saveItem;
	}

	@Override
	public String getVisibleName() {
		return saveItemFactory.getVisibleName();
	}

	@Override
	public Icon getIcon() {
		return saveItemFactory.getIcon();
	}

	@Override
	public UnsavedDataTypes getType() {
		return saveItemFactory.getType();
	}
	
	@Override
	public String toString() {
		return "Unsaved item: " + saveItemFactory.toLoggingString();
	}
}
