/*
 * Adds the list of studies to the permission task and derives request values from it: a
 * comma-joined UID list and the patient birth date of the first study. The list is kept as given
 * and exposed read-only.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.base.connect.IStudySharePermissionOptions;
import com.renvorio.pacs.listtext.lta.base.connect.StudyShareParameter;

import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Tag;

/**
 * Base class for permission query/creation.
 */
abstract class AbstractStudyPermissionTask extends AbstractPermissionTask {

	private final List<IStudyInfo> studies;
	
	AbstractStudyPermissionTask(List<IStudyInfo> studies, IStudySharePermissionOptions options, boolean isEmptyResultAllowed) {
		super(options, isEmptyResultAllowed);
		this.studies = studies;
	}
	
	@SuppressWarnings("unchecked")
	public List<? extends IStudyInfo> getStudies() {
		return (List<? extends IStudyInfo>)Collections.unmodifiableList(this.studies);
	}

	public String getPatientBirthDate() {
		// Uses only the first study's patient, so the list must not be empty.
		return StudyShareParameter.formatDate(studies.get(0).getPatient().getDate(Tag.PatientBirthDate));
	}
	
	public int getStudyCount() {
		return studies.size();
	}
	
	/**
	 * Joins UIDs with commas, so 1.2 and 1.3 give 1.2,1.3; an empty list gives an empty string.
	 */
	String getStudyUIDs() {
		StringBuilder uids = new StringBuilder();
		for (IStudyInfo study : studies) {
			uids.append(study.getStudyUID());
			uids.append(',');
		}
		if (uids.length() > 0) {
			uids.deleteCharAt(uids.length() - 1); // Delete last comma.
		}
		return uids.toString();
	}
	
}
