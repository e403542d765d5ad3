/*
 * Shows a borderless window owned by another window, at a point relative to an invoker component,
 * and disposes of it once a closing callback agrees. Each show call places the window first,
 * optionally clamped to a screen, then sizes it and makes it visible. Opening the window starts
 * the handler's Swing timer. After the initial latency it ticks every 250 ms, and each tick while
 * the window is visible asks the callback whether to close. A true answer stops the timer, then
 * hides and disposes of the window.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class PopupWindow extends JWindow {

	private WindowHandler windowHandler;

	/**
	 * Never null: when null is passed, the constructor puts in the default callback, which closes
	 * the window once the mouse pointer is outside it.
	 */
	private IPopupWindowClosingCallback closingCallback;
	/**
	 * Initial delay of the closing timer in milliseconds, so the callback is not asked right after
	 * opening; the one-argument constructor uses 1000.
	 */
	private int initialCallbackLatency;

	private boolean adjustPopupLocationToFitScreen = false;

	public PopupWindow(Window owner) {
		this(owner, 1000, null);
	}

	public PopupWindow(Window owner, int initialCallbackLatency, IPopupWindowClosingCallback callback) {
		super(owner);

		this.initialCallbackLatency = initialCallbackLatency;
		this.windowHandler = new WindowHandler();
		this.closingCallback = (callback != null) ? callback : new DefaultPopupWindowClosingCallback();
		addWindowListener(windowHandler);
		addComponentListener(windowHandler);

		JRootPane rootPane = getRootPane();
		rootPane.setBorder(BorderFactory.createLineBorder(ColorUtils.getPrimary2()));
	}

	public boolean getAdjustPopupLocationToFitScreen() {
		return this.adjustPopupLocationToFitScreen;
	}

	public void setAdjustPopupLocationToFitScreen(boolean enable) {
		this.adjustPopupLocationToFitScreen = enable;
	}

	/**
	 * Packs after positioning, so the window takes its preferred size; any clamping in
	 * setLocationInt also uses that preferred size.
	 */
	public void show(Component invoker, int x, int y) {
		this.setLocationInt(invoker, x, y);
		this.pack();

		this.setVisible(true);
	}

	/**
	 * Clamping runs before setSize and uses the window's preferred size, not the width and height
	 * passed here.
	 */
	public void show(Component invoker, int x, int y, int width, int height) {
		this.setLocationInt(invoker, x, y);
		this.setSize(width, height);

		this.setVisible(true);
	}

	@Override
	protected void finalize() throws Throwable {
		removeWindowListener(windowHandler);

		super.finalize();
	}

	/**
	 * x and y are offsets from the invoker's on-screen origin, or absolute screen coordinates when
	 * the invoker is null; clamping applies only with an invoker, which must be showing for
	 * getLocationOnScreen.
	 */
	private void setLocationInt(Component invoker, int x, int y) {
		if (invoker != null) {
			Point invokerOrigin = invoker.getLocationOnScreen();
			invokerOrigin.x += x;
			invokerOrigin.y += y;

			if (adjustPopupLocationToFitScreen) {
				this.setLocation(adjustPopupLocationToFitScreen(invoker, invokerOrigin));
			} else {
				this.setLocation(invokerOrigin);
			}
		} else {
			this.setLocation(x, y);
		}
	}

	/**
	 * Moves the given popup location so that the popup window lies within the
	 * bounds of the screen it is shown on.
	 */
	private Point adjustPopupLocationToFitScreen(Component invoker, Point popupLocation) {
		if (GraphicsEnvironment.isHeadless()) {
			return popupLocation;
		}

		GraphicsConfiguration gc = getCurrentGraphicsConfiguration(invoker, popupLocation);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Rectangle scrBounds;

		if (gc != null) {
			scrBounds = gc.getBounds();
		} else { // If not found, then get the default toolkit.
			scrBounds = new Rectangle(toolkit.getScreenSize());
		}

		Dimension popupSize = this.getPreferredSize();

		// Adjust for bottom edge being offscreen
		// these coordinates are relative to absolute screen
		long popupRightX = ((long) popupLocation.x) + popupSize.width;
		// The sums are taken as long so that a location near Integer.MAX_VALUE plus the size
		// cannot wrap to a negative value and slip past the edge checks.
		long popupBottomY = ((long) popupLocation.y) + popupSize.height;

		int scrWidth = scrBounds.width;
		int scrHeight = scrBounds.height;
		int scrRightX = scrBounds.x + scrWidth;
		int scrBottomY = scrBounds.y + scrHeight;

		// The right and bottom edges are pulled in first and the left and top edges last, so a
		// popup larger than the screen lines up with the screen's left or top edge. Example:
		// screen x 0 width 1920, popup x 1800 width 300 gives a right edge of 2100, so x becomes
		// 1620.
		if (popupRightX > scrRightX) {
			popupLocation.x = scrRightX - popupSize.width;
		}

		if (popupBottomY > scrBottomY) {
			popupLocation.y = scrBottomY - popupSize.height;
		}

		if (popupLocation.x < scrBounds.x) {
			popupLocation.x = scrBounds.x;
		}

		if (popupLocation.y < scrBounds.y) {
			popupLocation.y = scrBounds.y;
		}

		return popupLocation;
	}

	/**
	 * Takes the first raster screen whose default bounds contain the point, falling back to the
	 * invoker's configuration; a null result makes the caller use the toolkit screen size.
	 */
	private static GraphicsConfiguration getCurrentGraphicsConfiguration(Component invoker, Point popupLocation) {
		GraphicsConfiguration gc = null;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = ge.getScreenDevices();

		for (int i = 0; i < gd.length; i++) {
			if (gd[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN) {
				GraphicsConfiguration dgc = gd[i].getDefaultConfiguration();

				if (dgc.getBounds().contains(popupLocation)) {
					gc = dgc;
					break;
				}
			}
		}

		if (gc == null && invoker != null) {
			gc = invoker.getGraphicsConfiguration();
		}

		return gc;
	}

	/**
	 * Converts the pointer from screen to window coordinates and reports close when it lies
	 * outside the window; with no pointer location it also reports close.
	 */
	private static class DefaultPopupWindowClosingCallback implements IPopupWindowClosingCallback {

		public boolean closeWindow(final PopupWindow window) {

			PointerInfo pi = MouseInfo.getPointerInfo();
			Point point = pi.getLocation();

			if (point != null) {
				SwingUtilities.convertPointFromScreen(point, window);

				return !(window.contains(point));
			}

			return true;
		}
	}

	private class WindowHandler extends ComponentAdapter implements WindowListener, ActionListener {

		/**
		 * Created on the first windowOpened and reused afterwards; until then componentShown has
		 * nothing to restart.
		 */
		private Timer windowDisposingTimer = null;

		public void windowActivated(WindowEvent e) {

		}

		// A JWindow is never activated, so the timer a hidden tick stopped starts again here.
		@Override
		public void componentShown(ComponentEvent e) {
			if (this.windowDisposingTimer != null && !this.windowDisposingTimer.isRunning()) {
				this.windowDisposingTimer.start();
			}
		}

		public void windowClosed(WindowEvent e) {

		}

		public void windowClosing(WindowEvent e) {

		}

		public void windowDeactivated(WindowEvent e) {

		}

		public void windowDeiconified(WindowEvent e) {

		}

		public void windowIconified(WindowEvent e) {

		}

		public void windowOpened(WindowEvent winE) {

			PopupWindow.this.requestFocus();

			if (this.windowDisposingTimer == null) {
				// With the default 1000 ms latency, the callback is first asked one second after
				// opening and then every 250 ms.
				this.windowDisposingTimer = new Timer(250, this);
				this.windowDisposingTimer.setInitialDelay(PopupWindow.this.initialCallbackLatency);
			}

			if (!this.windowDisposingTimer.isRunning()) {
				this.windowDisposingTimer.start();
			}
		}

		public void actionPerformed(ActionEvent aE) {

			// A tick while hidden stops the timer; it starts again when the window is shown.
			if (!PopupWindow.this.isVisible()) {
				this.windowDisposingTimer.stop();
			} else {

				// The timer is stopped before hiding, so no later tick asks the callback about
				// this window again.
				if (closingCallback.closeWindow(PopupWindow.this)) {
					this.windowDisposingTimer.stop();

					PopupWindow.this.setVisible(false);
					PopupWindow.this.dispose();
				}
			}
		}
	}
}
