package com.renvorio.pacs.listtext.lta.thumbnail;

/**
 * Provides a way to implement certain selections of what kind of {@link ThumbnailFrame} should
 * be loaded.
 */
public interface IThumbnailLoadingSelector {

    /**
     * The enabled status of the given frame. If it's not <code>enabled</code>, the thumbnail for
     * the frame will not be loaded.
     * 
     * @param frame
     *            The frame which will be checked.
     * @return The <code>enabled</code> status.
     */
    public boolean isThumbnailLoadingEnabled(ThumbnailFrame frame);
    
}
