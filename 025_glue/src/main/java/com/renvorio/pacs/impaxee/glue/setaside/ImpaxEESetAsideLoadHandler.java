/*
 * Restores set-aside state. applyState first puts stored sessions into the DICOM cache and clears
 * loaded patients, selection and displays, then reloads patients with the current one first. For
 * each patient, loadPatient queries base studies, session studies and each base study's priors,
 * adds base and prior studies to the cycle list, and opens sessions only for the first patient
 * whose load does not throw, which also becomes current. Unresolved query items give a warning,
 * and an exception is logged and shown without stopping the loop. The cycling text area is synced
 * after every patient.
 */
package com.renvorio.pacs.impaxee.glue.setaside;

import com.renvorio.pacs.base.data.action.DataActionFactory;
import com.renvorio.pacs.base.data.action.IDataAction;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.cycling.Messages;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.setaside.SetAsideLoadedDataState;
import com.renvorio.pacs.impaxee.setaside.SetAsidePatientState;
import com.renvorio.pacs.impaxee.setaside.SetAsideStudyState;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.LoadContext;
import com.renvorio.pacs.listtext.lta.util.query.DataInfoQuery;
import com.renvorio.pacs.listtext.lta.util.query.DataInfoQueryItem;
import com.renvorio.pacs.listtext.lta.util.query.IDataInfoQueryItem;
import com.renvorio.pacs.listtext.setaside.ISetAsideData;
import com.renvorio.pacs.listtext.setaside.ISetAsideHandler;
import com.renvorio.pacs.listtext.setaside.SetAsideState;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Handler offered for loading/restoring previously set aside data.
 */
public class ImpaxEESetAsideLoadHandler implements ISetAsideHandler {

	private static final ALogger log = ALogger.getLogger(ImpaxEESetAsideLoadHandler.class);

	/**
	 * Returns null: this handler only restores state and creates no data container.
	 */
	public ISetAsideData createEmptyDataContainer() {
		return null;
	}

	public void updateState(SetAsideState state) throws Exception {
		// not used
	}

	public void applyState(SetAsideState state) throws Exception {
		SetAsideLoadedDataState loadedData = state
				.getCustomData(SetAsideLoadedDataState.class);

		// Must run before loading, so the reload starts from an empty viewer with the sessions
		// already cached.
		prepareApply(loadedData);

		// Sorting a copy leaves the order of the stored patient collection unchanged.
		List<SetAsidePatientState> patients = new ArrayList<SetAsidePatientState>(loadedData.getLoadedPatients());
		// The nested comparator below, not the script package's PatientComparator;
		// Collections.sort is stable, so patients other than the current one keep their stored
		// order.
		Collections.sort(patients, new PatientComparator());
		boolean firstPatient = true;
		for (SetAsidePatientState patient : patients) {
			try {
				try{
					// False means some query items were unresolved; the patient still counts as
					// loaded and firstPatient is cleared.
					if (!loadPatient(patient, firstPatient)) {
						Message.warning(Messages.getString("SetAside.UnresolvedDataWarningDialog.Title"),
								Messages.getString("SetAside.UnresolvedDataWarningDialog.Message"));
					}
				} catch (Exception e) { // Catch all exceptions and continue with next patient
					log.error("Applying set-aside state: Loading patient " + patient.getKey() + " failed!", e);
					Message.error(Messages.getString("SetAside.LoadPatientErrorDialog.Title"),
							Messages.getString("SetAside.LoadPatientErrorDialog.Message"));
					// Skips clearing firstPatient, so the next patient still opens its sessions
					// and becomes current.
					continue;
				}
				firstPatient = false;
			} finally {
				
				// refresh the LTA immediately
				CycleListProviderFactory.getInstance().getCycleListProvider().syncTextArea();
			}
		}

		cleanupApply();
	}

	public boolean isReadyToUse() {
		return true;
	}

