/*
 * Registers presentation-state deletion under ID for the CurrentImage scope only. For each scope
 * and data provider it creates a DeletePresentationStateAction, which reports its notifications
 * under this same ID.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;

public class DeletePresentationStateDataAction extends AbstractPDataAction {

	public static final String ID = "DELETE_PRESENTATION_STATE";

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new DeletePresentationStateAction(scope, dataProvider);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentImage };
	}

	@Override
	public String getID() {
		return ID;
	}
}
