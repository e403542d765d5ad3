/*
 * Resolves two values at class load: the monitor position for the configured default screen, and
 * the main window rectangle. It then hands out copies of the window size and location, returns the
 * monitor's graphics configuration, and passes the window size together with the font-scaling
 * settings to GUI.computeFactor.
 */
package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.base.swing.monitor.MonitorConfiguration;
import com.renvorio.pacs.base.swing.monitor.MonitorPosition;
import com.renvorio.pacs.listtext.config.ConfigurationFactory;
import com.renvorio.pacs.listtext.config.IConfiguration;
import com.renvorio.pacs.listtext.config.IWorkstation;
import com.renvorio.pacs.listtext.config.ui.ILTAUIConfiguration;
import com.renvorio.pacs.listtext.config.ui.LTAUIConfigurationFactory;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;

public class MainGUISettings {
	
	/**
	 * Static fields initialise in textual order. initWindowLocation may read
	 * DEFAULT_MONITOR_POSITION, so this field must stay declared first or that read would see
	 * null.
	 */
	private static final MonitorPosition DEFAULT_MONITOR_POSITION = initDefaultMonitorPosition();
	private static final Rectangle WINDOW_SIZE_AND_POSITION = initWindowLocation();
	
	private static Rectangle initWindowLocation() {
		
		final IWorkstation workstation = ConfigurationFactory.getDefaultConfiguration().getWorkstation();
		Dimension mainWindowDim = null;
		Point leftUpperCorner = null;
		// With a default screen number set, the workstation's stored size and corner are used.
		// Otherwise the window takes the monitor's size and is placed at (0, 0).
		if(workstation.getDefaultScreenNumber() != null) {
			mainWindowDim = workstation.getMainWindowDimension();
			leftUpperCorner = workstation.getWindowLeftUpperCorner();
		}
		else {
			mainWindowDim = DEFAULT_MONITOR_POSITION.bounds.getSize();
			leftUpperCorner = new Point(0, 0);
		}
		return new Rectangle(leftUpperCorner, mainWindowDim);
	}

	/**
	 * Uses the window size fixed at class load, not the current window size.
	 */
	public static void computeScalingFactor() {
		ILTAUIConfiguration config = LTAUIConfigurationFactory.getLTAUIConfiguration();
		boolean fontScalingEnabled = config.getFontScaling();
		double fontScalingCorrection = config.getFontScalingCorrection();
		GUI.computeFactor(getWindowSize(), fontScalingEnabled, fontScalingCorrection);
	}

	private static MonitorPosition initDefaultMonitorPosition() {
		final IConfiguration defaultConfig = ConfigurationFactory.getDefaultConfiguration();
		// This value may be null, and it is passed on unchanged.
		final Integer defaultScreenNumber = defaultConfig.getWorkstation().getDefaultScreenNumber();
		return MonitorConfiguration.getConfiguration().getLTAPosition(defaultScreenNumber);
	}
	
	public static Dimension getWindowSize() {
		
		// Rectangle.getSize and getLocation return new objects, so callers cannot alter the shared
		// rectangle.
		return WINDOW_SIZE_AND_POSITION.getSize();
	}
	
	public static Point getWindowLocation() {
		
		return WINDOW_SIZE_AND_POSITION.getLocation();
	}
	
	public static GraphicsConfiguration getGraphicsConfiguration() {
		
		return DEFAULT_MONITOR_POSITION.getGraphicsConfiguration();
	}


}