	private void prepareApply(SetAsideLoadedDataState loadedData) throws Exception {
		// put sessions into data cache for display
		IDicomCache cache = DicomCacheFactory.getInstance().getDicomCache();
		// Only session studies with no source or a DICOMCACHE source are cached; they are then
		// marked DICOMCACHE, so createQueryItem later queries them with that source.
		for (SetAsidePatientState patient : loadedData.getLoadedPatients())
			for (SetAsideStudyState study : patient.getStudies())
				if (study.hasSession()) {
					String source = study.getSource();
					if (source != null && !"DICOMCACHE".equals(source))
						continue;
					cache.putDataset(study.getKey(), study.getSessionUID(), study.getSession());
					study.setSource("DICOMCACHE");
				}

		// reset single patient browsing state
		Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.set(loadedData.isSinglePatientBrowsingEnabled());

		// clear ImpaxEE and cycling state
		DataManager.getInstance().removeAllPatients(true, false);
		// loadPatient sets the new current patient for the first patient it loads.
		DataSelectionManager.getInstance().setCurrentPatient(null);
		JVision2.getMainFrame().clearAllDisplays();
	}

	private void cleanupApply() throws Exception {
	}

	private boolean loadPatient(SetAsidePatientState patient, boolean firstPatient) throws Exception {
		// The stored studies are split across three queries: session studies, base studies without
		// a session that are not priors, and priors per base study.
		QueryResult baseStudiesResult = queryBaseStudies(patient);
		QueryResult sessionStudiesResult = querySessionStudies(patient);
		// Stays null when no base studies are found, which the final check treats as nothing
		// unresolved.
		QueryResult priorStudiesResult = null; // Defined later

		List<IStudyInfo> baseStudies = baseStudiesResult.getStudies();
		List<IStudyInfo> sessionStudies = sessionStudiesResult.getStudies();
		boolean hasBaseStudies = false;

		// load base studies
		if (CollectionUtils.isNotEmpty(baseStudies)) {
			log.info("Applying set-aside state: Loading " + baseStudies.size() + " base studie(s) for "
					+ patient.getKey());
			hasBaseStudies = true;
			// The patient's stored active hanging id is passed as the preferred hanging for this
			// load.
			CycleListProviderFactory
					.getInstance()
					.getCycleListProvider()
					.addToCycleList(baseStudies, false,
							new LoadContext().setPreferredHP(patient.getActiveHangingId()));
		}

		// load prior studies (if any)
		if (hasBaseStudies) {
			log.info("Applying set-aside state: Attempting to query/load prior studie(s) for " + patient.getKey());
			for (IStudyInfo baseStudy : baseStudies) {
				// Query for prior studies
				log.debug("Applying set-aside state: Querying  prior studie(s) for base study " + baseStudy.getKey());
				priorStudiesResult = queryPriorStudies(patient, baseStudy);

				// Build the list of prior studies
				List<IStudyInfo> priorStudies = priorStudiesResult.getStudies();

				// Add to ListText/Cycling
				if (CollectionUtils.isNotEmpty(priorStudies)) {
					log.debug("Applying set-aside state: Loading " + priorStudies.size()
							+ " prior studie(s) for base study " + baseStudy.getKey());
					CycleListProviderFactory.getInstance().getCycleListProvider()
							.addToCycleListAsPrior(baseStudy, priorStudies);
				} else {
					log.debug("Applying set-aside state: No prior study found for base study " + baseStudy.getKey());
				}
			}
		}

		// forward sessions to StudyGlue/ImpaxEE
		IPatientRepresentation prep = DataManager.getInstance().getPatientRepresentation(patient.getKey());
		// Later patients are only added to the cycle list; they neither open sessions nor become
		// current.
		if (firstPatient) {
			if (sessionStudies != null && !sessionStudies.isEmpty()) {
				log.info("Applying set-aside state: Loading " + sessionStudies.size() + " session(s) for "
						+ patient.getKey());
				for (IDataInfo el : sessionStudies)
					el.getAttributes().setProperty("SET_ASIDE_STATUS", true);

				IDataAction action = DataActionFactory.getInstance().getActionForCode("OPEN_ALL_IMAGES");
				action.perform(null, new ArrayList<IDataInfo>(sessionStudies));
			}
			DataSelectionManager.getInstance().setCurrentPatient(prep);
		}
		// True only when no query left items unresolved; one unresolved session study, for
		// example, makes it false and triggers the warning in applyState.
		return !baseStudiesResult.hasUnresolvedItems() && !sessionStudiesResult.hasUnresolvedItems()
				&& (priorStudiesResult == null || !priorStudiesResult.hasUnresolvedItems());
	}

