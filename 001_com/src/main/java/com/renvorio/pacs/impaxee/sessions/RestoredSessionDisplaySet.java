/*
 * Rebuilds a display set for a saved session from its sequence UID, series UID, session objects
 * and optional 4D layout. Frame data is not fetched at construction; a lazy initializer is
 * installed instead. On first access it pulls frame data for every session object from
 * DataManager. It initializes each object from its first frame, then arranges the frames either as
 * one flat stack or as consecutive 4D sub-stacks. A clone made for saving rebuilds its own
 * initializer, so its frames are fetched again on first access.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.AbstractDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;
import com.renvorio.pacs.impaxee.splitsort.runtime.Utils4D;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IObjectData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;

/**
 * Container that holds the link between saved session key object documents and 
 * their prefetched frame data, and the information necessary to reconstruct a
 * 4D series if present.
 * {@link FrameInitialized} will supply these frame data and split into 
 * sub-sets if it is part of a 4D series 
 */
class RestoredSessionDisplaySet extends AbstractDisplaySet implements ISessionDisplaySet {

	private final String sessionSeqUID;
	private final String seriesUID;
	private final List<SessionObject> sessionObjects;
	private final int[] fourDBoundaries;
	private final boolean fourDTransposed;

	RestoredSessionDisplaySet(String sessionSeqUID, String seriesUID, List<SessionObject> sobs,
			SessionSplitAndSortRuntime splitAndSortRuntime, Session4DInfo fourDInfo) {
		// A null Session4DInfo yields null boundaries and a non-transposed layout, which later
		// selects the flat, non-4D frame arrangement.
		this(
				sessionSeqUID,
				seriesUID,
				sobs,
				splitAndSortRuntime,
				(fourDInfo == null) ? null : fourDInfo.boundaries,
				fourDInfo != null && fourDInfo.isTransposed());
	}

	private RestoredSessionDisplaySet(String sessionSeqUID, String seriesUID, List<SessionObject> sobs,
			SessionSplitAndSortRuntime splitAndSortRuntime, int[] fourDBoundaries, boolean fourDTransposed) {
		
		super(splitAndSortRuntime);
		this.sessionSeqUID = sessionSeqUID;
		this.seriesUID = seriesUID;

		this.sessionObjects = sobs;
		this.fourDBoundaries = fourDBoundaries;
		this.fourDTransposed = fourDTransposed;
	
		// Assigning the lazy initializer to the inherited frameObjects field defers all frame
		// fetching until the frames are first requested.
		this.frameObjects = new FrameInitialized();
	}

	@Override
	public SessionSplitAndSortRuntime getSplitAndSortRuntime() {
		// Both constructors only ever receive a SessionSplitAndSortRuntime and pass it to the
		// superclass, which this downcast relies on.
		return (SessionSplitAndSortRuntime) super.getSplitAndSortRuntime();
	}

	@Override
	public IStudyDataGroup getStudyGroup() {
		// The study group is resolved on the runtime by study UID on every call rather than being
		// held in this object.
		return getSplitAndSortRuntime().findOrCreateStudyGroupForStudyInstanceUID(getStudyUID());
	}

	@Override
	public String getSessionSeqUID() {
		return sessionSeqUID;
	}

	@Override
	public String getSeriesUID() {
		return seriesUID;
	}

	@Override
	public List<SessionObject> getSessionObjects() {
		// Returns the stored list itself, the same instance that was passed to the constructor.
		return sessionObjects;
	}

	@Override
	public RestoredSessionDisplaySet cloneForSave() {
		// Each session object is cloned through its own cloneForSave. The UIDs, runtime,
		// boundaries array and transposed flag are passed on unchanged.
		List<SessionObject> sessionObjectsToClone = getSessionObjects();

		List<SessionObject> clonedSessionObjects = new ArrayList<>(sessionObjectsToClone.size());

		for (SessionObject sessionObject : sessionObjectsToClone) {
			clonedSessionObjects.add(sessionObject.cloneForSave());
		}

		return new RestoredSessionDisplaySet(getSessionSeqUID(), getSeriesUID(), clonedSessionObjects, getSplitAndSortRuntime(), fourDBoundaries, fourDTransposed);
	}

	@Override
	public void setIn4DPrimaryDimensionSpace(boolean in4dPrimaryDimensionSpace) {
		// do nothing, as all frame object data belong to the same (one) 4D series
	}

	@Override
	public synchronized void cancelRetrieve() {
		if (this.frameObjects == null) {
			/* frame objects are already initialized,
			 * cannot really cancel anything any more */
			return;
		}
		super.cancelRetrieve();
	}

	/**
	 * Computes the frame layout once on first access; LazyInitializer caches the result for later
	 * callers.
	 */
	private class FrameInitialized extends LazyInitializer<IFrameObjectData[][]> {
		
		@Override
		protected IFrameObjectData[][] initialize() throws ConcurrentException {
			List<SessionObject> sobs = getSessionObjects();
			List<IFrameObjectData> fods = new ArrayList<>(sobs.size());

			DataManager dm = DataManager.getInstance();
			for (SessionObject so : sobs) { // gather and init all frame objects, so we can setup structure of all 4D sub-frames
				// Null entries are skipped and contribute no frames.
				if (so != null) {
					IFrameObjectData[] sessionFrames = dm.getFrameObjectData(so.getInstanceUID(), null);
					// An object whose lookup returns null or an empty array adds nothing, and in
					// the null case is not initialized. Every later frame therefore shifts forward
					// in the flat list that the boundaries are applied to.
					if (sessionFrames != null) {
						fods.addAll(Arrays.asList(sessionFrames));

						if (sessionFrames.length > 0) {
							// Only the main frame of the first returned frame object is used to
							// initialize the session object.
							IObjectData objectData = sessionFrames[0].getMainFrame();
							so.initFrom(objectData);
						}
					}
				}
			}
			if (RestoredSessionDisplaySet.this.fourDBoundaries == null) { // normal, non 4D series - set frame object data
				IFrameObjectData[] fodArrays = fods.toArray(new IFrameObjectData[fods.size()]);
				init(new FrameContainer(fodArrays));
				return new IFrameObjectData[][] { fodArrays };
			} else {
				List<IFrameObjectData[]> frames = new ArrayList<>();
				int counter = 0;
				// Each boundary entry is the size of the next consecutive sub-stack taken from the
				// flat list. For example, boundaries {3,2} over five frames give stack 0 = frames
				// 0 to 2 and stack 1 = frames 3 to 4. Frames beyond the sum are left out, and a
				// sum larger than the list makes fods.get throw IndexOutOfBoundsException.
				for (int i = 0; i < RestoredSessionDisplaySet.this.fourDBoundaries.length; i++) {
					IFrameObjectData[] subFrames = new IFrameObjectData[RestoredSessionDisplaySet.this.fourDBoundaries[i]];
					for (int j = 0; j < RestoredSessionDisplaySet.this.fourDBoundaries[i]; j++) {
						subFrames[j] = fods.get(counter);
						counter++;
					}

					frames.add(subFrames);
				}
				// The transposed flag chooses between splitting the series by time and splitting
				// it by space.
				init(new FrameContainer(frames, RestoredSessionDisplaySet.this.fourDTransposed ? Utils4D.SplitBy.IN_SERIES_BY_TIME : Utils4D.SplitBy.IN_SERIES_BY_SPACE));
				// The result has one row per boundary entry, in boundary order.
				return frames.toArray(new IFrameObjectData[frames.size()][]);
			}
			
		}
	}
	
}
