/*
 * Says how the loaded item appears in a selection list: in its own panel or inline, whether its
 * row can be changed, and whether it starts selected.
 */
package com.renvorio.pacs.impaxee.gui.selection;

public enum LoadedDataSelectionState {
	SHOWN_SEPARATELY_SELECTED(true, false, true),
	/**
	 * Inline but locked, which gives a disabled, checked button.
	 */
	SHOWN_INLINE_SELECTED(false, false, true),
	SHOWN_INLINE_INITIALLY_SELECTED(false, true, true),
	SHOWN_INLINE_INITIALLY_DESELECTED(false, true, false);
	
	private final boolean isShownSeparately;
	private final boolean isEditable;
	private final boolean isSelected;
	
	private LoadedDataSelectionState(boolean isShownSeparately, boolean isEditable, boolean isSelected) {
		this.isShownSeparately = isShownSeparately;
		this.isEditable = isEditable;
		this.isSelected = isSelected;
	}
	
	public boolean isShownSeparately() {
		return isShownSeparately;
	}
	
	public boolean isEditable() {
		return isEditable;
	}
	
	public boolean isSelected() {
		return isSelected;
	}
}
