package com.renvorio.pacs.impaxee.save;

import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.dordarex.base.data.IStudyData;

/**
 * Decides which item is saveable according to their patient/study.
 */
public interface IPatientStudyFilter {

	/**
	 * Whether the filter is empty. If so,
	 * {@link #getPatients()} and {@link #getStudies()}
	 * return special values.
	 * 
	 * @return true if empty.
	 */
	public boolean isEmpty();

    /**
     * Gets the patients the filter applies on.
     * 
     * @return the patients. If empty, the returned {@link Iterable} is empty.
     */
    public Iterable<IPatientRepresentation> getPatients();

	/**
	 * Gets the studies the filter applies on.
	 * 
	 * @return the studies. If empty, the returned {@link Iterable} is empty.
	 */
	public Iterable<IStudyData> getStudies();
    
    /**
     * Whether a given patient should pass the filter.
     * @param patient the patient.
     * @return true if it should pass, false otherwise.
     */
    public boolean isMatchingPatient(IPatientRepresentation patient);

	/**
	 * Whether a given study group should pass the filter.
	 * 
	 * @param studyGroup the study group.
	 * @return true if it should pass, false otherwise.
	 */
	public boolean isMatchingStudyGroup(IStudyDataGroup studyGroup);
	
	/**
	 * Whether a given study should pass the filter.
	 * 
	 * @param study the study.
	 * @return true if it should pass, false otherwise.
	 */
	public boolean isMatchingStudy(IStudyData study);
}
