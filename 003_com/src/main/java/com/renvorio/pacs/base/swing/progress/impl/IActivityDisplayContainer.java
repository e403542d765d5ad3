package com.renvorio.pacs.base.swing.progress.impl;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JRootPane;

/**
 * Defines a container of <code>{@link ActivityDisplay}</code>s.
 */
public interface IActivityDisplayContainer {

	/**
	 * Returns the component to which the indicator container is connected.
	 * 
	 * @return
	 * 		the <i>client</i> component.
	 */
	Component getClient();

	/**
	 * @return
	 * 		the <code>RootPane</code> of the {@link #getClient()}.
	 */
	JRootPane getRootPane();

	/**
	 * Returns the number of displays registered with this container.
	 * 
	 * @return
	 * 		the number of <code>ActivityDisplay</code>s.
	 */
	int getActivityDisplayCount();

	/**
	 * Returns the display registered at specified <i>index</i>.
	 * <br/><b>Note</b> The valid index range for this can be within
	 * 0 (incl.) and {@link #getActivityDisplayCount()} - 1 (incl.),
	 * which means that if the container contains no displays, no valid
	 * index exists!
	 * 
	 * @param index
	 * 		the index for which to return the <code>ActivityDisplay</code>.
	 * @return
	 * 		the {@link ActivityDisplay} registered within this container at specified <i>index</i>.
	 */
	ActivityDisplay getActivityDisplay(int index);

	/**
	 * @return an <code>Iterable</code> over the contained displays.
	 */
	Iterable<ActivityDisplay> getActivityDisplays();

	/**
	 * Adds the list of <code>ActivityDisplay</code> to this container for later visualisation.
	 * For each value added the {@link ActivityDisplayContainerListener#activityDisplayAdded(IActivityDisplayContainer, ActivityDisplay)}
	 * must be triggered for all registered listeners as soon as the display has been added and the container has been updated!
	 * 
	 * @param displays
	 * 		the displays to add.
	 */
	void addActivityDisplays(Collection<ActivityDisplay> displays);

	/**
	 * Removes the list of <code>ActivityDisplay</code> from this container.
	 * For each value removed the {@link ActivityDisplayContainerListener#activityDisplayRemoved(IActivityDisplayContainer, ActivityDisplay)}
	 * must be triggered for all registered listeners as soon as the display has been removed and the container has been updated!
	 * 
	 * @param displays
	 * 		the displays to remove.
	 */
	void removeActivityDisplays(Collection<ActivityDisplay> displays);

	/**
	 * Adds an event listener which will notify about
	 * various changes of this container object.
	 * 
	 * @param l
	 * 		the {@link ActivityDisplayContainerListener}.
	 */
	void addActivityDisplayContainerListener(ActivityDisplayContainerListener l);

	/**
	 * Removes an event listener from the internal list.
	 * 
	 * @param l
	 * 		the {@link ActivityDisplayContainerListener}.
	 */
	void removeActivityDisplayContainerListener(ActivityDisplayContainerListener l);

}
