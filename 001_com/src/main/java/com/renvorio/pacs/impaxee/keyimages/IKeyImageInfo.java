package com.renvorio.pacs.impaxee.keyimages;

/**
 * Key image marking state per KeyImageType, current versus initial.
 */
public interface IKeyImageInfo {

	/**
	 * Returns {@code true} if the specified type of KeyImages have been initially marked.
	 */
	public boolean isInitiallyMarked(KeyImageType type);

	/**
	 * Returns {@code true} if the current KeyImage data has been modified compared to the initial KeyImage data.
	 */
	public boolean isModified();

	/**
	 * Returns {@code true} if the current KeyImage data for the specific KeyImage type has been modified compared to the
	 * initial KeyImage data.
	 */
	public boolean isModified(KeyImageType type);

	/**
	 * Returns {@code true} if the current KeyImage type is currently modifiable. Returns {@code false} in the case that
	 * the specified type of KeyImages have been imported and should have prevented from modification.
	 */
	public boolean isModifiable(KeyImageType type);

	/**
	 * Returns {@code true} if the specified KeyImage type has been marked.
	 */
	public boolean isMarked(KeyImageType type);

	/**
	 * Returns {@code true} if the current KeyImage data contains KeyImages of any type which has not been deleted by
	 * the user up until that point.
	 */
	public boolean isMarked();

	/**
	 * Returns {@code true} if the initial KeyImage data contains KeyImages of any type when it was set.
	 */
	public boolean isInitiallyMarked();

}
