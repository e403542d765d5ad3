package com.renvorio.pacs.listtext.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.ComputerName;

import java.awt.Dimension;
import java.awt.Point;
import java.net.URLConnection;
import java.util.Locale;

/**
 * Implementation of {@link IWorkstation} that handles workstation related configuration data.
 */
public class Workstation implements IWorkstation {
	/**
	 * default screen number in case of multiple screens
	 */
	private Integer screenNumber = null;

	/**
	 * size of the main window of the application
	 */
	private Dimension mainWindowSize;

	/**
	 * flag for window minimized
	 */
	private boolean isMinimized;

	/**
	 * flag for window maximized
	 */
	private boolean isMaximized;

	/**
	 * upper left corner of the window
	 */
	private Point leftUpperCorner;

	/**
	 * provider for window configuration
	 */
	private IConfigurationProvider configWindow;

	/**
	 * Logger
	 */
	private static ALogger log = ALogger.getLogger(Workstation.class);

	/**
	 * Constructor that initializes the workstation configuration options.
	 *
	 * @param configProvider
	 *            configuration provider
	 */
	public Workstation(final IConfigurationProvider configProvider) {
		// read window data
		configWindow = configProvider.getNode("listtext.workstation.mainwindow");

		// Read only when present, so screenNumber stays null when no monitor was ever stored, and
		// the first setDefaultScreenNumber call always writes.
		if (configWindow.exists("monitorNumber")) {
			screenNumber = (int) configWindow.getLong("monitorNumber");
		}
		isMinimized = configWindow.getBoolean("minimized");
		isMaximized = configWindow.getBoolean("maximized");

		int x = (int) configWindow.getLong("width");
		int y = (int) configWindow.getLong("height");
		// Any stored width or height beyond 5000 in either direction replaces both values with
		// 1024 x 768; for example, 6000 x 700 becomes 1024 x 768.
		if ((Math.abs(y) > 5000) || (Math.abs(x) > 5000)) {
			// size is not possible, set default size
			y = 768;
			x = 1024;
			log.warn("Reset size");
		}
		mainWindowSize = new Dimension(x, y);

		x = (int) configWindow.getLong("xleft");
		y = (int) configWindow.getLong("ytop");
		// Same bound for the position: one out-of-range coordinate resets both to 0,0, so a valid
		// coordinate is not kept alongside a reset one.
		if ((Math.abs(y) > 5000) || (Math.abs(x) > 5000)) {
			// position is not possible, set default position
			y = 0;
			x = 0;
			log.warn("Reset position");
		}
		leftUpperCorner = new Point(x, y);

		// Read from the root provider, not the mainwindow node; when true, the first AE title may
		// be rewritten to the computer name on every construction.
		boolean useNameAsCallingAET =
				configProvider.getBoolean("listtext.workstation.dicom.use_name_as_calling_AET");
		if (useNameAsCallingAET) {
			checkLocalNameInCallingAET();
		}
	}

	@Override
	public Integer getDefaultScreenNumber() {
		return screenNumber;
	}

	/**
	 * Set the default screen number.
	 *
	 * @param defaultScreenNumber
	 */
	@Override
	public void setDefaultScreenNumber(final int defaultScreenNumber) {
		// Comparing through intValue is valid only after the null check; with null the value is
		// always stored and written.
		if ((screenNumber == null) || (defaultScreenNumber != screenNumber.intValue())) {
			// number has changed, write new value to config
			screenNumber = defaultScreenNumber;
			configWindow.setLong("monitorNumber", defaultScreenNumber);
		}
	}

	/**
	 * Check if configured application name is same as local workstation name and if not, do it.
	 */
	private void checkLocalNameInCallingAET() {
		String callingAET = ComputerName.getComputerId();
		// DICOM service AE titles must not be longer than 16 characters
		if (callingAET.length() > 16) {
			// For example, a 20-character computer id keeps its first 16 characters before being
			// upper-cased.
			callingAET = callingAET.substring(0, 16);
		}
		// DICOM service AE titles are always upper cased
		callingAET = callingAET.toUpperCase(Locale.ENGLISH);

		// Get config provider
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		// Get node containing the AET
		IConfigurationProvider device = config.getNode("listtext.dicom.device.config");
		// Get the node of the first AE title
		IConfigurationList devices = device.getList("NetworkApplicationEntity");
		// Only the first NetworkApplicationEntity is updated; an empty list makes next() throw
		// NoSuchElementException.
		IConfigurationProvider el = devices.iterator().next();
		// Writing only on difference avoids a configuration write when the title already matches.
		if (el.getString("AETitle").equals(callingAET) == false) {
			el.setString("AETitle", callingAET);
		}
	}

	/**
	 * Get information on minimized status.
	 *
	 * @return true if minimized
	 */
	@Override
	public boolean isMinimized() {
		return isMinimized;
	}

	/**
	 * Set minimized state.
	 *
	 * @param newIsMinimized
	 */
	@Override
	public void setMinimized(final boolean newIsMinimized) {
		if (newIsMinimized != isMinimized) {
			isMinimized = newIsMinimized;
			configWindow.setBoolean("minimized", newIsMinimized);
		}
	}

	/**
	 * Get information on maximized status.
	 *
	 * @return true if maximized
	 */
	@Override
	public boolean isMaximized() {
		return isMaximized;
	}

	/**
	 * Get upper left corner position of the main frame.
	 *
	 * @return left upper corner of main window
	 */
	@Override
	public Point getWindowLeftUpperCorner() {
		return leftUpperCorner;
	}

	/**
	 * Get size of main window (if not maximized).
	 *
	 * @return size of main window dimension
	 */
	@Override
	public Dimension getMainWindowDimension() {
		return mainWindowSize;
	}

	/**
	 * Tell new state
	 *
	 * @param newIsMaximized
	 */
	@Override
	public void setMaximized(final boolean newIsMaximized) {
		if (newIsMaximized != isMaximized) {
			isMaximized = newIsMaximized;
			configWindow.setBoolean("maximized", newIsMaximized);
		}
	}

	/**
	 * Set new left upper corner.
	 *
	 * @param leftDownPoint
	 */
	@Override
	public void setWindowLeftUpperCorner(final Point leftDownPoint) {
		// Stores the caller's Point itself, so later changes the caller makes to it also change
		// the cached corner without any write to the configuration; a null argument throws.
		if (!leftDownPoint.equals(leftUpperCorner)) {
			leftUpperCorner = leftDownPoint;
			configWindow.setLong("xleft", leftDownPoint.x);
			configWindow.setLong("ytop", leftDownPoint.y);
		}
	}

	/**
	 * Set main window size.
	 *
	 * @param mainWindowSize
	 */
	@Override
	public void setMainWindowDimension(final Dimension mainWindowSize) {
		// Same as the position setter: the caller's Dimension is kept by reference, and a null
		// argument throws.
		if (!mainWindowSize.equals(this.mainWindowSize)) {
			this.mainWindowSize = mainWindowSize;
			configWindow.setLong("width", mainWindowSize.width);
			configWindow.setLong("height", mainWindowSize.height);
		}
	}

	/**
	 * Add connection authentication data to connection
	 *
	 * @param connection
	 */
	public void authentificateInternetConnection(final URLConnection connection) {
		// Nothing to do here
	}
}
