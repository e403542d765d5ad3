/*
 * Presents one frame's presentation state built from three sources. Grayscale settings (VOI LUT,
 * force flag, modality LUT, provider UID) come from the chosen frame state. Displayed area,
 * spatial transformation and graphic annotations are created from the user presentation state.
 * Palette, overlays and shutters come from the image-only state. The presentation LUT is taken
 * from the user state when it has one and from the image state otherwise. The object always
 * reports itself as temporary and not external.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationState;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.IManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.DisplayShutter;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.InternalManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines a {@link IPresentationState} with the attributes of a
 * {@link IFramePresentationState}.
 */
public class LossyFramePresentationState implements IFramePresentationState
{

	private IPresentationState ps;
	/**
	 * This frame state receives every grayscale read and write. It is either the caller's current
	 * state or the image state.
	 */
	private IFramePresentationState currentPS;
	private IFramePresentationState imagePS;

	/**
	 * Create a new instance of hybrid presentation state, combining a
	 * presentation state with a current frame presentation state.
	 * If the current frame presentation state is temporary, the image
	 * presentation state is used instead.
	 * 
	 * @param ps
	 *            the presentation state provided by the user
	 * @param currentPS
	 *            the currently used presentation state
	 * @param imagePS
	 *            the presentation state only based on the DICOM image attribute
	 */
	public LossyFramePresentationState(IPresentationState ps, IFramePresentationState currentPS, IFramePresentationState imagePS)
	{
		this.ps = ps;
		// isTemporary here always returns true. Passing an instance of this class as currentPS
		// therefore falls back to imagePS instead of nesting wrappers.
		if (currentPS.isTemporary()) {
			this.currentPS = imagePS;
		} else {
			this.currentPS = currentPS;
		}
		this.imagePS = imagePS;
	}

	@Override
	public IVOILUT getVOILUT()
	{
		return currentPS.getVOILUT();
	}

	public IManufacturerInfo getManufacturer()
	{
		// Always the internal manufacturer, whatever the delegated states hold.
		return InternalManufacturerInfo.INSTANCE;
	}

	@Override
	public IVOILUT getVOILUT(IHistogramProvider histogram)
	{
		return currentPS.getVOILUT(histogram);
	}

	@Override
	public void setVOILUT(IVOILUT vLUT)
	{
		// Setters write into the delegated frame state object itself. Every other holder of that
		// object sees the change, including holders of imagePS when the constructor chose it.
		currentPS.setVOILUT(vLUT);
	}

	@Override
	public boolean getForceLUT()
	{
		return currentPS.getForceLUT();
	}

	@Override
	public void setForceLUT(boolean force)
	{
		currentPS.setForceLUT(force);
	}

	@Override
	public ModalityLUT getModalityLUT()
	{
		return currentPS.getModalityLUT();
	}

	@Override
	public void setModalityLUT(ModalityLUT modalityLUT)
	{
		currentPS.setModalityLUT(modalityLUT);
	}

	@Override
	public PresentationLUT getPresentationLUT()
	{
		PresentationLUT pLUT = ps.getPresentationLUT();
		if (pLUT != null) {
			return pLUT;
		} else {
			return imagePS.getPresentationLUT();
		}
	}

	@Override
	public IColorLookupTableSource getPaletteColorLUT()
	{
		return imagePS.getPaletteColorLUT();
	}

	@Override
	public String getProviderUID()
	{
		return currentPS.getProviderUID();
	}

	@Override
	public List<OverlayFrame> getOverlayFrames()
	{
		return imagePS.getOverlayFrames();
	}

	@Override
	public DisplayShutter getDisplayShutter()
	{
		return imagePS.getDisplayShutter();
	}

	@Override
	public DisplayedArea getDisplayedArea()
	{
		// A fresh displayed area is built from the user state on each call and logged at debug
		// level.
		DisplayedArea displayedArea = ps.createDisplayedArea();
		ALogger.getLogger(LossyFramePresentationState.class).debug("Applying displayed area: {}", displayedArea);
		return displayedArea;
	}

	@Override
	public List<GraphicAnnotation> getGraphicAnnotations()
	{
		// Annotations are requested with an empty layer list and the temporary type, matching what
		// getGraphicLayers and isTemporary report.
		return ps.getGraphicAnnotations(getGraphicLayers(), PresentationStateType.TEMPORARY);
	}

	@Override
	public SpatialTransformationModule getSpatialTransformation()
	{
		return ps.createSpatialTransformationModule();
	}

	@Override
	public List<GraphicLayer> getGraphicLayers()
	{
		// Returns a new empty list on each call, so a caller that adds to it does not affect later
		// calls.
		return new ArrayList<GraphicLayer>();
	}

	@Override
	public boolean isExternal()
	{
		return false;
	}

	@Override
	public boolean isTemporary()
	{
		return true;
	}

	public String getLabel()
	{
		return null;
	}

	@Override
	public DisplayShutterModule getDisplayShutterModule() {
		// All three shutter accessors read only from the image-only state.
		return imagePS.getDisplayShutterModule();
	}

	@Override
	public BitmapDisplayShutterModule getBitmapDisplayShutterModule() {
		return imagePS.getBitmapDisplayShutterModule();
	}

	@Override
	public OverlayFrame getBitmapDisplayShutterOverlayFrame() {
		return imagePS.getBitmapDisplayShutterOverlayFrame();
	}
}
