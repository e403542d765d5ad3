/*
 * Offers a ready-made temporary presentation state dataset as an unsaved item and hands out a
 * TemporaryPresentationStateUnsavedItem that saves it. The visible name gives the study date and
 * series number of the first referenced series. PresentationStateUnsavedItem also uses that
 * description for logging.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.swing.Icon;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class TemporaryPresentationStateUnsavedItemFactory implements ISaveItemFactory {

	private static final Icon PS_ICON = IAIconFactory.DEFAULT_FACTORY.loadIcon("neutral_presstate_hr.svg");
	
	private IStudyData studyData;
	private Attributes dicomData;

	/**
	 * @param studyData The study this presentation state relates to
	 * @param dicomData The DICOM presentation state
	 */
	public TemporaryPresentationStateUnsavedItemFactory(IStudyData studyData, Attributes dicomData) {
		this.studyData = studyData; 
		this.dicomData = dicomData;
	}

	@Override
	public ISaveItem newSaveItem(IPatientRepresentation patRep) {
		// Each call creates a new save item over the same study and dataset objects, so the
		// description a save item writes into the dataset is also seen through this factory.
		return new TemporaryPresentationStateUnsavedItem(studyData, dicomData);
	}

	@Override
	public String getVisibleName() {
		// Only the first item of the referenced series sequence is used, and the series is looked
		// up through the global DataManager rather than through the study held here.
		String refSeriesUID = dicomData.getSequence(Tag.ReferencedSeriesSequence).get(0).getString(Tag.SeriesInstanceUID);
		ISeriesData refSeriesData = DataManager.getInstance().getSerie(refSeriesUID);
		return getPresentationStateDescription(refSeriesData);
	}

	/**
	 * The study date comes from the series' parent study dataset and is formatted as dd.MM.yyyy in
	 * the default locale. A missing series number prints as 0, so a series without one reads
	 * "Series 0" with the localized words.
	 */
	static String getPresentationStateDescription(ISeriesData refSeriesData) {
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
		// Example: Presentation State (Study of 22.02.2010, Series 1)
		return Messages.getString("UnsavedItems.PresentationState.Name.Prefix") + " (" 
				+ Messages.getString("UnsavedItems.StudyOf") + " " 
				+ df.format(Dcm4cheUtils.getDate(Tag.StudyDate, refSeriesData.getParent().getDicomObject())) + ", " 
				+ Messages.getString("UnsavedItems.Series") + " " 
				+ refSeriesData.getDicomObject().getInt(Tag.SeriesNumber, 0) + ")";
	}

	@Override
	public Icon getIcon() {
		return PS_ICON;
	}

	@Override
	public UnsavedDataTypes getType() {
		return UnsavedDataTypes.Markups;
	}

}
