package com.renvorio.pacs.base.swing.monitor;

import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Locates screens and picks the screen placement for the LTA.
 */
public interface IMonitorConfiguration {

	/**
	 * Determines for a given {@link Rectangle} the screen where the rectangle
	 * is shown. If the rectangle is shown by more than one screen, that screen
	 * is selected that shows the rectangle center point. The method returns
	 * null if the rectangle center point is located outside all screen bounds.
	 * 
	 * @param screenBounds
	 * @return the screen configuration containing the rectangle center point
	 *         or null
	 */
	public GraphicsConfiguration getGraphicsConfigurationByBounds(
			Rectangle screenBounds);

	/**
	 * Returns the index of the graphics device associated with the given
	 * graphics configuration.
	 * 
	 * @param gc
	 *            a {@link GraphicsConfiguration} object
	 * @return the 1-based index of the graphics device or 0, if the
	 *         configuration is not found
	 */
	public int getIndexOfGraphicsConfiguration(GraphicsConfiguration gc);

	/**
	 * Returns the parameters of the used graphics device and its
	 * {@link GraphicsConfiguration} for the LTA
	 * 
	 * @param ltaDisplay
	 *            Identifies the preferred graphics device.
	 * @return the parameters to draw the LTA
	 */
	public MonitorPosition getLTAPosition(Integer ltaDisplay);

	/**
	 * Returns the bounds of the screen device, that contains the given
	 * {@link Point}. This is useful for checking if a {@link Window} is
	 * overlapping a border between two or more screen devices.
	 * 
	 * @param point
	 * 
	 * @return the bounds of that {@link GraphicsDevice}, that contains the
	 *         given {@link Point}, or {@code null} if the point is not on any
	 *         screen device.
	 */
	public Rectangle getBoundsOfScreenWithPoint(Point point);

}
