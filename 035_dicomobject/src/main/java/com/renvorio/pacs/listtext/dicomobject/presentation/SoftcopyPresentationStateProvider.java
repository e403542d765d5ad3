/*
 * Wraps a softcopy presentation state object and answers, for each referenced image instance and
 * frame, which display settings apply. The constructor indexes referenced instances, VOI LUTs and
 * displayed areas by SOP instance UID (or UID plus frame), keeping an entry with no image
 * references as the default. getFramePresentationState first checks that the instance and frame
 * are referenced, then builds a FramePresentationState from the state's modules and fills its
 * shutter and overlay frames from the image dataset and pixel data passed in. Overlay lists are
 * built once per instance and cached. The inner state object reads the provider's temporary flag
 * and label.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation;

import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.interfaces.ICompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IImageReferencing;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.IManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedAreaModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayerModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayCurveActivationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlane;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlaneModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PaletteColorLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUTShape;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateIdentificationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationship;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyPresentationLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class SoftcopyPresentationStateProvider implements IFramePresentationStateProvider {
	
	/**
	 * Content label value that marks a presentation state as temporary; compared by exact,
	 * case-sensitive equality in the constructor.
	 */
	private static final String TEMP_IDENTIFIER = "TEMP";
	/**
	 * Separator between SOP instance UID and frame number in voiLUTMap keys, e.g. "1.2.3" and
	 * frame 4 give "1.2.3_4".
	 */
	private static final char FRAME_DELIMITER = '_';
	private SoftcopyPresentationStateInformationObject softcopyPresentationState;
	/**
	 * Every instance referenced by the relationship module, keyed by SOP instance UID; it decides
	 * whether a frame state exists at all.
	 */
	private Map<String,ReferencedImage> imageMap;
	/**
	 * VOI LUTs tied to specific images, keyed either by bare UID (all frames) or by UID plus frame
	 * through getUIDFrameKey.
	 */
	private Map<String,SoftcopyVOILUT> voiLUTMap = new HashMap<>();
	/**
	 * LUT with an empty reference list, used when no keyed entry matches; if several exist, the
	 * last one iterated wins.
	 */
	private SoftcopyVOILUT defaultVOILUT = null;
	private Map<String,DisplayedArea> displayAreaMap = new HashMap<>();
	private DisplayedArea defaultDisplayArea = null;
	/**
	 * Cache of overlay containers per instance UID, filled lazily by getOverlays and never
	 * cleared.
	 */
	private Map<String,List<OverlayContainer>> overlayMap;
	private boolean temporary = false;
	private Date creationDate;

	public SoftcopyPresentationStateProvider(SoftcopyPresentationStateInformationObject sps) {
		softcopyPresentationState = sps;
		if (sps.getModule(PresentationStateIdentificationModule.class) != null) {
			// Only a content label exactly equal to TEMP_IDENTIFIER sets the flag; a missing
			// module or a null label leaves it false.
			if (TEMP_IDENTIFIER.equals(sps.getModule(PresentationStateIdentificationModule.class).getContentLabel())) {
				temporary = true;
			}
		}
		imageMap = new HashMap<String, ReferencedImage>();
		overlayMap = new HashMap<String, List<OverlayContainer>>();

		// *********** assign presentation states to referenced images (full frame)
		PresentationStateRelationshipModule psrm = softcopyPresentationState.getModule(PresentationStateRelationshipModule.class);
		if (psrm != null) {
			PresentationStateRelationship psr = psrm.getPresentationStateRelationship();
			// An instance listed under several series is stored once, and the entry met last
			// replaces earlier ones.
			for (ReferencedSeries rs:psr.referencedSeries()) {
				for (ReferencedImage ri:rs.referencedImages().values()) {
					imageMap.put(ri.getSOPInstanceUID(), ri);
				}
			}
		}
		PresentationStateIdentificationModule psim = softcopyPresentationState.getModuleCreate(PresentationStateIdentificationModule.class);
		creationDate = psim.getPresentationCreationDateTime();
		SoftcopyVOILUTModule vlm = softcopyPresentationState.getModule(SoftcopyVOILUTModule.class);
		if (vlm != null) {
			for (SoftcopyVOILUT lut:vlm.softcopyVOILUTs()) {
				// An empty reference list means the LUT applies to every image, so it becomes the
				// fallback instead of a map entry.
				if (lut.referencedImages().isEmpty()) {
					defaultVOILUT = lut;
				} else {
					addToVOILUTMap(lut);
				}
			}
		}
		DisplayedAreaModule dsm = softcopyPresentationState.getModule(DisplayedAreaModule.class);
		if (dsm != null) {
			for (DisplayedArea da:dsm.displayedAreas()) {
				if (da.referencedImages().isEmpty()) {
					defaultDisplayArea = da;
				} else {
					// One displayed area entry per referenced instance; frame limits are checked
					// later, when a frame state is built.
					for (String sopInstance:da.referencedImages().keySet()) {
						displayAreaMap.put(sopInstance, da);
					}
				}
			}
		}
	}

	/**
	 * Registers the LUT under one key per listed frame when the reference names frames, otherwise
	 * under the bare UID. A later LUT naming the same key replaces the earlier one.
	 */
	private void addToVOILUTMap(SoftcopyVOILUT lut) {
		for (Map.Entry<String, ReferencedImage> el:lut.referencedImages().entrySet()) {
			if (el.getValue().hasFramesSpecified()) {
				for (int frame:el.getValue().getFrames()) {
					voiLUTMap.put(getUIDFrameKey(el.getKey(), frame), lut);
				}
			} else {
				voiLUTMap.put(el.getKey(), lut);
			}
		}
	}
	private String getUIDFrameKey(String uid, int frame) {
		return new StringBuilder(uid)
		.append(FRAME_DELIMITER)
		.append(Integer.toString(frame)).toString();
	}

	public ICompositeInformationObject getDicomInformationObject() {
		return softcopyPresentationState;
	}
	@Override
	public boolean hasFramePresentationState(String instanceUID, int frame) {
		ReferencedImage ri = imageMap.get(instanceUID);
		if (ri == null)
			return false;
		if (frame < 0)
			return true;
		if (ri.hasFrame(frame))
			return true;
		return false;
	}

	/**
	 * Matches the given UID against each referenced series through CompareUtils.equals and returns
	 * on the first hit; with no relationship module, no series is referenced.
	 */
	public boolean referencesSeries(String seriesInstanceUID) {
		PresentationStateRelationshipModule psrm = softcopyPresentationState.getModule(PresentationStateRelationshipModule.class);
		if (psrm == null)
			return false;
		PresentationStateRelationship psr = psrm.getPresentationStateRelationship();
		for (ReferencedSeries rs:psr.referencedSeries()) {
			if (CompareUtils.equals(rs.getSeriesInstanceUID(), seriesInstanceUID)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null when the state does not cover this instance and frame, and then leaves the
	 * dataset untouched. Otherwise the dataset must be non-null: its Rows and Columns (0 when
	 * absent) size a geometric shutter, and its own overlays are read on the first call for the
	 * instance.
	 */
	public IFramePresentationState getFramePresentationState(String instanceUID, Attributes dataset, int frame, IPixelDataFrame<?> pixelDataFrame) {
		FramePresentationState fps = getFramePresentationState(instanceUID, frame);
		if (fps != null)
			initShutterAndOverlays(instanceUID, dataset.getInt(Tag.Rows, 0), dataset.getInt(Tag.Columns, 0), fps, frame, pixelDataFrame, dataset);
		return fps;
	}

	/**
	 * Assembles a new frame state on every call, so callers get independent objects; the modules
	 * themselves are shared by reference.
	 */
	private FramePresentationState getFramePresentationState(String instanceUID, int frame) {
		if (!hasFramePresentationState(instanceUID, frame))
			return null;
		ModalityLUTModule mlm = softcopyPresentationState.getModule(ModalityLUTModule.class);
		SoftcopyPresentationLUTModule plm = softcopyPresentationState.getModule(SoftcopyPresentationLUTModule.class);
		SpatialTransformationModule stm = softcopyPresentationState.getModule(SpatialTransformationModule.class);
		GraphicLayerModule glm = softcopyPresentationState.getModule(GraphicLayerModule.class);
		GraphicAnnotationModule gam = softcopyPresentationState.getModule(GraphicAnnotationModule.class);
		PaletteColorLUTModule pclm = softcopyPresentationState.getModule(PaletteColorLUTModule.class);
		// VOI lookup order: bare instance key, then the per-frame key, then the default. The
		// per-frame key uses frame+1, so frame 0 looks up "uid_1".
		SoftcopyVOILUT vl = voiLUTMap.get(instanceUID);
		if (vl == null) {
			vl = voiLUTMap.get(getUIDFrameKey(instanceUID, frame+1));
			if (vl == null)
				vl = defaultVOILUT;
		}
		DisplayedArea da = displayAreaMap.get(instanceUID);
		if (da != null) {
			ReferencedImage refImage = da.referencedImages().get(instanceUID);
			// Unlike the VOI lookup, frame is passed to hasFrame unchanged. When the instance has
			// its own area but not for this frame, the result is no displayed area at all; the
			// default is used only when the instance has no entry.
			if (refImage == null || !refImage.hasFrame(frame)) {
				da = null;
			}
		} else
			da = defaultDisplayArea;
		FramePresentationState fps = new FramePresentationState(softcopyPresentationState.getSOPInstanceUID());
		if (mlm != null)
			fps.modalityLUT = mlm.getModalityLUT();
		if (vl != null)
			fps.voiLUT = vl.getVOILUT();
		// Overrides the constructor's default of true with the value held by the state object.
		fps.setForceLUT(softcopyPresentationState.isForcedIndexedColorLUT());
		if (plm != null)
			fps.presentationLUT = plm.getPresentationLUT();
		if (stm != null)
			fps.spatialTransformation = stm;
		// All graphic layers are passed on, while annotations below are filtered to those that
		// reference this instance and frame.
		if (glm != null)
			fps.graphicLayers = glm.graphicLayers();
		fps.displayedArea = da;
		if (gam != null)
			fps.graphicAnnotations = getImageReferencingList(gam.graphicAnnotations(), instanceUID, frame);
		if (pclm != null)
			fps.paletteColorLUT = pclm;
		return fps;
	}

	/**
	 * Per-frame result object whose fields the outer class writes directly; it copies nothing, so
	 * the lists and modules it returns are those held by the outer state or built for this frame.
	 */
	private class FramePresentationState implements IFramePresentationState {
		private List<OverlayFrame> overlayFrames;
		private DisplayShutter shutter;
		private DisplayedArea displayedArea;
		private ModalityLUT modalityLUT;
		private PresentationLUT presentationLUT;
		private IVOILUT voiLUT;
		private List<GraphicLayer> graphicLayers;
		private List<GraphicAnnotation> graphicAnnotations;
		private SpatialTransformationModule spatialTransformation;
		/**
		 * Overlay frame used as the bitmap shutter; kept apart from overlayFrames so it is not
		 * drawn as an ordinary overlay.
		 */
		private OverlayFrame bsdOverlayFrame;
		private DisplayShutterModule displayShutterModule;
		private BitmapDisplayShutterModule bitmapDisplayShutterModule;
		private IColorLookupTableSource paletteColorLUT;
		private String providerUID;
		private boolean forceLUT = true;
		
		public boolean getForceLUT() {
			return forceLUT;
		}

		@Override
		public IManufacturerInfo getManufacturer() {
			return softcopyPresentationState.getGeneralEquipment();
		}

		public void setForceLUT(boolean force) {
			this.forceLUT = force;			
		}
		
		public FramePresentationState(String uid) {
			overlayFrames = new ArrayList<OverlayFrame>();
			graphicLayers = new ArrayList<GraphicLayer>();
			graphicAnnotations = new ArrayList<GraphicAnnotation>();
			providerUID = uid;
		}

		@Override
		public String getProviderUID() {
			return providerUID;
		}

		@Override
		public DisplayedArea getDisplayedArea() {
			return displayedArea;
		}

		@Override
		public List<GraphicAnnotation> getGraphicAnnotations() {
			return graphicAnnotations;
		}

		@Override
		public List<GraphicLayer> getGraphicLayers() {
			return graphicLayers;
		}

		@Override
		public ModalityLUT getModalityLUT() {
			return modalityLUT;
		}

		@Override
		public void setModalityLUT(ModalityLUT modalityLUT) {
			this.modalityLUT = modalityLUT;
		}

		@Override
		public List<OverlayFrame> getOverlayFrames() {
			return overlayFrames;
		}

		@Override
		public PresentationLUT getPresentationLUT() {
			return presentationLUT;
		}

		@Override
		public DisplayShutter getDisplayShutter() {
			return shutter;
		}

		@Override
		public SpatialTransformationModule getSpatialTransformation() {
			return spatialTransformation;
		}

		@Override
		public IVOILUT getVOILUT() {
			return voiLUT;
		}

		@Override
		public void setVOILUT(IVOILUT vLUT) {
			voiLUT = vLUT;
		}

		/**
		 * The histogram is ignored; the VOI LUT chosen when the frame state was built is returned.
		 */
		@Override
		public IVOILUT getVOILUT(IHistogramProvider histogram) {
			return getVOILUT();
		}

		@Override
		public boolean isExternal() {
			return true;
		}

		@Override
		public boolean isTemporary() {
			return temporary;
		}

		@Override
		public OverlayFrame getBitmapDisplayShutterOverlayFrame() {
			return bsdOverlayFrame;
		}

		@Override
		public BitmapDisplayShutterModule getBitmapDisplayShutterModule() {
			return bitmapDisplayShutterModule;
		}

		@Override
		public DisplayShutterModule getDisplayShutterModule() {
			return displayShutterModule;
		}

		@Override
		public IColorLookupTableSource getPaletteColorLUT() {
			return paletteColorLUT;
		}

		@Override
		public String getLabel() {
			return SoftcopyPresentationStateProvider.this.getLabel();
		}
	}

	public String getProviderUID() {
		return softcopyPresentationState.getSOPInstanceUID();
	}

	public boolean isExternal() {
		return true;
	}

	/**
	 * One presentation state covers all its frames, so the arguments do not affect the result.
	 */
	public String getFramePresentationStateUID(String instanceUID, int frame) {
		return getProviderUID();
	}

	public String getLabel() {
		PresentationStateIdentificationModule psim = softcopyPresentationState.getModuleCreate(PresentationStateIdentificationModule.class);
		return psim.getContentLabel();
	}

	/**
	 * Returns the map's live key set rather than a copy, so removing from it removes entries from
	 * imageMap.
	 */
	public Set<String> getReferencedInstances() {
		return imageMap.keySet();
	}

	public String getDescription() {
		PresentationStateIdentificationModule psim = softcopyPresentationState.getModuleCreate(PresentationStateIdentificationModule.class);
		return psim.getContentDescription();
	}
	
	public Date getCreationDateTime() {
		return creationDate;
	}

	public boolean isTemporary() {
		return temporary;
	}

	/**
	 * A bitmap shutter is considered only when a display shutter module is present too. With a
	 * shutter overlay group, the group is turned into an offset from 0x6000 (0x6002 gives 2) and
	 * the geometric shutter is skipped; otherwise a geometric shutter is built from columns and
	 * rows.
	 */
	private void initShutterAndOverlays(String sopInstanceUID, int rows, int columns, FramePresentationState fps, int frame, IPixelDataFrame<?> pdf, Attributes dataset) {
		DisplayShutterModule dsm = softcopyPresentationState.getModule(DisplayShutterModule.class);
		BitmapDisplayShutterModule bdsm = softcopyPresentationState.getModule(BitmapDisplayShutterModule.class);
		// -1 stands for "no bitmap shutter group" until a module sets it.
		int bitmapShutterGroup = -1;
		if (dsm != null) {
			if (bdsm != null && bdsm.getShutterOverlayGroup() != null) {
				// overlay group relative to the first overlay group 0x6000
				bitmapShutterGroup = bdsm.getShutterOverlayGroup().intValue()-0x6000;
				fps.bitmapDisplayShutterModule = bdsm;
			} else {
				fps.shutter = new DisplayShutter(columns, rows, dsm);
				fps.displayShutterModule = dsm;
			}
		}
		List<OverlayContainer> overlays = getOverlays(sopInstanceUID, dataset);
		for (OverlayContainer o:overlays) {
			OverlayFrame of = o.getOverlayFrame(getDicomInformationObject().getStudyIdentifier().getStudyInstanceUID(), sopInstanceUID, frame, pdf);
			if (of != null) {
				// The overlay whose group equals the shutter offset becomes the shutter instead of
				// a visible overlay, and it replaces any shutter set above.
				if (o.getGroupTag() == bitmapShutterGroup) {
					of.setShutter(true);
					fps.shutter = new DisplayShutter(of, bdsm);
					fps.bsdOverlayFrame = of;
				} else
					fps.overlayFrames.add(of);
			}
		}
	}

	/**
	 * Built on the first request for an instance and cached, so the dataset passed on later calls
	 * for the same instance is not read again. The state's own planes come first, each with its
	 * activation layer or null; image overlays follow.
	 */
	private List<OverlayContainer> getOverlays(String instanceUID, Attributes dataset) {
		OverlayPlaneModule popm = softcopyPresentationState.getModule(OverlayPlaneModule.class);
		OverlayCurveActivationModule oaam = softcopyPresentationState.getModule(OverlayCurveActivationModule.class);
		List<OverlayPlane> overlayPlanes = new ArrayList<OverlayPlane>();
		if (popm != null)
			overlayPlanes.addAll(popm.overlayPlanes());
		if (!overlayMap.containsKey(instanceUID)) {
			List<OverlayContainer> l = new ArrayList<OverlayContainer>();
			for (OverlayPlane op:overlayPlanes) {
				String layer = (oaam != null ? oaam.getOverlayActivationLayer(op.getGroupTag()) : null);
				OverlayContainer o = new OverlayContainer(op, layer);
				l.add(o);
			}
			// The referenced image's own overlays are shown only where this state activates them
			// and has no overlay of that group itself.
			OverlayPlaneModule imageOverlays = new OverlayPlaneModule();
			imageOverlays.readFrom(dataset);
			for (OverlayPlane op : imageOverlays.overlayPlanes()) {
				String layer = (oaam != null ? oaam.getOverlayActivationLayer(op.getGroupTag()) : null);
				// An image overlay needs a non-null activation layer, and is skipped when the
				// state defines a plane with the same group tag, so the state's plane takes
				// precedence.
				if (layer != null && (popm == null || popm.overlayPlanes().stream().noneMatch(p -> p.getGroupTag() == op.getGroupTag())))
					l.add(new OverlayContainer(op, layer));
			}
			overlayMap.put(instanceUID, l);
		}
		return overlayMap.get(instanceUID);
	}

	/**
	 * An annotation with no image references applies to every instance and frame. When it lists
	 * images, only a listed instance whose reference includes the frame matches.
	 */
	private boolean isReferenced(Map<String,ReferencedImage> ris, String instanceUID, int frameNumber) {
		ReferencedImage ref = ris.get(instanceUID);
		if (ref != null)
			return ref.hasFrame(frameNumber);
		else if (ris.isEmpty())
			return true;
		return false;
	}

	/**
	 * Keeps the input order and returns a new list, so the module's own list is never changed.
	 */
	private <U extends IImageReferencing> List<U> getImageReferencingList(List<U> irs, String instanceUID, int frameNo) {
		List<U> l = new ArrayList<U>();
		for (U ir:irs) {
			if (isReferenced(ir.referencedImages(), instanceUID, frameNo))
				l.add(ir);
		}
		return l;
	}

	/**
	 * Instance and frame are ignored; the answer covers the whole state and is false when there is
	 * no spatial transformation module.
	 */
	public boolean hasSpatialTransformation(String instanceUID, int frame) {
		SpatialTransformationModule stm = softcopyPresentationState.getModule(SpatialTransformationModule.class);
		if (stm != null)
			return stm.hasSomeRotationFlipping();
		else
			return false;
	}

	/**
	 * True only when a presentation LUT exists and its shape is Inverse; the arguments are
	 * ignored.
	 */
	public boolean hasImageInversion(String instanceUID, int frame) {
		SoftcopyPresentationLUTModule plm = softcopyPresentationState.getModule(SoftcopyPresentationLUTModule.class);
		if (plm == null)
			return false;
		PresentationLUT pLUT = plm.getPresentationLUT();
		return pLUT != null && pLUT.getPresentationLUTShape()==PresentationLUTShape.Inverse;
	}
	

	/**
	 * Returns on the first annotation not yet saved; false when there is no annotation module.
	 */
	public boolean containsUnsavedGraphicAnnotations() {
		GraphicAnnotationModule gam = softcopyPresentationState.getModule(GraphicAnnotationModule.class);
		if (gam != null) {
			for (GraphicAnnotation ga:gam.graphicAnnotations()) {
				if (!ga.isSaved())
					return true;
			}
		}
		return false;
	}

	@Override
	public Attributes getDataset() {
		// Serializes the wrapped state as it is now, including any changes made through the
		// modules.
		return softcopyPresentationState.toDataset();
	}

}
