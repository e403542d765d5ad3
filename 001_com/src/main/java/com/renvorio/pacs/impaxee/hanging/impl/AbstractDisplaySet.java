package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.IMPAXEELossyInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.util.SliceDistanceChecker;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IDisplaySetStatusIcon;
import com.renvorio.pacs.impaxee.hanging.IFrameContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.main.DisplaySetProperties;
import com.dordarex.jvision.main.DisplaySetType;
import com.dordarex.jvision.main.ISecondaryCapture;
import com.dordarex.jvision.util.TwoDArrayIterator;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.ConcurrentInitializer;
import org.apache.commons.lang3.concurrent.ConstantInitializer;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * 
 * Default implementation of a DisplaySet. <br>
 * 
 * 
 */
public abstract class AbstractDisplaySet implements IDisplaySet {
	
	
	
	/**
	 * Our connection to the fetcher.
	 */
	protected static final IFetcher fetcher = DataManager.getInstance().getFetcher();
	
	/**
	 * Our connection to the cache of DICOM data.
	 */
	private final static IDicomCache cache = DicomCacheFactory.getInstance().getDicomCache();
	
	/**
	 * The id of the DisplaySet.
	 */
	private int id;
	
	/**
	 * The split and sort runtime this DisplaySet belongs to.
	 */
	private final ISplitAndSortRuntime decompositionRuntime;
	
	/**
	 * The status of availability of the image data of the DisplaySet.
	 */
	private AtomicInteger loaded = new AtomicInteger(0);
	
	/**
	 * The priority in which the Fetcher processes the requested data.
	 */
	private byte currentPriority = 5;
	
	/**
	 * {@code true} if the data of the DisplaySet is loaded by series, otherwise {@code false}.
	 */
	private boolean loadBySeries = false;
	
	/**
	 * {@link IFetchable}'s which are responsible to fetch the actual data
	 * of the DisplaySet.
	 */
	private List<IFetchable> fetchables;
	
	/**
	 * The list of registered {@link ILoadCountListener}. Will be notified, if
	 * the DisplaySet is loaded/unloaded.
	 */
	private final List<ILoadCountListener> listeners = new CopyOnWriteArrayList<ILoadCountListener>();
	
	/**
	 * The {@link IFrameObjectData}'s which hold the information of the objects in the
	 * DisplaySet that are displayed.
	 * 
	 */
	protected ConcurrentInitializer<IFrameObjectData[][]> frameObjects;
	
	/**
	 * The projection of the image planes of the displayed objects of the
	 * DisplaySet onto a reference vector. <br/>
	 * Values depend on the length of the reference vector !
	 */
	private double[][] relativeFrameLocations = null;
	
	/**
	 * Collection of all series datas in the displayed frame objects.
	 */
	private Set<ISeriesData> allSeriesCached = null;
	
	/**
	 * The frame of the reference UID.
	 */
	private String frameOfReferenceUID;
	
	/**
	 * The studies instance UID.
	 */
	private String studyIUID;
	
	/**
	 * The type of the DisplaySet. [Default: {@code null}]
	 */
	private DisplaySetType type;
	
	/**
	 * The property of the DisplaySet. [Default: {@code null}]
	 */
	private EnumSet<DisplaySetProperties> properties;
	
	/**
	 * The orientation of one representative image of the DisplaySet. [Default: {@code null}]
	 */
	private Orientation orientation;
	
	/**
	 * @see #isPrimaryNavigationInSpace()
	 */
	private boolean isPrimaryNavigationInSpace = true;
	
	/**
	 * Total number of frames over all runs within the DisplaySet. [Default: {@code -1}]
	 */
	private int totalNumberOfFrames = -1;
	
	/**
	 * <code>true</code> if the number of frames for each run are the same
	 */
	private boolean isRegular4D;
	
	private ISUVData suvData;
	
	/**
	 * Status icon of this display set.
	 */
	private IDisplaySetStatusIcon statusIcon;
	
	/**
	 * Constructor of a {@link AbstractDisplaySet DisplaySet}.
	 * 
	 */
	protected AbstractDisplaySet(ISplitAndSortRuntime decompositionRuntime) {
		this.decompositionRuntime = decompositionRuntime;
	}
	
