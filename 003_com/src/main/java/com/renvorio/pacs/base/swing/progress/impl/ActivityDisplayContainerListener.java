package com.renvorio.pacs.base.swing.progress.impl;

/**
 * Callback for display membership changes in an IActivityDisplayContainer; the factory uses the
 * removal event to forget empty containers.
 */
interface ActivityDisplayContainerListener {

	/**
	 * An <code>ActivityDisplay</code> has been added to <code>source</code>.
	 *
	 * @param source
	 * 		the source.
	 * @param display
	 * 		the new display.
	 */
	void activityDisplayAdded(IActivityDisplayContainer source, ActivityDisplay display);

	/**
	 * An <code>ActivityDisplay</code> has been removed from <code>source</code>
	 *
	 * @param source
	 * 		the source.
	 * @param display
	 * 		the removed display.
	 */
	void activityDisplayRemoved(IActivityDisplayContainer source, ActivityDisplay display);
}
