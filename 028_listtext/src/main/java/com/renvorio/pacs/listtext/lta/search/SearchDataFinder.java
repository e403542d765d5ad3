/*
 * Finds studies by building DICOM equality filters from patient and study identifiers and running
 * them synchronously through SearchHandler, one data source at a time, stopping at the first
 * source whose result has any children. findStudies tries the study instance UID first and falls
 * back to the accession number, optionally dropping studies whose modalities are only PR or SR.
 * When the answering source is the master data node, each returned patient is looked up again on
 * that node to copy its other patient IDs sequence into the result.
 */
package com.renvorio.pacs.listtext.lta.search;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.DataInfoNodeUtilities;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.lta.datafinder.IDataFinder;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryCriterion;
import com.renvorio.pacs.listtext.lta.filter.FilterEntryTypes;
import com.renvorio.pacs.listtext.lta.filter.FilterHelper;
import com.renvorio.pacs.listtext.lta.filter.FilterUtilities;
import com.renvorio.pacs.listtext.lta.filter.IPersistantFilter;
import com.renvorio.pacs.listtext.lta.filter.SimpleFilterEntry;
import com.renvorio.pacs.listtext.lta.filter.advanced.AdvancedFilter;
import com.renvorio.pacs.listtext.lta.filter.dicom.DicomSearchCriterionFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Implements an {@link IDataFinder}, which is searching in the defined data nodes.
 *
 */
public class SearchDataFinder implements IDataFinder {

	private static final ALogger log = ALogger.getLogger(SearchDataFinder.class);
	
	/** The type identifier returned by {@link #getType()} */
	public static final String DATA_FINDER_TYPE = "SEARCH";
	
	@Override
	public String getType() {
		return DATA_FINDER_TYPE;
	}
	
	@Override
	public int getPriority() {
		return 0;
	}
	
	/**
	 * Adds one instanceEquals entry per non-null argument: patient level for patient ID and
	 * issuer, study level for study UID and accession number; with all four null the filter gets
	 * no entries.
	 */
	private AdvancedFilter buildFilter(String patientID, String issuerOfPatientID, String studyInstanceUID, String accNr){
		AdvancedFilter filter = new AdvancedFilter("Search for study");
		
		if(patientID != null) {					
			FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance()
					.createSearchCriterion(Tag.PatientID);
			filter.addEntry(new SimpleFilterEntry(Level.Patient, fec,
					FilterEntryTypes.instanceEquals, new String[]{patientID}));
		}
		
		if(issuerOfPatientID != null) {
			FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance()
					.createSearchCriterion(Tag.IssuerOfPatientID);
			filter.addEntry(new SimpleFilterEntry(Level.Patient, fec,
					FilterEntryTypes.instanceEquals, new String[]{issuerOfPatientID}));
		}
		
		if(studyInstanceUID != null) {
			FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance()
					.createSearchCriterion(Tag.StudyInstanceUID);
			filter.addEntry(new SimpleFilterEntry(Level.Study, fec,
					FilterEntryTypes.instanceEquals, new String[]{studyInstanceUID}));
		}
			
		if(accNr != null) {
			FilterEntryCriterion fec = DicomSearchCriterionFactory.getInstance()
					.createSearchCriterion(Tag.AccessionNumber);
			filter.addEntry(new SimpleFilterEntry(Level.Study, fec,
					FilterEntryTypes.instanceEquals, new String[]{accNr}));		
		}
		
		return filter;
	}
	
	/**
	 * bypassSecurity is passed on as the switch that selects alternative calling AETs when the
	 * service nodes are collected.
	 */
	private List<IStudyInfo> performSearch(AdvancedFilter filter, boolean bypassSecurity) {
		Collection<IDataInfoNode> searchNodes = getSearchNodes(bypassSecurity);
		return performSearch(filter, searchNodes);
	}
	
	private List<IStudyInfo> performSearch(AdvancedFilter filter, boolean bypassSecurity, boolean requiresImagingStudy) {
		List<IStudyInfo> studies = performSearch(filter, bypassSecurity);
		// The modality check runs after the first source with results was chosen, so it can yield
		// an empty list even when a later source holds image studies.
		if (requiresImagingStudy) {
			studies = studies.stream()
							 .filter(this::isImageStudy)
							 .collect(Collectors.toList());
		}
		return studies;
	}
	
	private List<IStudyInfo> performSearch(AdvancedFilter filter, Collection<? extends IDataInfoSource> searchNodes) {
		IDataInfoNode mpiNode = Base.getMasterDataNode();
		
		// Sources are tried in iteration order; the first one with a non-empty root wins and later
		// ones are never queried.
		for(IDataInfoSource dis : searchNodes) {		
			// A fresh handler holding just this source, so the result belongs to that source
			// alone.
			SearchHandler search = new SearchHandler();
			search.addDataInfoSource(dis);		
						
			// No listener and async false run the search in this thread, so the result is complete
			// on return; the cast works because SearchHandler returns its SearchThread.
			Cancelable cancelable = search.search(filter, null, false);
			IDataInfo rootInfo = ((SearchThread)cancelable).getResult();
			if(rootInfo != null && !rootInfo.children().isEmpty()) {
				// Identity comparison: only when the source object is the master data node itself.
				if (dis == mpiNode) {
					handleMPIOverRIS(rootInfo, mpiNode); 
				}
				return DataInfoUtilities.getLevel(rootInfo, IStudyInfo.class);
			}
		}
		
		return Collections.emptyList();
	}
	
