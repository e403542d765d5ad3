package com.dordarex.base.data;

import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.dordarex.jvision.main.ISecondaryCapture;

import java.awt.Image;
import java.util.List;

/**
 * A series node holding its image objects by SOP Instance UID; it can also be fetched and
 * captured.
 */
public interface ISeriesData extends IDataObject, ISecondaryCapture, IFetchable {

    public String getSeriesInstanceUID();

    /**
     * Add IObjectData to this series. Note: an IImageObjectData must not be added to table, if its number of frames attribute
     * (0x0028,0x0008) is greater than 1.
     *
     * @param objectData
     *                   the object data to be added
     * @return the IImageObjectData slide for this SOP Instance UID. If this method returns a different IImageObjectData
     *         object than parameter <code>objectData</code> then the data is shared among multiple IImageObjectData
     *         objects. The different IImageObjectData objects represent different frames.
     */
    public IImageObjectData addObject(IImageObjectData objectData);

    /**
     * Returns the object removed for this UID.
     */
    public IImageObjectData removeObject(String SOPInstanceUID);

    public IImageObjectData getObjectsByUID(String SOPInstanceUID);

    public List<IImageObjectData> getObjects();

    /**
     * Counts the objects in the series; a multiframe object shared across frames may differ from
     * getNumberOfFrames().
     */
    public int getObjectCount();

    public IImageObjectData getFirstObject();

    public void setParent(IStudyData d);

    public IStudyData getParent();

    /**
     * Create an IObjectData of the given class.
     *
     * @param objectDataClass
     *                        the class of the object to be created
     * @param SOPInstanceUID
     *                        the SOP Instance UID
     * @param SOPClassUID
     *                        the SOP Class UID
     * @return an instance of IObjectData with the given Class and SOP Instance UID
     */
    public <U extends IObjectData> U createObjectData(Class<U> objectDataClass, String SOPInstanceUID,
            String SOPClassUID);

    /**
     * Create an IObjectData of class IPrimaryCaptureObjectData
     *
     * @param SOPInstanceUID
     *               the SOP Instance UID
     * @param SOPClassUID
     *               the SOP Class UID
     * @param img
     *               the image
     * @return an instance of IObjectData
     */
    public <U extends IObjectData> U createObjectData(Class<U> objectDataClass, String SOPInstanceUID,
            String SOPClassUID, Image img, int bitsAllocated);

    /**
     * Create an IObjectData of class IPrimaryCaptureObjectData
     *
     * @param SOPInstanceUID
     *                   the SOP Instance UID
     * @param SOPClassUID
     *                   the SOP Class UID
     * @param location
     *                   the URI for accessing the image data
     * @return an instance of IObjectData
     */
    public <U extends IObjectData> U createObjectData(Class<U> objectDataClass, String SOPInstanceUID,
            String SOPClassUID, String location, int bitsAllocated);

    public boolean isLossyData();

    /**
     * @return true if the series data contains derived images.
     */
    public boolean containsDerivedImages();

    /**
     * Distinguishes image series from non-image series such as presentation state or key object
     * series.
     */
    public boolean isImageSeries();

    public int getNumberOfFrames();

    public void cleanUp();

    /**
     * Resets the loaded state so isSeriesLoaded() is computed again as objects report in through
     * notifyObjectLoaded().
     */
    public void resetLoadedFlag();

    /**
     * Each call counts one more loaded object toward isSeriesLoaded(); decreaseLoadedObjectCount()
     * undoes one count.
     */
    public void notifyObjectLoaded();

    public boolean isSeriesLoaded();

    /**
     * WARNING only call this when you are totally sure what you are doing
     * this method is called after a lst message is parsed and had been an
     * object before it is reset after parsing.
     * we need to decrease the loadedImageCount because its increased when the
     * lst message is parsed. At this time the container is not yet filled with
     * the (all) images. If the container is empty and the loadeded image count
     * was 1 this might lead to the case where the series is loaded.
     */
    public void decreaseLoadedObjectCount();

    public boolean isLoadedFromThinSliceArchive();

}
