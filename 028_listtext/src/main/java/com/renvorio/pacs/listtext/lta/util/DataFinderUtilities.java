package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.lta.datafinder.DataFinderFactory;
import com.renvorio.pacs.listtext.lta.datafinder.IDataFinder;
import com.renvorio.pacs.listtext.lta.filter.FilterHelper;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilter;
import com.renvorio.pacs.listtext.lta.search.ISearchThread;
import com.renvorio.pacs.listtext.lta.search.SearchHandler;
import com.renvorio.pacs.listtext.lta.util.referencedobject.DefaultReferencedObjectRetriever;
import com.renvorio.pacs.listtext.lta.util.referencedobject.KeyObjectParser;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Tag;

/**
 * Static helpers that look up studies and instances through the configured data finders, with an
 * optional debug node whose series are merged into the results.
 */
public class DataFinderUtilities {

	private static final ALogger logger = ALogger.getLogger(DataFinderUtilities.class);

	/**
	 * Process-wide and unsynchronized; set through setDebugNode, null disables all debug node
	 * handling.
	 */
	private static IDataInfoNode debugNode = null;

	/**
	 * Find Studies referenced in a session
	 * 
	 * @param preferredSource the source (study). Others may be taken, if
	 *                        preferred does not contain the study (problem with
	 *                        inhomoguos setup)
	 * @param studyInstanceUID the study to get from the preferred node
	 * @return the list of the studies found
	 */
	public static List<IStudyInfo> findStudiesReferencedInSession(IDataInfoSource preferredSource, String studyInstanceUID) {
		logger.debug("Lookup study (UID: {})", studyInstanceUID);
		List<IStudyInfo> studies = null;
		IDataInfoSource source = null;
		IDataInfoSource preferredNode = preferredSource;
		// When the preferred source is the debug node itself, it is not passed on as preferred, so
		// the debug node is only queried afterwards by extendSearchToDebugNodeIfPresent.
		if (debugNode != null && preferredSource != null && Objects.equals(debugNode.getIdentifier(), preferredSource.getIdentifier())) {
			preferredNode = null;
		}
		// Finders are tried in factory order and the first non-empty result wins; later finders
		// are never asked, even if they hold more copies of the study.
		for (IDataFinder finder : DataFinderFactory.getInstance().getDataFinders()) {
			studies = finder.findStudy(studyInstanceUID, DefaultReferencedObjectRetriever.getDataNodesForKOReferences(preferredNode));
			if (CollectionUtils.isNotEmpty(studies)) {
				/*if we have found a study on one node we stop the search */
				source = studies.get(0).getSource();
				break;
			}
		}
		// If no finder found anything, studies is whatever the last finder returned (null or
		// empty) and source stays null.
		return extendSearchToDebugNodeIfPresent(studyInstanceUID, studies, source);
	}

	/**
	 * Same first-hit search as findStudiesReferencedInSession, but by patient, accession number
	 * and UID; the debug node is only consulted when studyInstanceUID is non-null.
	 */
	public static List<IStudyInfo> findStudies(String patientID, String issuerOfPatientID, String studyInstanceUID, String accNr, boolean bypassSecurity, boolean requireImagingStudy) {
		List<IStudyInfo> studies = null;
		String s = null;
		IDataInfoSource source = null;
		if (logger.isDebugEnabled()) {
			s = "(UID: " + studyInstanceUID + ", AccNr: " + accNr + ")";
			logger.debug("Lookup study " + s + " ...");
		}
		for (IDataFinder finder : DataFinderFactory.getInstance().getDataFinders()) {
			studies = finder.findStudies(patientID, issuerOfPatientID, studyInstanceUID, accNr, bypassSecurity, requireImagingStudy);
			if (CollectionUtils.isNotEmpty(studies)) {
				source = studies.get(0).getSource();
				break;
			}
		}
		return extendSearchToDebugNodeIfPresent(studyInstanceUID, studies, source);
	}

