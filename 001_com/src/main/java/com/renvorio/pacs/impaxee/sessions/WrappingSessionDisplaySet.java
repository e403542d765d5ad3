/*
 * Adapts an existing IDisplaySet to ISessionDisplaySet by adding session data (sequence UID,
 * series UID, session objects and the session split-and-sort runtime) and forwarding image,
 * loading, SUV and secondary capture calls to the wrapped display set. Three answers are its own.
 * The primary-navigation flag is copied from the delegate at construction and then changed only
 * through setIn4DPrimaryDimensionSpace. The study group is resolved through the runtime first. The
 * display set properties are computed once from the runtime and cached. cloneForSave builds a new
 * wrapper over the same delegate and runtime, with cloned session objects.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.pacs.data.shared.util.SliceDistanceChecker;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetStatusIcon;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISessionSplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.DisplaySetProperties;
import com.dordarex.jvision.main.DisplaySetType;
import com.dordarex.jvision.main.ISecondaryCapture;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Wraps a {@link IDisplaySet} to make it a {@link ISessionDisplaySet}
 */
class WrappingSessionDisplaySet implements ISessionDisplaySet {

	/**
	 * Assigned only in the constructor. cloneForSave passes the same delegate to the copy, so both
	 * wrappers forward to one display set and share its load count, listeners, SUV data and
	 * secondary capture state.
	 */
	private IDisplaySet delegate;

	private final String sessionSeqUID;
	private final String seriesUID;
	/**
	 * The same list instance that was passed in is kept and returned; cloneForSave is the only
	 * place that builds a separate list.
	 */
	private final List<SessionObject> sessionObjects;
	/**
	 * Used instead of the delegate's own runtime: getSplitAndSortRuntime returns it, and the study
	 * group and display set property lookups go through it.
	 */
	private final ISessionSplitAndSortRuntime splitAndSortRuntime;

	/**
	 * Starts as the delegate's value, read once in the constructor; afterwards only
	 * setIn4DPrimaryDimensionSpace changes it, and the delegate never sees that change.
	 */
	private boolean isPrimaryNavigationInSpace;
	/**
	 * Null until the first getDisplaySetProperties call, then cached and not recomputed for this
	 * instance.
	 */
	private EnumSet<DisplaySetProperties> properties;

	WrappingSessionDisplaySet(IDisplaySet wrappedDisplaySet, String sessionSeqUID, String seriesUID, List<SessionObject> sessionObjects, ISessionSplitAndSortRuntime splitAndSortRuntime) {
		this.delegate = wrappedDisplaySet;
		this.sessionSeqUID = sessionSeqUID;
		this.seriesUID = seriesUID;
		this.sessionObjects = sessionObjects;
		this.splitAndSortRuntime = splitAndSortRuntime;

		this.isPrimaryNavigationInSpace = this.delegate.isPrimaryNavigationInSpace();
	}

	@Override
	public String getSessionSeqUID() {
		return this.sessionSeqUID;
	}

	@Override
	public String getSeriesUID() {
		return this.seriesUID;
	}

	@Override
	public List<SessionObject> getSessionObjects() {
		return this.sessionObjects;
	}

	@Override
	public void setIn4DPrimaryDimensionSpace(boolean in4DPrimaryDimensionSpace) {
		this.isPrimaryNavigationInSpace = in4DPrimaryDimensionSpace;
	}

	@Override
	public WrappingSessionDisplaySet cloneForSave() {
		// Session objects are cloned one by one, while the delegate and runtime are shared. The
		// new wrapper re-reads the primary-navigation flag from the delegate, so a value set here
		// through setIn4DPrimaryDimensionSpace is not carried over, and its property cache starts
		// empty.
		List<SessionObject> sessionObjectsToClone = this.getSessionObjects();
		List<SessionObject> clonedSessionObjects = new ArrayList<>(sessionObjectsToClone.size());
		for (SessionObject sessionObject : sessionObjectsToClone) {
			clonedSessionObjects.add(sessionObject.cloneForSave());
		}
		return new WrappingSessionDisplaySet(delegate, this.sessionSeqUID, this.seriesUID, clonedSessionObjects, splitAndSortRuntime);
	}

	@Override
	public boolean hasLocationInformation() {
		return this.delegate.hasLocationInformation();
	}

	@Override
	public double getRelativeSliceLocation(int run, int frame) {
		return this.delegate.getRelativeSliceLocation(run, frame);
	}

	@Override
	public SliceDistanceChecker.SliceDistanceType getUniqueSliceDistances(double[] sliceDistanceRef, double sliceDistanceTolerance) {
		return this.delegate.getUniqueSliceDistances(sliceDistanceRef, sliceDistanceTolerance);
	}

	@Override
	public IStudyData getStudy() {
		return this.delegate.getStudy();
	}

	@Override
	public IStudyDataGroup getStudyGroup() {
		// A group the runtime already holds for this study UID wins. Otherwise the delegate's
		// group is used, unless any of its studies already has a group in the runtime, in which
		// case the runtime finds or creates a group for this study UID. Example: the delegate's
		// group holds studies A and B, the runtime has a group only for B, and this display set
		// shows A. The first lookup returns null and the check matches B, so find-or-create is
		// called for A.
		IStudyDataGroup group = this.splitAndSortRuntime.findStudyGroupForStudyInstanceUID(getStudyUID());
		if (group == null) {
			group = delegate.getStudyGroup();
			if (group.getStudies().stream().anyMatch(this.splitAndSortRuntime::hasStudyGroupForStudy)) {
				group = this.splitAndSortRuntime.findOrCreateStudyGroupForStudyInstanceUID(getStudyUID());
			}
		}
		return group;
	}