	private QueryResult querySessionStudies(SetAsidePatientState patient) throws Exception {
		Collection<IDataInfoQueryItem> toQuery = new ArrayList<IDataInfoQueryItem>();
		for (SetAsideStudyState study : patient.getStudies()) {
			if (study.hasSession())
				toQuery.add(createQueryItem(study));
		}

		return query(toQuery);
	}

	private QueryResult queryBaseStudies(SetAsidePatientState patient) throws Exception {
		Collection<IDataInfoQueryItem> toQuery = new ArrayList<IDataInfoQueryItem>();
		for (SetAsideStudyState study : patient.getStudies()) {
			if (!study.hasSession() && !study.isPrior()) 
				toQuery.add(createQueryItem(study));
		}
		return query(toQuery);
	}

	private QueryResult queryPriorStudies(SetAsidePatientState patient, IStudyInfo baseStudy) throws Exception {
		Collection<IDataInfoQueryItem> toQuery = new ArrayList<IDataInfoQueryItem>();
		for (SetAsideStudyState study : patient.getStudies()) {
			// Priors are tied to this base study by their stored base study key, which must be
			// non-null for every prior without a session.
			if (!study.hasSession() && study.isPrior() && study.getBaseStudyKey().equals(baseStudy.getKey()))
				toQuery.add(createQueryItem(study));
		}
		return query(toQuery);
	}

	private IDataInfoQueryItem createQueryItem(SetAsideStudyState study) {
		return new DataInfoQueryItem(Level.Study, study.getKey(), study.getSource());
	}

	private QueryResult query(Collection<IDataInfoQueryItem> items) throws Exception {
		DataInfoQuery query = new DataInfoQuery();
		query.setQuery(items);
		query.startQuery(false);
		return new QueryResult(query.getQueryResult(), query.getUnresolvedQueryItems());
	}

	/**
	 * Orders the current patient before all other patients.
	 */
	private static class PatientComparator implements Comparator<SetAsidePatientState> {
		/**
		 * The current patient sorts before any other; two non-current patients compare equal.
		 */
		public int compare(SetAsidePatientState pat1, SetAsidePatientState pat2) {
			//Sort the "current patient" to the first position
			if(pat1.isCurrentPatient()) {
				return -1;
			}
			if(pat2.isCurrentPatient()) {
				return 1;
			}
			
			return 0;
		}
	}

	/**
	 * Pairs what a query found with the items it could not resolve.
	 */
	private static class QueryResult {
		private final Collection<IDataInfo> result;
		private final Collection<IDataInfoQueryItem> unresolved;

		public QueryResult(Collection<IDataInfo> result, Collection<IDataInfoQueryItem> unresolved) {
			this.result = result;
			this.unresolved = unresolved;
		}

		/**
		 * Keeps only the study-level entries of the result.
		 */
		public List<IStudyInfo> getStudies() {
			return DataInfoUtilities.getLevel(result, Level.Study);
		}

		public boolean hasUnresolvedItems() {
			// A null unresolved collection counts as none.
			return (unresolved != null && !unresolved.isEmpty());
		}
	}

}
