/*
 * Study container that holds one base study group and no priors. Prior counts are zero, prior
 * lookups return null, every prior counts as loaded, and the reorder, age-check and update calls
 * do nothing. Lookups by study instance UID or group identifier match against the base group only,
 * giving index 0 or -1 and BASE_STUDY or UNKNOWN. The constructor does not set the patient
 * representation, so it stays null until setPatientRepresentation is called.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.hanging.AbstractStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.Set;

@SuppressWarnings("restriction")
public class SimpleStudyContainer extends AbstractStudyContainer {

	private IPatientRepresentation patientRepresentation;

	public SimpleStudyContainer(IStudyDataGroup studyData) {
		// The superclass receives null; the inherited baseStudy field is assigned directly
		// afterwards, and every lookup below reads it.
		super(null);
		this.baseStudy = studyData;
	}

	@Override
	public IPatientRepresentation getPatientRepresentation() {
		return patientRepresentation;
	}

	@Override
	public int getRelevantPriorCount() {
		return 0;
	}

	@Override
	public int getLoadedPriorCount() {
		return 0;
	}

	@Override
	public boolean hasStudyWithStudyInstanceUID(String studyInstanceUID) {
		return baseStudy.containsStudyWithStudyInstanceUID(studyInstanceUID);
	}

	@Override
	public boolean hasStudyGroupWithIdentifier(String groupIdentifier) {
		// Requires an exact, case-sensitive match with the base group's identifier.
		return baseStudy.getIdentifier().equals(groupIdentifier);
	}

	@Override
	public boolean isPriorLoaded(int index) {
		return true;
	}

	@Override
	public IStudyDataGroup loadRelevantPrior(int index) {
		return null;
	}

	@Override
	public void setPatientRepresentation(IPatientRepresentation patient) {
		this.patientRepresentation = patient;
	}

	@Override
	public IStudyInfoGroup getPriorInfo(int index) {
		return null;
	}

	@Override
	public void updateLoadedPriors(Set<String> activeStudyInstanceUIDs) {
		// nothing to do
	}
	
	@Override
	public int getIndexOfStudyByStudyInstanceUID(String studyInstanceUID) {
		// Index 0 is the only valid position, because the base study is the sole entry.
		return hasStudyWithStudyInstanceUID(studyInstanceUID) ? 0 : -1;
	}


	@Override
	public int getIndexOfStudyGroupByIdentifier(String groupIdentifier) {
		return hasStudyGroupWithIdentifier(groupIdentifier) ? 0 : -1;
	}

	@Override
	public StudyType getStudyTypeByStudyInstanceUID(String studyInstanceUID) {
		return hasStudyWithStudyInstanceUID(studyInstanceUID) ? StudyType.BASE_STUDY : StudyType.UNKNOWN;
	}

	@Override
	public StudyType getStudyGroupTypeByIdentifier(String groupIdentifier) {
		return hasStudyGroupWithIdentifier(groupIdentifier) ? StudyType.BASE_STUDY : StudyType.UNKNOWN;
	}

	@Override
	public void reorderStudyGroup(String groupIdentifier, int newOrder) {
		// no sorting		
	}
	
	@Override
	public boolean isStudyAgeCheckEnabled() {
		return false;
	}

	@Override
	public void disableStudyAgeCheck() {
		// no age check performed
	}
	
	@Override
	public IStudyDataGroup findStudyGroupByIdentifier(String groupIdentifier) {
		if(this.baseStudy.getIdentifier().equals(groupIdentifier)) {
			return this.baseStudy;
		}
		
		return null;
	}
}
