package com.dordarex.gui.dialog;

import com.renvorio.pacs.base.swing.monitor.MonitorConfiguration;
import com.dordarex.config.LayoutConfig;
import com.dordarex.gui.util.LocationUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.JDialog;

public class DialogUtils {

	private DialogUtils() {
		// to prevent instantiation
	}

	/**
	 * Centers a Window in an imaging area according to the definition in
	 * the layout dialog.  If the window has already a specific size the
	 * size will remain untouched. If the window would start above the
	 * image area it will be positioned starting from the top of the
	 * image area.
	 * If the window is a dialog whose parent dialog is showing, it is
	 * centered on the parent dialog and kept on the parent's screen.
	 * <p>
	 * <strong>This method expects that the window has been packed (<code>pack</code>).</strong>
	 * 
	 * @param window a dialog to be centered
	 */
	public static void centerSizedWindow(Window window) {
		// Dialogs owned by a showing dialog are centered on it. All other windows are centered on
		// the proposed dialog location below.
		if (window instanceof JDialog && window.getParent() instanceof JDialog && window.getParent().isShowing()) {
			Rectangle parentBounds = window.getParent().getBounds();
			Point centerOfParent = new Point(parentBounds.x + parentBounds.width / 2, parentBounds.y + parentBounds.height / 2);
			// The screen is picked by the parent's center point, so the child stays on the
			// parent's monitor.
			Rectangle screenRect = MonitorConfiguration.getConfiguration().getBoundsOfScreenWithPoint(centerOfParent);

			if (screenRect == null) {
				((JDialog) window).setLocationRelativeTo(window.getParent()); // whatever we have!
			} else {
				int newX = centerOfParent.x - window.getWidth() / 2; // tentative
				int newY = centerOfParent.y - window.getHeight() / 2; // tentative

				// move left if screen right side is reached
				int diff = screenRect.x + screenRect.width - newX - window.getWidth();
				// A negative diff is the overhang past the right edge. Example: screen ends at
				// 1920 and the dialog ends at 2000, so diff is -80 and the dialog shifts left by
				// 80.
				if (diff < 0) {
					newX += diff;
				}

				// move up if screen bottom side is reached
				diff = screenRect.y + screenRect.height - newY - window.getHeight();
				if (diff < 0) {
					newY += diff;
				}

				// align dialog at upper edge if it is bigger than the screen
				if (newY < screenRect.y) {
					newY = screenRect.y;
				}

				if (newX < screenRect.x) {
					newX = screenRect.x;
				}
				window.setLocation(newX, newY);
			}
		} else {
			Dimension d = LocationUtil.getSize(window);
			// An unpacked or zero-sized window gets the default size, so the centering math has a
			// real size to work with.
			if (d == null || d.width <= 0 || d.height <= 0) {
				// fall back to the default dialog size
				d = LocationUtil.getDefaultDialogSize();
				window.setSize(d);
			}
			Point center = LocationUtil.getProposedDialogLocationCenter();
			assert center != null : "the current mouse point must be retrieveable to center a dialog!";
			int x = center.x - d.width / 2;
			int y = center.y - d.height / 2;
	
			int minY = LayoutConfig.getInstance().getImageAreaY();
			// Only the top is clamped, to the image area. x can still be off-screen.
			if (y < minY) {
				y = minY;
			}
	
			window.setLocation(x, y);
		}
	}

}
