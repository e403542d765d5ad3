package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.priors.IPriorsHook;
import com.renvorio.pacs.listtext.lta.priors.IRelevancyListener;
import com.renvorio.pacs.listtext.lta.priors.PriorHooksFactory;
import com.renvorio.pacs.logging.ALogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Communicates with prior search hook providers via {@link IPriorsHook}
 * and handles the results.
 */
public class RelevancyManager {

	private static final ALogger LOGGER = ALogger.getLogger(RelevancyManager.class);

	/**
	 * Created eagerly when the class loads, so the priors hook is chosen exactly once.
	 */
	private static final RelevancyManager INSTANCE = new RelevancyManager();

	/**
	 * Returns the only instance of this class (singleton).
	 */
	public static RelevancyManager getInstance() {
		return INSTANCE;
	}

	/** Registered relevancy listeners */
	private final List<WeakReference<IRelevancyListener>> listeners = new ArrayList<>();

	/** Used priors hook */
	private final IPriorsHook priorHook;

	private RelevancyManager() {
		List<IPriorsHook> priorHooks = PriorHooksFactory.getInstance().getPriorsHooks();
		// Only the first registered hook is used. With none, every search method does nothing.
		priorHook = priorHooks != null && !priorHooks.isEmpty() ? priorHooks.get(0) : null;
	}

	/**
	 * Returns a new list each call, so callers can add to it without touching the registry.
	 * Entries whose referent was collected are pruned along the way.
	 */
	private synchronized List<IRelevancyListener> getListeners(IRelevancyListener... additionalListeners) {

		Iterator<WeakReference<IRelevancyListener>> it = this.listeners.iterator();
		List<IRelevancyListener> list = new ArrayList<>();

		while (it.hasNext()) {
			WeakReference<IRelevancyListener> l = it.next();

			// Check for old listener which may have been collected by the GC
			if (l.get() == null) {
				it.remove();
			} else {
				list.add(l.get());
			}
		}
		// The extra listeners are added for this one call and are not registered.
		CollectionUtils.addAll(list, additionalListeners);
		return list;
	}

	/**
	 * Any newly found studies outside of the normal relevancy are put through the notification
	 * system that way listeners are notified as usual
	 */
	public void additionalStudiesFound(List<IStudyInfo> studies) {
		if (studies == null || studies.isEmpty()) {
			return;
		}

		// The patient key is taken from the first study, so all studies are expected to belong to
		// one patient.
		String patientKey = studies.get(0).getTreeParent().getKey();

		for(IRelevancyListener el : getListeners()) {
			// Each listener receives the found event followed immediately by a successful finish,
			// which mimics a completed search.
			el.studiesFound(patientKey, studies);
			el.searchFinished(patientKey, studies, false);
		}
	}

	/**
	 * Starts searching the whole patient (the local result is a small set of the whole patient in most cases).
	 * The idea is simple: start search up front as soon as we find the patient anywhere.
	 *
	 * @param patient The IPatientInfo of the whole patient
	 */
	public synchronized void findWholePatient(IPatientInfo patient) {
		if (priorHook != null) {
			priorHook.findWholePatient(patient, getListeners());
		}
	}

	/**
	 * Package-private and synchronized, like findWholePatient, so hook calls are serialized and
	 * getListeners does not run concurrently with itself.
	 */
	synchronized void findWholePatientForPriorSearch(IPatientInfo patient, IRelevancyListener... listeners) {
		if (priorHook != null) {
			priorHook.findWholePatientForPriorSearch(patient, getListeners(listeners));
		}
	}

	public IPatientCentricRelevancyManager createPatientCentricRelevancyManager(IPatientInfo patient) {
		return new PatientCentricRelevancyManager(priorHook, patient);
	}

	/**
	 * Starts search for relevant priors for the given <code>baseStudy</code> using the
	 * global prior hook (if provided), enforcing an MPI search afterwards, and notifies about the found
	 * relevant priors via registered {@link IRelevancyListener}s.
	 *
	 * @param baseStudy Base study for which to find the relevant priors.
	 */
	public void startSearchForRelevantPriorsWithMPI(IStudyInfo baseStudy) {
		startSearchForRelevantPriors(baseStudy, true);
	}

	public void startSearchForRelevantPriors(IStudyInfo baseStudy) {
		startSearchForRelevantPriors(baseStudy, false);
	}

