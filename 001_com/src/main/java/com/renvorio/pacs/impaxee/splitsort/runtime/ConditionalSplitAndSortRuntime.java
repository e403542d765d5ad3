package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.impaxee.data.fetcher.DataHandlerProviderFactory;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.DisplaySetUtils;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.impl.HangingFactory;
import com.renvorio.pacs.impaxee.splitsort.DisplaySetComparator;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeSet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageContainer;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Keeps three views: runtimeContainer holds what is shown, defaultContainer the expanded sets and
 * koContainer the key image only sets; collapse and expand swap related sets between runtime and
 * the other two.
 */
public class ConditionalSplitAndSortRuntime extends AbstractSplitAndSortRuntime implements IDisplaySetContainerRuntime {
	
	// the displaysets that are currently in the runtime
	private DisplaySetContainer runtimeContainer;
	// the non-collapsed displaysets (ignoring "key images only")
	private DisplaySetContainer defaultContainer;
	// the key image only displaysets
	private DisplaySetContainer koContainer;
	private final Map<String, IDisplaySet> koDisplaySetsPerStudyGroup;
	
	private boolean loading = false;
	
	public ConditionalSplitAndSortRuntime(IPatientRepresentation prep) {
		super(prep);
		defaultContainer = DisplaySetContainer.createDefaultInstance(this);
		koContainer = DisplaySetContainer.createKeyImageInstance(this);
		koDisplaySetsPerStudyGroup = new HashMap<>();
		
		runtimeContainer = DisplaySetContainer.createRuntimeInstance(this);
	}

	@Override
	public List<String> getStudyOrdering() {
		return DisplaySetUtils.getStudyOrdering(runtimeContainer.getDisplaySets());
	}
	
	@Override
	public List<String> getStudyGroupOrdering() {
		return DisplaySetUtils.getStudyGroupOrdering(runtimeContainer.getDisplaySets());
	}

	@Override
	public void addDisplaySet(IDisplaySet displaySet, SplitAndSortChangeType type) {
		
		// A single display set is passed in, so populateContainers reuses it rather than creating
		// one and allows only one frame array.
		populateContainers(Collections.singletonList(TwoDArrayIterator.toArray(displaySet.getFrames())), displaySet, null, new ArrayList<>(displaySet.getStudy().getModalitiesInStudy()));
	}
	
	@Override
	public void removeDisplaySet(IDisplaySet displaySet, SplitAndSortChangeType type) {
		runtimeContainer.removeDisplaySet(displaySet, null);
		// The related copies in the default and key image containers are dropped too, so a later
		// expand or collapse cannot restore the removed set.
		defaultContainer.removeRelatedDisplaySet(displaySet);
		koContainer.removeRelatedDisplaySet(displaySet);
	}

	@Override
	public IDisplaySet getDisplaySetAt(int index) {
		return runtimeContainer.getDisplaySetAt(index);
	}

	@Override
	public IDisplaySet getDisplaySetByID(int id) {
		return runtimeContainer.getDisplaySetForId(id);
	}
	
	@Override
	public IDisplaySet getKeyImageDisplaySet(IStudyDataGroup studyDataGroup) {
		return koDisplaySetsPerStudyGroup.get(studyDataGroup.getIdentifier());
	}

	@Override
	public int getDisplaySetCount() {
		return runtimeContainer.getDisplaySetCount();
	}

	@Override
	public int getDisplaySetPosition(IDisplaySet displaySet) {		
		return runtimeContainer.getIndexOfDisplaySet(displaySet);
	}
	
	@Override
	public IDisplaySet[] getDisplaySets()
	{
		return runtimeContainer.getDisplaySets().toArray(new IDisplaySet[0]);
	}
	
	@Override
	public Stream<IDisplaySet> streamDisplaySets() {
		return runtimeContainer.getDisplaySets().stream();
	}
	
