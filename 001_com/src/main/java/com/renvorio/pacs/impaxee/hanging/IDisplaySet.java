/*
 * Declares a frame-based display set that adds to secondary-capture and image-plane container
 * behavior access to its study and study group, frame objects and runs, 4D and navigation flags,
 * loading state, SUV data and a status icon. The only method with a body, the default
 * getImagePlaneInformation, reads image information straight from the flat getObjects array. Load
 * counting is paired with the nested ILoadCountListener, whose instances are registered through
 * addLoadCountListener and dropped through removeLoadCountListener.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.util.SliceDistanceChecker;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImagePlaneInformationContainer;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.DisplaySetProperties;
import com.dordarex.jvision.main.DisplaySetType;
import com.dordarex.jvision.main.ISecondaryCapture;

import java.awt.datatransfer.DataFlavor;
import java.util.EnumSet;
import java.util.List;

/**
 * Represents a frame-based data object, e.g. an ordered series.
 *
 * @see ISecondaryCapture
 * @see IImagePlaneInformationContainer
 */
public interface IDisplaySet extends ISecondaryCapture, IImagePlaneInformationContainer {

    /**
     * Transfer flavor whose representation class is IDisplaySet, labelled "DisplaySet"; as an
     * interface field it is implicitly public static final, so one shared instance serves every
     * implementation.
     */
    DataFlavor dataFlavor = new DataFlavor(IDisplaySet.class, "DisplaySet"); //$NON-NLS-1$

    boolean hasLocationInformation();

    double getRelativeSliceLocation(int runIndex, int frameIndex);

    /**
     * @return {@link SliceDistanceType}
     */
    SliceDistanceChecker.SliceDistanceType getUniqueSliceDistances(double[] sliceDistances, double sliceThickness);

    IStudyData getStudy();

    IStudyDataGroup getStudyGroup();

    IFrameObjectData[] getObjects();
    IFrameObjectData getOneObject();

    int getTotalFrameCount();

    int getRunFrameCount();

    @Override
    default IImageInformation getImagePlaneInformation(int index) {
        // The index must lie between 0 and getObjects().length - 1; with 10 objects, for example,
        // index 10 throws an ArrayIndexOutOfBoundsException.
        return getObjects()[index].getImageInformation();
    }

    boolean is4D();

    boolean isRegular4D();

    boolean isPrimaryNavigationInSpace();

    IFrameObjectData[][] getFrames();

    int getID();

    String getStudyUID();

    boolean isEmpty();

    boolean isNotEmpty();

    boolean isLossyData();

    ISplitAndSortRuntime getSplitAndSortRuntime();

    void decrementLoadCount();

    DisplaySetType getDisplaySetType();

    Orientation getDisplaySetOrientation();

    EnumSet<DisplaySetProperties> getDisplaySetProperties();

    void incrementLoadCount();

    boolean isDisplayedInImageArea();

    boolean isBeingLoaded();

    void cancelRetrieve();

    void setIsActive(boolean isActive, boolean sync);

    List<IFetchable> getLoadable();

    void addLoadCountListener(ILoadCountListener listener);

    void removeLoadCountListener(ILoadCountListener listener);

    boolean isLoadedBySeries();

    boolean isBeingLossyPrefetched();

    String getFrameOfReferenceUID();

    void setSUVData(ISUVData suvData);

    ISUVData getSUVData();

    void setStatusIcon(IDisplaySetStatusIcon statusIcon);

    IDisplaySetStatusIcon getStatusIcon();

    public interface ILoadCountListener {
        void notifyLoadCountChange();
    }
}