	private void startSearchForRelevantPriors(IStudyInfo baseStudy, boolean isMPISearchEnforced) {
		// don't start search if we have no hook
		if (priorHook == null) {
			return;
		}

		if (baseStudy == null) {
			LOGGER.warn("No base study provided for prior search");
			return;
		}

		List<IRelevancyListener> list = getListeners();

		// trigger MPI search after full search if necessary
		if (isMPISearchEnforced || isMPISearchRequired(baseStudy)) {
			// Added only to this call's list. It starts an MPI search once the full search
			// finishes.
			list.add(new MPITrigger(baseStudy));
		}

		priorHook.startSearch(baseStudy, list);
	}

	/**
	 * Starts search for relevant priors for the "other" prior of a given base study group and notifies
	 * the Listeners only for those specified entities.
	 * <p>
	 * This method is used if available priors for a base study node have changed. The new available priors usually are originated from prior search
	 * and this method triggers the selction (again) from the whole patient search already performed before.
	 * @param node Node whose values may have changed and are used for prior selection
	 * @param baseStudies For which the priors should be selected by the specified hook.
	 */
	public void startSearchForOtherRelevantPriors(IDataInfoNode node, List<IStudyInfoGroup> baseStudies) {
		if (CollectionUtils.isEmpty(baseStudies)) {
			LOGGER.warn("No base study provided for other prior search");
			return;
		}

		if (priorHook != null) {
			priorHook.startAnotherSearch(baseStudies, getListeners(), node);
		}
	}

	/**
	 * Starts search for relevant priors (Multiple patient identifier search) by a given base study group and notifies
	 * the Listeners only for specified entities.
	 *
	 * @param baseStudies For which the priors should be selected by the specified hook.
	 */
	public void startMPISearch(List<IStudyInfoGroup> baseStudies) {
		if (CollectionUtils.isEmpty(baseStudies)) {
			LOGGER.warn("No base study provided for MPI prior search");
			return;
		}

		if (priorHook != null) {
			priorHook.startMPISearch(baseStudies, getListeners(), Base.getMasterDataNode());
		}
	}

	/**
	 * Adds a relevancy listener, which will be notified about relevancy events.
	 *
	 * Only {@link WeakReference} will be used to avoid memory leaks
	 */
	public synchronized void addRelevancyListener(IRelevancyListener listener) {
		// Synchronized, like getListeners that reads this list. A listener only
		// referenced here is dropped once the GC collects it.
		this.listeners.add(new WeakReference<>(listener));
	}

	/**
	 * Checks if any study from the group requires MPI
	 * @return true if any (normal) grouped study requires MPI.
	 */
	static boolean isMPISearchRequired(IStudyInfoGroup group) {
		// Returns false for a group with no studies.
		for (IStudyInfo study : group.getStudies()) {
			if (isMPISearchRequired(study)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMPISearchRequired(IStudyInfo baseStudy) {
		// A study needs MPI when its parent's attributes contain an MPI_QUERY property with any
		// non-null value. This throws if the study has no tree parent.
		return baseStudy.getTreeParent().getAttributes().getProperty("MPI_QUERY", (String) null) != null;
	}

	/**
	 * Trigger MPI search after the full search for one study is finished.
	 */
	private static class MPITrigger implements IRelevancyListener {

		private final IStudyInfo baseStudy;

		/**
		 * Set by relevantFound. It stays null if the hook never reports a grouped base study.
		 */
		private IStudyInfoGroup groupedBaseStudy;

		MPITrigger(IStudyInfo baseStudy) {
			this.baseStudy = baseStudy;
		}

		@Override
		public void studiesFound(@SuppressWarnings("unused") String patientKey, @SuppressWarnings("unused") List<IStudyInfo> studies) {
			// nothing
		}

		public void relevantFound(@SuppressWarnings("unused") String patientKey, IStudyInfoGroup baseStudyGroup, @SuppressWarnings("unused") List<IStudyInfoGroup> relevantPriors) {
			groupedBaseStudy = baseStudyGroup;
		}

		@Override
		public void searchFinished(@SuppressWarnings("unused") String patientKey, @SuppressWarnings("unused") List<IStudyInfo> studies, boolean failed) {
			// A failed search never starts MPI.
			if (!failed) {
				IStudyInfoGroup baseStudyGroup = groupedBaseStudy;
				if (baseStudyGroup == null) {
					LOGGER.warn("Missing base study for MPI prior search, assuming non-grouped study");
					// Falls back to a group made of just the single base study.
					baseStudyGroup = IStudyInfoGroup.create(baseStudy);
				}
				RelevancyManager.getInstance().startMPISearch(Collections.singletonList(baseStudyGroup));
			}
		}
	}
}
