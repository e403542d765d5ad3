/*
 * Presents one frame array as an IDisplaySet, so it can be used where a display set is expected.
 * Study, study UID, study group, frame of reference and frame counts come from the frames, and the
 * first frame stands for the whole set. Every other member returns a fixed value (false, true, 0,
 * null or an empty property set) or does nothing. getID returns 0 for every instance, and no
 * split-and-sort runtime is attached.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.util.SliceDistanceChecker;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetStatusIcon;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.DisplaySetProperties;
import com.dordarex.jvision.main.DisplaySetType;
import com.dordarex.jvision.main.ISecondaryCapture;

import java.util.EnumSet;
import java.util.List;

class SortableDisplaySet implements IDisplaySet {
    /**
     * Must be non-empty: several accessors read frames[0] and throw on an empty array.
     */
    private IFrameObjectData[] frames;

    SortableDisplaySet(IFrameObjectData[] frames) {
	this.frames = frames;
    }

    @Override
    public boolean isSecondaryCaptureSaved() {
	return false;
    }

    @Override
    public void setSecondaryCaptureSaved(boolean saved) {

    }

    @Override
    public boolean isSecondaryCapture() {
	return false;
    }

    @Override
    public void setSecondaryCapture(ISecondaryCapture.SecondaryCaptureType type) {
    }

    @Override
    public boolean isSetLiveSecondaryCapture() {
	return false;
    }

    @Override
    public ISecondaryCapture.SecondaryCaptureType getSecondaryCaptureType() {
	return null;
    }

    @Override
    public boolean hasLocationInformation() {
	return false;
    }

    @Override
    public double getRelativeSliceLocation(int run, int frame) {
	return 0;
    }

    @Override
    public SliceDistanceChecker.SliceDistanceType getUniqueSliceDistances(double[] sliceDistanceRef, double sliceDistanceTolerance) {
	return null;
    }

    @Override
    public IStudyData getStudy() {
	// The study is the grandparent of the first frame.
	return frames[0].getParent().getParent();
    }

    @Override
    public IStudyDataGroup getStudyGroup() {
	// Resolves the group on every call through the DataManager singleton, keyed by the study's
	// parent key, and then looks up this set's study UID; nothing is cached.
	return DataManager.getInstance().getPatientRepresentation(getStudy().getParent().getKey())
		.findStudyGroupForStudyInstanceUID(getStudyUID());
    }

    @Override
    public IFrameObjectData[] getObjects() {
	return frames;
    }

    @Override
    public IFrameObjectData getOneObject() {
	return frames[0];
    }

    @Override
    public int getTotalFrameCount() {
	return frames.length;
    }

    @Override
    public int getRunFrameCount() {
	// There is only one run, so the run frame count equals the total.
	return getTotalFrameCount();
    }

    @Override
    public boolean is4D() {
	return false;
    }

    @Override
    public boolean isRegular4D() {
	return false;
    }

    @Override
    public boolean isPrimaryNavigationInSpace() {
	return false;
    }

    @Override
    public IFrameObjectData[][] getFrames() {
	// Builds a new outer array on each call, wrapping the same frame array as a single run.
	return new IFrameObjectData[][] { frames };
    }

    @Override
    public int getID() {
	// Every instance reports 0, so lookups by ID such as getDisplaySetForId cannot tell these sets
	// apart.
	return 0;
    }

    @Override
    public String getStudyUID() {
	// Goes through the first frame's main frame, whereas getStudy starts from the frame itself.
	return frames[0].getMainFrame().getParent().getParent().getStudyInstanceUID();
    }

    @Override
    public boolean isEmpty() {
	return false;
    }

    @Override
    public boolean isNotEmpty() {
	return true;
    }

    @Override
    public boolean isLossyData() {
	return false;
    }

    @Override
    public ISplitAndSortRuntime getSplitAndSortRuntime() {
	return null;
    }

    @Override
    public void decrementLoadCount() {
    }

    @Override
    public DisplaySetType getDisplaySetType() {
	return null;
    }

    @Override
    public Orientation getDisplaySetOrientation() {
	return null;
    }

    @Override
    public EnumSet<DisplaySetProperties> getDisplaySetProperties() {
	// Returns a fresh empty set on each call, so a caller changing it affects no other caller.
	return EnumSet.noneOf(DisplaySetProperties.class);
    }

    @Override
    public void incrementLoadCount() {
    }

    @Override
    public boolean isDisplayedInImageArea() {
	return false;
    }

    @Override
    public boolean isBeingLoaded() {
	return false;
    }

    @Override
    public void cancelRetrieve() {
    }

    @Override
    public void setIsActive(boolean active, boolean highPriority) {
    }

    @Override
    public List<IFetchable> getLoadable() {
	return null;
    }

    @Override
    public void addLoadCountListener(IDisplaySet.ILoadCountListener listener) {
    }

    @Override
    public void removeLoadCountListener(IDisplaySet.ILoadCountListener listener) {
    }

    @Override
    public boolean isLoadedBySeries() {
	return false;
    }

    @Override
    public boolean isBeingLossyPrefetched() {
	return false;
    }

    @Override
    public String getFrameOfReferenceUID() {
	// Taken from the first frame's image information only.
	return frames[0].getImageInformation().getFrameOfReferenceUID();
    }

    @Override
    public void setSUVData(ISUVData suvData) {
    }

    @Override
    public ISUVData getSUVData() {
	return null;
    }

    @Override
    public void setStatusIcon(IDisplaySetStatusIcon statusIcon) {
    }

    @Override
    public IDisplaySetStatusIcon getStatusIcon() {
	return null;
    }

}
