/*
 * Groups six registry actions into one compound action in the general group: rotate right and
 * left, flip vertical and horizontal, and the free rotation and straighten-image mouse sub-modes.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.CompoundAbstractPAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;

public class GeometryGroupAction extends CompoundAbstractPAction {
	
	public static final String ID = "GEOMETRY_GROUP";
	
	public GeometryGroupAction() {
		// Each action is looked up with getAction when the group is built. Unlike
		// LoopModeSelectionAction, no null results are filtered out. The array order is the order
		// handed to init.
		init(new PAction[] {
				PActionRegistry.getAction("ROTATE_RIGHT"),
				PActionRegistry.getAction("ROTATE_LEFT"),
				PActionRegistry.getAction("FLIP_VERTICAL"),
				PActionRegistry.getAction("FLIP_HORIZONTAL"),
				PActionRegistry.getAction(MouseSubModes.FREE_ROTATION.getActionID()),
				PActionRegistry.getAction(MouseSubModes.STRAIGHTEN_IMAGE.getActionID())
		});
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
	public String getCaption() {
		// The caption reuses the geometry tooltip message key.
		return Messages.getString( "FixedActions.geometry.ToolTip" );
	}
}
