package com.dordarex.jvision.main;

/**
 * Listener notified when the GUI usage changes.
 */
public interface GuiUsageListener {
	/**
	 * percent is expected to be a percentage of GUI usage.
	 */
	void guiUsageChanged(int percent);
}