	@Override
	public IFrameObjectData[] getObjects() {
		return this.delegate.getObjects();
	}

	@Override
	public IFrameObjectData getOneObject() {
		return this.delegate.getOneObject();
	}

	@Override
	public int getTotalFrameCount() {
		return this.delegate.getTotalFrameCount();
	}

	@Override
	public int getRunFrameCount() {
		return this.delegate.getRunFrameCount();
	}

	@Override
	public boolean is4D() {
		return this.delegate.is4D();
	}

	@Override
	public boolean isRegular4D() {
		return this.delegate.isRegular4D();
	}

	@Override
	public boolean isPrimaryNavigationInSpace() {
		return this.isPrimaryNavigationInSpace;
	}

	@Override
	public IFrameObjectData[][] getFrames() {
		return this.delegate.getFrames();
	}

	@Override
	public int getID() {
		return this.delegate.getID();
	}

	@Override
	public String getStudyUID() {
		return this.delegate.getStudyUID();
	}

	@Override
	public boolean isEmpty() {
		return this.delegate.isEmpty();
	}

	@Override
	public boolean isNotEmpty() {
		return this.delegate.isNotEmpty();
	}

	@Override
	public boolean isLossyData() {
		return this.delegate.isLossyData();
	}

	@Override
	public ISplitAndSortRuntime getSplitAndSortRuntime() {
		return this.splitAndSortRuntime;
	}

	/**
	 * Load counting is forwarded, so increments and decrements through this wrapper or a clone
	 * change the delegate's single count.
	 */
	@Override
	public void decrementLoadCount() {
		this.delegate.decrementLoadCount();
	}

	@Override
	public DisplaySetType getDisplaySetType() {
		return this.delegate.getDisplaySetType();
	}

	@Override
	public Orientation getDisplaySetOrientation() {
		return this.delegate.getDisplaySetOrientation();
	}

	@Override
	public EnumSet<DisplaySetProperties> getDisplaySetProperties() {
		// Properties are derived from this wrapper, not the delegate, together with every display
		// set the session runtime holds for the same study instance UID.
		if (this.properties == null) {
			this.properties = DisplaySetProperties.getDisplaySetProperties(
					this,
					this.splitAndSortRuntime.getDisplaySetsOfStudyByStudyInstanceUID(this.getStudyUID()));
		}
		return this.properties;
	}

	@Override
	public void incrementLoadCount() {
		this.delegate.incrementLoadCount();
	}

	@Override
	public boolean isDisplayedInImageArea() {
		return this.delegate.isDisplayedInImageArea();
	}

	@Override
	public boolean isBeingLoaded() {
		return this.delegate.isBeingLoaded();
	}

	@Override
	public void cancelRetrieve() {
		this.delegate.cancelRetrieve();
	}

	@Override
	public void setIsActive(boolean active, boolean highPriority) {
		this.delegate.setIsActive(active, highPriority);
	}

	@Override
	public List<IFetchable> getLoadable() {
		return this.delegate.getLoadable();
	}

	@Override
	public void addLoadCountListener(IDisplaySet.ILoadCountListener listener) {
		this.delegate.addLoadCountListener(listener);
	}

	@Override
	public void removeLoadCountListener(IDisplaySet.ILoadCountListener listener) {
		this.delegate.removeLoadCountListener(listener);
	}

	@Override
	public boolean isLoadedBySeries() {
		return this.delegate.isLoadedBySeries();
	}

	@Override
	public boolean isBeingLossyPrefetched() {
		return this.delegate.isBeingLossyPrefetched();
	}

	@Override
	public String getFrameOfReferenceUID() {
		return this.delegate.getFrameOfReferenceUID();
	}

	@Override
	public void setSUVData(ISUVData suvData) {
		this.delegate.setSUVData(suvData);
	}

	@Override
	public ISUVData getSUVData() {
		return this.delegate.getSUVData();
	}

	@Override
	public boolean isSecondaryCaptureSaved() {
		return this.delegate.isSecondaryCaptureSaved();
	}

	@Override
	public void setSecondaryCaptureSaved(boolean saved) {
		this.delegate.setSecondaryCaptureSaved(saved);
	}

	@Override
	public boolean isSecondaryCapture() {
		return this.delegate.isSecondaryCapture();
	}

	@Override
	public void setSecondaryCapture(ISecondaryCapture.SecondaryCaptureType type) {
		this.delegate.setSecondaryCapture(type);
	}

	@Override
	public boolean isSetLiveSecondaryCapture() {
		return this.delegate.isSetLiveSecondaryCapture();
	}

	@Override
	public ISecondaryCapture.SecondaryCaptureType getSecondaryCaptureType() {
		return this.delegate.getSecondaryCaptureType();
	}

	@Override
	public void setStatusIcon(IDisplaySetStatusIcon statusIcon) {
		this.delegate.setStatusIcon(statusIcon);
	}

	@Override
	public IDisplaySetStatusIcon getStatusIcon() {
		return this.delegate.getStatusIcon();
	}
}
