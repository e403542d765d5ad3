/*
 * Declares callbacks for a capture run's completion and its progress counts.
 */
package com.dordarex.jvision.main;

public interface SecondaryCaptureListener {

	public void hasFinshed();
	public void currentProgress(int current, int total);
}