	/**
	 * If a debug node is present we will try to find the study and the series on it.
	 * If the study was already found on another node, the series of the debug node are merged into it.
	 * @param studyInstanceUID the uid of the study we search
	 * @param studiesFromArchive the value if study was found on another node
	 * @param archive the src of studies
	 * @return the list of studies
	 */
	private static List<IStudyInfo> extendSearchToDebugNodeIfPresent(String studyInstanceUID, List<IStudyInfo> studiesFromArchive, IDataInfoSource archive) {
		List<IStudyInfo> studies = studiesFromArchive;
		IDataInfoSource source = archive;
		if (debugNode != null && studyInstanceUID != null) {
			try {
				IPersistantFilter filter = FilterUtilities.getStudyForUID(studyInstanceUID);
				IRootInfo droot = debugNode.getDataInfo(filter);
				// Advanced filters are applied a second time on the client, since the debug node
				// may not evaluate every part of the query itself.
				if (filter instanceof AdvancedFilter) {
					droot = ((AdvancedFilter) filter).filterOnClient(droot, debugNode.getSearchTags() == null,
							debugNode.getIdentifier().isEnabled(NodeProperty.ORQueriesSupported));
				}
				// Studies found elsewhere keep their identity and only gain the debug node's
				// series; otherwise the debug node's studies become the result.
				if(studies != null && !studies.isEmpty()) {
					for (IStudyInfo study : studies) {
						if (Objects.equals(study.getStudyUID(), studyInstanceUID)) {
							List<ISeriesInfo> series = DataInfoUtilities.getLevel(droot, ISeriesInfo.class);
							if (!series.isEmpty()) {
								mergeIntoParent(study, series, DataFinderUtilities::mergeSeries);
								updateModalitiesInStudy(study, series);
							}
						}
					}
				} else {
					studies = DataInfoUtilities.getLevel(droot, IStudyInfo.class);
					source = debugNode;
				}
			} catch (Exception e) {
				logger.error("Error on debug node", e);
			}
		}
		if (logger.isDebugEnabled()) {
			if (CollectionUtils.isNotEmpty(studies)) {
				logger.debug("Study found: " + studyInstanceUID + " on " + source);
			} else {
				logger.debug("Study not found " + studyInstanceUID);
			}
		}
		return studies;
	}

	public static List<IObjectInfo> findObjects(IDataInfoSource source, Collection<String> instanceUIDs) {
		return findObjects(Collections.singletonList(source), instanceUIDs);
	}

	public static List<IObjectInfo> findObjects(Collection<? extends IDataInfoSource> sources, Collection<String> instanceUIDs) {
		SearchHandler search = new SearchHandler();
		for (IDataInfoSource source : sources) {
			search.addDataInfoSource(source);
		}
		// Sources are registered before this check, but an empty UID list returns a new empty list
		// without searching.
		if (instanceUIDs.isEmpty()) {
			return new ArrayList<>(0);
		}
		Cancelable cancelable = search.search(FilterUtilities.getInstances(instanceUIDs), null, false);

		if (cancelable instanceof ISearchThread) {
			return DataInfoUtilities.getLevel(((ISearchThread) cancelable).getResult(), IObjectInfo.class);
		}

		// Null, not an empty list, when the search handler did not start a synchronous search
		// thread.
		return null;
	}

	/**
	 * @param source The source to search in
	 * @param instances A map which maps instance uids to their references
	 * @return the found objects, or null if the search could not be run
	 */
	public static List<IObjectInfo> findKOObjects(IDataInfoSource source, Map<String, ReferencedSOP> instances) {
		return findKOObjects(source, instances, null);
	}

