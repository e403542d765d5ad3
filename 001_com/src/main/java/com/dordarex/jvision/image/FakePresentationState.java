/*
 * Minimal frame presentation state that carries only a provider UID and its source's external and
 * temporary flags. Every shutter, area, annotation, layer, overlay, transformation and LUT getter
 * returns null, getLabel returns null and getForceLUT returns false. All setters discard their
 * argument, and the manufacturer is the shared internal instance. The UID is fetched once in the
 * constructor for the given SOP instance and frame. isExternal and isTemporary ask the source on
 * every call, so they follow later changes in it.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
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
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;
import com.renvorio.pacs.listtext.dicomobject.presentation.InternalManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;

import java.util.List;

public class FakePresentationState implements IFramePresentationState 
{
	/**
	 * Kept so isExternal and isTemporary can be answered live; it must not be null, since the
	 * constructor calls it at once.
	 */
	private IFramePresentationStateSource source;
	private String providerUID;
	
	public FakePresentationState(IFramePresentationStateSource source, String sopInstanceUID, int frame)
	{
		this.source = source;
		// Looked up once here, so a later change of the source's UID for this frame is not seen by
		// getProviderUID.
		providerUID = source.getFramePresentationStateUID(sopInstanceUID, frame);
	}
	
	@Override
	public OverlayFrame getBitmapDisplayShutterOverlayFrame() {
		return null;
	}

	@Override
	public DisplayShutter getDisplayShutter() {
		return null;
	}

	public IManufacturerInfo getManufacturer() {
		return InternalManufacturerInfo.INSTANCE;
	}

	@Override
	public BitmapDisplayShutterModule getBitmapDisplayShutterModule() {
		return null;
	}

	@Override
	public DisplayShutterModule getDisplayShutterModule() {
		return null;
	}

	@Override
	public DisplayedArea getDisplayedArea() {
		return null;
	}

	@Override
	public List<GraphicAnnotation> getGraphicAnnotations() {
		return null;
	}

	@Override
	public List<GraphicLayer> getGraphicLayers() {
		return null;
	}

	public String getLabel() {
		return null;
	}

	@Override
	public List<OverlayFrame> getOverlayFrames() {
		return null;
	}

	@Override
	public String getProviderUID() {
		return providerUID;
	}

	@Override
	public SpatialTransformationModule getSpatialTransformation() 
	{
		return null;
	}

	@Override
	public boolean isExternal() 
	{
		return source.isExternal();
	}

	@Override
	public boolean isTemporary() 
	{
		return source.isTemporary();
	}
	
	@Override
	public boolean getForceLUT() {
		return false;
	}

	@Override
	public ModalityLUT getModalityLUT() {
		return null;
	}

	/**
	 * The argument is dropped, so getModalityLUT still returns null afterwards.
	 */
	@Override
	public void setModalityLUT(ModalityLUT modalityLUTModule) {
	}

	@Override
	public IColorLookupTableSource getPaletteColorLUT() {
		return null;
	}

	@Override
	public PresentationLUT getPresentationLUT() {
		return null;
	}

	@Override
	public IVOILUT getVOILUT() {
		return null;
	}

	/**
	 * The histogram provider is ignored, so this variant also yields no VOI LUT.
	 */
	@Override
	public IVOILUT getVOILUT(IHistogramProvider histogramProvider) {
		return null;
	}

	/**
	 * Dropped like the other setters; getForceLUT stays false.
	 */
	@Override
	public void setForceLUT(boolean b) {
	}

	@Override
	public void setVOILUT(IVOILUT voiLUTModule) {
	}
}
