package com.renvorio.pacs.listtext.config;

import java.awt.Dimension;
import java.awt.Point;

/**
 * Workstation window and screen settings; each setter writes to the configuration only when the
 * new value differs from the stored one.
 */
public interface IWorkstation {

	/**
	 * Get the default screen number from config. When called first, number is read from config. Before the value is
	 * changed, it is compared to the configuration. Only in case of difference, the default screen number is written to
	 * the config.
	 *
	 * @return screen number
	 */
	Integer getDefaultScreenNumber();

	/**
	 * Set the default screen number.
	 *
	 * @param defaultScreenNumber
	 *            the screen number
	 */
	void setDefaultScreenNumber(int defaultScreenNumber);

	/**
	 * Get window position.
	 * 
	 * @return the coordinates of the upper left corner
	 */
	Point getWindowLeftUpperCorner();

	/**
	 * Set window position.
	 * 
	 * @param leftDownPoint
	 *            coordinates of the upper left corner
	 */
	void setWindowLeftUpperCorner(Point leftDownPoint);

	/**
	 * Get main window dimension.
	 * 
	 * @return main window size as Dimension
	 */
	Dimension getMainWindowDimension();

	/**
	 * Set main window dimension.
	 * 
	 * @param mainWindowSize
	 *            dimension
	 */
	void setMainWindowDimension(Dimension mainWindowSize);

	/**
	 * Get information on minimized status.
	 * 
	 * @return true if minimized
	 */
	boolean isMinimized();

	/**
	 * Set mimimized state.
	 * 
	 * @param isMinimized
	 *            true if minimized
	 */
	void setMinimized(boolean isMinimized);

	/**
	 * Get information on maximized state.
	 * 
	 * @return true if maximized.
	 */
	boolean isMaximized();

	/**
	 * Set new maximized state.
	 * 
	 * @param isMaximized
	 *            state (true = maximized)
	 */
	void setMaximized(boolean isMaximized);

}
