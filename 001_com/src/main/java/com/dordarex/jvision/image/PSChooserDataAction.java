/*
 * Registers the presentation-state chooser under the id PS_CHOOSER for the current-image and
 * current-display scopes. PSChooserAction uses this id to find and refresh a display's chooser.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;

/**
 * Action giving access to a single selection list of presentation states.
 */
public class PSChooserDataAction extends AbstractPDataAction
{
	public static final String ID = "PS_CHOOSER";

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider)
	{
		// Creates a new chooser for each requested scope and provider pair.
		return new PSChooserAction(scope, dataProvider);
	}

	@Override
	public PDataScope[] getAvailableScopes()
	{		
		return new PDataScope[] {PDataScope.CurrentImage, PDataScope.CurrentDisplay};
	}

	@Override
	public String getID()
	{
		return ID;
	}

}
