/*
 * Fit handler that scales the image so its pixels appear at their physical size on the output
 * device, regardless of the view dimensions. updateZoomFactor sets the absolute zoom from the
 * display pixel spacing divided by the device's smaller screen pixel size. Every user zoom
 * operation is overridden to do nothing, and restrictZoomFactor always returns 1.
 */
package com.dordarex.jvision.image.fithandler;

import com.dordarex.jvision.image.IViewDimension;
import com.dordarex.jvision.image.OutputDeviceMetric;

public class TrueSizeFitHandler extends AreaFitHandler {
	private static final double FIXED_ZOOM_FACTOR = 1;
	
	public TrueSizeFitHandler() {
		super();
		this.zoomFactorX=FIXED_ZOOM_FACTOR;
		this.zoomFactorY=FIXED_ZOOM_FACTOR;
	}
	
	public TrueSizeFitHandler(OutputDeviceMetric outputDevice) {
		super();
		this.outputDevice = outputDevice;
	}

	@Override
	public AreaFitHandler getClone() {
		// Carries the output device over to the clone created by the base class.
		AreaFitHandler fh = super.getClone();
		fh.outputDevice = this.outputDevice;
		return fh;
	}
	
	private double getViewScale(ImageDef activedef) {
		// Requires outputDevice to be set. For example, display spacing 0.1 with screen pixel
		// sizes 0.25 and 0.3 gives 0.1 / 0.25 = 0.4.
		return activedef.getDisplayPixelSpaceX()/Math.min(this.outputDevice.screenPixelSizeX, this.outputDevice.screenPixelSizeY);
	}

	@Override
	protected void updateZoomFactor(ImageDef activeDef, int viewWidth, int viewHeight) {
		setAbsoluteZoomFactor( getViewScale(activeDef) );
	}
	
	@Override
	public boolean isDefaultZoomFactor() {
		return true; // since always default
	}
	
	@Override
	public double restrictZoomFactor(double zf) {
		return 1; // fixed
	}
	
	@Override
	public void pinZoomFactor() {}
	@Override
	public void unpinZoomFactor() {}
	
	@Override
	public void applyRelativeZoomFactorChange(double multiplicativeChange,
			ImageDef activeDef, IViewDimension view) {}
	
	@Override
	public void setZoomFactor(double zoomFactor, ImageDef imagedef,
			IViewDimension view) {}
	@Override
	public void resetZoomFactor() {}
}