	/**
	 * Decides per source whether all UIDs can be sent in one multi-valued query: DICOM nodes only
	 * if their "multivaluedUIDs" property is "true", DICOMPS never, other types always.
	 */
	public static List<IObjectInfo> findKOObjects(IDataInfoSource source, Map<String, ReferencedSOP> instances, String patientKey) {
		SearchHandler search = new SearchHandler();
		search.addDataInfoSource(source);
		boolean multiValueUIDSearch = true;
		String type = source.getIdentifier().getType();
		if (type.equals("DICOM")) {
			multiValueUIDSearch = Boolean.parseBoolean(source.getIdentifier().getPropertiesOwner().properties().getProperty("multivaluedUIDs"));
		} else if (type.equals("DICOMPS")) {
			multiValueUIDSearch = false;
		}
		// One search per reference, so n references cost n queries; results are merged into a
		// single root.
		if (!multiValueUIDSearch) {
			// e. a. DICOMPS
			IRootInfo result = DataInfoUtilities.createRoot();
			for (ReferencedSOP el : instances.values()) {
				Cancelable cancelable = search.search(KeyObjectParser.getFilter(el), null, false);

				if (cancelable instanceof ISearchThread) {
					DataInfoUtilities.mergeRoots(result, ((ISearchThread) cancelable).getResult());
				}
			}
			return DataInfoUtilities.getLevel(result, IObjectInfo.class);
		}

		Cancelable cancelable = search.search(FilterUtilities.getInstancesByKeys(instances.keySet(), patientKey), null, false);

		if (cancelable instanceof ISearchThread) {
			return DataInfoUtilities.getLevel(((ISearchThread) cancelable).getResult(), IObjectInfo.class);
		}
		return null;
	}
	
	
	/**
	 * Searches the sources in order and stops once every instance is found. Instances found on an
	 * earlier source are not searched again on later ones. Duplicate SOP instance UIDs in images
	 * collapse to the last reference.
	 */
	public static List<IObjectInfo> findObjectsIncremental(List<? extends IDataInfoSource> sources, Collection<ReferencedSOP> images, boolean isSession, String patientKey) {
		if (sources != null && !sources.isEmpty()) {
			if (images != null && !images.isEmpty()) {
				Map<String, ReferencedSOP> toSearch = new HashMap<>(images.size());
				for (ReferencedSOP el : images) {
					toSearch.put(el.getSOPInstanceUID(), el);
				}
				List<IObjectInfo> result = new ArrayList<>();
				IRootInfo baseRoot = null;
				if (isSession) {
					// For sessions, whole studies are fetched first; only instances still missing
					// go to the per-instance search below.
					baseRoot = fastSessionRetrieval(toSearch, sources, patientKey, result);
				}
				for (IDataInfoSource source : sources) {
					if (toSearch.isEmpty()) {
						break;
					}
					logger.debug("Incremental search for " + toSearch.size() + " instances in source node " + source);
					List<IObjectInfo> sourceResult = findKOObjects(source, toSearch, patientKey);
					if (sourceResult != null && !sourceResult.isEmpty()) {
						result.addAll(sourceResult);
						// Collect the roots of the found objects in a single root
						List<IRootInfo> roots = DataInfoUtilities.getRoots(sourceResult);
						if(roots != null) {
							for(IRootInfo root: roots) {
								if(baseRoot == null) {
									baseRoot = root;
								} else {
									baseRoot = DataInfoUtilities.mergeRoots(baseRoot, root);
								}
							}
						}
						for (IObjectInfo o : sourceResult) {
							// Removing found UIDs here is what keeps later sources from returning
							// the same instance twice.
							toSearch.remove(o.getSOPInstanceUID());
						}
					}
				}
				if (!toSearch.isEmpty()) {
					logger.warn("Unable to find all instances. Missing Objects: " + toSearch.size());
				}
				return result;
			}
			logger.warn("No instance-uids specified. Incremental search will return 0 results!");
		} else {
			logger.warn("No source nodes specified. Incremental search will return 0 results!");
		}
		// Reached when sources or images are null or empty; the returned list is immutable.
		return Collections.emptyList();
	}

	public static void setDebugNode(IDataInfoNode node) {
		DataFinderUtilities.debugNode = node;
	}