	@Override
	public List<IStudyInfo> findStudies(String patientID, String issuerOfPatientID, String studyInstanceUID, String accNr, boolean bypassSecurity, boolean requiresImagingStudy) {
		
		// Without a study UID or accession number no study can be identified, and null rather than
		// an empty list is returned.
		if (studyInstanceUID == null && accNr == null) {
			return null;
		}
		
		List<IStudyInfo> studies = Collections.emptyList();
		AdvancedFilter filter = null;
		if(studyInstanceUID != null) {
			filter = buildFilter(patientID, issuerOfPatientID, studyInstanceUID, null);
			studies = performSearch(filter, bypassSecurity, requiresImagingStudy);
		}
		
		// Fallback when the UID search was skipped or found nothing; the accession number is used
		// only together with a patient ID, e.g. accNr and patientID set, UID unknown gives one
		// search by patient ID, issuer and accNr, while accNr without patientID returns the empty
		// list.
		if (CollectionUtils.isEmpty(studies)) {
			if(accNr != null && patientID != null) { 
				filter = buildFilter(patientID, issuerOfPatientID, null, accNr);
				if(!filter.isEmpty()) {
					studies = performSearch(filter, bypassSecurity, requiresImagingStudy);
				}
			}
		}
		return studies;
	}
	
	private boolean isImageStudy(IStudyInfo study) {
		// A study without ModalitiesInStudy makes this array null; it is then treated like an
		// empty list of modalities.
		String[] mods = study.getAttributes().getStrings(Tag.ModalitiesInStudy);
		if (mods == null) {
			return false;
		}
		// A study counts as imaging if any modality is neither PR nor SR, e.g. {"PR","CT"} is true
		// at CT, {"SR","PR"} is false.
		for(String el : mods) {
			if(!el.equals("PR") && !el.equals("SR")) 
				return true;
		}
		return false;
	}

	/**
	 * For each result patient, queries the master node for everything of that patient ID and
	 * issuer; with exactly one answer whose ID and issuer both match, its OtherPatientIDsSequence
	 * is written into the result patient's attributes, changing rootInfo in place. An empty answer
	 * also takes the "multiple" warning branch.
	 */
	private void handleMPIOverRIS(IDataInfo rootInfo, IDataInfoNode mpiNode) {
		List<IPatientInfo> patients = DataInfoUtilities.getLevel(rootInfo, IPatientInfo.class);
		for (IPatientInfo patient : patients) {
			Attributes attributes = patient.getAttributes();
			IPersistantFilter filter = FilterUtilities.getEverythingForPatient(
					attributes.getString(Tag.PatientID, null),
					attributes.getString(Tag.IssuerOfPatientID, null));

			List<IPatientInfo> mpiPatients = DataInfoUtilities
					.getLevel(FilterHelper.performSyncSearch(filter, mpiNode), IPatientInfo.class);

			if (mpiPatients.size() == 1) {
				IPatientInfo mpiPatient = mpiPatients.get(0);
				if (CompareUtils.equals(mpiPatient.getAttributes().getString(Tag.PatientID, null),
						attributes.getString(Tag.PatientID, null))
						&& CompareUtils.equals(
								mpiPatient.getAttributes().getString(Tag.IssuerOfPatientID, null),
								attributes.getString(Tag.IssuerOfPatientID, null))) {

					Sequence sequence = mpiPatient.getAttributes().getSequence(Tag.OtherPatientIDsSequence);

					attributes.setValue(Tag.OtherPatientIDsSequence, VR.SQ, sequence);

				} else {
					log.warn("Incorrect patient returned from MPI");
				}
			} else {
				log.warn("Multiple patient returned from MPI");
			}
		}
	}

	@Override
	public List<IStudyInfo> findStudy(String studyInstanceUID, List<IDataInfoSource> searchNodes) {
		
		// A null UID yields an empty list here, unlike findStudies, which returns null.
		if(studyInstanceUID == null) {			
			return Collections.emptyList();
		}	
		
		AdvancedFilter filter = null;
		filter = buildFilter(null, null, studyInstanceUID, null);
		// Searches the given sources directly, with no imaging-study filter and no service-node
		// selection.
		return performSearch(filter, searchNodes);
	}

	/**
	 * The flag is handed straight to DataInfoNodeUtilities as the alternative calling AET switch.
	 */
	private Collection<IDataInfoNode> getSearchNodes(boolean useAlternativeCallingAETs) {
		return DataInfoNodeUtilities.getSearchNodes(Base.getDataNodesForServices(), useAlternativeCallingAETs);
	}
	
	
	
}