	@Override
	public DisplaySetType getDisplaySetType() {
		// Computed on first use from one representative frame and kept; a display set whose frames
		// differ in type still reports the type of that one frame.
		if (type == null) {
			type = determineDisplaySetType();
		}
		return type;
	}
	
	@Override
	public EnumSet<DisplaySetProperties> getDisplaySetProperties() {
		if (properties == null) {
			properties = determineDisplaySetProperties();
		}
		return properties;
	}
	
	@Override
	public Orientation getDisplaySetOrientation() {
		if (orientation == null) {
			// Throws if the display set holds no frames, because getOneObject then returns null.
			IImageInformation ii = getOneObject().getImageInformation();
			orientation = Orientation.getOrientation(ii);
		}
		return orientation;
	}
	
	private EnumSet<DisplaySetProperties> determineDisplaySetProperties() {
		// Properties depend on the sibling display sets of the same study, so they are fixed by
		// whatever sets exist at the first call.
		List<IDisplaySet> dss = decompositionRuntime.getDisplaySetsOfStudyByStudyInstanceUID(getStudyUID());
		
		return DisplaySetProperties.getDisplaySetProperties(this, dss);
	}
	
	private DisplaySetType determineDisplaySetType() {
		IImageInformation ii = getOneObject().getImageInformation();
		return DisplaySetType.getDisplaySetType(ii);
	}
	
	@Override
	public String getFrameOfReferenceUID() {
		ensureInitialization();
		if (this.frameOfReferenceUID == null) {
			this.frameOfReferenceUID = getOneObject().getImageInformation().getFrameOfReferenceUID();
		}
		return this.frameOfReferenceUID;
	}
	
	/**
	 * Check if a series can be fetched as a whole. Determined by
	 * checking whether the {@link IInstanceInfo} is of type {@code CGET} or
	 * {@code DICOM}.
	 * 
	 * @param ii
	 *            The {@link IInstanceInfo}.
	 * @return {@code true} if the series can be fetched by the
	 *         {@link IInstanceInfo}.
	 */
	private static boolean isSeriesLoadable(IInstanceInfo ii) {
		if (ii == null) {
			return false;
		} else {
			String type = ii.getType();
			// Throws if the instance info reports a null type; only the exact, case-sensitive
			// strings "CGET" and "DICOM" allow whole-series fetching.
			return type.equals("CGET") || type.equals("DICOM");
		}
	}
	
	@Override
	public synchronized List<IFetchable> getLoadable() {
		// Null until init has run; an uninitialized display set reports nothing to load rather
		// than failing.
		if (this.fetchables == null) {
			return Collections.emptyList();
		}
		
		actualizeFetchables();
		
		return fetchables;
	}
	
	@Override
	public IStudyData getStudy() {
		IFrameObjectData fod = getOneObject();
		if (fod != null) {
			return fod.getParent().getParent();
		}
		return null;
	}
	
	@Override
	public IStudyDataGroup getStudyGroup() {
		return this.decompositionRuntime.getPatientRepresentation().findStudyGroupForStudyInstanceUID(getStudyUID());
	}
		

	@Override
	public boolean isLoadedBySeries() {
		return this.loadBySeries;
	}
	
