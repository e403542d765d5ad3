/*
 * Builds a two-part relative path: the study UID as folder, then SOP instance UID plus frame, e.g.
 * "1.2.3-0" for frame 0.
 */
package com.renvorio.pacs.data.export;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class StudyInstanceUidFileIDsSource extends AbstractFileIDsSource {

	@Override
	public String[] getFileIDs(final Attributes dataset, int frame) {
		final String studyUID = dataset.getString(Tag.StudyInstanceUID);
		final String instanceUID = dataset.getString(Tag.SOPInstanceUID);
		return new String[] {studyUID, instanceUID + "-" + frame};
	}
}
