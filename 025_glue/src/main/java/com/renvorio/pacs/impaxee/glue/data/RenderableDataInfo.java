/*
 * Wraps one frame of a viewer's VisData as a data-tree object info that can be rendered into a
 * presentation context and can also serve as its own icon. The constructor copies parent,
 * attributes, key, source and instance info from an existing object info, resolves the view's
 * renderer and appends the frame number to the key. renderTo clones that renderer, fits it into an
 * offscreen RGB buffer according to the context's size mode, and paints the image. It then paints
 * the view's overlays (filtered by prepareOverlay), the demographic mapping and the indicator
 * icons before drawing the buffer into the context graphics. swapLR is written by renderTo and
 * read by prepareOverlay, so prepareOverlay relies on renderTo having set it for the current pass.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.lw.datainfo.impl.ObjectInfo;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.dicomobjectrenderer.OrientationReader;
import com.renvorio.pacs.impaxee.glue.dicomobjectrenderer.RendererEvaluableData;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.EmptyFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.renderer.IRenderableObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.jvision.image.OutputDeviceMetric;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.LocalizerHighlight;
import com.dordarex.jvision.overlay.OrientationMapping;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayBitmap;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.RulerMapping;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.overlay.demographics.MappingFactory;
import com.dordarex.jvision.overlay.demographics.QuadMapping;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.IntermediateNode;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.util.expressions.EvaluationContext;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to provide the needed functionality for {@link IObjectInfo} and 
 * {@link IRenderableObject}.
 */
public class RenderableDataInfo extends ObjectInfo implements IRenderableObject, IIconInfo{
	private VisData visData;
	private Renderer renderer;
	private BufferedImage icon;
	/**
	 * May be null when OrientationReader reports no result; every reader then treats null as
	 * false.
	 */
	private Boolean swapLR = Boolean.FALSE;	//to know of the mapping is left to right
	/**
	 * Set whenever a Localizer overlay is prepared, so a LocalizerHighlight overlay later in the
	 * same loop is swapped for the highlight of the most recently cloned localizer.
	 */
	private LocalizerHighlight localizerHighlight;

	public RenderableDataInfo(VisData visData, IObjectInfo object) {
		super(object.getTreeParent(), object.getAttributes(), object.getKey());
		
		setSource(object.getSource());
		setInstanceInfo(object.getInstanceInfo());
		
		this.visData = visData;
		this.renderer = visData.getView().getRenderer();
		
		this.icon = null;
		
		IFrameObjectData frame = visData.getFrameData();
		// The view may not have a renderer until the frame is loaded. This fetches the frame
		// synchronously once and re-reads the renderer. If none exists the constructor fails, so
		// every other method can rely on a non-null renderer.
		if (renderer == null){
			DataManager.getInstance().getFetcher().fetchImmediatly(frame);
			this.renderer = visData.getView().getRenderer();
			if (renderer == null) {
				throw new IllegalStateException("No renderer available for frame");
			}
		}
		
		// Makes keys unique per frame, e.g. key "abc" on frame 3 becomes "abc_3".
		super.key = super.key + "_" + frame.getFrameNumber();
	}
	
	@Override
	public String getSOPInstanceUID() {
		return visData.getFrameData().getSOPInstanceUID();
	}
	
	@Override
	public String getUID() {
		return visData.getFrameData().getSOPInstanceUID();
	}

	@Override
	public IDataInfo copy(boolean copyData) {
		// Passing this as the source object reuses its tree parent, attributes, key, source and
		// instance info; copyInternal then copies the remaining base state as copyData requests.
		RenderableDataInfo ndi = new RenderableDataInfo(this.visData, this);
		super.copyInternal(ndi, copyData);
		return ndi;
	}

	public int getBitsPerPixel() {
		// Bit depth is derived from the high bit, e.g. high bit 11 gives 12 bits per pixel.
		return visData.getView().getImageInformation().getHighBit()+1;
	}
	@Override
	public String getSOPClassUID() {
		return visData.getFrameData().getSOPClassUID();
	}
	@Override
	public int getHeight() {
		// Height is the image row count and width the column count.
		return visData.getImageInformation().getRows();
	}
	@Override
	public int getWidth() {
		return visData.getImageInformation().getColumns();
	}
	public boolean isRGB() {
		return visData.getImageInformation().getPhotometricInterpretation().isColor();
	}

	/**
	 * Non-functional view that only supplies an image state; it is used as the owner of cloned
	 * ruler mappings so they are measured against the print render state.
	 */
	private static class DummyView extends View {
		private IMutableImageState imageState;
		
