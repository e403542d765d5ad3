package com.dordarex.base.data;

import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;

import org.dcm4che3.data.Attributes;

/**
 * A single DICOM object inside a series, with its loading state and a link to its parent series.
 */
public interface IObjectData extends IDataObject, IFetchable {

    public void setParent(ISeriesData o);

    public void addListener(IObjectListener listener);

    /**
     * Fills this object's fields from the given DICOM attributes.
     */
    public void initFromDicomObject(Attributes attrs);

    public void cleanUp();

    /**
     * Returns true, if all tags that are necessary to display the image (if this object represents an image) have been
     * loaded. If all tags have not been loaded, returns false, which means that the loading process of these tags has not
     * finished yet or has not even been started.
     */
    public boolean isFullyLoaded();

    /**
     * An error state is reported separately from isFullyLoaded(), so an object can be unfinished
     * and also failed.
     */
    public boolean hasError();

    public boolean storeToCache();

    public String getSOPInstanceUID();

    public String getSOPClassUID();

    public ISeriesData getParent();

    public IImageInformation getImageInformation();

    /**
     * Clients may use an internal representation of the certain data element set which must be server-side merged with
     * the objects dicom header data.
     */
    public Attributes getMergedDatasetFromQueryObject();

    /**
     * Clears the load state, so isFullyLoaded() should report false until loading runs again.
     */
    public void resetLoadState();

}
