/*
 * JDialog that registers with the data selection manager when it is built and disposes itself when
 * a new patient is selected, unless that is turned off; it ignores all other selection events.
 * Disposing also unregisters it, so the manager stops notifying the dialog.
 */
package com.dordarex.gui.dialog;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.IDataSelectionListener;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.JDialog;

public class ImageAreaDialog
	extends JDialog
	implements IDataSelectionListener
{

	private boolean isDisposedOnPatientChange = true;

	/**
	 * Parented to the application's main frame.
	 */
	public ImageAreaDialog(String title, boolean isModal)
	{
		this(JVision2.getMainFrame(), title, isModal);
	}

	ImageAreaDialog(Dialog parent, String title, boolean isModal)
	{
		super(parent, title, isModal);
		DataSelectionManager.getInstance().addListener(this);
	}

	public ImageAreaDialog(Frame parent, String title, boolean isModal)
	{
		super(parent, title, isModal);
		DataSelectionManager.getInstance().addListener(this);
	}

	/**
	 * Unregisters so later patient changes are no longer delivered, and clears the flag so
	 * newPatientSelected would not dispose even if called.
	 */
	public final void disableDisposeOnPatientChange()
	{
		DataSelectionManager.getInstance().removeListener(this);
		this.isDisposedOnPatientChange = false;
	}

	@Override
	public void dispose()
	{
		// The listener is removed before disposal so the manager stops notifying a disposed
		// dialog.
		DataSelectionManager.getInstance().removeListener(this);
		super.dispose();
	}

	/************************************************************************
		IDataSelectionListener part
	 ************************************************************************/

	public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient, IPatientRepresentation newPatient, IPatientRepresentation nextPatient)
	{
		if (this.isDisposedOnPatientChange)
		{
			dispose();
		}
	}

	/**
	 * The remaining selection callbacks are empty: only a patient change affects this dialog.
	 */
	public void newActiveStudySelected(IStudyData sd)
	{
	}

	public void newHangingCaseSelected(IPatientRepresentation pr, IHanging prevHC, IHanging newHC, boolean splitSortChanged)
	{
	}

	public void notifyPriorStudyLoadingInProgress(boolean isInProgress)
	{
	}

	public void priorsChanged()
	{
	}

	public void patientClicked(IPatientData patientData, int modifierMask)
	{
	}
}
