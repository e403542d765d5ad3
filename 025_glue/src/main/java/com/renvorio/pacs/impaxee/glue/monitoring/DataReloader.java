/*
 * Gathers what must be unloaded and reloaded after monitoring reports modified objects, then
 * carries it out in a single reload call. Callers add modified display sets: their frames' object
 * infos are marked for removal, and newer versions found in the search results are marked for
 * loading. Callers may also add extra objects to load. reload then either drops and reloads whole
 * patients, or removes only the affected display sets and objects and loads the rest. All
 * additions must happen before reload.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.cycling.LoadCommand;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class DataReloader {
	private static final ALogger LOGGER = ALogger.getLogger(DataReloader.class);

	/**
	 * Read once when the class loads; when true, every load ends with a re-hangup.
	 */
	private static final boolean IS_REHANGUP_ENABLED = ConfigurationProviderFactory.getConfig()
			.getBoolean("listtext.datanode.automaticStudyMonitoringRehangupEnabled");

	/**
	 * Search results keyed by SOP instance UID, used to find new versions of removed objects.
	 */
	private final Map<String, IObjectInfo> searchResults;

	/**
	 * Display set count of the base studies, compared with the number of display sets to remove.
	 */
	private final int baseStudyDisplaySetCount;
	private final Set<IDisplaySet> displaySetsToRemove;
	private final Set<IObjectInfo> objectsToRemove;
	private final Set<IObjectInfo> objectsToLoad;

	DataReloader(final Map<String, IObjectInfo> searchResults, final int baseStudyDisplaySetCount) {
		this.searchResults = searchResults;
		this.baseStudyDisplaySetCount = baseStudyDisplaySetCount;
		this.displaySetsToRemove = new HashSet<>();
		this.objectsToRemove = new HashSet<>();
		this.objectsToLoad = new HashSet<>();
	}

	void addAdditionalObjectInfos(final Collection<IObjectInfo> objectInfos) {
		// These objects are loaded as they are, without a matching removal.
		this.objectsToLoad.addAll(objectInfos);
	}

	void addModifiedDisplaySets(final Collection<IDisplaySet> displaySets) {
		// Sets drop duplicates, so a display set or object given twice is handled once.
		this.displaySetsToRemove.addAll(displaySets);

		for (final IDisplaySet removedDisplaySet : displaySets) {
			for (final IFrameObjectData frame : new TwoDArrayIterator<>(removedDisplaySet.getFrames())) {
				// Objects of removed display sets are removed from the data model explicitly.
				final IObjectInfo oldObjectInfo = (IObjectInfo) frame.getQueryObject();
				this.objectsToRemove.add(oldObjectInfo);

				// If the query result contains a different version of the object, this new version has to be reloaded.
				final IObjectInfo newObjectInfo = this.searchResults.get(oldObjectInfo.getSOPInstanceUID());
				if (newObjectInfo != null) {
					this.objectsToLoad.add(newObjectInfo);
				}
			}
		}
	}

	void reload() throws Exception {
		// Example: with 4 base display sets, 4 modified reload whole studies, while 3 take the
		// partial path.
		if (displaySetsToRemove.size() == baseStudyDisplaySetCount) {
			// Unload and reload study if ALL of its display sets are modified (and not only some)
			reloadBaseStudies();
		} else {
			LOGGER.debug("Reloading {} display sets ({} objects removed, {} objects reloaded) ...",
					displaySetsToRemove.size(), objectsToRemove.size(), objectsToLoad.size());
			// Display sets go first, then their objects are removed from their series, then new
			// versions are loaded.
			DataManager.getInstance().removeDisplaySet(
					displaySetsToRemove.toArray(new IDisplaySet[displaySetsToRemove.size()]),
					SplitAndSortChangeType.INVALIDATION, true, false);
			removeObjects(objectsToRemove);
			loadAdditionalObjects(objectsToLoad);
		}
	}

	private void reloadBaseStudies() throws Exception {
		LOGGER.debug("Reloading all base studies ...");
		// Patients are taken from the objects to load, or from the objects to remove when nothing
		// is to be loaded. Each patient is removed before the objects are added to the cycle list
		// and displayed.
		for (final IPatientInfo patient : DataInfoUtilities
				.getLevel(objectsToLoad.isEmpty() ? objectsToRemove : objectsToLoad, IPatientInfo.class)) {
			DataManager.getInstance().removePatient(patient.getKey(), true, false);
		}
		CycleListProviderFactory.getInstance().getCycleListProvider()
				.addToCycleListAndDisplay(new ArrayList<>(objectsToLoad), Base.isLoadRelevantPriorsEnabled());
	}

	/**
	 * Objects whose series is not loaded are skipped.
	 */
	private void removeObjects(final Iterable<IObjectInfo> toRemove) {
		for (final IObjectInfo objectInfo : toRemove) {
			final ISeriesData series = DataManager.getInstance().getSerie(objectInfo.getSeries().getKey());
			if (series != null) {
				series.removeObject(objectInfo.getKey());
			}
		}
	}

	/**
	 * Static and usable without a reloader. Objects are lifted to series level and loaded
	 * non-interactively into the image area; the given actions then run in order, followed by the
	 * optional re-hangup.
	 */
	static void loadAdditionalObjects(final Collection<IObjectInfo> additionalObjects, final Runnable... actionsOnLoad) {
		LoadCommand
				.createNonInteractiveLoadCommand(
						DataInfoUtilities.getLevel(additionalObjects, Level.Series))
				.addToImageArea();
		for (final Runnable action : actionsOnLoad) {
			action.run();
		}

		if (IS_REHANGUP_ENABLED) {
			DataSelectionManager.getInstance().reHangup();
		}
	}
}
