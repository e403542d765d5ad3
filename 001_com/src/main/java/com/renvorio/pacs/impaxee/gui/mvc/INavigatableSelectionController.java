package com.renvorio.pacs.impaxee.gui.mvc;

/**
 * Lets callers move the selection forward or backward by a signed number of steps.
 */
public interface INavigatableSelectionController {

	/**
	 * Returns the information if a specific change of relative position is possible.
	 *
	 * @param steps the change of relative position
	 * @return {@code true} if a call of {@link #setSelectedItemRelative(int)} with
	 *         the specific {@code steps}, will change the selected position,
	 *         otherwise {@code false}
	 */
	public boolean isRelativeChangePossible(int steps);

	/**
	 * Selects an element as relative position of the current displayed
	 * element.
	 *
	 * @param steps the distance of the new position to the old position
	 * @return {@code true} if change was applied, otherwise {@code false}
	 */
	public boolean setSelectedItemRelative(int steps);

}
