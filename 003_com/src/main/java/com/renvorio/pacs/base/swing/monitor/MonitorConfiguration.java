/*
 * Maps the local screen devices into a lazily built, shared table used to find which screen shows
 * a rectangle or point and where to place the LTA window. initMonitors fills both
 * availableScreens, indexed like the environment's device array, and monitors, the raster screens
 * sorted top to bottom then left to right and grouped into rows. The query methods build this
 * table on first use; getMonitorPositions builds it through EventUtil.invokeSynchronous under a
 * lock on this instance.
 */
package com.renvorio.pacs.base.swing.monitor;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.logging.ALogger;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MonitorConfiguration implements IMonitorConfiguration {

	/**
	 * Single instance created at class load; the constructor is private, so getConfiguration is
	 * the only way to reach it.
	 */
	private static MonitorConfiguration configuration = new MonitorConfiguration();

	public static IMonitorConfiguration getConfiguration() {
		return configuration;
	}

	private GraphicsConfiguration[] availableScreens = null;

	private List<List<MonitorPosition>> monitors;

	@Override
	public GraphicsConfiguration getGraphicsConfigurationByBounds(Rectangle r) {
		if (availableScreens == null)
			initMonitors();
		// Centre point by integer division, e.g. a 100x50 rectangle at (10,20) gives (60,45).
		Point p = new Point(r.x + (r.width / 2), r.y + (r.height / 2));
		for (GraphicsConfiguration gc : availableScreens)
			if (gc.getBounds().contains(p))
				return gc;
		return null;
	}

	@Override
	public int getIndexOfGraphicsConfiguration(GraphicsConfiguration gc) {

		if (availableScreens == null)
			initMonitors();

		// Compared by identity, so only the configuration objects stored by initMonitors match.
		for (int i = 0; i < availableScreens.length; i++)
			if (availableScreens[i] == gc)
				return i + 1;

		return 0;

	}

	@Override
	public MonitorPosition getLTAPosition(Integer defaultScreen) {

		List<List<MonitorPosition>> currentMonitors = getMonitorPositions();

		MonitorPosition monitor = null;

		// Without a preferred screen, the first monitor of the last row is used; given the sort,
		// that is the leftmost monitor of the lowest row.
		if (defaultScreen == null)
			monitor = currentMonitors.get(currentMonitors.size() - 1).get(0);
		else {
			// The preferred screen is one-based while graphicsDeviceIndex is an index into the
			// device array, hence the minus one; an unknown index falls back to the default
			// monitor.
			monitor = getMonitorByIndex(currentMonitors, defaultScreen - 1);
			if (monitor == null)
				monitor = getDefaultMonitor(currentMonitors);
		}

		// The configuration is looked up by the same device-array index that MonitorPosition
		// stores.
		monitor
				.setGraphicsConfiguration(availableScreens[monitor.graphicsDeviceIndex]);

		return monitor;

	}

	private MonitorPosition getMonitorByIndex(
			List<List<MonitorPosition>> monitors, int index) {

		for (List<MonitorPosition> list : monitors)
			for (MonitorPosition el : list)
				if (el.graphicsDeviceIndex == index)
					return el;

		return null;

	}

	private MonitorPosition getDefaultMonitor(
			List<List<MonitorPosition>> monitors) {

		for (List<MonitorPosition> list : monitors)
			for (MonitorPosition el : list)
				if (el.isDefault)
					return el;

		return null;

	}

	private List<List<MonitorPosition>> getMonitorPositions() {
		if (monitors == null) {
			synchronized (this) {
				if (monitors == null) {
					// the monitor configuration is obtained on the EDT
					try {
						EventUtil.invokeSynchronous(new Runnable() {
							@Override
							public void run() {
								initMonitors();
							}
						});
					} catch (Exception e) {
						ALogger
								.getLogger(MonitorConfiguration.class)
								.error(
										"Could not obtain monitor configuration", e); //$NON-NLS-1$
					}
				}
			}
		}
		return monitors;
	}

	private void initMonitors() {

		GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
		GraphicsDevice defaultDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();

		availableScreens = new GraphicsConfiguration[devices.length];

		// Only raster screens are kept; for other device types the slot in availableScreens is
		// left unset, so its indices still line up with devices.
		List<GraphicsDevice> rasterScreenDevices = new ArrayList<GraphicsDevice>(devices.length);
		for (int i = 0; i < devices.length; i++) {
			if (devices[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
				rasterScreenDevices.add(devices[i]);
				availableScreens[i] = devices[i].getDefaultConfiguration();
			}
		}

		GraphicsDevice[] screenArray = rasterScreenDevices
				.toArray(new GraphicsDevice[rasterScreenDevices.size()]);
		Arrays.sort(screenArray, new DeviceSorter());

		List<List<MonitorPosition>> sortedMonitors = new ArrayList<List<MonitorPosition>>(
				1);
		List<MonitorPosition> currentRow = new ArrayList<MonitorPosition>(3);
		sortedMonitors.add(currentRow);
		int previousX = Integer.MAX_VALUE;

		// a monitor not right of its predecessor starts a new row
		for (int i = 0; i < screenArray.length; i++) {
			GraphicsDevice monitor = screenArray[i];
			Rectangle r = monitor.getDefaultConfiguration().getBounds();

			boolean isDefault = monitor == defaultDevice;
			// E.g. sorted screens A at x 0, y 0, B at x 1920, y 0 and C at x 0, y 1080: B's x
			// exceeds previousX 0 so it joins A's row, C's x 0 does not, so the rows become [A, B]
			// and [C]. previousX changes only when a row starts.
			if (i == 0 || previousX >= r.x) {
				previousX = r.x;
				if (i > 0) {
					currentRow = new ArrayList<MonitorPosition>();
					sortedMonitors.add(currentRow);
				}
			}

			currentRow.add(new MonitorPosition(
					getOriginalIndex(devices, monitor), r, isDefault));

		}

		monitors = sortedMonitors;

	}

	/**
	 * Recovers the position in the unsorted device array, the index that availableScreens and
	 * getLTAPosition use.
	 */
	private static int getOriginalIndex(GraphicsDevice[] devices,
			GraphicsDevice device) {
		for (int i = 0; i < devices.length; i++) {
			if (devices[i] == device)
				return i;
		}
		throw new IllegalArgumentException("Device not found!"); //$NON-NLS-1$
	}

	private static class DeviceSorter implements Comparator<GraphicsDevice> {

		@Override
		public int compare(GraphicsDevice device1, GraphicsDevice device2) {
			// Orders by top edge first and left edge second.
			int yDiff = device1.getDefaultConfiguration().getBounds().y
					- device2.getDefaultConfiguration().getBounds().y;
			if (yDiff != 0)
				return yDiff;
			return device1.getDefaultConfiguration().getBounds().x
					- device2.getDefaultConfiguration().getBounds().x;
		}

	}

	private MonitorConfiguration() {
	}

	public Rectangle getBoundsOfScreenWithPoint(Point point) {
		if (point != null) {
			// availableScreens is filled only by initMonitors, which is started here if needed.
			if (availableScreens == null)
				initMonitors();
			for (GraphicsConfiguration graphicsConfiguration : availableScreens) {
				Rectangle bounds = graphicsConfiguration.getBounds();
				if (bounds.contains(point)) {
					return bounds;
				}
			}
		}
		return null;
	}

}
