/*
 * Opens the study chooser dialog, centered over the main frame, for the patient list held by
 * CDViewerStudyChooserDialog. The action is enabled only while that static accessor returns a
 * non-null list, and each press builds a new dialog from the list.
 */
package com.renvorio.pacs.impaxee.cdviewer.actions;

import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerStudyChooserDialog;
import com.renvorio.pacs.impaxee.cdviewer.Messages;
import com.dordarex.gui.dialog.DialogUtils;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;

public class StudySelectAction extends AbstractPAction
{
	public static final String ID = "STUDY_SELECT";

	public StudySelectAction()
	{
		super("2003a_StudySelect.svg");
	}

	@Override
	public String getID()
	{
		return ID;
	}

	@Override
	public String getGroupName()
	{
		return "INTERNAL";
	}

	@Override
	public String getCaption()
	{
		return Messages.getString("Action.StudySelect.Caption");
	}

	@Override
	public String getToolTipText()
	{
		return Messages.getString("Action.StudySelect.TT");
	}

	@Override
	protected boolean isEnabledImpl()
	{
		return CDViewerStudyChooserDialog.getPatients() != null;
	}

	@Override
	public boolean perform(Component uiComponent)
	{
		// The list is fetched again rather than kept from the enabled check, so the dialog gets
		// the list as it is at the time of the press.
		CDViewerStudyChooserDialog dialog = new CDViewerStudyChooserDialog(CDViewerStudyChooserDialog.getPatients(),
				JVision2.getMainFrame());
		// Sizing and centering happen before setVisible, so the dialog first appears at its
		// centered position.
		DialogUtils.centerSizedWindow(dialog);
		dialog.setVisible(true);
		return true;
	}

}
