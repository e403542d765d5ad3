/*
 * Collects, from a patient's loaded display sets, the images and studies of base studies flagged
 * for study monitoring, split by whether the frame's archive is in the enabled set. The
 * constructor does all the gathering. It picks the base studies and derives the initial load time
 * from their search timestamps. It records every frame of their display sets by SOP instance UID
 * in either the monitored or the other map. Finally it moves archives named by another archive's
 * thinSliceArchive property out of the regular sources into a separate map. Callers then query
 * keys, study infos and archives, and take image entries out by SOP instance UID through remove.
 */
package com.renvorio.pacs.impaxee.glue.monitoring;

import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.DataInfoNodeUtilities;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.properties.PropertiesOwner;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;
import org.apache.commons.lang3.tuple.Pair;

class AutomaticStudyMonitoringDataMap {
	private static final ALogger LOGGER = ALogger.getLogger(AutomaticStudyMonitoringDataMap.class);

	private static final long ONE_MINUTE = 1000L * 60;

	/**
	 * Archive names compared against the IDataInfoNode name of each frame's source in
	 * isStudyMonitoringEnabled.
	 */
	private final Set<String> enabledArchives;
	/**
	 * Monitored archives by identifier name; after construction these are clones where
	 * cloneIfPossible allows, minus any archive named as another's thin-slice archive.
	 */
	private final Map<String, IDataInfoSource> sources;
	/**
	 * Archives moved out of sources because some source's thinSliceArchive property names them,
	 * keyed by that name.
	 */
	private final Map<String, IDataInfoSource> thinSources;
	/**
	 * Study infos of monitored frames grouped by study key; a set because distinct study info
	 * objects may share one key.
	 */
	private final Map<String, Set<IStudyInfo>> studies;
	/**
	 * SOP instance UID of frames from enabled archives, mapped to the frame's update time (null if
	 * not positive) and every display set holding that frame.
	 */
	private final Map<String, Pair<Date, List<IDisplaySet>>> monitoredDisplaySets;
	/**
	 * Same layout for frames whose archive is not enabled, so remove can still find them.
	 */
	private final Map<String, Pair<Date, List<IDisplaySet>>> otherLoadedDisplaySets;
	/**
	 * Counted once per base-study display set, whether or not its frames come from an enabled
	 * archive.
	 */
	private int displaySetCountOfBaseStudy = 0;
	/**
	 * One minute before the latest search creation time of the base studies.
	 */
	private final Date initialLoad;

	/**
	 * Starts true and is cleared by the first base display set whose study has none of CT, MR or
	 * PT; stays true when there are no base display sets.
	 */
	private boolean hasOnlySliceData = true;

