/*
 * Clears the clinical-trial mark on the series of the current image by sending a
 * MARK_SERIES_AS_CLINICAL_TRIAL event through the event engine with a false flag. It is offered
 * only when the license supports the CLINICAL_TRIALS ID and the product is not a reduced version.
 * Its default shortcut pairs VK_U with the Ctrl mask.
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

public class UnmarkSeriesAsClinicalTrialAction extends AbstractPAction
{

	public static final String ID = "UNMARK_SERIES_AS_CLINICAL_TRIAL";

	public String getCaption()
	{
		return Messages.getString("ImgView2.UnmarkSeriesAsClinicalTrial");
	}

	public String getGroupName()
	{
		return GENERAL_GROUP;
	}

	public String getID()
	{
		return ID;
	}

	public KeyShortcut getDefaultShortcut()
	{
		return new KeyShortcut(KeyEvent.VK_U, InputEvent.CTRL_MASK);
	}

	public String getToolTipText()
	{
		return null;
	}
	
	public boolean perform(Component uiComponent)
	{
		notifyActionPerformed();

		ISeriesData series = getSeries();
		if (series != null)
		{
			// The payload array holds a one-element array with the series key, the name of the
			// identifier of the series' query source, and Boolean.FALSE as the third element.
			IEvent e = EventEngineFactory.getInstance().createEvent(EventConst.MARK_SERIES_AS_CLINICAL_TRIAL_EVENT_ID,
					null, null,
					new Object[] { new String[] { series.getKey() },
									series.getQueryObject().getSource().getIdentifier().getName(),
									Boolean.FALSE },
					null );
			EventEngineFactory.getInstance().sendEvent(e);
			notifyActionPerformed();
			return true;
		}
		return true;
	}
	
	/**
	 * Both conditions must hold: a missing CLINICAL_TRIALS license or a reduced product version
	 * hides the action.
	 */
	public boolean isAvailable()
	{
		return LicenseManager.getInstance().isLicenseIDSupported("CLINICAL_TRIALS")
			&& !Product.isReducedVersion();
	}
	
	/**
	 * Returns the sequence data of the current image, or null when there is no current image.
	 * perform then sends no event but still returns true.
	 */
	private ISeriesData getSeries()
	{
		VisData vis = AbstractPDataAction.getCurrentImage();

		if (vis != null)
		{
			return vis.getSequenceData();
		}
		
		return null;
	}

}
