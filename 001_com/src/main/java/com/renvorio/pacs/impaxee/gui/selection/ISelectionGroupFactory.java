package com.renvorio.pacs.impaxee.gui.selection;

import javax.swing.ButtonGroup;

/**
 * Decides how the entries of a selection list can be selected and which entries exclude each
 * other.
 */
public interface ISelectionGroupFactory<T> {

	/**
	 * How the entries are selected.
	 */
	public enum SelectionType {
		/** entries are only shown */
		NO_SELECTION,
		/** one entry of a group is selected at a time */
		SINGLE_SELECTION
	}

	/**
	 * Buttons in one group exclude each other.
	 */
	public static class SelectionButtonGroup extends ButtonGroup {
		/**
		 * ButtonGroup is Serializable, so the subclass declares its own version ID.
		 */
		private static final long serialVersionUID = 1L;
	}

	/**
	 * With NO_SELECTION the entries are only shown and are never selected.
	 */
	public SelectionType getType();

	/**
	 * @return the group of the entry's button, or null if the button belongs to no group
	 */
	public SelectionButtonGroup getGroup(T data);
}