	protected final void init(IFrameContainer fods) {
		this.isPrimaryNavigationInSpace = fods.isPrimaryNavigationInSpace();
		
		IFrameObjectData[] firstRun = fods.getFirstRun();
		// Series-level fetching is considered only for runs of more than 50 frames, each a
		// single-frame image of at most 512 by 512 pixels.
		if (firstRun.length > 50) {
			IFrameObjectData fod = fods.getOneObject();
			IImageObjectData mainFrame = fod.getMainFrame();
			IImageInformation ii = fod.getImageInformation();
			
			if (mainFrame.getFrameCount() == 1
					&& ii.getRows() <= 512
					&& ii.getColumns() <= 512) {
				final ISeriesData serie = mainFrame.getParent();
				int instances = serie.getNumberOfFrames();
				// Loading by series is allowed only when this display set covers the whole series,
				// by the series' own frame count and by its NumberOfSeriesRelatedInstances;
				// otherwise fetching the series would pull in images that do not belong here.
				if (instances == fods.size()) {
					int numberOfInstances = serie.getDicomObject().getInt(
							Tag.NumberOfSeriesRelatedInstances, -1);
					if (numberOfInstances > 0
							&& fods.size() == numberOfInstances) {
						IInstanceInfo iinfo = mainFrame.getLoadableDataInfo().getInstanceInfo();
						if (isSeriesLoadable(iinfo)) {
							String studyKey = fod.getLoadableDataInfo().getStudyUID();
							// Index 40 exists because the first run has more than 50 frames; if
							// that sample is already cached, the series is assumed partly present
							// and is fetched per image instead.
							if (!cache.hasDataset(
									studyKey, 
									firstRun[40].getSOPInstanceUID())) {
								this.loadBySeries = true;
							}
						}
					}
				}
			}
		}
		
		List<IFetchable> fetchables;
		if (this.loadBySeries) {
			// A single fetchable, the series itself, replaces the per-image list.
			fetchables = new ArrayList<IFetchable>(2);
			fetchables.add(fods.getOneObject().getMainFrame().getParent());
		} else {
			// A LinkedHashSet drops duplicate images, such as several frames of one multiframe
			// image, while keeping frame order, which the priority code relies on.
			Set<IFetchable> fetchSet = new LinkedHashSet<IFetchable>(fods.size());
			
			for (IFrameObjectData fod : fods) {
				IImageObjectData image = fod.getMainFrame();
				if (fetcher.isIgnoredSOPClass(image.getSOPClassUID())) {
					continue;
				}
				if (image.isPrefetchingLossyImageEnabled()) {
					// Switch WADO or already lossy instances to lossy fetching.
					IObjectInfo obj = (IObjectInfo) image.getQueryObject();
					// Only WADO instances, or instances already switched to lossy, move to lossy
					// fetching, and only if the frame accepts it through setLossyFetching.
					if ((obj.getInstanceInfo().getType().contains("WADO") || //$NON-NLS-1$
							IMPAXEELossyInstanceInfo.singleton.equals(obj.getInstanceInfo()))
							&& fod.setLossyFetching()) {
						obj.setInstanceInfo(IMPAXEELossyInstanceInfo.singleton);
					}
				}
				fetchSet.add(image);
			}
			fetchables = new ArrayList<IFetchable>(fetchSet);
		}
		
		init(fods, fetchables);
	}

	protected final void init(IFrameContainer fods, List<IFetchable> fetchables) {
		this.isPrimaryNavigationInSpace = fods.isPrimaryNavigationInSpace();
		
		// A subclass may have installed its own lazy initializer already, so it is not overwritten
		// here.
		if(this.frameObjects == null) {		// subclasses may have set this.frameObjects already
			this.frameObjects = new ConstantInitializer<IFrameObjectData[][]>(fods.getFrames());
		}
		
		this.fetchables = fetchables;
		
		if (fods.isNotEmpty()) {
			this.frameOfReferenceUID = fods.getOneObject().getImageInformation().getFrameOfReferenceUID();
			this.studyIUID = fods.getOneObject().getImageInformation().getStudyInstanceUID();
			// The ID is built from the keys of all frames in run and frame order, so the same
			// frames in the same order give the same ID. Math.abs keeps it non-negative except for
			// Integer.MIN_VALUE, which stays negative.
			this.relativeFrameLocations = RelativeFrameLocationCalculator.calculateRelativeFrameLocations(fods);
			
			IFrameObjectData[][] frames = fods.getFrames();
			HashCodeBuilder builder = new HashCodeBuilder();
			for (int i = 0; i < frames.length; i++) {
				for (int j = 0; j < frames[i].length; j++) {
					builder.append(frames[i][j].getKey());
				}
			}
			this.id = Math.abs(builder.toHashCode());
		}
	}
	
	@Override
	public boolean hasLocationInformation() {
		ensureInitialization();
		return this.relativeFrameLocations != null;
	}
	
