/*
 * Builds a label's fixed text as HTML bulleted lists of studies, either flat or nested under each
 * patient key in the sorted map's order. The text is computed by static helpers because it must be
 * ready for the super constructor call. Each item shows the quoted study description and, when
 * present, a localized word plus the formatted date.
 */
package com.renvorio.pacs.listtext.swingx.impl;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.swingx.controls.Messages;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import javax.swing.JLabel;

public class StudyListComponent extends JLabel {

	public StudyListComponent(SortedMap<String, List<IStudyInfo>> studiesByPatient) {
		super(createStudiesList(studiesByPatient));
	}

	public StudyListComponent(List<IStudyInfo> studies) {
		super(createStudiesList(studies));
	}

	/**
	 * Each key becomes an outer item holding its own nested study list; an empty map gives an
	 * empty list.
	 */
	private static String createStudiesList(SortedMap<String, List<IStudyInfo>> studiesByPatient) {
		StringBuilder text = new StringBuilder();
		text.append("<html>"); //$NON-NLS-1$
		text.append("<ul>"); //$NON-NLS-1$

		for (Map.Entry<String, List<IStudyInfo>> data : studiesByPatient.entrySet()) {
			text.append("<li>"); //$NON-NLS-1$

			text.append(data.getKey());
			appendStudies(text, data.getValue());

			text.append("</li>"); //$NON-NLS-1$
		}

		text.append("</ul>"); //$NON-NLS-1$
		text.append("</html>"); //$NON-NLS-1$
		return text.toString();
	}

	private static String createStudiesList(List<IStudyInfo> studies) {
		StringBuilder text = new StringBuilder();
		text.append("<html>"); //$NON-NLS-1$

		appendStudies(text, studies);

		text.append("</html>"); //$NON-NLS-1$
		return text.toString();
	}

	/**
	 * Emits its own list tags, so the grouped form nests one list inside each patient item.
	 */
	private static void appendStudies(StringBuilder text, List<IStudyInfo> studies) {
		text.append("<ul>"); //$NON-NLS-1$

		for (IStudyInfo study : studies) {
			text.append("<li>"); //$NON-NLS-1$
			text.append('\'');
			// DICOM tag (0008,1030) Study Description
			text.append(study.getAttributes().getString(528432));
			text.append('\'');

			// DICOM tag (0008,0020) Study Date
			Date studyDate = study.getDate(524320);
			// Without a date the item shows only the quoted description.
			if (studyDate != null) {
				text.append(' ');
				text.append(Messages.getString("StudyListComponent.from")); //$NON-NLS-1$
				text.append(' ');
				text.append(DateTimeUtils.date2String(studyDate));
			}
			text.append("</li>"); //$NON-NLS-1$
		}

		text.append("</ul>"); //$NON-NLS-1$
	}
}