	/**
	 * Retrieves the studies of a session from the sources and adds the found objects to the result.
	 * Found entries are removed from the search map
	 * @param toSearch the entries we search a map from SOPInstanceUID to reference
	 * @param sources list of sources to look in
	 * @param patientKey that might be necessary for patient queries
	 * @param result the list of resulting objects
	 * @return the merged root of all found studies
	 */
	private static IRootInfo fastSessionRetrieval(Map<String, ReferencedSOP> toSearch, List<? extends IDataInfoSource> sources, String patientKey, List<IObjectInfo> result) {
		Set<SOPInstanceReference> studies = new HashSet<>();
		for (ReferencedSOP el : toSearch.values()) {
			studies.add(el.getSeries().getStudyRef());
		}
		IRootInfo root = null;
		for (IDataInfoSource source : sources) {
			for (SOPInstanceReference study : studies) {
				IDataInfo searchResult = FilterHelper.performSyncSearch(FilterUtilities.getStudyForUID(study.getStudyInstanceUID(), patientKey), source);
				if (searchResult == null) {
					continue;
				}
				IRootInfo nroot = DataInfoUtilities.getRoot(searchResult);
				List<IStudyInfo> foundStudies = DataInfoUtilities.getLevel(nroot, IStudyInfo.class);
				if (root == null) {
					root = nroot;
				} else {
					DataInfoUtilities.mergeRoots(root, nroot);
				}
				List<IObjectInfo> objs = null;
				// With exactly one study the object level is taken directly from it; otherwise all
				// objects of the root are collected.
				if (foundStudies.size() == 1) {
					objs = PerformanceUtils.getObjectLevel(foundStudies.get(0));
				} else {
					objs = DataInfoUtilities.getLevel(nroot, Level.Object);
				}
				// Keeps only the objects that were asked for, and takes each one off toSearch so
				// it is not added again from another source.
				for (Iterator<IObjectInfo> it = objs.iterator(); it.hasNext();) {
					String key = it.next().getKey();
					if (!toSearch.containsKey(key)) {
						/* Remove objects from temp result, which were not in the list*/
						it.remove();
					} else {
						// Remove instances out of in the list of the search params
						toSearch.remove(key);
					}
				}
				result.addAll(objs);
			}
			// Checked only after all studies of a source were queried, so one source is always
			// fully searched.
			if (toSearch.isEmpty()) {
				break;
			}
		}
		return root;
	}

	/**
	 * Children are matched by key: a match is passed to the merger, anything else is added as a
	 * new child. Each match scans every existing child, so cost grows with existing times new
	 * children.
	 */
	private static void mergeIntoParent(IDataInfo parent, List<? extends IDataInfo> newChildren, IDataMerger existingDataMerger) {
		List<? extends IDataInfo> existingChildren = parent.children();
		for (IDataInfo newChild : newChildren) {
			Optional<? extends IDataInfo> existingChild = existingChildren.stream().filter(dataInfo -> newChild.getKey().equals(dataInfo.getKey())).findAny();
			if (existingChild.isPresent()) {
				existingDataMerger.merge(parent, existingChild.get(), newChild);
			} else {
				parent.addChild(newChild);
			}
		}
	}

	private static void mergeSeries(IDataInfo existingStudy, IDataInfo existingSeries, IDataInfo newSeries) {
		mergeIntoParent(existingSeries, newSeries.children(), DataFinderUtilities::replaceObjectInSeries);
	}

	/**
	 * Object from the debug node replaces the existing object with the same key.
	 */
	private static void replaceObjectInSeries(IDataInfo existingSeries, IDataInfo existingObject, IDataInfo newObject) {
		existingSeries.removeChild(existingObject);
		existingSeries.addChild(newObject);
	}

	private static void updateModalitiesInStudy(IStudyInfo study, Iterable<ISeriesInfo> series) {
		for (ISeriesInfo seriesInfo : series) {
			String modality = seriesInfo.getString(Tag.Modality);
			if (modality != null) {
				DataInfoUtilities.updateModalitiesInStudy(study, modality);
			}
		}
	}

	@FunctionalInterface
	private interface IDataMerger {
		void merge(IDataInfo parent, IDataInfo existingChild, IDataInfo newChild);
	}
}
