package com.renvorio.pacs.base.swing.progress;

import com.renvorio.pacs.data.shared.JobState;

/**
 * Contract for a busy indicator driven by a job state and a text; show and close bracket its
 * visible lifetime.
 */
public interface IActivityIndicator {

	/**
	 * DIALOG puts each display in its own undecorated dialog; any other value, null included,
	 * yields a layered container.
	 */
	public static enum DisplayMode {
		DIALOG,
		LAYER
	}

	/**
	 * Sets the current activity state of this display.
	 * <br/>
	 * The activity state denotes the kind of icon being displayed, while
	 * the only way to control the icon is its state.
	 *
	 * @param state
	 * 		the current {@link JobState}.
	 */
	void setState(JobState state);

	/**
	 * Sets the currently displayed text.
	 *
	 * @param text
	 * 		the text to display.
	 */
	void setText(String text);

	/**
	 * Brings up the display.
	 */
	void show();

	/**
	 * Closes the display.
	 */
	void close();

}
