/*
 * Menu action, bound by default to Ctrl+T, that asks for the series in the current image to be
 * marked as a clinical trial. perform finds the series through the current image and sends an
 * event whose payload holds the series key in a one-element array, the name of the series' query
 * source identifier, and true. The action is offered only when the CLINICAL_TRIALS license ID is
 * supported and the product is not the reduced version.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.base.swing.util.EventConst;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public class MarkSeriesAsClinicalTrialAction extends AbstractPAction {

	public static final String ID = "MARK_SERIES_AS_CLINICAL_TRIAL";

	@Override
	public String getCaption() {
		return Messages.getString("ImgView2.MarkSeriesAsClinicalTrial");
	}

	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(KeyEvent.VK_T, InputEvent.CTRL_MASK);
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		ISeriesData series = getSeries();
		if (series != null) {
			IEvent event = EventEngineFactory.getInstance().createEvent(EventConst.MARK_SERIES_AS_CLINICAL_TRIAL_EVENT_ID, null, null,
					new Object[] { new String[] { series.getKey() }, series.getQueryObject().getSource().getIdentifier().getName(), true }, null);
			EventEngineFactory.getInstance().sendEvent(event);
			notifyActionPerformed();
			return true;
		}
		// With no current image or series, no event is sent, yet perform still reports true.
		return true;
	}

	@Override
	public boolean isAvailable() {
		return LicenseManager.getInstance().isLicenseIDSupported("CLINICAL_TRIALS") && !Product.isReducedVersion();
	}

	/**
	 * Gives null when no image is current, which perform treats as nothing to mark.
	 */
	private ISeriesData getSeries() {
		VisData vis = AbstractPDataAction.getCurrentImage();
		if (vis != null) {
			return vis.getSequenceData();
		}
		return null;
	}
}
