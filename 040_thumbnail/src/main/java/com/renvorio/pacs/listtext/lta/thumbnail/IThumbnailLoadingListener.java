package com.renvorio.pacs.listtext.lta.thumbnail;

import javax.swing.Icon;

/**
 * Receives the result of each finished thumbnail load. The icon may be null if the load produced
 * nothing.
 */
public interface IThumbnailLoadingListener {

    /**
     * Called when a thumbnail loading was successfully finished.
     * 
     * @param frame
     *            The thumbnail frame which was loaded.
     * @param icon
     *            The loaded icon.
     */
    public void thumbnailLoaded(ThumbnailFrame frame, Icon icon);

}
