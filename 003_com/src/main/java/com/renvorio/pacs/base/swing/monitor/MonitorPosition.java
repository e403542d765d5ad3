package com.renvorio.pacs.base.swing.monitor;

import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;

/**
 * One screen's place in the row layout built by MonitorConfiguration.
 */
public class MonitorPosition {

	/**
	 * the global graphic device index
	 */
	final int graphicsDeviceIndex;

	/**
	 * the monitor's bounds, as reported by its {@link GraphicsConfiguration};
	 * does not subtract {@link Insets} (to get that, use
	 * {@link Toolkit#getScreenInsets(java.awt.GraphicsConfiguration)})
	 */
	public final Rectangle bounds;

	/**
	 * flag whether the monitor is the default monitor
	 */
	final boolean isDefault;

	/**
	 * Set only when the LTA position is chosen; null until then.
	 */
	private GraphicsConfiguration gc;

	MonitorPosition(int graphicsDeviceIndex, Rectangle position,
			boolean isDefault) {
		this.graphicsDeviceIndex = graphicsDeviceIndex;
		// Holds the Rectangle passed in, not a copy, so later changes to it show here.
		this.bounds = position;
		this.isDefault = isDefault;
	}

	public GraphicsConfiguration getGraphicsConfiguration() {
		return gc;
	}

	void setGraphicsConfiguration(GraphicsConfiguration gc) {
		this.gc = gc;
	}

	@Override
	public String toString() {
		return super.toString() + ": bounds=" + bounds.toString() //$NON-NLS-1$
				+ ", isDefault=" + isDefault + ", index=" + graphicsDeviceIndex; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
