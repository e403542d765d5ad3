package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.dordarex.base.data.IImagePlaneInformation;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.event.IVisNavigationEventHandler;

/**
 * Sync control for one display: turning it on or off, choosing the reference position, and status.
 */
public interface IDisplaySynchronizationManager {

    /**
     * Gives the current status of mouse wheel synchronization
     *
     * @return true if another display is currently synchronized with this one
     */
	boolean isSynchronized();

    /**
     * Synchronizes other displays onto this displays location in a Frame of
     * reference. Only implemented if the displayed image as spatial
     * information.
     */
	void enableSynchronizationWithCurrentNavigationPositionAsReferencePosition();

    /**
     * Enables the synchronization using the given navigation index as
     * reference position.
     *
     * @param navigationIndex
     *            the current frame of this display.
     */
    public void enableSynchronization(final int navigationIndex);

    /**
     * Indicates whether the displays showing images with the same orientation
     * and the same frame of reference use their locations to synchronize among
     * each other.
     */
    public boolean isSynchronizedNavigationEnabled();

    /**
     * Indicates whether the display is configured to match the physical details of other displays.
     */
    public boolean isMatchSizeOnSynchronisation();

    /**
     * Sets the MatchSizeOnSynchronization flag to true.
     */
    public void enableMatchSizeOnSynchronisation();

    /**
     * Indicates whether the displayed image has spatial information.
     */
    public boolean hasLocationInformation();

    /**
     * Indicates whether the location information is used for synchronization.
     */
    public boolean isUsingLocationInformation();

    /**
     * Enables or disables image position locating.
     */
    public void toggleUseLocationInformation();

    /**
     * @return the image plane location information for the first active display
     *         section or the default (first) image plane
     */
    public IImagePlaneInformation getActiveImagePlaneInformation();

    /**
     * Returns an icon indicating the synchronization status.
     * 
     * @param vis
     * @return the icon or null if no icon should be displayed
     */
    public PIcon getStatusIcon(Vis2 vis);

    /**
     * Creates a vis navigation event handler implementing the synchronization changes.
     */
    public IVisNavigationEventHandler createVisNavigationEventHandler();

    /**
     * Moves the current synchronization position to the given navigation index.
     *
     * @param newNavigationIndex
     */
    public void moveCurrentSynchronizationPositionTo(int newNavigationIndex);

    /**
     * @return the maximum navigation index this manager is able to reference.
     */
    public int getMaximumSynchronizationPositionIndex();

    /**
     * Searches for the current position corresponding to the passed plane
     * information.<br>
     * For synchronization to be useful it assumed that only parallel planes are
     * compared.
     */
    public ISynchronizationPosition searchAppropriateSynchronizationPosition(
            IImagePlaneInformation imagePlaneInformation);

    /**
     * Starts the automatic synchronization.<br>
     * The method is intended to be invoked by the display image synchronization
     * action.
     */
    public void startAutomaticSynchronization();

    /**
     * @see IDisplay#reset()
     */
    public void reset();

}
