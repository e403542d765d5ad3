/*
 * Runs patient-wide archive searches for a base study's patient, then groups the studies found and
 * lets a subclass pick the relevant prior groups, reporting progress through IRelevancyListener
 * callbacks. Each public entry method builds a filter, chooses the sources, and hands a
 * PriorSearchHandler to a SearchHandler. That handler is also the Cancelable returned to callers.
 * It gets searchSuccess for each source result, which it forwards on a new thread, and then
 * searchFinished, where relevancy is evaluated and the final notification sent. The hook and its
 * handlers share a single-slot cache, cacheKey and cachedResult, guarded by the hook's monitor, so
 * one search's result can be reused once by the next search with the same filter and source.
 * Subclasses supply the extra search nodes and the relevancy rule.
 */
package com.renvorio.pacs.listtext.lta.priors;

import com.renvorio.pacs.base.util.PatientMergeUtilities;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.DataInfoNodeUtilities;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.integration.Messages;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryTypes;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilter;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionFactory;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.grouping.StudyGrouping;
import com.renvorio.pacs.listtext.lta.search.ISearchHandler;
import com.renvorio.pacs.listtext.lta.search.ISearchThread;
import com.renvorio.pacs.listtext.lta.search.SearchHandler;
import com.renvorio.pacs.listtext.lta.search.SearchHandlerListener;
import com.renvorio.pacs.listtext.lta.util.SendError;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractPriorsHook implements IPriorsHook {

	private static final ALogger log = ALogger.getLogger(AbstractPriorsHook.class);

	/**
	 * Chosen by getArchiveType. NotSearchable makes startSearch answer locally without a search,
	 * the first constant expands the filter to Series level, and Dicom keeps the filter's default
	 * expand level.
	 */
	private enum ArchiveType {
		Agfa, Dicom, NotSearchable
	}

	/**
	 * Describes the search scope for PriorSearchHandler.toString. It reads the subclass settings
	 * at call time, so the text follows the current configuration rather than the one at
	 * construction.
	 */
	private class DefaultSearchNode implements ISearchNode {

		private final IDataInfoSource baseStudySource;

		DefaultSearchNode(IDataInfoSource baseStudySource) {
			this.baseStudySource = baseStudySource;
		}

		@Override
		public String getDescription() {

			StringBuilder text = new StringBuilder();

			// When all nodes are searched the base source name is left out, because the all-nodes
			// text already covers it.
			if (isSearchInAllNodes()) {
				text.append(Messages.getString("AbstractPriorsHook.AllNodes")); //$NON-NLS-1$
			} else {
				if (baseStudySource != null) {
					text.append(baseStudySource.getIdentifier().getName());
				}

				if (getAdditionalSearchNode() != null) {
					text.append(' ');
					text.append(Messages.getString("AbstractPriorsHook.and")); //$NON-NLS-1$
					text.append(' ');

					text.append(getAdditionalSearchNode().getName());
				}
			}

			return text.toString();
		}

	}

	/**
	 * Describes the exact source list held by the SearchHandler. One source prints alone, and
	 * several print in list form, such as "[a, b]".
	 */
	private static class DataInfoSourceWrapper implements ISearchNode {

		private final List<IDataInfoSource> sources;

		public DataInfoSourceWrapper(List<IDataInfoSource> sources) {
			this.sources = sources;
		}

		@Override
		public String getDescription() {
			if (sources.size() == 1) {
				return sources.get(0).toString();
			}

			return sources.toString();
		}
	}

	@FunctionalInterface
	private interface ISearchNode {
		String getDescription();
	}

	/**
	 * Listener for one search and the Cancelable given back to callers. The search calls
	 * searchSuccess once per source result and finally searchFinished, so studiesFound can come
	 * several times before relevantFound and searchFinished.
	 */
	private class PriorSearchHandler implements SearchHandlerListener, Cancelable {

		/**
		 * Maps all found studies to the base groups to evaluate. The single-study constructor
		 * groups the base study with the found studies, while the group constructor ignores its
		 * input and returns the given groups.
		 */
		private final Function<List<IStudyInfo>, List<IStudyInfoGroup>> baseStudiesSupplier;
		private final String patientKey;
		private final String issuerOfPatientID;
		private final IPatientInfo patient;
		/**
		 * True only for the MPI search. It then disables the issuer filtering in searchSuccess and
		 * merges the found studies into the base patient.
		 */
		private final boolean coercePatientName;
		private final ISearchNode searchNode;

		private final List<IRelevancyListener> listeners;

		/**
		 * Non-null while a search is in progress, which is what isRunning reports.
		 */
		private Cancelable searchCancel = null;
		private boolean isCanceled = false;

		/**
		 * Cleared only by the whole-patient constructor, so that search reports studies and
		 * completion but never relevantFound.
		 */
		private boolean evaluateRelevancy = true;

		/**
		 * Set by search() on a cache miss. When it is set, getWholePatient stores a copy of the
		 * final result in the hook's cache slot.
		 */
		private String cacheKey = null;

		/**
		 * Passes a null supplier, which is fine because evaluateRelevancy is turned off right
		 * after and the supplier is then never called.
		 */
		public PriorSearchHandler(IPatientInfo patient, IDataInfoSource sourceArchive, List<IRelevancyListener> listeners) {
			this(null, // baseStudy
					patient, new DefaultSearchNode(sourceArchive), listeners, false /* not coerce patient */
			);
			evaluateRelevancy = false;
		}

		public PriorSearchHandler(IStudyInfo baseStudy, IPatientInfo patientInfo, List<IRelevancyListener> listeners) {
			this(allStudies -> groupStudies(baseStudy, allStudies), patientInfo, new DefaultSearchNode(baseStudy.getSource()),
					listeners, false /* not coerce patient */
			);

		}

		PriorSearchHandler(List<IStudyInfoGroup> baseStudies, IPatientInfo patientInfo, List<IDataInfoSource> sources,
		        List<IRelevancyListener> listeners, boolean coercePatient) {
			this(allStudies -> baseStudies, patientInfo, new DataInfoSourceWrapper(sources), listeners, coercePatient);
		}

		private PriorSearchHandler(Function<List<IStudyInfo>, List<IStudyInfoGroup>> baseStudiesSupplier,
				IPatientInfo patientInfo, ISearchNode searchNode, List<IRelevancyListener> listeners,
				boolean coercePatient) {
			this.baseStudiesSupplier = baseStudiesSupplier;
			this.patientKey = patientInfo.getKey();
			// Key and issuer are copied now so later callbacks don't need patientInfo. The patient
			// object is kept only when it must receive merged MPI studies.
			this.issuerOfPatientID = patientInfo.getString(1048609); // (0010,0021) Issuer of Patient ID
			this.patient = coercePatient ? patientInfo : null;
			this.coercePatientName = coercePatient;
			this.searchNode = searchNode;

			this.listeners = listeners;

		}

		public void setCacheKey(String key) {
			this.cacheKey = key;
		}

		void setCancelSearch(Cancelable cancel) {
			this.searchCancel = cancel;
		}

		/**
		 * Sets isCanceled so a later searchFinished reports nothing more. Listeners are told at
		 * once that the search ended canceled, with an empty list.
		 */
		@Override
		public void cancel() {
			isCanceled = true;
			if (searchCancel != null) {
				searchCancel.cancel();
			}
			searchCancel = null;

			for (IRelevancyListener el : listeners) {
				el.searchFinished(patientKey, Collections.emptyList(), true);
			}
		}

		@Override
		public void searchStarted(ISearchHandler sh, ISearchThread st) {
			// empty
		}

		@Override
		public void searchFinished(ISearchHandler sh, ISearchThread st) {
			// Relevancy is computed per base group from the full study list. It is reported only
			// if cancel() has not run, since cancel already sent the final callback.
			List<IStudyInfo> olderList = getWholePatient(st);
			if (evaluateRelevancy) {
				List<IStudyInfoGroup> baseStudies = baseStudiesSupplier.apply(olderList);
				for (IStudyInfoGroup baseStudy : baseStudies) {
					List<IStudyInfoGroup> priorsList = selectRelevantPriors(baseStudy, olderList);

					if (!isCanceled) {
						for (IRelevancyListener el : listeners) {
							el.relevantFound(patientKey, baseStudy, priorsList);
						}
					}
				}
			}
			if (!isCanceled) {
				searchCancel = null;
				for (IRelevancyListener el : listeners) {
					el.searchFinished(patientKey, olderList, false);
				}

			}

			// Cleared on every path so isRunning turns false once the search has finished.
			searchCancel = null;
		}

		/**
		 * Outside MPI mode, patients whose Issuer of Patient ID differs from the base patient's
		 * are removed from the result tree in place. For example, with base issuer "A" and result
		 * patients "A" and "B", only "A" is forwarded.
		 */
		@Override
		public void searchSuccess(ISearchHandler sh, ISearchThread st, IDataInfoSource dataInfoSource, IDataInfo root) {
			if (!coercePatientName) {
				List<IPatientInfo> patientInfos = DataInfoUtilities.getLevel(root, IPatientInfo.class);
				for (IPatientInfo pat : patientInfos) {
					if (!CompareUtils.equals(pat.getString(1048609), issuerOfPatientID)) {
						root.removeChild(pat);
					}
				}
			}

			// Listener delivery runs on its own thread, not the search callback thread.
			new Sender(root).start();
		}

		private class Sender extends Thread {

			private IDataInfo root;

			public Sender(IDataInfo root) {
				this.root = root;
			}

			@Override
			public void run() {
				List<IStudyInfo> studies = DataInfoUtilities.getLevel(root, IStudyInfo.class);
				if (coercePatientName) {
					PatientMergeUtilities.addMPIStudiesToPatient(patient, studies);
				}

				for (IRelevancyListener el : listeners) {
					// Each listener gets its own copy, so one listener changing its list cannot
					// affect the others.
					List<IStudyInfo> nstudies = new ArrayList<>(studies);
					el.studiesFound(patientKey, nstudies);
				}
			}
		}

		/**
		 * Listeners are not notified here. The error is forwarded only when a master data node is
		 * configured.
		 */
		@Override
		public void searchFailure(ISearchHandler sh, ISearchThread st, IDataInfoSource dataInfoSource, Throwable t) {

			if (Base.getMasterDataNode() != null) {
				SendError.sendPixManagerError(t);
			}
		}

		/**
		 * Returns the studies under every patient in the final result as an unmodifiable list, or
		 * an empty list when there is no result or no patient. On a cache miss the result is
		 * cloned into the hook's slot under its lock. It is copied only when the stored key
		 * differs, so two identical searches in a row don't copy twice.
		 */
		private List<IStudyInfo> getWholePatient(ISearchThread st) {
			IRootInfo di = st.getResult();
			if (di == null) {
				return Collections.emptyList();
			}

			if (cacheKey != null) {
				synchronized (AbstractPriorsHook.this) {
					if (!Objects.equals(AbstractPriorsHook.this.cacheKey, cacheKey)) {
						AbstractPriorsHook.this.cacheKey = cacheKey;
						AbstractPriorsHook.this.cachedResult = DataInfoUtilities.getRoot(DataInfoUtilities.cloneData(Collections.singletonList(di), true).get(0));
					}
				}
			}

			List<IPatientInfo> patientInfos = DataInfoUtilities.getLevel(di, IPatientInfo.class);
			if (patientInfos.isEmpty()) {
				return Collections.emptyList();
			}

			return Collections.unmodifiableList(DataInfoUtilities.getLevel(patientInfos, IStudyInfo.class));
		}

		@Override
		public String toString() {

			StringBuilder text = new StringBuilder();
			text.append(Messages.getString("AbstractPriorsHook.SearchingIn")); //$NON-NLS-1$
			text.append(' ');
			text.append(searchNode.getDescription());

			return text.toString();
		}

		public boolean isRunning() {
			return searchCancel != null;
		}

	}

	/**
	 * Single-slot cache shared with every handler and guarded by this object's monitor.
	 * getWholePatient writes it, and search() takes it out once and empties it.
	 */
	protected String cacheKey = null;
	protected IRootInfo cachedResult = null;
	/**
	 * Node types that startAnotherSearch skips when no explicit node is given. The list is not
	 * applied to getAdditionalNodes.
	 */
	private List<String> notSearchedDataNodeTypes = new ArrayList<>();

	public AbstractPriorsHook() {
		this.notSearchedDataNodeTypes.add("DICOMFILE"); //$NON-NLS-1$
		this.notSearchedDataNodeTypes.add("DICOMDIR"); //$NON-NLS-1$
		this.notSearchedDataNodeTypes.add("IMPAXEE"); //$NON-NLS-1$
		this.notSearchedDataNodeTypes.add("DICOMCACHE"); //$NON-NLS-1$
	}

	/**
	 * Takes the patient of the first study in the first non-empty group. It returns null for a
	 * null list or all-empty groups, which makes the start methods return null without searching.
	 */
	private IPatientInfo getPatient(List<IStudyInfoGroup> studyGroups) {
		if (studyGroups != null) {
			for (IStudyInfoGroup studyGroup : studyGroups) {
				if (!studyGroup.isEmpty()) {
					return studyGroup.getStudies().get(0).getPatient();
				}
			}
		}
		return null;
	}

	/**
	 * Searches for everything on the patient at Study level, either in the given node or in every
	 * configured node not in the skip list. The handler evaluates relevancy for the given base
	 * groups and filters by issuer, because coercePatient is false.
	 */
	@Override
	public Cancelable startAnotherSearch(List<IStudyInfoGroup> baseStudies, List<IRelevancyListener> listeners,
	        IDataInfoNode node) {
		IPatientInfo patient = getPatient(baseStudies);
		if (patient == null) {
			return null;
		}

		IPersistantFilter filter = FilterUtilities.getEverythingForPatient(patient);
		filter.setExpandLevel(Level.Study);

		SearchHandler search = new SearchHandler();
		search.setSourcesPresorted(true);
		if (node != null) {
			search.addDataInfoSource(node);
		} else {
			for (IDataInfoNode node1 : Base.getDataInfoNodes()) {
				String type = node1.getType();
				if (!notSearchedDataNodeTypes.contains(type)) {
					search.addDataInfoSource(node1);
				}
			}
		}
		PriorSearchHandler handler = new PriorSearchHandler(baseStudies, patient, search.getDataInfoSources(),
		        listeners, false);
		Cancelable cancel = search.search(filter, handler);
		// Registered after search() returns, so the handler can forward cancel() to the running
		// search.
		handler.setCancelSearch(cancel);
		return handler;
	}

	/**
	 * Matches on Patient ID and Issuer of Patient ID on the master node only. Each criterion is
	 * added only when that attribute is non-null. With coercePatient true, issuer filtering is
	 * skipped and the found studies are merged into the base patient.
	 */
	@Override
	public Cancelable startMPISearch(List<IStudyInfoGroup> baseStudies, List<IRelevancyListener> listeners,
	        IDataInfoNode masterNode) {
		IPatientInfo patient = getPatient(baseStudies);
		if (patient == null) {
			return null;
		}

		// (0010,0020) Patient ID and (0010,0021) Issuer of Patient ID
		String patientID = patient.getAttributes().getString(1048608, null);
		String patientIDIssuer = patient.getAttributes().getString(1048609, null);
		AdvancedFilter filter = new AdvancedFilter("MPI"); //$NON-NLS-1$
		if (patientID != null) {

			FilterEntryCriterion patId = DicomSearchCriterionFactory.getInstance().createSearchCriterion(
			        1048608);
			filter.addEntry(new SimpleFilterEntry(Level.Patient, patId, FilterEntryTypes.instanceEquals,
			        new String[] { patientID }));
		}
		if (patientIDIssuer != null) {
			FilterEntryCriterion patIdIssuer = DicomSearchCriterionFactory.getInstance().createSearchCriterion(
			        1048609);
			filter.addEntry(new SimpleFilterEntry(Level.Patient, patIdIssuer, FilterEntryTypes.instanceEquals,
			        new String[] { patientIDIssuer }));
		}

		filter.setExpandLevel(Level.Study);
		SearchHandler search = new SearchHandler();
		search.addDataInfoSource(masterNode);
		PriorSearchHandler handler = new PriorSearchHandler(baseStudies, patient, search.getDataInfoSources(),
		        listeners, true);
		Cancelable cancel = search.search(filter, handler);
		handler.setCancelSearch(cancel);
		return handler;
	}

	/**
	 * Null sources and the "DICOMPS" and "DICOMCACHE" types are not searchable. A closeImmediately
	 * property that Boolean.parseBoolean reads as true (such as "TRUE") gives Dicom, and anything
	 * else, such as "yes" or a missing value, gives the default type.
	 */
	private ArchiveType getArchiveType(IDataInfoSource source) {
		if (source == null) {
			return ArchiveType.NotSearchable;
		}

		if (source.getIdentifier().getType().equals("DICOMPS")) { //$NON-NLS-1$
			return ArchiveType.NotSearchable;
		}

		if (source.getIdentifier().getType().equals("DICOMCACHE")) { //$NON-NLS-1$
			return ArchiveType.NotSearchable;
		}

		String property = source.getIdentifier().getPropertiesOwner().properties().getProperty("closeImmediately"); //$NON-NLS-1$
		if (property != null && Boolean.parseBoolean(property)) {
			return ArchiveType.Dicom;
		}

		return ArchiveType.Agfa;
	}

	@Override
	public Cancelable findWholePatient(IPatientInfo patient, List<IRelevancyListener> listeners) {
		return findWholePatient(patient, listeners, false);
	}

	/**
	 * Only findWholePatientForPriorSearch sets the abort flag. For a non-searchable source it then
	 * sends empty studiesFound and a non-canceled searchFinished to each listener and returns
	 * null.
	 */
	private Cancelable findWholePatient(IPatientInfo patient, List<IRelevancyListener> listeners,
	        boolean abortForNotSearchableArchives) {

		IDataInfoSource sourceArchive = patient.getSource();
		ArchiveType archiveType = getArchiveType(sourceArchive);

		if (abortForNotSearchableArchives && (archiveType == ArchiveType.NotSearchable)) {
			String patientKey = patient.getKey();
			for (IRelevancyListener el : listeners) {
				el.studiesFound(patientKey, Collections.emptyList());
				el.searchFinished(patientKey, Collections.emptyList(), false);
			}
			return null;
		}

		IPersistantFilter filter = FilterUtilities.getEverythingForPatient(patient);
		if (archiveType == ArchiveType.Agfa) {
			filter.setExpandLevel(Level.Series);
		}

		return search(filter, sourceArchive, new PriorSearchHandler(patient, sourceArchive, listeners));
	}

	@Override
	public Cancelable findWholePatientForPriorSearch(IPatientInfo patient, List<IRelevancyListener> listeners) {
		return findWholePatient(patient, listeners, true);
	}

	/**
	 * Cache key is the filter text followed by the source text. For example, findWholePatient and
	 * then startSearch for the same patient on the same source produce equal keys when their
	 * filters print alike. On a hit, the cached root is taken out once and the handler callbacks
	 * run at once on the caller's thread, and the returned handler never reports running. On a
	 * miss, the handler gets the key so its final result refills the slot.
	 */
	private PriorSearchHandler search(IFilter filter, IDataInfoSource sourceArchive, PriorSearchHandler handler) {

		String key = filter.toString() + sourceArchive.toString();
		IRootInfo result = null;
		synchronized (this) {
			if (Objects.equals(cacheKey, key)) {
				log.info("Cache hit, on prior search"); //$NON-NLS-1$
				result = cachedResult;
				cachedResult = null;
				cacheKey = null;
			}
		}

		if (result != null) {
			handler.searchSuccess(null, null, null, result);
			handler.searchFinished(null, new DummySearchThread(result));
			return handler;
		}

		handler.setCacheKey(key);
		log.info("Cache miss, on prior search"); //$NON-NLS-1$
		SearchHandler search = new SearchHandler();
		// The archive source comes first, and any additional nodes from the subclass settings are
		// added after it.
		search.addDataInfoSource(DataInfoNodeUtilities.cloneIfPossible(sourceArchive));
		search.setSourcesPresorted(true);

		for (IDataInfoNode el : getAdditionalNodes()) {
			search.addDataInfoSource(el);
		}

		Cancelable cancel = search.search(filter, handler);
		handler.setCancelSearch(cancel);
		return handler;
	}

	/**
	 * For a non-searchable source, the answer comes at once from the base study alone:
	 * studiesFound with just that study, relevantFound with no priors for each group built from
	 * it, then a non-canceled searchFinished, and null is returned. Otherwise it runs the same
	 * filter as findWholePatient, with relevancy evaluated.
	 */
	@Override
	public Cancelable startSearch(IStudyInfo baseStudy, List<IRelevancyListener> listeners) {

		IPatientInfo patient = baseStudy.getPatient();

		IDataInfoSource sourceArchive = baseStudy.getSource();
		ArchiveType archiveType = getArchiveType(sourceArchive);
		if (archiveType == ArchiveType.NotSearchable) {
			List<IStudyInfo> allStudies = Collections.singletonList(baseStudy);
			List<IStudyInfoGroup> groupedStudies = groupStudies(baseStudy, allStudies);
			for (IRelevancyListener el : listeners) {
				el.studiesFound(patient.getKey(), allStudies);

				for (IStudyInfoGroup group : groupedStudies) {
					el.relevantFound(patient.getKey(), group, Collections.emptyList());
				}
				el.searchFinished(patient.getKey(), allStudies, false);
			}
			return null;
		}

		IPersistantFilter filter = FilterUtilities.getEverythingForPatient(patient);
		if (archiveType == ArchiveType.Agfa) {
			filter.setExpandLevel(Level.Series);
		}

		return search(filter, sourceArchive, new PriorSearchHandler(baseStudy, patient, listeners));
	}

	/**
	 * All configured nodes when searching everywhere, otherwise the one configured node or none.
	 */
	private List<IDataInfoNode> getAdditionalNodes() {
		if (isSearchInAllNodes()) {
			return Base.getDataInfoNodes();
		}

		IDataInfoNode el = getAdditionalSearchNode();
		if (el == null) {
			return Collections.emptyList();
		}

		return Collections.singletonList(el);
	}

	protected abstract boolean isSearchInAllNodes();

	protected abstract IDataInfoNode getAdditionalSearchNode();

	/**
	 * Matches studies by getKey rather than identity, so a study loaded twice is still removed.
	 * Order is kept: keys [a,b,c] minus [b] give [a,c].
	 */
	private List<IStudyInfo> removeAll(List<IStudyInfo> list, List<IStudyInfo> toRemove) {
		Set<String> keys = new HashSet<>(toRemove.size());
		for (IStudyInfo study : toRemove) {
			keys.add(study.getKey());
		}

		return list.stream().filter(study -> !keys.contains(study.getKey())).collect(Collectors.toList());
	}

	/**
	 * A null or empty base group returns an empty list without asking the subclass. Otherwise the
	 * base studies are removed from the candidates before grouping, so they never come back as
	 * their own priors.
	 */
	@Override
	public List<IStudyInfoGroup> selectRelevantPriors(IStudyInfoGroup baseStudy, List<IStudyInfo> allStudies) {
		List<IStudyInfo> baseStudies = baseStudy.getStudies();
		if (CollectionUtils.isEmpty(baseStudies)) {
			return Collections.emptyList();
		}

		List<IStudyInfo> filteredStudies = removeAll(allStudies, baseStudies);

		List<IStudyInfoGroup> groupedStudies = StudyGrouping.getInstance().groupStudies(filteredStudies);

		// and evaluate which are relevant and used inside the prior part

		return getRelevantPriors(baseStudy, groupedStudies);

	}

	protected abstract List<IStudyInfoGroup> getRelevantPriors(IStudyInfoGroup baseStudy,
	        List<IStudyInfoGroup> groupedStudies);

	/**
	 * The base study is the grouping input, and the found studies are supplied through a lambda
	 * that ignores its timeout and unit arguments.
	 */
	static List<IStudyInfoGroup> groupStudies(IStudyInfo baseStudy, List<IStudyInfo> additionalStudies) {
		return StudyGrouping.getInstance().groupStudies(Collections.singletonList(baseStudy),
		        (timeout, unit) -> additionalStudies);
	}

	/**
	 * Wraps the cached root as an already finished search thread, so searchFinished can read it
	 * through getResult on a cache hit.
	 */
	private static class DummySearchThread implements ISearchThread {

		private IRootInfo root;

		public DummySearchThread(IRootInfo root) {
			this.root = root;
		}

		@Override
		public boolean isRunning() {
			return false;
		}

		@Override
		public void cancel() {
			// nothing to cancel
		}

		@Override
		public IRootInfo getResult() {
			return root;
		}
	}

}