	AutomaticStudyMonitoringDataMap(final Set<String> enabledArchives, final IPatientRepresentation currentPatient) {
		this.enabledArchives = enabledArchives;
		this.sources = new HashMap<>();
		this.thinSources = new HashMap<>();
		this.studies = new HashMap<>();
		this.monitoredDisplaySets = new HashMap<>(256);
		this.otherLoadedDisplaySets = new HashMap<>(256);
		final Set<IStudyData> baseStudies = new HashSet<>();
		// Only base studies flagged isIncludedInStudyMonitoring are kept; the set drops duplicates
		// across containers.
		for (final IStudyContainer studyContainer : currentPatient.getStudyContainers()) {
			for (final IStudyData studyData : studyContainer.getBaseStudy().getStudies()) {
				if (studyData.isIncludedInStudyMonitoring()) {
					baseStudies.add(studyData);
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Monitoring base studies: {}", AutomaticStudyMonitoring.toLoggingString(baseStudies));
		}

		// The epoch is the floor, so any real timestamp wins; if no study has one, initialLoad
		// ends up at -60000 ms.
		Date latestSearchTime = new Date(0);
		for (final IStudyData study : baseStudies) {
			// The query object's grandparent carries the search's CREATION_TIMESTAMP attribute,
			// expected to be a Date.
			final Date searchTime = (Date) study.getQueryObject().getTreeParent().getTreeParent().getAttributes()
					.getProperty("CREATION_TIMESTAMP", null);
			if (searchTime != null && searchTime.after(latestSearchTime)) {
				latestSearchTime = searchTime;
			}
		}
		// Example: a latest search at 10:05:00 gives an initial load of 10:04:00.
		this.initialLoad = new Date(latestSearchTime.getTime() - ONE_MINUTE);

		for (final IDisplaySet displaySet : currentPatient.getDecompositionRuntime().getDisplaySets()) {
			final IStudyData study = displaySet.getStudy();
			// Display sets of studies outside the base set are ignored entirely and not counted.
			if (baseStudies.contains(study)) {
				LOGGER.trace("Monitoring {} of study {}", displaySet, study.getStudyInstanceUID());
				if (!isSliceStudy(study)) {
					this.hasOnlySliceData = false;
				}
				displaySetCountOfBaseStudy++;
				// Walks every frame of the two-dimensional frame array; a frame in several display
				// sets collects all of them in its list.
				for (final IFrameObjectData frame : new TwoDArrayIterator<>(displaySet.getFrames())) {
					put(frame, displaySet);
				}
			}
		}

		// Thin-slice archive names are read from the original sources before they are replaced by
		// clones.
		final Set<String> thinSliceArchives = new HashSet<>();
		for (final IDataInfoSource source : this.sources.values()) {
			final String thinSlice = getNameOfThinSliceArchive(source);
			if (thinSlice != null) {
				thinSliceArchives.add(thinSlice);
			}
		}
		// From here on, values may be clones rather than the frames' own source objects.
		this.sources.replaceAll((name, source) -> DataInfoNodeUtilities.cloneIfPossible(source));

		// Names without a collected source are skipped, so thinSources only holds archives that
		// supplied monitored frames.
		for (final String name : thinSliceArchives) {
			final IDataInfoSource source = this.sources.remove(name);
			if (source != null) {
				this.thinSources.put(name, source);
			}
		}
	}

	/**
	 * True on the first modality equal to CT, MR or PT ignoring case; false for an empty modality
	 * list.
	 */
	private boolean isSliceStudy(final IStudyData study) {
		for (final String mod : study.getModalitiesInStudy()) {
			if (mod.equalsIgnoreCase("CT")) {
				return true;
			}

			if (mod.equalsIgnoreCase("MR")) {
				return true;
			}

			if (mod.equalsIgnoreCase("PT")) {
				return true;
			}
		}

		return false;
	}

	boolean hasOnlySliceData() {
		return hasOnlySliceData;
	}

	/**
	 * A null result means no thin-slice archive; both callers check for it.
	 */
	private String getNameOfThinSliceArchive(final IDataInfoSource source) {
		final PropertiesOwner props = source.getIdentifier().getPropertiesOwner();

		return props.properties().getProperty("thinSliceArchive");
	}

	public Date getInitialLoad() {
		return initialLoad;
	}

	public int getDisplaySetCountOfBaseStudy() {
		return displaySetCountOfBaseStudy;
	}

	/**
	 * A source that is not an IDataInfoNode never counts as enabled.
	 */
	private boolean isStudyMonitoringEnabled(final IDataInfoSource archive) {
		return (archive instanceof IDataInfoNode) && enabledArchives.contains(((IDataInfoNode) archive).getName());
	}

	private void put(final IFrameObjectData frame, final IDisplaySet displaySet) {
		// The archive and the study info come from the main frame's query object; the study info
		// is its grandparent.
		final IDataInfoSource source = frame.getMainFrame().getQueryObject().getSource();
		if (isStudyMonitoringEnabled(source)) {
			this.sources.put(source.getIdentifier().getName(), source);
			IStudyInfo study = (IStudyInfo) frame.getMainFrame().getQueryObject().getTreeParent().getTreeParent();
			studies.computeIfAbsent(study.getKey(), key -> new HashSet<>()).add(study);

			put(monitoredDisplaySets, frame, displaySet);
		} else {
			put(otherLoadedDisplaySets, frame, displaySet);
		}
	}

	private void put(final Map<String, Pair<Date, List<IDisplaySet>>> displaySets, final IFrameObjectData frame,
			final IDisplaySet displaySet) {
		// The first display set seen for a UID creates the entry and fixes its date; later ones
		// only append. Example: an update timestamp of 0 stores a null date.
		Pair<Date, List<IDisplaySet>> image = displaySets.get(frame.getSOPInstanceUID());
		if (image == null) {
			final long timestamp = frame.getMainFrame().getObjectUpdateTimestamp();
			image = Pair.of(timestamp > 0 ? new Date(timestamp) : null, new ArrayList<>(1));
			displaySets.put(frame.getSOPInstanceUID(), image);
		}
		image.getRight().add(displaySet);
	}

	/**
	 * The monitored map is checked first; returns null when the UID is in neither map. A UID in
	 * both loses only its monitored entry per call.
	 */
	Pair<Date, List<IDisplaySet>> remove(final String sopInstanceUID) {
		Pair<Date, List<IDisplaySet>> result = monitoredDisplaySets.remove(sopInstanceUID);
		if (result == null) {
			result = otherLoadedDisplaySets.remove(sopInstanceUID);
		}

		return result;
	}

	List<IDataInfoSource> getSources() {
		// A copy, so callers can change it without touching the map.
		return new ArrayList<>(this.sources.values());
	}

	boolean hasThickSliceArchives() {
		// True when at least one archive was moved into thinSources.
		return !thinSources.isEmpty();
	}

	IDataInfoSource getThinSliceArchive(final String studyKey) {
		// Any one study info of the key decides; an unknown key logs a warning and yields null.
		final Optional<IStudyInfo> study = getStudyInfos(studyKey).stream().findAny();
		if (!study.isPresent()) {
			LOGGER.warn("Unknown study: {}", studyKey);
			return null;
		}

		return getThinSliceArchive(study.get());
	}

	IDataInfoSource getThinSliceArchive(final IStudyInfo study) {
		// Uses the study's own source property; null when that property is unset or the named
		// archive was never collected.
		final String thinSource = getNameOfThinSliceArchive(study.getSource());
		if (thinSource == null) {
			return null;
		}

		return this.thinSources.get(thinSource);
	}

	Set<String> getStudyKeys() {
		// A live view of the map's keys.
		return this.studies.keySet();
	}

	Set<IStudyInfo> getStudyInfos(String studyKey) {
		// Unknown keys give an empty set.
		return this.studies.getOrDefault(studyKey, Collections.emptySet());
	}

	List<ISeriesInfo> getSeriesInfo(String studyKey) {
		return DataInfoUtilities.getLevel(getStudyInfos(studyKey), ISeriesInfo.class);
	}

	Set<String> getSOPInstanceUIDs() {
		// A live view holding only monitored UIDs; it shrinks as remove is called.
		return monitoredDisplaySets.keySet();
	}

	Set<IDisplaySet> getDisplaySets() {
		// Union of all monitored display sets, deduplicated across images.
		final Set<IDisplaySet> result = new HashSet<>();
		for (final Pair<Date, List<IDisplaySet>> list : monitoredDisplaySets.values()) {
			result.addAll(list.getRight());
		}

		return result;
	}

	boolean isEmpty() {
		// True when nothing was monitored or every monitored UID has been removed.
		return monitoredDisplaySets.isEmpty();
	}

	@Override
	public String toString() {
		// Shows only archive names and study keys, not the image maps.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE) //
				.append("sources", this.sources.keySet()) //
				.append("thinSources", this.thinSources.keySet()) //
				.append("studies", this.studies.keySet()) //
				.toString();
	}
}