		public DummyView(IMutableImageState imageState) {
			this.imageState = imageState;
		}
		
		public void reset() {
		}
		
		public boolean isFunctional() {
			return false;
		}
		
		@Override
		public IMutableImageState getImageState() {
			return imageState;
		}
		
		public String getVisualType() {
			return null;
		}
		
		public void onCanvasSizeChanged(boolean realChange) {
		}
		
		public void paint(RGBBufferedImageHolder bi) {
		}
		
		public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2) {
			return null;
		}
		
		public void handleHotRegionPressed(HotRegion hr, MouseEvent e) {
		}
		
		public void handleHotRegionDragged(HotRegion hr, MouseEvent e,
				int dxAbs, int dyAbs, int dxRel, int dyRel) {
		}
		
		public void handleHotRegionReleased(HotRegion hr, MouseEvent e,
				int dxAbs, int dyAbs) {
		}
	};
	
	/**
	 * Returns null to skip an overlay: bitmaps when overlays are off, ROIs when annotations are
	 * off, shutters when shutters are off, and quad mappings always, since renderTo draws the
	 * corner mapping separately. Painted overlays are clones or per-pass objects, so resizing them
	 * leaves the view's own overlays unchanged; each later instanceof check may replace the
	 * earlier result.
	 */
	private Overlay prepareOverlay(Overlay overlay, PresentationRenderContext prc, RGBBufferedImageHolder bih,
			Dimension size, IMutableImageState state) {
		Overlay result = overlay;
		if (overlay instanceof OverlayBitmap && !prc.applyOverlays()) {
			return null;
		} else if (overlay instanceof PresentationObject) {
			PresentationObject po = (PresentationObject) overlay;
			if (po.isROI() && !prc.applyGraphicAnnotations()) {
				return null;
			} else if (po.isShutter() && !prc.applyShutter()) {
				return null;
			}
			result = po.cloneAll();
		}
		
		if(overlay instanceof QuadMapping) {
			return null;
		} else if (overlay instanceof RulerMapping && size != null) {
			result = overlay.clone();
			RulerMapping rm = (RulerMapping)result;
			rm.setOwner(new DummyView(state));
			// Caps the ruler at one fifteenth of the output height, e.g. 600 pixels gives 40.
			rm.setMaxRulerLength(size.height / 15);
			// The ruler goes on the side opposite the left-right swap; an unknown swap counts as
			// false.
			rm.setPositionL(swapLR == null ? false : !swapLR.booleanValue());
		}
		if (overlay instanceof Localizer) {
			result = ((Localizer)overlay).clone();
			((Localizer)result).setPrinting(true);
			localizerHighlight = new LocalizerHighlight((Localizer)result);
			((Localizer)result).setLocalizerHighlight(localizerHighlight);
		}
		if (overlay instanceof LocalizerHighlight) {  //use the highlight belonging to the cloned localizer
			result = localizerHighlight;
		}
		if(overlay instanceof OverlayBitmap || overlay instanceof OrientationMapping){
			result = overlay.clone();
		}
		
		// Without a size, the overlay keeps its existing font and size.
		if (size != null) {
			Rectangle r = new Rectangle(size.width, size.height);
			result.setPrintFont(bih.graphics, r, prc.getDPI());
			result.setSize(size.width, size.height, state);
		}
		return result;
	}

	public void renderTo(PresentationRenderContext prc) {
		IRDCRenderer rdcRenderer = null;
		RGBBufferedImageHolder bih = new RGBBufferedImageHolder(prc.getWidth(), prc.getHeight());
		
		// Use a copy of renderer because it might be needed to modify
		// it (e.g. to flip image), but we do not want to modify
		// the renderer of view
		Renderer actualRenderer = renderer.clone();
		// Kept so the mapping can be resized back against the original state after printing.
		IImageState oldState = actualRenderer.getImageState();
		
		boolean flipped = false;
		if(actualRenderer instanceof IRDCRenderer){
			rdcRenderer = (IRDCRenderer)actualRenderer;
			
			if(prc.shouldResetToFullSize()){
				// disableFreeRotation returns a renderer, so both references are updated to use
				// it.
				rdcRenderer = rdcRenderer.disableFreeRotation();
				actualRenderer = (Renderer)rdcRenderer;
			}
			
			// A negative x scale in the image transform means the image is mirrored horizontally,
			// which later inverts swapLR.
			if (rdcRenderer.getActiveImageDef().getTransform().m00 < 0){
				flipped = true;
			}
			
			double[] pixelSpacing = null;
			// Spacing is collected only for millimetre units, row spacing (Y) first, then column
			// spacing (X); here it only decides whether true size is possible.
			SpacingDef spacingDef = rdcRenderer.getImageState().getCurrentSpacingDef();
			if (spacingDef.getSizeUnit().isMM()) {
				pixelSpacing = new double[2];
				pixelSpacing[0] = spacingDef.getDataPixelSizeY();
				pixelSpacing[1] = spacingDef.getDataPixelSizeX();
			}
			// True size needs physical pixel spacing, so it uses a fit handler scaled to the
			// output device's pixel spacing.
			if	(prc.getSizeMode() == PresentationSizeMode.TrueSize && pixelSpacing != null)
			{
				AreaFitHandler handler = new TrueSizeFitHandler();
				OutputDeviceMetric deviceMetric = new OutputDeviceMetric(prc.getPixelSpacing()[0], prc.getPixelSpacing()[1]);
				handler.setOutputDevice(deviceMetric);
				rdcRenderer.setAreaFitHandler(handler);
				actualRenderer.setGeometry(bih.width, bih.height, bih.iofs, bih.iline);
			}else if(prc.shouldResetToFullSize()){
				FullVisualFitHandler handler = new FullVisualFitHandler(OutputDeviceMetric.neutral);
				rdcRenderer.setAreaFitHandler(handler);
				rdcRenderer.setGeometry(bih.width, bih.height, bih.iofs, bih.iline);
				rdcRenderer.getAreaFitHandler().setViewportCenterAlignmentX(AreaFitHandler.ViewportCenterAlignmentX.CENTER);
				rdcRenderer.getActiveImageDef().resetTransformedViewportCenter();
				rdcRenderer.getAreaFitHandler().resetZoomFactor();
			}else{
				// Otherwise the current fit settings are copied, and only the output device is
				// switched to neutral.
				FullVisualFitHandler handler = new FullVisualFitHandler(rdcRenderer.getAreaFitHandler());
				handler.setOutputDevice(OutputDeviceMetric.neutral);
				rdcRenderer.setAreaFitHandler(handler);
				rdcRenderer.setGeometry(bih.width, bih.height, bih.iofs, bih.iline);
			}
		}
		// A renderer that is not an IRDCRenderer gets no geometry from the branches above and is
		// painted with the buffer dimensions alone.
		actualRenderer.paint(bih, bih.width, bih.height, bih.iofs, bih.iline, false);
		actualRenderer.invalidate();
		
		IMutableImageState nState = actualRenderer.getImageState();
		nState.updated();
		Dimension viewSize = new Dimension(bih.width, bih.height);
		
		//to know of the mapping is left to right
		this.swapLR = OrientationReader.flipMappings(visData.getView().getFrameData().getDicomObject());
		// A mirrored image reverses the left-right sense read from the DICOM orientation; an
		// unknown (null) value stays null.
		if(flipped && swapLR != null){
			this.swapLR = !this.swapLR;
		}
		
		for (Overlay overlay : visData.getView().getOverlays()) {
			Overlay overlayPrepared = prepareOverlay(overlay, prc, bih, viewSize, nState);
			if (overlayPrepared != null) {
				overlayPrepared.paint(bih);
			}
		}
		
		if (prc.applyMapping()) {
			Mapping mapping = null;
			
			try {
				// For composite renderers, follows the first child down the intermediate nodes to
				// reach a leaf renderer for evaluating mapping expressions.
				Renderer current = actualRenderer;
				if (!(current instanceof IRDCRenderer)) {
					while (current instanceof IntermediateNode) {
						current = ((IntermediateNode)current).getChildren().get(0);
					}
				}

				EvaluationContext evaluationContext = new EvaluationContext(visData.getView().getFrameData(),
						new RendererEvaluableData((IRDCRenderer)current, prc));

				// An IllegalArgumentException while building the mapping leaves it null, so no
				// mapping is painted.
				mapping = MappingFactory.getMapping(evaluationContext, this.swapLR == null ? false : this.swapLR);
			} catch (IllegalArgumentException e) {
			}

			if (mapping != null) {
				// Size and transform are saved so the shared mapping object can be restored after
				// printing.
				Dimension dim = mapping.getSize();
				AffineTransform af = (AffineTransform)prc.getGraphics().getTransform().clone();
				
				if (prc.isDisplayedAreaMapping()) {
					mapping.setSize(prc.getWidth(), prc.getHeight(), null);
				} else {
					// Outside displayed-area mode the context's own width and height are
					// overwritten with the graphics size, which also changes the final drawImage
					// scale.
					prc.setWidth(prc.getGraphicsWidth());
					prc.setHeight(prc.getGraphicsHeight());
					mapping.setSize(prc.getGraphicsWidth(), prc.getGraphicsHeight(), null);
				}

				mapping.setPrintFont(bih.graphics, new Rectangle(
						prc.getGraphicsWidth(), prc.getGraphicsHeight()), prc.getDPI());
				
				if (prc.isPreviewMode()) {
					// Preview output may be very small, so the mapping's minimum size is lowered
					// to 1.
					mapping.setMinimumSize(1);
				}
				mapping.paint(bih);

				// Undoes every print-time change in reverse: font, graphics transform, size
				// against the old state, then minimum size.
				mapping.resetPrintFont();
				prc.getGraphics().setTransform(af);
				mapping.setSize(dim.width, dim.height, oldState);
				mapping.resetMinimumSize();
			}
		}
		
		// Draw icons
		List<Image> images = new ArrayList<Image>();
		if(visData.isLossy()){
			images.add(Vis2.ICON_JPEGLOSSY_ORIGINAL.getImage());
		}
		if(visData.isSecondaryCapture()){
			images.add(Vis2.ICON_SECONDARYCAPTURE_ORIGINAL.getImage());
		}
		
		if(prc.applyIndicators() && images.size() != 0){
			// Indicators are 5 mm square when the context gives pixel spacing, e.g. 0.25 mm per
			// pixel yields 20 pixels; otherwise they are 32 pixels.
			double sizeInMM = 5;
			int iw = 32, ih = 32;
			if(prc.getPixelSpacing() != null){
				iw = (int)(sizeInMM / prc.getPixelSpacing()[0]);
				ih = (int)(sizeInMM / prc.getPixelSpacing()[1]);
			}
			
			// Icons sit side by side, centred at the bottom edge, e.g. two 20-pixel icons in width
			// 400 start at x = 180.
			int ix = (prc.getGraphicsWidth() - (images.size() * iw)) / 2;
			int iy = prc.getGraphicsHeight() - ih;
			for (Image image : images) {
				bih.graphics.drawImage(image, ix, iy, iw, ih, null);
				ix += iw;
			}
		}
		
		// The buffer is scaled to the context size, which may have been updated in the mapping
		// step.
		prc.getGraphics().drawImage(bih.image, 0, 0, prc.getWidth(), prc.getHeight(), null);
		
		// Releases the offscreen buffer once it has been drawn into the context graphics.
		bih.release();
	}
	
	/**
	 * Acts on the view's shared renderer, not on a clone. A null state with none applied installs
	 * an empty state; a null state leaves any existing state in place; a renderer that is not an
	 * IRDCRenderer is left unchanged.
	 */
	public void setPresentationState(IFramePresentationState fps) {
		IFramePresentationState o = fps;
		if(renderer instanceof IRDCRenderer){
			IRDCRenderer rdc = (IRDCRenderer)renderer;
			if (o == null && rdc.getCurrentFramePresentationState() == null) {
				o = new EmptyFramePresentationState();
			}
			if (o != null) {
				rdc.applyPresentationState(o);
			}
		}
	}
	
	@Override
	public BufferedImage getImage() throws IconException {
		// Loaded lazily from the frame's token data and cached; setImage replaces the cached
		// value.
		if(icon == null){
			icon = visData.getFrameData().getTokenData().getFinalImage();
		}
		return icon;
	}
	
	@Override
	public BufferedImage getImageAsync(IIconProviderListener listener)throws IconException {
		// No asynchronous path: the listener is ignored and the image is returned synchronously.
		return getImage();
	}
	
	public void setImage(BufferedImage bi){
		icon = bi;
	}
	
	@Override
	public boolean isDefaultIcon() {
		return false;
	}
	
	@Override
	public void release(BufferedImage image) {
		image.flush();
	}
	
	@Override
	public int[] getContainedFrames() {
		// Each instance represents exactly one frame.
		return new int[] {visData.getFrameData().getFrameNumber()};
	}
	
	public boolean containsFrame(int frame) {
		return frame == visData.getFrameData().getFrameNumber();
	}
	
	public void imageToScreen(double[] image, double[] screen) {
		// Coordinate conversion is not supported by this object.
		throw new UnsupportedOperationException();
	}

	public void screenToImage(double[] screen, double[] image) {
		throw new UnsupportedOperationException();
	}
}
