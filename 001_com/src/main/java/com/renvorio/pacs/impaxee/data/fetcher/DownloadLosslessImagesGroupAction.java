/*
 * Compound action that groups the lossless-download data actions under a single caption, one child
 * per scope. Its constructor looks up each child in the action registry by the data action's ID
 * and scope when the group is created.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;

public class DownloadLosslessImagesGroupAction extends CompoundAbstractPAction {
	
	/**
	 * The identifier of this action
	 */
	public static final String ID = "LOAD_LOSSLESS_IMAGES_GROUP";
	
	/**
	 * Creates a new {@link DownloadLosslessImagesGroupAction}.
	 */
	public DownloadLosslessImagesGroupAction() {
		PDataScope[] scopes = DownloadLosslessImagesDataAction.AVAILABLE_SCOPES;
		PAction[] actions = new PAction[scopes.length];
		// Child order follows AVAILABLE_SCOPES: study, then display, then image.
		for (int index = 0; index < scopes.length; ++index) {
			actions[index] = PActionRegistry.getDataAction(DownloadLosslessImagesDataAction.ID, scopes[index]);
		}
		init(actions);
	}
	
	@Override
	public String getID() {
		return ID;
	}
	
	@Override
	public String getGroupName() {
		return GENERAL_GROUP;
	}
	
	@Override
	public String getCaption() {
		return Messages.getString("DownloadLossImagesGroupAction.Caption");
	}
}