	/**
	 * Checks the unique slice distances of the first run of this display set.
	 * 
	 * @param sliceDistanceRef
	 * @param sliceDistanceTolerance
	 * @return The slice distance check type.
	 */
	@Override
	public SliceDistanceChecker.SliceDistanceType getUniqueSliceDistances(final double[] sliceDistanceRef, final double sliceDistanceTolerance) {
		ensureInitialization();
		// Throws if no location information was computed, because relativeFrameLocations is then
		// null.
		return SliceDistanceChecker.getUniqueSliceDistances(relativeFrameLocations[0], sliceDistanceRef,
			sliceDistanceTolerance);
	}
	
	@Override
	public double getRelativeSliceLocation(int run, int frame) {
		// In a regular 4D set every run shares the slice positions of run 0.
		if (isRegular4D()) {
			run = 0;
		}
		
		if (relativeFrameLocations != null) {
			// A frame past the end of run 0 yields 0, and a set without location data yields -1;
			// callers cannot tell these from real positions.
			if (frame >= relativeFrameLocations[0].length) {
				return 0;
			}
			return relativeFrameLocations[run][frame];
		} else {
			return -1;
		}
	}
	
	private void actualizeFetchables() {
		if (!fetchables.isEmpty()) {
			Iterator<IFetchable> it = fetchables.iterator();
			while (it.hasNext()) {
				// Removes entries whose loading has started, so later priority changes and cancels
				// only touch data that is still pending. This changes the shared list in place, so
				// callers must hold the instance lock.
				if (it.next().isStartedBeingLoaded()) {
					it.remove();
				}
			}
		}
	}
	
	@Override
public IFrameObjectData getOneObject() {
    IFrameObjectData[] objects = getObjects();
    if (objects != null && objects.length > 0) {
        int length = objects.length;
        // Takes the third frame when there are more than two, otherwise the first, as the
        // representative object; for example, 10 frames give index 2 and 2 frames give index 0.
        return objects[length > 2 ? 2 : 0];
    } else {
		return null;
	}
}
	
	@Override
	public int getTotalFrameCount() {
		if (this.totalNumberOfFrames < 0) {
			IFrameObjectData[][] frames = getFrames();
			this.totalNumberOfFrames = IFrameContainer.getTotalFrameCount(frames);
			// Regular 4D means runs times first-run length equals the total. Throws on an empty
			// frame array because frames[0] is read.
			this.isRegular4D = (this.totalNumberOfFrames == frames.length * frames[0].length);
		}
		return this.totalNumberOfFrames;
	}
	
	
	@Override
    public int getRunFrameCount() {
        return getObjects().length;
    }
	
	@Override
	public boolean isEmpty() {
		return getTotalFrameCount() == 0;
	}
	
	@Override
	public boolean isNotEmpty() {
		return getTotalFrameCount() > 0;
	}
	
