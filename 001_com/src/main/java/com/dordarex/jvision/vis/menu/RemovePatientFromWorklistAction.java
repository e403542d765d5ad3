/*
 * Action with an icon and default key R that removes the current patient from the worklist. It
 * works only when the LoadOnlyOnePatient setting is on: it then sends a remove event carrying the
 * patient key, the main frame and the component factory. With the setting off it shows an
 * information dialog instead and returns false.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.base.swing.util.EventConst;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.dordarex.base.data.IPatientData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class RemovePatientFromWorklistAction extends AbstractPAction {

	public static final String ID = "REMOVE_PATIENT_FROM_WORKLIST";

	public RemovePatientFromWorklistAction() {
		super("remove_patient_from_worklist.svg");
	}

	@Override
	public String getCaption() {
		return Messages.getString("ImgView2.RemovePatientFromWorklist");
	}

	@Override
	public String getGroupName() {
		return WORKFLOW_HANDLING_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_R);
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("ImgView2.RemovePatientFromWorklist.ToolTip");
	}

	@Override
	public boolean perform(Component uiComponent) {
		// The setting is read on every call, so changing it takes effect without recreating the
		// action.
		if (Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.get()) {
			IPatientData patient = getPatient();
			IEvent event = EventEngineFactory.getInstance().createEvent(EventConst.REMOVE_PATIENT_FROM_WORKLIST_EVENT_ID, null, null,
					new Object[] { patient != null ? patient.getKey() : null, JVision2.getMainFrame(), ComponentFactory.instance }, null);
			EventEngineFactory.getInstance().sendEvent(event);
			notifyActionPerformed();

			return true;
		} else {
			// Nothing is removed in this branch; the dialog only tells the user that the
			// one-patient setting is off.
			MessageDialog dlg = MessageDialog.createMessageDialog(JVision2.getMainFrame(),
					Messages.getString("ImgView2.RemovePatientFromWorklist.OnlyOnePatientDisabledDialog.Title"),
					Messages.getString("ImgView2.RemovePatientFromWorklist.OnlyOnePatientDisabledDialog.Msg"), true, MessageDialog.INFORMATION_TYPE, "OK_OPTION", false, ComponentFactory.instance);
			dlg.showCenteredInOwner();
			return false;
		}
	}

	/**
	 * Gives null when no image is current, which perform passes on as a null key.
	 */
	private IPatientData getPatient() {
		VisData vis = AbstractPDataAction.getCurrentImage();
		if (vis != null) {
			return vis.getPatientData();
		}
		return null;
	}
}
