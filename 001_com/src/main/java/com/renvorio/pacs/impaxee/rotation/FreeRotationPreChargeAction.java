/*
 * Mouse-mode action for the FREE_ROTATION sub-mode, with the free_rotation.svg icon and a
 * localised caption. It is available only when Product.isCDViewer() is false.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.toptoolbar.AbstractMousePreChargeAction;

public class FreeRotationPreChargeAction extends AbstractMousePreChargeAction
{
	public FreeRotationPreChargeAction()
	{
		super( "free_rotation.svg", MouseSubModes.FREE_ROTATION );
	}

	@Override
	public String getCaption()
	{
		return Messages.getString( "FreeRotationPreChargeAction.Caption" );
	}

	@Override
	public boolean isAvailable()
	{
		return !Product.isCDViewer();
	}
}
