package com.renvorio.pacs.data.shared.instanceinfo;

/**
 * Interface for an instance that provides access to the embedded overlay
 * datasets of an image dataset. Is used to access overlay pixel data from
 * embedded overlays without having to load them from remote if not present.
 * 
 *
 */
public interface IOverlayAccessor {

    /**
     * Gets the object instance uid of the referenced object that is also used
     * to access remote overlay datasets from a server.
     * 
     * @return the referenced object sop instance uid
     */
    String getObjectInstanceUID();

    /**
     * Determines if the overlay data for the given group is cached. To be used
     * to determine if data can be loaded without accessing the server.
     * 
     * @param group
     *            the overlay group
     * @return if this overlay data is already cached.
     */
    boolean isOverlayExistingInCache(int group);

    /**
     * Sets the overlay data. Does <b>not</b> trigger an notification if the
     * data is modified afterwards.
     * 
     * @param group
     *            the overlay group
     * @param data
     *            the overlay byte data
     */
    void setOverlayData(int group, byte[] data);

    /**
     * Gets a list of all overlay group number embedded into this image dataset.
     * 
     * @return all embedded overlay groups.
     */
    int[] getEmbeddedOverlayGroups();

}
