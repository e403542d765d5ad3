/*
 * Defines actions that rotate the current image's visual to a fixed absolute angle or by a fixed
 * relative step, given in whole degrees. Instances are made only through absolute or relative,
 * which turn the degrees into radians and build the ID from a prefix plus the degree value.
 * perform finds the current image and its visual, then passes the angle to a
 * FreeRotationPreChargeHandler created for that visual.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.Objects;

class FreeRotationAction extends AbstractPAction
{
	private static final String ID_PREFIX_ABSOLUTE = "FREE_ROTATION_ABSOLUTE_";
	private static final String ID_PREFIX_RELATIVE = "FREE_ROTATION_RELATIVE_";
	
	private final String id;
	private final FreeRotationAngle angle;

	private FreeRotationAction( String id, FreeRotationAngle angle )
	{
		this.id = id;
		this.angle = angle;
	}
	
	static FreeRotationAction absolute( int angle )
	{
		// Example: absolute(45) gives the ID FREE_ROTATION_ABSOLUTE_45 and an angle of about 0.785
		// radians.
		return new FreeRotationAction( ID_PREFIX_ABSOLUTE + angle, FreeRotationAngle.absolute( Math.toRadians( angle ) ) );
	}
	
	static FreeRotationAction relative( int angle )
	{
		return new FreeRotationAction( ID_PREFIX_RELATIVE + angle, FreeRotationAngle.relative( Math.toRadians( angle ) ) );
	}
	
	@Override
	public String getID()
	{
		return this.id;
	}

	@Override
	public String getGroupName()
	{
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getCaption()
	{
		return Objects.toString( this.angle );
	}

	@Override
	public String getToolTipText()
	{
		return this.getCaption();
	}

	@Override
	public boolean isAvailable()
	{
		return Product.isRunningAutoTests();
	}

	@Override
	public boolean perform( Component uiComponent )
	{
		VisData data = AbstractPDataAction.getCurrentImage();
		if ( data == null )
		{
			return false;
		}

		Vis2 vis = data.getVisual();
		if ( vis == null )
		{
			return false;
		}

		// This runs before the handler is created, so it still happens when create returns null
		// and perform reports false.
		this.notifyActionPerformed();

		FreeRotationPreChargeHandler handler = FreeRotationPreChargeHandler.create( vis );
		if ( handler == null )
		{
			return false;
		}

		handler.applyRotation( this.angle );
		return true;
	}
}
