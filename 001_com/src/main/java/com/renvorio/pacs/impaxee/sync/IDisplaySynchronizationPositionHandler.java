package com.renvorio.pacs.impaxee.sync;

import com.renvorio.pacs.impaxee.navigation.RelativeNavigationStep;
import com.dordarex.jvision.vis.Vis2;

/**
 * Interface to create new synchronization positions.<br>
 * Also indicates when the synchronization position has changed.
 */
public interface IDisplaySynchronizationPositionHandler {

    /**
     * @return the frames on which synchronization takes place
     */
    public ISynchronizableImageFrames getImageFrames();

    /**
     * Create the synchronization position for the given navigation index.
     *
     * @param navigationIndex
     *            a valid navigation index
     * @return the synchronization position or null if the creation fails.
     * @see #getMaximumSynchronizationPositionIndex()
     */
    public ISynchronizationPosition createSynchronizationPosition(
            int navigationIndex);

    /**
     * Create the synchronization position relative to the given base
     * navigation index.
     * 
     * @param baseNavigationIndex
     *            a valid navigation index
     * @param stepSize
     * @param stepCount
     * @return the synchronization position or null if the request navigation
     *         step(+offset) is invalid
     * @see #getMaximumSynchronizationPositionIndex()
     */
    public ISynchronizationPosition createSynchronizationPosition(
            int baseNavigationIndex, RelativeNavigationStep stepSize,
            int stepCount);

    /**
     * The navigation index defines the synchronizable position for the
     * displayed frames.
     * 
     * @return the maximum navigation index this handler is able to reference.
     */
    public int getMaximumSynchronizationPositionIndex();

    /**
     * Should be called when the current navigation index of a frame has
     * changed.
     * 
     * @param anyFrame
     *            a vis indicating the new navigation position
     * @return true if the index has changed
     */
    public boolean isReferencePosition(final Vis2 anyFrame);
}
