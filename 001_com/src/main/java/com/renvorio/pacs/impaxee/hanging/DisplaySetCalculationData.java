/*
 * Works out which display set a calculation should use as its base, plus the full list of sibling
 * display sets, from a display's current data. For 4D data, the display set is split into one
 * temporary display set per temporal row of frames, and the base is picked from the navigation
 * state. Otherwise the display's own set is the base, and the siblings come from the active
 * hanging's split-and-sort runtime.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.data.fetcher.FetchableCollection;
import com.renvorio.pacs.impaxee.hanging.impl.HangingFactory;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DisplaySetCalculationData {

	private static final ALogger LOGGER = ALogger.getLogger(DisplaySetCalculationData.class);

	private final IDisplaySet baseDisplaySet;
	private final List<IDisplaySet> allDisplaySets;

	public DisplaySetCalculationData(VisDisplay2 display) {

		IDisplaySet displaySet = display.getData().getDisplaySet();

		if (displaySet.is4D()) {
			this.allDisplaySets = split4DDisplaySet(displaySet);
			final I4DProperties properties = display.getData().get4DProperties();

			final int baseDisplaySetIndex;
			// When space is the primary navigation axis, the secondary index selects the time
			// point; otherwise the display's navigation position does.
			if (properties.isPrimaryNavigationInSpace()) {
				baseDisplaySetIndex = properties.getSecondaryIndex();
			} else {
				baseDisplaySetIndex = display.getNavigPos();
			}

			final int displaySetCount = allDisplaySets.size();

			// Out-of-range indices are logged and clamped. For example, with 5 split sets an index
			// of 7 gives 4, and an index of -3 gives 0.
			final int index;
			if (baseDisplaySetIndex < 0) {
				LOGGER.warn("Illegal base display set index: " + baseDisplaySetIndex);
				index = 0;
			} else if (baseDisplaySetIndex >= displaySetCount) {
				LOGGER.warn("Illegal base display set index: " + baseDisplaySetIndex);
				index = displaySetCount - 1;
			} else {
				index = baseDisplaySetIndex;
			}
			baseDisplaySet = allDisplaySets.get(index);
		} else {
			this.baseDisplaySet = displaySet;
			// Arrays.asList gives a fixed-size list backed by the runtime's array.
			this.allDisplaySets = Arrays.asList(DataSelectionManager.getInstance().getActiveHanging().getSplitAndSortRuntime().getDisplaySets());
		}
	}

	private static List<IDisplaySet> split4DDisplaySet(IDisplaySet displaySet4D) {
		final IFrameObjectData[][] allFrames = displaySet4D.getFrames();
		final ISplitAndSortRuntime splitAndSort = DataSelectionManager.getInstance().getCurrentPatient().getDecompositionRuntime();
		final List<IDisplaySet> subDisplaySets = new ArrayList<>(allFrames.length);
		// Each outer row of the frame array becomes its own display set, built through a fetchable
		// collection and the patient's decomposition runtime.
		for (final IFrameObjectData[] framesWithSameTemporalIndex : allFrames) {
			final FetchableCollection data = new FetchableCollection();
			data.addImageFrame(displaySet4D, framesWithSameTemporalIndex);
			subDisplaySets.add(HangingFactory.getInstance().newTemporaryDisplaySet(data, splitAndSort));
		}
		return Collections.unmodifiableList(subDisplaySets);
	}

	public IStudyData getStudy() {
		return baseDisplaySet.getStudy();
	}

	public IDisplaySet getBaseDisplaySet() {
		return baseDisplaySet;
	}

	public List<IDisplaySet> getAllDisplaySets() {
		return allDisplaySets;
	}

	public int getFrameCount() {
		return baseDisplaySet.getRunFrameCount();
	}

	public String getFrameOfReferenceUID() {
		return baseDisplaySet.getFrameOfReferenceUID();
	}

}