	@Override
	public void splitAndSortSingleStudy(IStudyDataGroup group, SplitAndSort splitAndSort) {
		
		String groupIdentifier = group.getIdentifier();
		
		// fetch the display sets
		List<IDisplaySet> toRemove = new ArrayList<>();
		// Collected first and removed afterwards, since removing changes the runtime container
		// during iteration.
		for (IDisplaySet set : getDisplaySets()) {
			if (set.getStudyGroup().getIdentifier().equals(groupIdentifier))
				toRemove.add(set);
		}
		
		// remove the display sets
		for (IDisplaySet ds : toRemove) {
			removeDisplaySet(ds, SplitAndSortChangeType.MANUAL_SPLIT_AND_SORT_CHANGE);
		}
		
		// fetch the series
		List<ISeriesData> series = (List) group.getStudies().stream().flatMap(study -> study.getSeries().stream()).collect(Collectors.toList());
		
		// populate the new data
		SplitAndSortEngine sasEngine = new ManualSplitAndSortEngine(splitAndSort);
		List<IFrameObjectData[]> fodList = sasEngine.splitPresortData(series);
		
		Set<String> modalities = new HashSet<>();
		for (ISeriesData serie : series)
			modalities.add(serie.getModality());
		
		// Assumes the engine returns at least one non-empty frame array; an empty result throws on
		// get(0) before populateContainers can return early.
		populateContainers(fodList, null, null, Collections.singletonMap(groupIdentifier, sasEngine.getDisplaySetComparator(fodList.get(0)[0], group.isGrouped())), modalities);
	}

	@Override
	public SplitAndSortChangeSet addSeries(Collection<ISeriesData> seriesData) 
	{
		List<IFrameObjectData[]> fodList = SplitAndSortEngine.getInstance().splitPresortData(seriesData);
		DisplaySetContainer.ChangeSet changeSet = runtimeContainer.createNewChangeSet(SplitAndSortChangeType.DATA_LOAD);
		Set<String> modalities = new HashSet<>();
		for (ISeriesData serie : seriesData)
			modalities.add(serie.getModality());
		populateContainers(fodList, null, changeSet, modalities);
		return changeSet;
	}
	
	@Override
	public boolean isStudyCollapsableOrExpandable(IStudyDataGroup study) {
		IDisplaySet displaySet = getDisplaySetForStudyExpansionStatus(study);
		if (displaySet != null) {
			// A collapsed study can expand if it is not fully loaded yet, since loading will
			// create the default sets, or if default sets already exist.
			if (isDisplaySetCollapsed(displaySet))
				return !isStudyLoaded(study) || defaultContainer.containsDisplaySetOfStudy(study);
			return koContainer.containsDisplaySetOfStudy(study);
		}
		return false;
	}
	
	@Override
	public boolean isStudyCollapsed(IStudyDataGroup study) {
		IDisplaySet displaySet = getDisplaySetForStudyExpansionStatus(study);
		if (displaySet != null)
			return isDisplaySetCollapsed(displaySet);
		return false;
	}
	
	private IDisplaySet getDisplaySetForStudyExpansionStatus(IStudyDataGroup study) {
	    // Prefers a display set that is not key images only, as that reflects the study's real
	    // state; falls back to any set of the study.
	    Optional<IDisplaySet> displaySetOptional = runtimeContainer.streamDisplaySetsOfStudy(study).filter(((Predicate<IDisplaySet>) this::hasOnlyKeyImages).negate()).findFirst();
	    if (! displaySetOptional.isPresent()) 
	      displaySetOptional = runtimeContainer.streamDisplaySetsOfStudy(study).findFirst();
	    
	    return displaySetOptional.orElse(null);
	}
	
	@Override
	public boolean isDisplaySetCollapsable(IDisplaySet displaySet) {
		if (runtimeContainer.containsDisplaySet(displaySet))
		{
			// when the current display set is a common one only when the store with the key images exists a dual state
			return koContainer.containsDisplaySet(displaySet) || koContainer.getRelatedDisplaySet(displaySet) != null;
		}
		return false;
	}
	
	@Override
	public boolean isDisplaySetExpandable(IDisplaySet displaySet) {
		if (runtimeContainer.containsDisplaySet(displaySet)) 
		{
			// Unloaded studies count as expandable because setDisplaySetExpanded loads them first.
			return !isStudyLoaded(displaySet.getStudy()) || hasDifferentRelatedDisplaySet(defaultContainer, displaySet);
		}
		return false;
	}
	
