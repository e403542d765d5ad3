package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.IManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IDisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;

import java.util.List;

/**
 * Forwards every IFramePresentationState and ILUTContainer method to one wrapped presentation
 * state. Subclasses, being required by abstract, can override only the calls they change and
 * inherit the rest unchanged. Setters write through, so a new force flag, modality LUT or VOI LUT
 * lands in the wrapped object and is seen by anyone else holding it.
 */
public abstract class FramePresentationStateAdapter implements IFramePresentationState {

	/**
	 * Set once in the constructor and never replaced; it is not checked for null, so a null fails
	 * on the first forwarded call.
	 */
	private final IFramePresentationState fps;

	public FramePresentationStateAdapter ( IFramePresentationState fps ) {
		this.fps = fps;
	}

	@Override
	public boolean getForceLUT () {
		return fps.getForceLUT();
	}

	@Override
	public void setForceLUT ( boolean force ) {
		// Writes into the wrapped state, not into this adapter, which keeps no state of its own.
		fps.setForceLUT( force );
	}

	@Override
	public IManufacturerInfo getManufacturer () {
		return fps.getManufacturer();
	}

	@Override
	public OverlayFrame getBitmapDisplayShutterOverlayFrame () {
		return fps.getBitmapDisplayShutterOverlayFrame();
	}

	@Override
	public DisplayShutter getDisplayShutter () {
		return fps.getDisplayShutter();
	}

	@Override
	public BitmapDisplayShutterModule getBitmapDisplayShutterModule () {
		return fps.getBitmapDisplayShutterModule();
	}

	@Override
	public DisplayShutterModule getDisplayShutterModule () {
		return fps.getDisplayShutterModule();
	}

	@Override
	public IDisplayedArea getDisplayedArea () {
		return fps.getDisplayedArea();
	}

	@Override
	public List<GraphicAnnotation> getGraphicAnnotations () {
		// Returns the wrapped object's list as it is; the adapter makes no copy.
		return fps.getGraphicAnnotations();
	}

	@Override
	public boolean isTemporary () {
		return fps.isTemporary();
	}

	@Override
	public List<GraphicLayer> getGraphicLayers () {
		return fps.getGraphicLayers();
	}

	@Override
	public String getLabel () {
		return fps.getLabel();
	}

	@Override
	public List<OverlayFrame> getOverlayFrames () {
		return fps.getOverlayFrames();
	}

	@Override
	public String getProviderUID () {
		return fps.getProviderUID();
	}

	@Override
	public SpatialTransformationModule getSpatialTransformation () {
		return fps.getSpatialTransformation();
	}

	@Override
	public boolean isExternal () {
		return fps.isExternal();
	}

	@Override
	public ModalityLUT getModalityLUT () {
		return fps.getModalityLUT();
	}

	@Override
	public void setModalityLUT ( ModalityLUT modalityLUT ) {
		// Replacing the modality LUT here changes it for the wrapped state too.
		fps.setModalityLUT( modalityLUT );
	}

	@Override
	public IColorLookupTableSource getPaletteColorLUT () {
		return fps.getPaletteColorLUT();
	}

	@Override
	public PresentationLUT getPresentationLUT () {
		return fps.getPresentationLUT();
	}

	@Override
	public IVOILUT getVOILUT () {
		return fps.getVOILUT();
	}

	@Override
	public void setVOILUT ( IVOILUT vLUT ) {
		fps.setVOILUT( vLUT );
	}

	@Override
	public IVOILUT getVOILUT ( IHistogramProvider histogram ) {
		// Passes the histogram on unchanged, so any histogram-based VOI choice is left to the
		// wrapped state.
		return fps.getVOILUT( histogram );
	}
}
