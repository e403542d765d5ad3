package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.listtext.dicomobject.module.equipment.IManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IDisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;

import java.util.List;

/**
 * Declares all that is needed to show one frame under a presentation state: overlay frames, both
 * forms of display shutter, displayed area, graphic annotations and layers, spatial
 * transformation, a label and the provider UID. LUT access comes from ILUTContainer.
 */
public interface IFramePresentationState extends ILUTContainer {

	public String getProviderUID ();

	public List<OverlayFrame> getOverlayFrames ();

	public DisplayShutter getDisplayShutter ();

	public IDisplayedArea getDisplayedArea ();

	public List<GraphicAnnotation> getGraphicAnnotations ();

	public SpatialTransformationModule getSpatialTransformation ();

	public List<GraphicLayer> getGraphicLayers ();

	/**
	 * Returns <code>true</code>, if the visibility state of this presentation
	 * state depends on an external object.
	 */
	public boolean isExternal ();

	/**
	 * Returns <code>true</code>, if the presentation state is temporary and
	 * not stored in the external source.
	 */
	public boolean isTemporary ();

	public String getLabel ();

	public DisplayShutterModule getDisplayShutterModule ();

	public BitmapDisplayShutterModule getBitmapDisplayShutterModule ();

	/**
	 * The bitmap shutter overlay frame is what DisplayShutter's bitmap constructor copies and
	 * marks as a shutter.
	 */
	public OverlayFrame getBitmapDisplayShutterOverlayFrame ();

	/**
	 * The only setter declared at this level; VOI LUT and force flag setters come from
	 * ILUTContainer.
	 */
	public abstract void setModalityLUT ( ModalityLUT modalityLUT );

	public IManufacturerInfo getManufacturer ();

}