	/**
	 * Returns whether the given container contains a display set that is related to the given
	 * <code>displaySet</code> but contains a different number of frames.
	 * This method can be used to verify expandability
	 * @param otherContainer 
	 * @param displaySet
	 * @return
	 */
	private boolean hasDifferentRelatedDisplaySet(DisplaySetContainer otherContainer, IDisplaySet displaySet) {
	    return hasRelatedDisplaySet(otherContainer, displaySet, false);
	}
	
	/**
	 * Returns whether the given container contains a display set that is related to the given
	 * <code>displaySet</code> and contains the same number of frames.
	 * This method can be used to verify collapsibility
	 * @param otherContainer 
	 * @param displaySet
	 * @return
	 */
	private boolean hasSameSizeRelatedDisplaySet(DisplaySetContainer otherContainer, IDisplaySet displaySet) {
	   return hasRelatedDisplaySet(otherContainer, displaySet, true);
	}
	
	/**
	 * Returns whether the given container contains a display set that is related to the given
	 * <code>displaySet</code> and contains the number of frames specified by <code>isSameSize</code>.
	 * @param otherContainer 
	 * @param displaySet
	 * @param isSameSize
	 * @return
	 */
	private boolean hasRelatedDisplaySet(DisplaySetContainer otherContainer, IDisplaySet displaySet, boolean isSameSize) {
	    IDisplaySet relatedDisplaySet = otherContainer.getRelatedDisplaySet(displaySet);
	    // Example: 40 frames against a related set of 40 gives true for isSameSize true; against
	    // 12 it gives true only for isSameSize false.
	    return (null != relatedDisplaySet) && (displaySet.getTotalFrameCount()==relatedDisplaySet.getTotalFrameCount())==isSameSize;
	}

	@Override
	public boolean isDisplaySetCollapsed(IDisplaySet displaySet) {
		// Anything in the runtime that is not a default set, such as a partial key image set,
		// counts as collapsed.
		return koContainer.containsDisplaySet(displaySet)
		       || !defaultContainer.containsDisplaySet(displaySet);
	}
	
	@Override
	public boolean hasOnlyKeyImages(IDisplaySet displaySet) {
		// Second case: a default set whose key image counterpart has the same frame count consists
		// solely of key images.
		return (isDisplaySetCollapsed(displaySet) && !isDisplaySetExpandable(displaySet))
		       || (defaultContainer.containsDisplaySet(displaySet) && hasSameSizeRelatedDisplaySet(koContainer, displaySet));
	}
	
	@Override
	public void setStudyCollapsed(IStudyDataGroup study)
	{
		if (!isStudyCollapsed(study)) {
			List<IDisplaySet> displaySets = runtimeContainer.getDisplaySetsOfStudy(study);
			if (displaySets != null) 
			{
				DisplaySetContainer.ChangeSet changeSet = runtimeContainer.createNewChangeSet(SplitAndSortChangeType.KEY_IMAGE_EXPANSION_TOGGLE);
				for (IDisplaySet displaySet : displaySets) {
					IDisplaySet collapsedSet = koContainer.getRelatedDisplaySet(displaySet);
					if (collapsedSet != null)
						runtimeContainer.replaceDisplaySet(displaySet, collapsedSet, changeSet);
					else
						runtimeContainer.removeDisplaySet(displaySet, changeSet);
				}
				DataManager.getInstance().applySplitAndSortChange(changeSet);
			}
		}
	}

	@Override
	public void setStudyExpanded(IStudyDataGroup study)
	{
		if (isStudyCollapsed(study)) {
			
			// Must load before reading defaultContainer, since loading fills it with the full
			// sets.
			if(!isStudyLoaded(study))
				for(IStudyData studyData: study.getStudies())
					loadStudy(studyData);
			
			List<IDisplaySet> displaySets = defaultContainer.getDisplaySetsOfStudy(study);
			if (displaySets != null) 
			{
				DisplaySetContainer.ChangeSet changeSet = runtimeContainer.createNewChangeSet(SplitAndSortChangeType.KEY_IMAGE_EXPANSION_TOGGLE);
				for (IDisplaySet displaySet : displaySets) {
					IDisplaySet runtimeSet = runtimeContainer.getRelatedDisplaySet(displaySet);
					if (runtimeSet != null)
						runtimeContainer.replaceDisplaySet(runtimeSet, displaySet, changeSet);
					else
						runtimeContainer.addDisplaySets(Collections.singletonList(displaySet), changeSet);
				}
				DataManager.getInstance().applySplitAndSortChange(changeSet);
			}
		}
	}
	
