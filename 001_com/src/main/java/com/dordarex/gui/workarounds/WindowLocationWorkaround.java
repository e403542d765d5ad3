/*
 * Moves a window back to a requested point once: setLocation stores the target, and the next
 * activation schedules a move on the event thread if the window is elsewhere, then clears the
 * target.
 */
package com.dordarex.gui.workarounds;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

public class WindowLocationWorkaround extends WindowAdapter {

	private Point location;
	
	public void setLocation(Point location) {
		this.location = location;
	}
	
	@Override
	public void windowActivated(WindowEvent e) {
		final Window w = (Window)e.getSource();
		if (location != null && !w.getLocation().equals(location)) {
			// Copied because location is cleared before the Runnable runs.
			final Point target = location;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					w.setLocation(target);
				}
			});
		}
		location = null;
	}
	
}
