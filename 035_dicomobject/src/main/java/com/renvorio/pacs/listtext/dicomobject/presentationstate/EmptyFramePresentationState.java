/*
 * Provides a frame presentation state that carries only the modality, VOI and presentation LUTs
 * read from a dataset. Shutters, displayed area, annotations, layers, overlays, spatial
 * transformation, palette and label all come back null. Its setters discard their arguments, so
 * the getters return the LUTs fixed at construction. The state reports forced LUT use and is
 * neither temporary nor external. The manufacturer is the shared InternalManufacturerInfo
 * instance.
 */
package com.renvorio.pacs.listtext.dicomobject.presentationstate;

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
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.listtext.dicomobject.presentation.DisplayShutter;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.InternalManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;

import java.util.List;

import org.dcm4che3.data.Attributes;

public class EmptyFramePresentationState implements IFramePresentationState {

	private String providerUID = null;
	private ModalityLUT mLut;
	private IVOILUT vLUT;
	private PresentationLUT pLUT; 

	/**
	 * Leaves the provider UID and all three LUTs null. Every object-returning getter on such an
	 * instance then returns null, except getManufacturer.
	 */
	public EmptyFramePresentationState() {
		super();
	}

	/**
	 * Builds each LUT once through its own factory from the same dataset. The results are kept for
	 * the lifetime of the object.
	 */
	public EmptyFramePresentationState(String providerUID, Attributes dcm) {
		super();
		this.providerUID = providerUID;
		this.mLut = ModalityLUT.create(dcm);
		this.pLUT = PresentationLUT.create(dcm);
		this.vLUT = VOILUT.create(dcm);
	}

	@Override
	public boolean getForceLUT() {
		// Fixed at true, since setForceLUT below does not change it.
		return true;
	}

	@Override
	public IManufacturerInfo getManufacturer() {
		return InternalManufacturerInfo.INSTANCE;
	}

	@Override
	public void setForceLUT(boolean forceLUT) {
	}

	@Override
	public boolean isTemporary() {
		return false;
	}

	@Override
	public OverlayFrame getBitmapDisplayShutterOverlayFrame() {
		return null;
	}

	@Override
	public DisplayShutter getDisplayShutter() {
		return null;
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

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public List<OverlayFrame> getOverlayFrames() {
		return null;
	}

	@Override
	public String getProviderUID() {
		return this.providerUID;
	}

	@Override
	public SpatialTransformationModule getSpatialTransformation() {
		return null;
	}

	@Override
	public boolean isExternal() {
		return false;
	}

	@Override
	public ModalityLUT getModalityLUT() {
		return this.mLut;
	}

	@Override
	public void setModalityLUT(ModalityLUT modalityLUT) {
	}

	@Override
	public IColorLookupTableSource getPaletteColorLUT() {
		return null;
	}

	@Override
	public PresentationLUT getPresentationLUT() {
		return this.pLUT;
	}

	@Override
	public IVOILUT getVOILUT() {
		return this.vLUT;
	}

	@Override
	public IVOILUT getVOILUT(IHistogramProvider histogram) {
		// The histogram is not consulted, so the VOI LUT built from the dataset is returned
		// whatever the pixel statistics are.
		return getVOILUT();
	}

	@Override
	public void setVOILUT(IVOILUT vlut) {
	}
}