	@Override
	public void setDisplaySetCollapsed(IDisplaySet displaySet) {
		if (runtimeContainer.containsDisplaySet(displaySet) && !isDisplaySetCollapsed(displaySet)) {
			IDisplaySet collapsedSet = koContainer.getRelatedDisplaySet(displaySet);
			if (collapsedSet != null) {
				DisplaySetContainer.ChangeSet changeSet = runtimeContainer.createNewChangeSet(SplitAndSortChangeType.KEY_IMAGE_EXPANSION_TOGGLE);
				runtimeContainer.replaceDisplaySet(displaySet, collapsedSet, changeSet);
				DataManager.getInstance().applySplitAndSortChange(changeSet);
			}
		}
	}
	
	@Override
	public void setDisplaySetExpanded(IDisplaySet displaySet) {
		if (runtimeContainer.containsDisplaySet(displaySet) && isDisplaySetCollapsed(displaySet)) {
			IStudyData study = displaySet.getStudy();
			// The study is loaded first so its default display set exists before looking it up.
			if (study != null && !isStudyLoaded(study))
				loadStudy(study);
			
			IDisplaySet expandedSet = defaultContainer.getRelatedDisplaySet(displaySet);
			if (expandedSet != null) {
				DisplaySetContainer.ChangeSet changeSet = runtimeContainer.createNewChangeSet(SplitAndSortChangeType.KEY_IMAGE_EXPANSION_TOGGLE);
				runtimeContainer.replaceDisplaySet(displaySet, expandedSet, changeSet);
				DataManager.getInstance().applySplitAndSortChange(changeSet);
			}
		}
	}
	
	/**
	 * Populates the containers with display sets created from the given frame objects.
	 * @param fodsList
	 * @param displaySet
	 * @param changeSet
	 * @param modalities 
	 */
	private synchronized void populateContainers(List<IFrameObjectData[]> fodsList, IDisplaySet displaySet, DisplaySetContainer.ChangeSet changeSet, Collection<String> modalities)
	{
		populateContainers(fodsList, displaySet, changeSet, null, modalities);
	}

