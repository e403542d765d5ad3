package com.renvorio.pacs.impaxee.sync;

import com.dordarex.base.data.IImagePlaneInformationProvider;
import com.dordarex.jvision.vis.Vis2;

/**
 * Position in some reference frame(s) implementation.
 */
public interface ISynchronizationPosition extends IImagePlaneInformationProvider {

    /**
     * @return the navigation frame index for this position or {@link Integer#MAX_VALUE} if no
     *         frame index is associated with the position
     */
    public int getNavigationIndex();

    /**
     * @return the display of this position or null if no display is associated
     */
    public Vis2 getVisual();

    /**
     * A convenience method to repaint the border (if any) displayed for this position
     */
    public default void repaintVisualBorder() {
        // Read once into a local, so the null check and the repaint act on the same visual.
        final Vis2 visual = getVisual();
        if (visual != null) {
            visual.repaintBorder();
        }
    }

}
