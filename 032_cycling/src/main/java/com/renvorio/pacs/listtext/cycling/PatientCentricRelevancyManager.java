/*
 * Fetches one patient's whole study list once through the global RelevancyManager and caches it
 * for prior selection by the priors hook. The caller blocks until the asynchronous search calls
 * back or a timeout passes. The listener thread writes the cached list and releases a semaphore
 * that the waiting caller acquires.
 */
package com.renvorio.pacs.listtext.cycling;

import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.priors.IPriorsHook;
import com.renvorio.pacs.listtext.lta.priors.IRelevancyListener;
import com.renvorio.pacs.logging.ALogger;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class PatientCentricRelevancyManager implements IPatientCentricRelevancyManager {

	private static final ALogger LOGGER = ALogger.getLogger(PatientCentricRelevancyManager.class);

	private final IPriorsHook priorHook;
	private final IPatientInfo patient;
	/**
	 * Null means not fetched yet. It is volatile so a list written by the listener's thread is
	 * visible to the unsynchronized first check.
	 */
	private volatile List<IStudyInfo> studies;

	PatientCentricRelevancyManager(IPriorsHook priorHook, IPatientInfo patient) {
		this.patient = patient;
		this.priorHook = priorHook;
	}

	@Override
	public IPatientInfo getPatient() {
		return patient;
	}

	@Override
	public List<IStudyInfo> findWholePatientForPriorSearch(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		// Double-checked locking: only one thread runs the search, and others waiting on the
		// monitor then find the cached list. After a timeout, studies stays null and the next call
		// searches again.
		if (studies == null) {
			synchronized (this) {
				if (studies == null) {
					findWholePatientImpl(timeout, unit);
				}
			}
		}
		return studies;
	}

	private void findWholePatientImpl(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		// Starts with zero permits, so tryAcquire succeeds only after searchFinished releases one.
		Semaphore searchSemaphore = new Semaphore(0);
		// The listener is added to the globally registered ones. If RelevancyManager has no hook,
		// nothing is searched and this waits out the full timeout.
		RelevancyManager.getInstance().findWholePatientForPriorSearch(patient, new WholePatientListener(searchSemaphore));
		// With timeout 5 and SECONDS, if searchFinished has not fired within 5 s, a
		// TimeoutException naming the patient key is thrown.
		if (!searchSemaphore.tryAcquire(timeout, unit)) {
			throw new TimeoutException("Timeout while waiting for all studies of patient " + PatientKeyUtils.generatePatientKey(patient.getAttributes()));
		}
	}

	@Override
	public List<IStudyInfoGroup> findRelevantPriors(IStudyInfoGroup baseStudy, long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
		// Without a hook, no priors can be selected, and an empty list returns without searching.
		if (priorHook == null) {
			return Collections.emptyList();
		}
		if (baseStudy == null || baseStudy.isEmpty()) {
			LOGGER.warn("No base study provided");
			return Collections.emptyList();
		}

		// May block up to the timeout while the whole patient is fetched, if it is not cached yet.
		List<IStudyInfoGroup> priors = priorHook.selectRelevantPriors(baseStudy, findWholePatientForPriorSearch(timeout, unit));
		// Triggered when any study in the group has an MPI_QUERY attribute on its parent. The
		// returned priors come only from the hook's selection above.
		if (RelevancyManager.isMPISearchRequired(baseStudy)) {
			RelevancyManager.getInstance().startMPISearch(Collections.singletonList(baseStudy));
		}

		return priors;
	}

	private class WholePatientListener implements IRelevancyListener {

		private final Semaphore searchSemaphore;

		WholePatientListener(Semaphore searchSemaphore) {
			this.searchSemaphore = searchSemaphore;
		}

		@Override
		public synchronized void studiesFound(@SuppressWarnings("unused") String patientKey, @SuppressWarnings("unused") List<IStudyInfo> foundStudies) {
			// EMPTY
		}

		public void relevantFound(@SuppressWarnings("unused") String patientKey, @SuppressWarnings("unused") IStudyInfoGroup baseStudyGroup,
				@SuppressWarnings("unused") List<IStudyInfoGroup> relevantPriors) {
			// EMPTY
		}

		@Override
		public synchronized void searchFinished(@SuppressWarnings("unused") String patientKey, List<IStudyInfo> allStudies, @SuppressWarnings("unused") boolean failed) {
			// Runs whether or not the search failed. The list is stored before the release, so the
			// waiting caller reads it after tryAcquire.
			PatientCentricRelevancyManager.this.studies = allStudies;
			searchSemaphore.release();
		}
	}
}
