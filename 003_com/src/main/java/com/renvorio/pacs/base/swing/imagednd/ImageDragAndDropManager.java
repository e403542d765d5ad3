package com.renvorio.pacs.base.swing.imagednd;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Manages drag and drop of an image.
 * <p>
 * One should register a {@link DragSourceListener} at the {@link DragSource} object returned by {@code dropGesture.getDragSource()} in
 * order to keep track of the actual dragged image. The {@link DragSource} has to be stored somewhere so that {@link #stopImageDragAndDrop()}
 * can find it.<br>
 * The {@link DragSource} object is the thing to hand over to the {@link #startImageDragAndDrop(DragSource, BufferedImage)} or
 * {@link #startImageDragAndDrop(DragSource, BufferedImage, float)} methods, besides the image object to be dragged.
 * <p>
 * You should use one of the following:<br>
 * {@link DragGestureEvent#startDrag(java.awt.Cursor, java.awt.datatransfer.Transferable, DragSourceListener)}<br>
 * {@link DragGestureEvent#startDrag(java.awt.Cursor, java.awt.Image, java.awt.Point, java.awt.datatransfer.Transferable, DragSourceListener)}
 * 
 * @see DragGestureEvent#startDrag(java.awt.Cursor, java.awt.datatransfer.Transferable, DragSourceListener)
 * @see DragGestureEvent#startDrag(java.awt.Cursor, java.awt.Image, java.awt.Point, java.awt.datatransfer.Transferable, DragSourceListener)
 */
public class ImageDragAndDropManager {

	private static final String CONFIG_PATH = "imageDragAndDrop";
	
	private static final ALogger log = ALogger.getLogger(ImageDragAndDropManager.class);
	
	private static ImageDragAndDropManager instance;
	
	private DragSource currentSource;
	private GhostedDragImage currentImage;
	/* listener for drag&drop */
	private ImageDragSourceListener listener = new ImageDragSourceListener();
	
	private ImageDragAndDropManager() {}
	
	/**
	 * Returns the singleton instance
	 * 
	 * @return the singleton instance
	 */
	public synchronized static ImageDragAndDropManager getInstance() {
		if(instance == null) {
			instance = new ImageDragAndDropManager();
		}
		return instance;
	}

	/**
	 * This method stars the drag and drop operation for the given image using $drag source.<br>
	 * In order to stop drag and drop one should call unregister $drag source listeners from their corresponding {@link DragSource}
	 * object. Use {@link DragSource#removeDragSourceListener(DragSourceListener)} and
	 * {@link DragSource#removeDragSourceMotionListener(DragSourceMotionListener)} for this purpose.
	 * 
	 * @param dragSource
	 *            {@link DragSource} object to be used to start the drag&drop process.
	 * @param image
	 *            {@link BufferedImage} object - image to be dragged.
	 * 
	 * @see #startImageDragAndDrop(DragSource, BufferedImage, float)
	 */
	public void startImageDragAndDrop(DragSource dragSource, BufferedImage image) {
		startImageDragAndDrop(dragSource, image, 1f);
	}

	/**
	 * This method stars the drag and drop operation for the given image using $drag source at given $alpha level.<br>
	 * In order to stop drag and drop one should call unregister $drag source listeners from their corresponding {@link DragSource}
	 * object. Use {@link DragSource#removeDragSourceListener(DragSourceListener)} and
	 * {@link DragSource#removeDragSourceMotionListener(DragSourceMotionListener)} for this purpose.
	 * 
	 * @param dragSource
	 *            {@link DragSource} object to be used to start the drag&drop process.
	 * @param image
	 *            {@link BufferedImage} object - image to be dragged.
	 * @param alpha
	 *            alpha level of the drag&drop image.
	 * 
	 * @see #startImageDragAndDrop(DragSource, BufferedImage)
	 */
	public void startImageDragAndDrop(DragSource dragSource, BufferedImage image, float alpha) {
		// Nothing happens without an image, without a drag source, or while the configuration flag
		// is off; no listener is registered in that case.
		if(image == null || dragSource == null || !isEnabled()) {
			return;
		}
		
		// The ghost image starts at the current pointer position on screen, not at a point taken
		// from the drag event.
		Point locationOnScreen = MouseInfo.getPointerInfo().getLocation();
		startImageDragAndDrop(dragSource, locationOnScreen, image, alpha);
	}

	/**
	 * Checks the configuration to see if drag&drop is enabled (config path: "imageDragAndDrop").<br>
	 * If no configuration can be read feature is disabled!  
	 * 
	 * @return <code>true</code> if feature is enabled, <code>false</code> otherwise 
	 */
	private boolean isEnabled() {
		try {
			// Any failure while reading the flag, including a missing entry, counts as disabled so
			// that a configuration problem never blocks the drag itself.
			return ConfigurationProviderFactory.getConfig().getBoolean(CONFIG_PATH);
		} catch(Exception exc) {
			log.error("Reading image drag&drop enable/disable state failed! Disabling image drag&drop...", exc);
			return false;
		}
	}

	/**
	 * This method stars the drag and drop operation for the given image using $drag source. <br>
	 * $Drag $source object should be already unregistered from its {@link DragSource} object.
	 * 
	 * @param source
	 *            source of the drag.
	 * @param p
	 *            start point of the drag.
	 * @param image
	 *            image to be dragged.
	 * @param alpha
	 *            alpha level of the drag&drop image.
	 */
	private void startImageDragAndDrop(DragSource source, Point p, Image image, float alpha) {
		// Only one ghost image exists at a time: a drag still running is torn down first, so its
		// window is disposed and its listeners leave the old source.
		if (currentImage != null) {
			stopImageDragAndDrop();
		}
		if (image != null) {
			Window window = findWindow(p);
			// If no focused window lies under the pointer, no ghost image is shown and no listener
			// is added; the drag then runs without a picture.
			if (window != null) {
				// The image is drawn a little below and to the right of the pointer, using the
				// scaled offset (25, 15), so it does not sit under the cursor hotspot.
				currentImage = new GhostedDragImage(window, new ImageIcon(image), alpha, p, new Point(GUI.getScaledInt(25), GUI.getScaledInt(15)));
				currentSource = source;
				/*
				 * add DragSourceListener to listen for dragDropEnd(), in order to
				 * dispose the drag image when the drop is finished
				 */
				currentSource.addDragSourceListener(listener);
				/*
				 * track mouse motion over drop targets, to move the drag image
				 * around the desktop.
				 */
				currentSource.addDragSourceMotionListener(listener);
			}
		}
	}

	/**
	 * This method drops the dragged image.
	 */
	private void stopImageDragAndDrop() {
		// Listeners are removed before the window is disposed, so a late motion event cannot move
		// a window that is already gone.
		if (currentSource != null) {
			currentSource.removeDragSourceListener(listener);
			currentSource.removeDragSourceMotionListener(listener);
		}
		if (currentImage != null) {
			currentImage.dispose();
		}
		// Both fields are cleared so that calling this again, or after startImageDragAndDrop found
		// no window, does nothing.
		currentSource = null;
		currentImage = null;
	}

	/**
	 * Finds the visible, focused window at the given screen coordinate.
	 * <p>
	 * If no focused component is found at the given location {@code null} is returned
	 * 
	 * @param p
	 *            screen coordinate
	 * @return window at specified location or {@code null}.
	 */
	private Window findWindow(Point p) {
		// this works if mouse is over a java.awt.Component
		Window[] windows = Window.getWindows();
		if (windows != null) {
			// Each window gets its own copy of the point, because convertPointFromScreen changes
			// the point it is given.
			for (Window window : windows) {
				Point dup = (Point) p.clone();
				SwingUtilities.convertPointFromScreen(dup, window);
				// Only the focused window that contains the point counts, so an unfocused window
				// lying under the pointer is skipped.
				if (window.contains(dup) && window.isFocused()) {
					return findTopMostWindow(window);
				}
			}
		}
		return null;
	}

	/**
	 * Follows the owner chain up to the root window, which then owns the ghost window.
	 */
	private Window findTopMostWindow(Window window) {
		Window curWindow = window;
		while(curWindow.getOwner() != null) {
			curWindow = curWindow.getOwner();
		}
		return curWindow; 
	}

	/**
	 * {@link DragSourceListener} for the started drag&drop process
	 */
	private class ImageDragSourceListener extends DragSourceAdapter {

		@Override
		public void dragDropEnd(DragSourceDropEvent e) {
			// Fires on every drop, whether it succeeded or failed, so the ghost window is always
			// removed at the end of a drag.
			stopImageDragAndDrop();
		}

		@Override
		public void dragMouseMoved(DragSourceDragEvent dsde) {
			if (currentImage != null) {
				currentImage.move(dsde.getLocation());
			}
		}
	}

	/**
	 * A borderless window that paints the icon at the chosen opacity and follows the pointer in
	 * screen coordinates.
	 */
	private static class GhostedDragImage {

		private static final int SLIDE_INTERVAL = 33;
		private Window window;
		private Point origin;
		private Point offset;

		public GhostedDragImage(Component dragSource, final Icon icon, float alpha, Point screenLocation, Point offset) {
			// The component passed in must be a Window or lie inside one; otherwise window is null
			// and the next call throws.
			Window window = dragSource instanceof Window ? (Window) dragSource
					: SwingUtilities.getWindowAncestor(dragSource);
			this.offset = offset;
			this.window = new Window(window, window.getGraphicsConfiguration()) {

				@Override
				@SuppressWarnings("serial")
				public void paint(Graphics g) {
					icon.paintIcon(this, g, 0, 0);
				};

				@Override
				public Dimension getPreferredSize() {
					return new Dimension(icon.getIconWidth(), icon.getIconHeight());
				}

				@Override
				public Dimension getMinimumSize() {
					return getPreferredSize();
				}

				@Override
				public Dimension getMaximumSize() {
					return getPreferredSize();
				}
			};
			this.window.setFocusableWindowState(true);
			this.window.pack();
			// setOpacity needs a platform that supports translucent windows (an X server without a
			// compositing manager does not), and alpha must lie in 0..1.
			if (this.window.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
				this.window.setOpacity(alpha);
			}
			// The first move also records the start location as origin, which returnToOrigin later
			// slides back to.
			move(screenLocation);
			this.window.setVisible(true);
			this.window.toFront();
			this.window.repaint();
		}

		public void dispose() {
			this.window.dispose();
			this.window = null;
		}

		public void move(Point screenLocation) {
			// Only the first location is kept as origin; later moves leave it unchanged.
			if (origin == null) {
				origin = screenLocation;
			}
			if (offset == null) {
				window.setLocation(screenLocation.x, screenLocation.y);
			} else {
				window.setLocation(screenLocation.x + offset.x, screenLocation.y + offset.y);
			}
		}

		public void returnToOrigin() {
			// With a 33 ms interval the window moves about 30 times a second.
			final Timer timer = new Timer(SLIDE_INTERVAL, null);
			ActionListener animator = new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent ae) {
					Point location = window.getLocationOnScreen();
					Point dst = new Point(origin);
					// Each tick covers half of the remaining distance, with integer division. For
					// example a gap of 100 px takes steps of 50, 25, 12, 6, 3, 1, and stops once
					// the half rounds to 0, which can leave the window up to 1 px away from
					// origin.
					int x = (dst.x - location.x) / 2;
					int y = (dst.y - location.y) / 2;
					if (x == 0 && y == 0) {
						timer.stop();
						dispose();
					} else {
						location.translate(x, y);
						move(location);
					}
				}

			};
			timer.addActionListener(animator);
			timer.setInitialDelay(0);
			timer.start();
		}
	}
}
