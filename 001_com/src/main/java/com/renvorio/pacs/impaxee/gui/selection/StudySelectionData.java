/*
 * Supplies the studies of one patient to the selection dialog. The patient is found through the
 * loaded study's parent key. The studies are gathered from that patient's display sets, each
 * listed once in the order first seen. Rows have no icon or prefix, and each label is HTML built
 * from the study's description, modalities and date-time.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

public class StudySelectionData extends AbstractSelectionData<IStudyData> {

	public StudySelectionData(IStudyData loadedStudy) {
		super(loadedStudy);
	}

	@Override
	public Iterable<IStudyData> getAllData() {
		IPatientRepresentation patientRepresentation = DataManager.getInstance().getPatientRepresentation(getLoadedData().getParent().getKey());
		ISplitAndSortRuntime splitAndSortRuntime = patientRepresentation.getDecompositionRuntime();
		
		IDisplaySet[] displaySets = splitAndSortRuntime.getDisplaySets();
		List<IStudyData> studies = new ArrayList<IStudyData>();
		
		for (IDisplaySet ds : displaySets) {
			IStudyData study = ds.getStudy();
			
			// Many display sets can share a study; contains uses equals and keeps the position
			// where the study first appeared.
			if (!studies.contains(study))
				studies.add(study);
		}
		
		return studies;
	}

	@Override
	public String getLoadedDataTitle() {
		return Messages.getString("StudySelectionData.LoadedData.Title");
	}

	@Override
	public String getAdditionalDataTitle() {
		return Messages.getString("StudySelectionData.AdditionalData.Title");
	}

	@Override
	public JComponent getIcon(IStudyData data) {
		return null;
	}

	@Override
	protected String getLabelPrefixImpl(IStudyData data) {
		return null;
	}

	@Override
	public String getLabel(IStudyData study) {
		String description = study.getDicomObject().getString(0x00081030); // Study-Description
		String modality = getModalityString(study);
		String dateTime = null;
		Date studyDateTime = DateTimeUtils.getStudyDateTime(study.getDicomObject());
		
		StringBuilder sbuf = new StringBuilder();
		
		sbuf.append("<html>");

		if (studyDateTime != null) {
			dateTime = DateTimeUtils.dateTime2String(studyDateTime);
		}

		// A line break follows the description only if something comes after it.
		if (description != null) {
			sbuf.append(description);
			if ((dateTime != null) || ((modality != null) && (modality.length() > 0)) ) sbuf.append("<br>");
		}
		
		// Example: description Chest, modalities CT and PT, and a date give Chest, a break, then
		// "CT,PT | " and the date; with nothing present the result is "<html></html>".
		if ((modality != null) && (modality.length() > 0)) {
			sbuf.append(modality);
			if (dateTime != null) sbuf.append(" | ");
		}

		if (dateTime != null) {
			sbuf.append(dateTime);
		}
		
		sbuf.append("</html>");
		
		return sbuf.toString();
	}

	private String getModalityString(IStudyData study) {
		Set<String> modalities = study.getModalitiesInStudy();
		StringBuilder s = new StringBuilder();
		// Joined with commas and no spaces in the set's iteration order; a null or empty set gives
		// an empty string, which getLabel treats as no modality.
		if (modalities != null) {
			for (String modality : modalities) {
				if (s.length() == 0) {
					s.append(modality);
				} else {
					s.append(',').append(modality);
				}
			}
		}
		return s.toString();
	}
}
