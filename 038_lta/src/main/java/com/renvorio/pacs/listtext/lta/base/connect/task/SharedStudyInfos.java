/*
 * Presents a list of studies as ISharedStudies: the patient of the first study, the study UIDs in
 * list order, and audit data from DataInfoUtilities.
 */
package com.renvorio.pacs.listtext.lta.base.connect.task;

import com.renvorio.hap.pacs.impaxee.studyshare.ISharedStudies;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.IteratorUtils;
import org.dcm4che3.data.Attributes;

/**
 * Adapts a list of {@link IStudyInfo}s to an {@link ISharedStudies} interface 
 * 
 */
class SharedStudyInfos implements ISharedStudies {

	private final List<IStudyInfo> studies;
	
	SharedStudyInfos(List<IStudyInfo> studies) {
		this.studies = studies;
	}
	
	public Attributes getPatient() {
		// Only the first study is read, so the list must not be empty.
		return studies.get(0).getPatient().getAttributes();
	}

	public Iterator<String> iterator() {
		// Maps each study to its UID lazily as the iterator advances.
		return IteratorUtils.transformedIterator(studies.iterator(),
				(o) -> ((IStudyInfo) o).getStudyUID());
	}

	public List<? extends Attributes> forAuditing() {
		return DataInfoUtilities.forAuditing(studies);
	}
}
