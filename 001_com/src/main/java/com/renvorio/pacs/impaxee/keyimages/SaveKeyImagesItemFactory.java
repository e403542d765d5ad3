/*
 * Describes one study's unsaved key image changes as an entry in the save dialog. The entry has a
 * fixed icon and the KeyImages type. Its display name is the localized key image label, followed
 * by the study date and time in parentheses when the study has them. The save item itself is a
 * SaveKeyImagesItemPanel for that study.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.dordarex.base.data.IStudyData;

import java.util.Date;

import javax.swing.Icon;

/**
 * Creates save item, that displays the key image references configuration.
 * 
 *
 */
public class SaveKeyImagesItemFactory implements ISaveItemFactory {

	/**
	 * Loaded once and shared by every factory instance.
	 */
	private static final Icon ICON = IAIconFactory.DEFAULT_FACTORY.loadIcon("keyimage.svg");

	private final IStudyData study;

	public SaveKeyImagesItemFactory(IStudyData study) {
		this.study = study;
	}

	@Override
	public Icon getIcon() {
		return ICON;
	}

	@Override
	public String getVisibleName() {
		StringBuilder name = new StringBuilder();
		name.append(Messages.getString("UnsavedItems.KeyImage.Name"));
		Date studyDate = DateTimeUtils.getStudyDateTime(study.getDicomObject());
		// Without a study date the name is just the label; with one it becomes the label, a space,
		// then the formatted date and time in parentheses.
		if(studyDate != null) {
			name.append(" (");
			name.append(DateTimeUtils.dateTime2String(studyDate));
			name.append(')');
		}
		return name.toString();
	}

	@Override
	public UnsavedDataTypes getType() {
		return UnsavedDataTypes.KeyImages;
	}

	@Override
	public ISaveItem newSaveItem(IPatientRepresentation patRep) {
		// Each call builds a fresh panel for the study given to the constructor.
		return new SaveKeyImagesItemPanel(study);
	}

}
