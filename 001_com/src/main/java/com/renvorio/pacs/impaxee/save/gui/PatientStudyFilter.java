/*
 * Decides which patients and studies unsaved data belongs to. The constructor fixes an
 * unmodifiable patient set and a study set resolved through DataManager, and the matching methods
 * test membership in these sets. A null patient set means every patient and study DataManager
 * currently holds. Studies are checked only when an explicit study collection was passed.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.save.IPatientStudyFilter;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Default implementation of {@link IPatientStudyFilter}.
 *
 */
public class PatientStudyFilter implements IPatientStudyFilter {

	private final Set<IPatientRepresentation> patients;
	
	private final Set<IStudyData> studies;
	
	private final boolean isStudyFilterActive;
	
	PatientStudyFilter(Set<IPatientRepresentation> patientRepresentations, Collection<IStudyData> studies) {
		
		if (patientRepresentations == null)
			patients = Collections.unmodifiableSet(new HashSet<IPatientRepresentation>(DataManager.getInstance().getPatientRepresentations()));
		else
			patients = Collections.unmodifiableSet(patientRepresentations);


        this.studies = getLoadedStudies(patientRepresentations, studies);

        // This tests the constructor parameter, not the field, so a filter built from patients
        // alone accepts any study.
        isStudyFilterActive = studies != null;
	}
	
    /**
     * A null patient set takes all studies and ignores the given collection. Given studies are
     * replaced by DataManager's instances with the same key, so contains checks match the objects
     * it hands out. Otherwise all studies of each given patient are gathered.
     */
    private static Set<IStudyData> getLoadedStudies(Set<IPatientRepresentation> patientRepresentations, Collection<IStudyData> studies) {
        Set<IStudyData> studyDatas;
        
        if (patientRepresentations == null) {
            studyDatas = new HashSet<>(DataManager.getInstance().getAllStudies());
        }
        else if (studies != null) {
            // Working with the actual study data objects, which are issued by the DataManager.
            studyDatas = studies.stream().map(study -> DataManager.getInstance().getStudy(study.getKey())).collect(Collectors.toSet());
        } else {
            studyDatas = new HashSet<>();
            for (IPatientRepresentation patientRepresentation : patientRepresentations) {
                IPatientData pd = DataManager.getInstance().getPatient(patientRepresentation.getPatientKey());
                // Patients unknown to DataManager add no studies.
                if (pd != null)
                    studyDatas.addAll(pd.getStudies());
            }
        }
        
        return Collections.unmodifiableSet(studyDatas);

    }

    @Override
	public boolean isEmpty() {
		// Emptiness depends only on the studies, so a non-empty patient set whose patients have no
		// loaded studies still counts as empty.
		return studies.isEmpty();
	}
	
	@Override
	public Iterable<IPatientRepresentation> getPatients() {
		return patients;
	}
	
	@Override
	public Iterable<IStudyData> getStudies() {
		return studies;
	}
	
	@Override
	public boolean isMatchingPatient(IPatientRepresentation patient) {
		return patients.contains(patient);
	}
	
	@Override
	public boolean isMatchingStudyGroup(IStudyDataGroup studyGroup) {
		// if no study filter was given, every study group matches.
		if (!isStudyFilterActive)
			return true;
		// otherwise check if at least one study of the group matches.
		for (IStudyData study : studyGroup.getStudies()) {
			// One study in the set is enough; a group without studies never matches while the
			// study check is active.
			if (studies.contains(study))
				return true;
		}
		return false;
	}
	
	@Override
	public boolean isMatchingStudy(IStudyData study) {
		return !isStudyFilterActive || studies.contains(study);
	}
}
