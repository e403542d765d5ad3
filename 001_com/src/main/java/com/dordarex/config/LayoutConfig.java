/*
 * Works out which monitors hold the image area and splits that area into a grid of equally sized
 * screen cells. A single lazily created instance gets the area in one of two ways: from configured
 * size, offset, row and monitor-count values, checked against the real screen bounds, or from
 * automatic detection. Automatic detection groups adjacent screens of equal area and picks a
 * contiguous run of them, sometimes after asking the user. afterInit then derives the first
 * monitor number, column count and cell size from the area. The getters and the mouse-to-column
 * helpers read that result.
 */
package com.dordarex.config;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.gui.util.GraphicsDeviceInfo;

import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class LayoutConfig 
{
	private static final ALogger log = ALogger.getLogger(LayoutConfig.class);
	
	private static final String LAST_USED_MONITOR_SUBSET = "impaxee.local.MONITORS.lastUsedMonitorSubset"; //$NON-NLS-1$
	/**
	 * Areas are divided by this before rounding in sameSize, so two screens count as the same size
	 * when the results match; e.g. 1920x1080 = 2073600 gives 691 while 1920x1200 = 2304000 gives
	 * 768.
	 */
	private static final double ROUNDING_FACTOR = 3000.0;
	private static LayoutConfig instance;
	
	private GraphicsDeviceInfo gdi;
	/**
	 * Set to true only at the very end of a detection, while shouldPerformAutoDetection is set at
	 * its start, so a detection that returned early leaves this false and the other true, which
	 * getInstance treats as "retry".
	 */
	private volatile boolean automaticDetectionPerformed;
	private volatile boolean shouldPerformAutoDetection;
	private int screenCount;
	private int screenColumns;
	private int screenRows;
	private int screenWidth;
	private int screenHeight;
	private int imageAreaWidth;
	private int imageAreaHeight;
	private int imageAreaX;
	private int imageAreaY;
	/**
	 * One-based index into the screen array of the screen containing the image area's top-left
	 * corner; it stays 0 until afterInit finds one.
	 */
	private int firstMonitorNumber;	
	private boolean allowMultiMonitor;
	
	/**
	 * Creates the instance on the first call, allowing multi-monitor use when a MULTI_MONITOR
	 * license exists or emergency mode is on. On any call, if a detection was requested but not
	 * completed, it is run again and afterInit recomputes the derived values, so a later call on
	 * the event dispatch thread can finish a detection an earlier call could not.
	 */
	public synchronized static LayoutConfig getInstance() {
		if (instance == null) {
			boolean allowMultiMonitor = LicenseManager.getInstance().getLicense("MULTI_MONITOR") != null || Product.isInEmergencyMode();
			instance = new LayoutConfig(Product.isHeadless(), allowMultiMonitor);
		}
		if (!instance.automaticDetectionPerformed && instance.shouldPerformAutoDetection) {
			instance.performAutomaticDetection(instance.gdi.screens);
			instance.afterInit();
		}
		
		return instance;
	}
	
	/**
	 * In headless mode nothing is read and all values stay zero. With dynamic detection off, the
	 * configured area is loaded and checked by checkCurrentConfiguration, which may switch to
	 * detection. With it on, detection runs at once, and an exception skips afterInit, leaving the
	 * derived values unset.
	 */
	LayoutConfig(boolean headless, boolean allowMultiMonitor) {
		this.allowMultiMonitor = allowMultiMonitor;
		if (headless) {
			shouldPerformAutoDetection = false;
			return;
		}
		gdi = new GraphicsDeviceInfo();
		if (gdi == null || !Config.impaxee.workstation.MONITORS.UseDynamicMonitorDetection.get()) {
			shouldPerformAutoDetection = false;
			imageAreaWidth = (int) Config.impaxee.workstation.MONITORS.ScreenSizeX.get();
			imageAreaHeight = (int) Config.impaxee.workstation.MONITORS.ScreenSizeY.get();
			imageAreaX = (int) Config.impaxee.workstation.MONITORS.ScreenOffsetX.get();
			imageAreaY = (int) Config.impaxee.workstation.MONITORS.ScreenOffsetY.get();
			screenRows = (int) Config.impaxee.workstation.MONITORS.NumberOfRows.get();
			screenCount =(int) Config.impaxee.local.MONITORS.NumberOfMonitorsInUse.get();
			checkCurrentConfiguration();
		} else {
			try {
				performAutomaticDetection(gdi.screens);
			} catch (Exception e) {
				// Error in dynamic screen detection
				return;
			} 
		} 
		afterInit();
	}

	private void afterInit() {
		// While a requested detection is still pending, the image area is unknown, so nothing is
		// derived yet.
		if (!automaticDetectionPerformed && shouldPerformAutoDetection) {
			return;
		}
		for (int i = 0; i < gdi.screens.length; i++) {
			if (gdi.screens[i].bounds.contains(imageAreaX, imageAreaY)) {
				firstMonitorNumber = i+1;
				break;
			}
		}
		// Columns are count / rows when the count is at least the rows, otherwise the count
		// itself; e.g. 4 screens in 2 rows give 2 columns, and 1 screen with 2 rows gives 1
		// column.
		screenCount = Math.max(1, screenCount);
		screenColumns = screenCount >= screenRows ? screenCount / screenRows : screenCount;
		// Cell size is the area divided by columns and rows, rounded; e.g. a 3840 px wide area
		// over 2 columns gives cells 1920 wide.
		screenWidth = Math.round((float) imageAreaWidth / screenColumns);
		screenHeight = Math.round((float) imageAreaHeight / screenRows);
	}
	
	/**
	 * Chooses a contiguous index range firstScreen..lastScreen and sets the image area to cover
	 * it, with rows fixed at 1. The default range starts at index 1, leaving screen 0 out; the
	 * rules below change it for small, reversed, mixed-size or user-chosen setups.
	 */
	void performAutomaticDetection(GraphicsDeviceInfo.RasterScreen[] screens) {
		shouldPerformAutoDetection = true;
		int firstScreen = 1;
		int lastScreen = screens.length - 1; // 0 = de-selected screen

		// First determine, which screens have the same size (number of for every screen size)
		MonitorSelection[] monitorTypes = countMonitorSizes(screens);
		log.info("Found " + monitorTypes.length + " different monitor sizes");

		// Check, whether monitors should be treated from left to right or from right to left (2+2 config)
		boolean reverseSetup = detectReverseSetup(monitorTypes);
		// Reversing puts the group that detectReverseSetup favoured at the last index, which the
		// 2+2 branch below relies on.
		if (reverseSetup) {
			ArrayUtils.reverse(monitorTypes);
		}

		// if only 2 screens are deployed, use first screen under all circumstances
		if (screens.length <= 2 && monitorTypes.length == 1) {
			// With at most two screens of one size, screen 0 is kept too, so both screens are
			// used, or the only one.
			firstScreen = 0;
		}

		// In case of reverse setup and others, de-select the rightmost monitor
		if (reverseSetup && (screens.length > 2 || monitorTypes.length > 1)) {
			firstScreen = 0;
			lastScreen = screens.length - 2;
		}
		
		boolean forceMonitorSelection = false;
		if (monitorTypes.length == 2) {
			forceMonitorSelection = Boolean.parseBoolean(System.getProperty("monitor.selection.force", Boolean.FALSE.toString()));
		}

		// Since && binds tighter than ||, the choice is offered either with three size groups
		// outside the CD viewer, or whenever the force property was set with two groups.
		if (monitorTypes.length == 3 && !Product.isCDViewer() || forceMonitorSelection) {
			// Monitor selection from UI shall only be done on the EDT.
			if (!SwingUtilities.isEventDispatchThread()) return;
			
			IMonitorQueryInterface queryInt = MonitorQueryInterfaceFactory.getInterface();
			String name = null;
			MonitorSelection selection = null, lastSelection = null;
			for (MonitorSelection el : monitorTypes) {
				name = queryInt.getMonitorManufacturer(el.id);
	    		if (name != null) {
	    			// The label uses the group's screen count, the manufacturer and the area of
	    			// one screen in megapixels; e.g. 2073600 / 1048576 is about 1.98, shown as
	    			// 2MP.
	    			el.setName(MessageFormat.format("{0}x {1} ({2}MP)", 
	    					el.getScreenCount(), name, Long.valueOf(Math.round(el.area / 1048576.0))));
	    		}
			}
			IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
			// Finds the group whose label matches the subset saved last time and uses it as the
			// dialog's preselected value; with equal labels the last match wins.
			if (config.exists(LAST_USED_MONITOR_SUBSET)) {
				String lastUsed = config.getString(LAST_USED_MONITOR_SUBSET);
				for (MonitorSelection el : monitorTypes) {
					if (el.toString().equalsIgnoreCase(lastUsed)) {
						lastSelection = el;
					}
				}
			}
			
			// A non-empty monitor.selection property picks the last group whose label contains it,
			// ignoring case, and skips the dialog.
			String useMonitor = System.getProperty("monitor.selection", "").trim();
			if (useMonitor.length() > 0) {
				for (MonitorSelection el : monitorTypes) {
					if (StringUtils.containsIgnoreCase(el.toString(), useMonitor)) {
						selection = el;
					}
				}
			}
			if (selection == null) {
				JOptionPane pane = new JOptionPane(Messages.getString("LayoutConfig.ChooseMonitorConfiguration"), JOptionPane.QUESTION_MESSAGE, JOptionPane.DEFAULT_OPTION, null, monitorTypes, lastSelection);
				JDialog dlg = pane.createDialog(null, Messages.getString("LayoutConfig.ChooseMonitorConfigurationTitle"));
				dlg.setAlwaysOnTop(true);
				dlg.setVisible(true);
				// Closing the dialog without choosing leaves selection null, which keeps the
				// default range.
				selection = pane.getValue() instanceof MonitorSelection ? (MonitorSelection) pane.getValue() : null;
			}
			
			// The chosen group's range replaces the default, and its label is saved for the next
			// start.
			if (selection != null) {
				firstScreen = selection.startScreen;
				lastScreen = selection.getLastScreen();
				log.info("Selection setup with " + selection.toString());
				config.setString(LAST_USED_MONITOR_SUBSET, selection.toString());
			}
			lastSelection = null;
		} else if (monitorTypes.length == 2 && monitorTypes[0].getScreenCount() == 2 && monitorTypes[1].getScreenCount() == 2) {
			// Index 1 now holds the favoured group: the only 4:3 one if exactly one group is 4:3,
			// otherwise the one with the larger area, with the right group winning a tie.
			MonitorSelection mySelection = monitorTypes[1]; // second degree of reverse detection
			firstScreen = mySelection.startScreen;
			lastScreen = mySelection.getLastScreen();
			log.info("Detected 2+2 setup, choosing 2 larger monitors");
		}

		// Without multi-monitor permission, only the first screen of the range is used.
		if (!allowsMultiMonitor()) {
			lastScreen = firstScreen;
		}
		Rectangle leftmost = screens[firstScreen].bounds;
		Rectangle rightmost = screens[lastScreen].bounds;

		// Width runs from the left edge of the first screen to the right edge of the last, so any
		// gap counts too; e.g. screens at x=1920 and x=3840, each 1920 wide, give 3840. Height is
		// the smallest height in the range, so the area fits on every screen.
		imageAreaWidth = rightmost.x + rightmost.width - leftmost.x;
		imageAreaHeight = Integer.MAX_VALUE;
		for(int i = firstScreen; i <= lastScreen; i++) {
			if(imageAreaHeight > screens[i].bounds.height) {
				imageAreaHeight = screens[i].bounds.height;
			}
		}
		
		imageAreaX = leftmost.x;
		imageAreaY = leftmost.y;

		screenCount = lastScreen - firstScreen + 1;

		screenRows = 1;
		automaticDetectionPerformed = true;
	}
	
	/**
	 * Returns true when the leftmost group should win over the rightmost. A multi-screen group
	 * beats a single screen first, then a 4:3 or 3:4 group beats one that is neither, and then the
	 * larger area wins, with ties going to the right.
	 */
	private boolean detectReverseSetup(MonitorSelection[] monitorTypes) {
		if (monitorTypes.length == 1) {
			return false; // don't care
		}
		
		MonitorSelection left = monitorTypes[0];
		MonitorSelection right = monitorTypes[monitorTypes.length - 1];
		if (left.getScreenCount() > 1 && right.getScreenCount() == 1) {
			return true; // 2+1, 3+1
		}
		if (right.getScreenCount() > 1 && left.getScreenCount() == 1) {
			return false; // 1+2, 1+3
		}
		if (left.is3To4Monitor() && !right.is3To4Monitor()) {
			return true;
		}
		if (right.is3To4Monitor() && !left.is3To4Monitor()) {
			return false;
		}
		if (left.getArea() > right.getArea()) {
			return true;
		}
		return false;
	}

	private long getArea(GraphicsDeviceInfo.RasterScreen screen) {
		Rectangle rect = screen.bounds;
		// Multiplies as long so large bounds cannot overflow int.
		return ((long) rect.height) * rect.width;
	}

	/**
	 * Groups screens, in array order, into runs of neighbours whose area matches the run's first
	 * screen after rounding. A screen that matches an earlier group but not the one before it
	 * starts a new group; e.g. areas big, big, small, big give three groups.
	 */
	private MonitorSelection[] countMonitorSizes(GraphicsDeviceInfo.RasterScreen[] screens) {
		List<MonitorSelection> sizes = new LinkedList<MonitorSelection>();

		MonitorSelection last = null;
		int i = 0;
		for (GraphicsDeviceInfo.RasterScreen el : screens) {
			long size = getArea(el);
			if (last != null && last.sameSize(size)) {
				last.includeScreen(i);
			} else {
				last = new MonitorSelection(i, el.bounds, size, el.monitorId);
				sizes.add(last);
			}
			i++;
		}
		return sizes.toArray(new MonitorSelection[sizes.size()]);
	}
	
	/**
	 * A run of consecutive screen indices that share one rounded area; bounds, area and id come
	 * from the run's first screen. It is also a dialog option, so toString is both the label shown
	 * and the value saved.
	 */
	private static class MonitorSelection {
		public final int startScreen;
		private int lastScreen;
		private Rectangle bounds;
		private String name = null;
		private long area;
		private String id;

		private MonitorSelection(int startScreen, Rectangle bounds, long area, String id) {
			super();
			this.startScreen = startScreen;
			this.lastScreen = startScreen;
			this.area = area;
			this.id = id;
			this.bounds = bounds;
		}

		public int getLastScreen() {
			return lastScreen;
		}

		public boolean sameSize(long otherArea) {
			return Math.round(area/ROUNDING_FACTOR) == Math.round(otherArea/ROUNDING_FACTOR);
		}
		public long getArea() {
		    return area;
		}
		public void setName(String name) {
			this.name = name;
		}

		public int getScreenCount() {
			return lastScreen - startScreen + 1;
		}

		public void includeScreen(int newLastScreen) {
			this.lastScreen = newLastScreen;
		}

		/**
		 * True for landscape 4:3 or portrait 3:4 bounds, compared through DoubleEquals.
		 */
		public boolean is3To4Monitor() {
			double ratio = (double) bounds.width / bounds.height;
			return DoubleEquals.equals(ratio, 4.0 / 3.0) || DoubleEquals.equals(ratio, 0.75);
		}

		@Override
		public String toString() {
			if (name != null) {
				return name;
			} else {
				return "Monitors " + bounds.width + "x" + bounds.height; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * Finds the bounding box of all screens, then replaces the configured values by automatic
	 * detection in two cases: more than one monitor is configured without permission, or the
	 * configured area is not fully inside the box. E.g. screens spanning x 0..3840 with X 1920 and
	 * width 2560 end at 4480 and cause detection.
	 */
	private void checkCurrentConfiguration() {
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		for (GraphicsDeviceInfo.RasterScreen el : gdi.screens) {
			Rectangle b = el.bounds;
			if (b.x < minX) {
				minX = b.x;
			}
			if (b.y < minY) {
				minY = b.y;
			}
			if (b.x + b.width > maxX) {
				maxX = b.x + b.width;
			}
			if (b.y + b.height > maxY) {
				maxY = b.y + b.height;
			}
		}
		if (screenCount > 1) {
			if (!allowsMultiMonitor()) {
				log.warn("License does not allow Multi-Monitor support");
				performAutomaticDetection(gdi.screens);
				return;
			}
		}

		// Fall back to automatic detection if the configured area lies outside the available screens
		if (imageAreaX < minX || imageAreaX + imageAreaWidth > maxX || imageAreaY < minY || imageAreaY + imageAreaHeight > maxY) {
			log.warn("The configured screens cannot be displayed falling back to automatic detection.");
			performAutomaticDetection(gdi.screens);
		}
	}

	private boolean allowsMultiMonitor() {
		return allowMultiMonitor;
	}
	
	/**
	 * E.g. with area X 0 and cell width 1920, x=2500 gives column 1; points left of the area give
	 * 0 or negative values, since integer division truncates toward zero.
	 */
	public int monitorColumnForAbsoluteMouseX(int absoluteMouseX) {
		int positiveX = absoluteMouseX - imageAreaX;
		return positiveX/screenWidth;
	}

	/**
	 * This method needs an absolute mouseposition
	 */
	public Point getBestJVisionMonitorCenter(Point absoluteMouse) {
		// Clamps the column into range, then returns the centre of that cell in the top row; e.g.
		// column 1, X 0, width 1920, Y 0, height 1080 gives (2880, 540).
		int dialogColumn = monitorColumnForAbsoluteMouseX(absoluteMouse.x);
		dialogColumn = Math.max(dialogColumn,0);
		dialogColumn = Math.min(dialogColumn,screenColumns-1);

		int x = imageAreaX + dialogColumn*screenWidth + screenWidth/2;
		int y = imageAreaY + screenHeight/2;
		return new Point(x,y);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("LayoutConfig: ");
		sb.append("usedMonitorsCount=" + screenCount + ", ");
		sb.append("monitorColumns=" + screenColumns + ", ");
		sb.append("monitorRows=" + screenRows + ", ");
		sb.append("monitorWidth=" + screenWidth + ", ");
		sb.append("monitorHeight=" + screenHeight + ", ");
		sb.append("imageAreaWidth=" + imageAreaWidth + ", ");
		sb.append("imageAreaHeight=" + imageAreaHeight + ", ");
		sb.append("imageAreaX=" + imageAreaX + ", ");
		sb.append("imageAreaY=" + imageAreaY);
		return sb.toString();
	}

	public int getImageAreaWidth() {
		return imageAreaWidth;
	}
	
	public GraphicsDeviceInfo.RasterScreen[] getScreens() {
		return gdi.screens;
	}

	public int getImageAreaHeight() {
		return imageAreaHeight;
	}

	public int getImageAreaX() {
		return imageAreaX;
	}

	public int getImageAreaY() {
		return imageAreaY;
	}

	public GraphicsConfiguration getImageAreaGraphicsConfiguration() {
		// firstMonitorNumber is one-based, hence the minus one.
		return gdi.screens[firstMonitorNumber - 1].gc;
	}

	public int getScreenCount() {
		return screenCount;
	}

	public int getFirstMonitorNumber() {
		return firstMonitorNumber;
	}

	public int getScreenRows() {
		return screenRows;
	}

	public int getScreenColumns() {
		return screenColumns;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}
}
