/*
 * Adds callbacks for the end of the work and for failure with a reason.
 */
package com.dordarex.jvision.workers;

public interface TaskProgressListener
	extends ProgressListener
{
	void workFinished();

	void handleFailure(String reason);
}
