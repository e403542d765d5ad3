/*
 * Supplies the display sets of one patient to the selection dialog. The patient is found from the
 * loaded display set, and every display set in that patient's decomposition runtime is listed, the
 * loaded one included. The list skips the loaded one by identity because the base class shows it
 * in its own panel. Each row shows an icon and the total frame count as a bold prefix.
 */
package com.renvorio.pacs.impaxee.gui.selection;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils;
import com.renvorio.pacs.impaxee.gui.DisplaySetLabelUtils.DisplaySetIconFlag;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

import java.util.Arrays;

import javax.swing.JComponent;

public class DisplaySetSelectionData extends AbstractSelectionData<IDisplaySet> {

	public DisplaySetSelectionData(IDisplaySet loadedDisplaySet) {
		super(loadedDisplaySet);
	}

	@Override
	public Iterable<IDisplaySet> getAllData() {
		// The DICOM object of one object from the loaded display set is the key for looking up its
		// patient.
		IPatientRepresentation patientRepresentation = DataManager.getInstance().getPatientRepresentation(getLoadedData().getOneObject().getDicomObject());
		ISplitAndSortRuntime splitAndSortRuntime = patientRepresentation.getDecompositionRuntime();
		
		return Arrays.asList(splitAndSortRuntime.getDisplaySets());
	}

	@Override
	public String getLoadedDataTitle() {
		return Messages.getString("DisplaySetSelectionData.LoadedData.Title");
	}

	@Override
	public String getAdditionalDataTitle() {
		return Messages.getString("DisplaySetSelectionData.AdditionalData.Title");
	}

	@Override
	public JComponent getIcon(IDisplaySet data) {
		DisplaySetIconFlag[] flags;
		
		if (isLastModified(data))
			flags = new DisplaySetIconFlag[] { DisplaySetIconFlag.LAST_MODIFIED };
		else
			flags = new DisplaySetIconFlag[0];
		
		return DisplaySetLabelUtils.getIcon(data, flags);
	}

	@Override
	protected String getLabelPrefixImpl(IDisplaySet data) {
		StringBuilder prefix = new StringBuilder();
		// HTML lets the count appear in bold: 12 frames gives "<html> [<b>12</b>] </html>".
		prefix.append("<html> [<b>");
		prefix.append(data.getTotalFrameCount());
		prefix.append("</b>] </html>");
		
		return prefix.toString();
	}

	@Override
	public String getLabel(IDisplaySet ds) {
		return DisplaySetLabelUtils.getLabel(ds);
	}
	
	/**
	 * Returns false here, so getIcon passes no flags unless a subclass overrides this.
	 */
	protected boolean isLastModified(IDisplaySet displaySet) {
		return false;
	}
	
}
