/*
 * Decorates a frame presentation state so that its displayed area is wrapped in
 * FreeRotationDisplayedArea and its spatial transformation is the module given at construction.
 * All other behaviour is inherited from FramePresentationStateAdapter.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.listtext.dicomobject.module.ps.IDisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.FramePresentationStateAdapter;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;

class FreeRotationFramePresentationState extends FramePresentationStateAdapter
{
	private final SpatialTransformationModule spatialTransformationModule;
	
	FreeRotationFramePresentationState( IFramePresentationState delegate, 
			SpatialTransformationModule spatialTransformationModule )
	{
		super( delegate );
		this.spatialTransformationModule = spatialTransformationModule;
	}
	
	@Override
	public IDisplayedArea getDisplayedArea()
	{
		IDisplayedArea result = super.getDisplayedArea();
		// A null displayed area is returned as null rather than being wrapped.
		if ( result != null )
		{
			result = new FreeRotationDisplayedArea( result );
		}
		return result;
	}
	@Override
	public SpatialTransformationModule getSpatialTransformation()
	{
		return this.spatialTransformationModule;
	}
}
