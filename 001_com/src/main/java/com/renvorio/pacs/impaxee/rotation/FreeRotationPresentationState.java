package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.impaxee.presentationstate.PresentationStateImageBounds;
import com.renvorio.pacs.impaxee.presentationstate.RDCPresentationState;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.info.IImageState;

import java.util.Set;

/**
 * Presentation state for a freely rotated image: whole quarter turns go into a private image
 * definition, and the leftover angle goes into theta.
 */
class FreeRotationPresentationState
extends RDCPresentationState
{
	private final static double DEGREES_45_IN_RAD = Math.PI / 4;
	private final static double DEGREES_90_IN_RAD = Math.PI / 2;
	
	private final ImageDef psImageDef;
	private final double theta;
	
	FreeRotationPresentationState(FreeRotationRenderer renderer, Set<View.CAPTURE_STATES> captureStates) {
		super(renderer, captureStates);
		
		// The definition is copied so that the quarter turns applied below never change the
		// renderer's active definition.
		this.psImageDef = new ImageDef(renderer.getActiveImageDef());
		this.theta = initRotationAngle(psImageDef, renderer.getImageState().getRotationAngle());
	}
	
	/**
	 * Initializes the rotation angle for the presentation state. Only angles between -45 and +45 degrees are
	 * kept in theta. If the angle exceeds this range, multiples of 90 degrees are rotated in the ImageDef in
	 * order to keep the angle within it.
	 * 
	 * @param imageDef The image definition to apply the rotation to, in order to keep the computed theta
	 * 				   between -45 and +45 degrees
	 * @param rotationAngle The current rotation angle
	 * @return The value of theta
	 */
	private static double initRotationAngle(ImageDef imageDef, double rotationAngle) {
		// Example: 100 degrees leaves one loop with 10 degrees and one trafoRotR turn. Exactly +45
		// or -45 degrees stays unchanged, because the checks are strict.
		double theta = rotationAngle;
		while(theta > DEGREES_45_IN_RAD) {
			theta -= DEGREES_90_IN_RAD;
			imageDef.applyTransform(Matrix2d.trafoRotR);
		}
		// Only one of the two loops can run, since the first loop leaves theta at or below +45
		// degrees.
		while(theta < -DEGREES_45_IN_RAD) {
			theta += DEGREES_90_IN_RAD;
			imageDef.applyTransform(Matrix2d.trafoRotL);
		}
		return theta;
	}
	
	@Override
	protected ImageDef getActiveImageDef() {
		return psImageDef;
	}
	
	/**
	 * {@inheritDoc}
	 * Additionally, the free rotation displayed area is set for the displayed area module if
	 * it is scaled to fit and not the default displayed area, using the full visual fit handler.
	 */
	@Override
	public DisplayedArea createDisplayedArea() {
		DisplayedArea da = super.createDisplayedArea();
		// If the result is null there is nothing to adjust
		if(da != null && da.getPresentationSizeMode() == PresentationSizeMode.ScaleToFit
				&& !this.isDefaultDisplayedArea()) {
			// The cast requires the renderer's area fit handler to be a FullVisualFitHandler.
			FullVisualFitHandler afh = (FullVisualFitHandler) renderer.getAreaFitHandler(); 
			// The bounds are taken against psImageDef, so they match the quarter turns already
			// folded into it.
			PresentationStateImageBounds psBounds = afh.getDisplayedAreaForPS(psImageDef);
			da.setFreeRotationDisplayedArea(psBounds.left, psBounds.top, psBounds.right, psBounds.bottom);
		}
		return da;
	}
	
	/**
	 * Calculates the top, left, right and bottom coordinates in the image when the free rotation was in effect.
	 * This is done by computing the image coordinates of the view's four corners. The smallest and largest values
	 * of the image coordinates from these corners is the first, last, top and bottom pixel contained in the view.
	 * This is because the orientation of the image is rotated, while the orientation of the view's corner is fixed.
	 */
	@Override
	protected PresentationStateImageBounds getTopLeftBottomRightCorners() {
		final double[] coords = new double[]{0, 0};
		final double[] topLeft = new double[2];
		final double[] topRight = new double[2];
		final double[] bottomRight = new double[2];
		final double[] bottomLeft = new double[2];
		final IImageState is = renderer.getImageState();
		
		// The screen point moves around the view: top-left, top-right, bottom-right, bottom-left.
		// Each step changes only one coordinate of the reused array.
		is.screenToImage(coords, topLeft, null);
		coords[0] = is.getViewWidth();
		is.screenToImage(coords, topRight, null);
		coords[1] = is.getViewHeight();
		is.screenToImage(coords, bottomRight, null);
		coords[0] = 0;
		is.screenToImage(coords, bottomLeft, null);
		
		final int top = (int) Math.round(Math.min(Math.min(topLeft[1], bottomRight[1]), Math.min(topRight[1], bottomLeft[1]))) + 1;
		final int left = (int) Math.round(Math.min(Math.min(topLeft[0], bottomRight[0]), Math.min(topRight[0], bottomLeft[0]))) + 1;
		final int right = (int) Math.round(Math.max(Math.max(topLeft[1], bottomRight[1]), Math.max(topRight[1], bottomLeft[1])));
		final int bottom = (int) Math.round(Math.max(Math.max(topLeft[0], bottomRight[0]), Math.max(topRight[0], bottomLeft[0])));
		
		// The bounds are mapped through the quarter-turned definition, so they line up with the
		// remaining angle theta.
		return new PresentationStateImageBounds(top, left, right, bottom).transform(getActiveImageDef());
	}
	
	@Override
	public SpatialTransformationModule createSpatialTransformationModule() {
		SpatialTransformationModule transformationModule = super.createSpatialTransformationModule();
		
		if(transformationModule  != null) {
			// The stored angle is the residual in radians, always within plus or minus 45 degrees.
			// Any quarter turns are kept in the definition instead.
			transformationModule.setFreeRotationAngle(theta);
		}
		
		return transformationModule;
	}

}
