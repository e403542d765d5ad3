/*
 * Receives named progress values and supplies the AWT component that displays them.
 */
package com.dordarex.jvision.workers;

import java.awt.Component;

public interface ProgressListener
{
	void progressNotification(String process, double value);

	Component getProgressDisplay();
}