	/**
	 * Populates the containers with display sets created from the given frame objects.
	 * @param fodsList
	 * @param displaySet
	 * @param changeSet
	 * @param displaySetComparatorDefaults 
	 * @param modalities 
	 */
	private synchronized void populateContainers(List<IFrameObjectData[]> fodsList, IDisplaySet displaySet, DisplaySetContainer.ChangeSet changeSet, Map<String, DisplaySetComparator> displaySetComparatorDefaults, Collection<String> modalities)
	{
		if (fodsList.isEmpty())
			return;
		
		// A supplied display set can stand for only one frame array.
		if (displaySet != null && fodsList.size() > 1)
			throw new UnsupportedOperationException();
		
		boolean prefLoadKeyImages = DataManager.getInstance().isPreferablyLoadKeyImagesEnabled();
		boolean containsMultiFrame = false;
		// true if at least one study of the patient has key images
		boolean managerHasKO = false;
		
		for (IStudyData study : getPatientRepresentation().getPatientData().getStudies()) {
			if (study.getKeyImageManager().hasKeyImages()) {
				managerHasKO = true;
				break;
			}
		}
		
		boolean createDisplayset = displaySet == null;
		IDisplaySet koDisplaySet = null;
		List<IFrameObjectData> koFrames = null;
		boolean isKOAdded = false;
		
		List<IDisplaySet> newDefaultDS = new ArrayList<>(fodsList.size());
		List<IDisplaySet> newRuntimeDS = new ArrayList<>(fodsList.size());
		
		List<FrameContainer> containers = Utils4D.handle4DMerge(fodsList, modalities);
		
		for (FrameContainer container : containers) {
			if (container == null)
				continue;
			// Reset per container; koFrames is also reset only when managerHasKO, otherwise it
			// stays null for every container.
			containsMultiFrame = false;
			if (managerHasKO)
			{
				koFrames = null;
				
				for (IFrameObjectData fod : container) {
					if (fod.getKeyImageInfo().isMarked()) {
						if (koFrames == null)
							koFrames = new ArrayList<>(32);
						koFrames.add(fod);
						isKOAdded = true;
					}
					if (!containsMultiFrame)
						if (fod.getMainFrame().getFrameCount() > 1)
							containsMultiFrame = true;
				}
			}
			
			if (createDisplayset)
				displaySet = HangingFactory.getInstance().newDisplaySet(container, this);
			
			koDisplaySet = null;
			
			if (koFrames != null) {
				// Every object is a key image: the same set becomes the key image set and a second
				// instance goes to the default container, since one instance cannot live in both.
				if (koFrames.size() == container.size()) {
					// all objects key images only and then reuse the main display set for key images
					koDisplaySet = displaySet;
					koContainer.addDisplaySets(Collections.singletonList(displaySet), displaySetComparatorDefaults, null);
					
					// create a separate display set for the default container
					IDisplaySet displaySet2 = HangingFactory.getInstance().newDisplaySet(container, this);
					defaultContainer.addDisplaySets(Collections.singletonList(displaySet2), displaySetComparatorDefaults, null);
				} else {
					// only some objects in display set are key images only and only then the list of key images is stored 
					koDisplaySet = HangingFactory.getInstance().newDisplaySet(new FrameContainer(koFrames), this);
					koContainer.addDisplaySets(Collections.singletonList(koDisplaySet), displaySetComparatorDefaults, null);
				}
			}
			
			// only the non key image only display sets are added directly
			if (koFrames == null || koFrames.size() != container.size())
				newDefaultDS.add(displaySet);
			
			// While loadStudy runs, new sets go only to the default and key image containers; the
			// expand call then moves them into the runtime itself.
			if (! loading) {
				// With the preference on, a multiframe container with some key images is shown
				// collapsed to its key image subset.
				if (prefLoadKeyImages && containsMultiFrame && koDisplaySet != null && koFrames != null && koFrames.size() != container.size())
					newRuntimeDS.add(koDisplaySet);
				else
					newRuntimeDS.add(displaySet);
			}
			
		}
		
		// fill the key images only display sets
		if (isKOAdded) {
			// group the key images per study group
			Map<String, List<IFrameObjectData>> koFramesPerStudyGroup = new HashMap<>(3);
			// Rebuilt from the whole key image container, not just this call's sets, so each study
			// group's combined set covers all its key images; older entries are replaced.
			for (IDisplaySet keyImages : koContainer.getDisplaySets()) {
				CollectionUtils.addAll(koFramesPerStudyGroup.computeIfAbsent(
						keyImages.getStudyGroup().getIdentifier(),
						(studyDataGroup) -> new ArrayList<>()), keyImages.getObjects());
			}
			
			// create one display set for all key images of a study group
			for (Map.Entry<String, List<IFrameObjectData>> me : koFramesPerStudyGroup.entrySet()) {
				IDisplaySet ds = HangingFactory.getInstance().newDisplaySet(new FrameContainer(me.getValue()), this);
				// access display set type early
				ds.getDisplaySetType();
				koDisplaySetsPerStudyGroup.put(me.getKey(), ds);
			}
		}
		
		// Added in bulk after the loop so each container sorts and records the change set once.
		if (! newDefaultDS.isEmpty())
			defaultContainer.addDisplaySets(newDefaultDS, displaySetComparatorDefaults, changeSet);
		if (! newRuntimeDS.isEmpty())
			runtimeContainer.addDisplaySets(newRuntimeDS, displaySetComparatorDefaults, changeSet);
	}

	/**
	 * Loads the complete study. While loading, newly created display sets are not added to the runtime container.
	 * @param study
	 */
	private void loadStudy(IStudyData study) {
		try {
			// Reset in finally so a failed load does not leave later display sets kept out of the
			// runtime.
			this.loading = true;
			DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getRetriever().loadCompleteStudy(study);
		} finally {
			this.loading = false;
		}		
	}

	private boolean isStudyLoaded(IImageContainer study) {
	    // Greater or equal counts a study as loaded even if more images were loaded than reported
	    // available.
	    return (study.getNumberOfLoadedImages() >= study.getNumberOfAvailableImages());
	}
}