	@Override
	public boolean isLossyData() {
		IFrameObjectData[][] objects = getFrames();
		if(objects != null) {
			for (IFrameObjectData fod : new TwoDArrayIterator<IFrameObjectData>(objects)) {
				if (fod.isLossyData()) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public int getID() {
		ensureInitialization();
		return this.id;
	}
	
	@Override
	public String getStudyUID() {
		ensureInitialization();
		return this.studyIUID;
	}
	
	@Override
	public void decrementLoadCount() {
		// Counts how many places currently display this set; isDisplayedInImageArea tests for a
		// count above zero.
		this.loaded.decrementAndGet();
		notifyListeners();
	}
	
	@Override
	public boolean isBeingLoaded() {
		return true;
	}
	
	@Override
	public boolean isBeingLossyPrefetched() {
		for (IFrameObjectData el : new TwoDArrayIterator<IFrameObjectData>(getFrames())) {
			if (el.isBeingLossyPrefetched()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public synchronized void cancelRetrieve() {
		actualizeFetchables();
		if (!this.fetchables.isEmpty()) {
			// Only fetchables not yet started are removed from the fetcher, and unsaved secondary
			// captures are then marked as saved.
			fetcher.removeDatas(this.fetchables);
		}
		for (ISeriesData serie : getSeriesData()) {
			if (serie.isSecondaryCapture() && !serie.isSecondaryCaptureSaved()) {
				serie.setSecondaryCaptureSaved(true);
			}
		}
	}
	
	@Override
	public void incrementLoadCount() {
		// Priority is raised only on the first transition from 0 to 1, not on every increment.
		if (this.loaded.incrementAndGet() == 1) {
			higherPriorize();
		}
		notifyListeners();
	}
	
	@Override
	public synchronized void setIsActive(boolean active, boolean highPriority) {
		// Lower numbers mean higher priority: 1 is active with high priority, 2 is active, and 4
		// is inactive.
		byte newPriority = active ? (byte) 2 : (byte) 4;
		if (active && highPriority) {
			newPriority = 1;
		}
		if (currentPriority == newPriority) {
			return;
		}
		this.currentPriority = newPriority;
		// Priority is pushed to the fetcher only for series loading or a high-priority request;
		// otherwise only the field changes.
		if (this.loadBySeries || highPriority) {
			actualizeFetchables();
			
			if (this.fetchables.isEmpty()) {
				return;
			}
			List<IFetchable> toPriorize = this.fetchables;
			if (highPriority) {
				// A reversed copy is used so the shared list keeps its order while the last frames
				// are queued first.
				toPriorize =  new ArrayList<IFetchable>(this.fetchables);
				Collections.reverse(toPriorize);
			}
			fetcher.changePriorityIfExists(toPriorize, currentPriority);
		}
	}
	
	/**
	 * Called when the DisplaySet starts being displayed. Raises the fetch priority
	 * of the data not yet being loaded; for large DisplaySets key frames get a
	 * higher priority than the rest.
	 */
	private synchronized void higherPriorize() {
		// TODO: Do we need to optimize this method for animation?
		actualizeFetchables();
		int displaySetLength = fetchables.size();
		if (displaySetLength == 0) {
			return;
		}
		
		int counter = 0;
		List<IFetchable> highPrio = new ArrayList<IFetchable>(16);
		List<IFetchable> lowPrio = new ArrayList<IFetchable>(64);
		
		// For more than 300 pending images, every keyDistance-th image, counted from the end, gets
		// priority 3 and the rest get 4. For example, with a distance of 10, indices n-1, n-11 and
		// so on are high.
		boolean useKeyFrames = !loadBySeries && displaySetLength > 300;
		int keyDistance = VisDisplayData.getKeyFrameDistance(displaySetLength);
		for (int i = displaySetLength - 1; i >= 0; i--) {
			if (useKeyFrames) {
				if (counter % keyDistance == 0) {
					highPrio.add(fetchables.get(i));
				} else {
					lowPrio.add(fetchables.get(i));
				}
			} else {
				lowPrio.add(fetchables.get(i));
			}
			
			counter++;
		}
		
		if (!highPrio.isEmpty()) {
			fetcher.changeToHigherPriorityIfExists(highPrio, IFetcher.prioInDisplayFirstImages);
		}
		if (!lowPrio.isEmpty()) {
			fetcher.changeToHigherPriorityIfExists(lowPrio, IFetcher.prioInDisplay);
		}
	}
	
	@Override
	public boolean isDisplayedInImageArea() {
		return loaded.get() > 0;
	}
	
	@Override
	public void addLoadCountListener(ILoadCountListener listener) {
		listeners.add(listener);
	}
	
	@Override
	public void removeLoadCountListener(ILoadCountListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Notifies all registered {@link ILoadCountListener} that the DisplaySets
	 * state of being loaded changed.
	 */
	private void notifyListeners() {
		for (ILoadCountListener listener : listeners) {
			listener.notifyLoadCountChange();
		}
	}
	
	@Override
	public ISplitAndSortRuntime getSplitAndSortRuntime() {
		return decompositionRuntime;
	}
	
	/**
	 * Collects the series of all frames of this DisplaySet. The result is cached.
	 * 
	 * @return the series of the frames of this DisplaySet
	 */
	private Collection<ISeriesData> getSeriesData() {
		if (this.allSeriesCached != null) {
			return allSeriesCached;
		}
		// The cache is filled once and never cleared, so it reflects the frames present at the
		// first call.
		this.allSeriesCached = new HashSet<ISeriesData>();
		
		IFrameObjectData[][] objects = getFrames();
		if (objects != null) {
			for (IFrameObjectData fod : new TwoDArrayIterator<IFrameObjectData>(objects)) {
				this.allSeriesCached.add(fod.getParent());
			}
		}
		
		return this.allSeriesCached;
	}
	
	@Override
	public boolean isSecondaryCaptureSaved() {
		for (ISeriesData sd : getSeriesData()) {
			if (!sd.isSecondaryCaptureSaved()) {
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isSecondaryCapture() {
		for (ISeriesData sd : getSeriesData()) {
			if (sd.isSecondaryCapture()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public boolean isSetLiveSecondaryCapture() {
		for (ISeriesData sd : getSeriesData()) {
			if (sd.isSetLiveSecondaryCapture()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void setSecondaryCaptureSaved(boolean saved) {
		for (ISeriesData sd : getSeriesData()) {
			sd.setSecondaryCaptureSaved(saved);
		}
	}

	@Override
	public void setSecondaryCapture(ISecondaryCapture.SecondaryCaptureType type) {
		// intentionally does nothing
	}
	
	@Override
	public ISecondaryCapture.SecondaryCaptureType getSecondaryCaptureType() {
		for (ISeriesData sd : getSeriesData()) {
			ISecondaryCapture.SecondaryCaptureType scType = sd.getSecondaryCaptureType();
			if (scType != null) {
				return scType;
			}
		}
		return null;
	}
	
	@Override
	public void setSUVData(ISUVData suvData) {
		this.suvData = suvData;
	}
	
	@Override
	public ISUVData getSUVData() {
		return suvData;
	}
	
	
	@Override
	public final IFrameObjectData[] getObjects() {
		try {
			// Returns null when the initializer fails, and the first run otherwise.
			return frameObjects.get()[0];
		} catch (ConcurrentException e) {
			return null;
		}
	}
	
	@Override
	public IFrameObjectData[][] getFrames() {
		try {
			return frameObjects.get();
		} catch (ConcurrentException e) {
			return null;
		}
	}
	
	@Override
	public boolean is4D() {
		try {
			IFrameObjectData[][] frames = frameObjects.get();
			return frames.length > 1;
		} catch (ConcurrentException e) {
			return false;
		}
	}
	
	@Override
	public boolean isRegular4D() {
		ensureInitialization();
		return this.isRegular4D;
	}
	
	@Override
	public boolean isPrimaryNavigationInSpace() {
		ensureInitialization();
		return this.isPrimaryNavigationInSpace;
	}
	
	@Override
	public void setStatusIcon(IDisplaySetStatusIcon statusIcon) {
		this.statusIcon = statusIcon;
	}
	
	@Override
	public IDisplaySetStatusIcon getStatusIcon() {
		return this.statusIcon;
	}
	
	/**
	 * Force initialization of this display set.
	 */
	private void ensureInitialization() {
		// Reading the total frame count also fills totalNumberOfFrames and isRegular4D, which the
		// getters that call this rely on.
		getTotalFrameCount();
	}
	
	/**
	 * @return
	 * 		A string representation of this DisplaySet with its id and, if present,
	 * 		series number, series description and series date and time.
	 */
	@Override
	public String toString() {
		// Throws on an empty display set because getOneObject then returns null.
		Attributes dataset = getOneObject().getDicomObject();
		
		StringBuilder str = new StringBuilder();
		
		// DisplaySet id
		str.append("DisplaySet:");
		str.append(getID());
		
		// Series No.
		String seriesNumber = dataset.getString(Tag.SeriesNumber);
		if(seriesNumber != null) {
			str.append(" with series no. ");
			str.append(seriesNumber);
		}
		
		// Series Description
		String seriesDescription = dataset.getString(Tag.SeriesDescription);
		if(seriesDescription != null) {
			str.append(" \"");
			str.append(seriesDescription);
			str.append('"');
		}
		
		// Series Date(and Time) TODO: maybe use AcquisitionDate(or ContentDate) and AcquisitionTime(or ContentTime) instead
		Date seriesDate = Dcm4cheUtils.getDate(Tag.SeriesDate, dataset);
		if(seriesDate != null) {
			str.append(" (");
			str.append(DateTimeUtils.date2String(seriesDate));
			
			Date seriesTime = Dcm4cheUtils.getDate(Tag.SeriesTime, dataset);
			if(seriesTime != null) {
				str.append(' ');
				str.append(DateTimeUtils.time2String(seriesTime));
			}
			str.append(')');
			
		}
		
		return str.toString();
	}
}
