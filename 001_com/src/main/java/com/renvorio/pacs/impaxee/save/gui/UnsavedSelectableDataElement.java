/*
 * Adds a save flag to an unsaved data element; new elements start marked for save, and the tree's
 * toggle control flips the flag.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;

public class UnsavedSelectableDataElement extends UnsavedDataElement {
	
	private boolean markedForSave = true;
	
	public UnsavedSelectableDataElement(ISaveItemFactory saveItemFactory, IPatientRepresentation pr) {
		super(saveItemFactory, pr);
	}
	
	public boolean getMarkedForSave() {
		return markedForSave;
	}

	public void setMarkedForSave(boolean marked) {
		markedForSave = marked;
	}
}
