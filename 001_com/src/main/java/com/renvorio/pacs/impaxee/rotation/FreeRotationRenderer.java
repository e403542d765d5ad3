/*
 * Shows the image of a wrapped RDCRenderer rotated by an arbitrary angle. The inner renderer
 * paints into a square whose side is the view's diagonal. This renderer then draws that square
 * rotated about the view centre into the real target. Pointer positions and pan drags are mapped
 * back to unrotated coordinates through FreeRotationImageState before they are forwarded. Bitmap
 * overlays stay with the inner renderer and turn with the image, while all other overlays are held
 * here. The inner renderer's fit handler is kept wrapped by FreeRotationFitHandler until
 * disableFreeRotation unwraps it, returns the overlays and detaches the inner renderer.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationState;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.DoubleDimension;
import com.dordarex.jvision.image.IPickingHandler;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;
import com.dordarex.jvision.image.fithandler.ViewportDefinitionType;
import com.dordarex.jvision.image.fithandler.ZoomRestorePayload;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayBitmap;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.renderer.AbstractLeafRenderer;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.RDCRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.vecmath.Point2i;

import org.dcm4che3.data.Attributes;

public final class FreeRotationRenderer extends AbstractLeafRenderer<FreeRotationImageState> implements IRDCRenderer,
		RDCRenderer.IClearPresentationStateListener {

	private static final ALogger LOGGER = ALogger.getLogger(FreeRotationRenderer.class);

	/**
	 * Wrapped renderer that does all image work at the unrotated square size; nearly every method
	 * dereferences it, and disableFreeRotation sets it to null.
	 */
	private RDCRenderer renderer;

	/**
	 * The image state is built on top of the inner renderer's state. The field is assigned before
	 * the three calls below because each of them uses the inner renderer; the fit handler is
	 * wrapped last.
	 */
	public FreeRotationRenderer(RDCRenderer renderer, int viewWidth, int viewHeight) {
		super(new FreeRotationImageState(renderer.getImageState(), viewWidth, viewHeight), renderer
				.getImageInformation());
		this.renderer = renderer;
		disableBorderLockMode();
		moveSupportedOverlays(renderer.getOverlays(), viewWidth, viewHeight);
		updateAreaFitHandler();
	}

	@Override
	public FreeRotationRenderer clone() {
		// super.clone gives a shallow copy that would share the inner renderer and image state
		// with this instance. The copy therefore gets its own inner renderer, a new image state on
		// that clone's state carrying the same angle, and a fit handler wrapped around that new
		// state.
		FreeRotationRenderer copy = (FreeRotationRenderer) super.clone();

		copy.renderer = this.renderer.clone();

		int viewWidth = this.imageState.getViewWidth();
		int viewHeight = this.imageState.getViewHeight();
		copy.imageState = new FreeRotationImageState(copy.renderer.getImageState(), viewWidth, viewHeight);
		copy.imageState.setRotationAngle(this.imageState.getRotationAngle());

		copy.updateAreaFitHandler();
		return copy;
	}

	@Override
	public RDCRenderer disableFreeRotation() {
		// move all overlays back to the inner renderer
		for (Overlay overlay : getOverlays()) {
			moveOverlayTo(overlay, renderer);
		}

		// restore normal (unwrapped) fithandler on the inner renderer
		renderer.setAreaFitHandler(FreeRotationFitHandler.unwrap(getAreaFitHandler()));

		RDCRenderer result = renderer;
		renderer = null;
		// The field is cleared before cleanUp so that cleanUp does not also clean up the renderer
		// being handed back.
		cleanUp();

		return result;
	}

	/**
	 * Only stores the angle; it takes effect on the next paint or coordinate mapping.
	 */
	public void applyRotation(FreeRotationAngle angle) {
		imageState.setRotationAngle(angle);
	}

	@Override
	public MousePositionDestination getMouseFollower() {
		return this;
	}

	@Override
	public IRegionInfoSource getRegionSource() {
		return getRegionInfoSourceOverlay(renderer.getRegionSource());
	}

	/**
	 * The view size is pushed into the image state only when either renderer is invalid. The point
	 * is then mapped to unrotated coordinates and answered by the inner renderer against its
	 * square diagonal size.
	 */
	@Override
	public String getInfoAt(int x, int y, int viewWidth, int viewHeight) {
		// update view size on image state, if necessary
		if (this.isInvalid() || renderer.isInvalid()) {
			getImageState().setViewSize(viewWidth, viewHeight);
		}

		int unrotatedViewSize = getUnrotatedViewSize(viewWidth, viewHeight);
		Point2i unrotatedCoords = getImageState().rotatedToUnrotated(x, y);
		return renderer.getInfoAt(unrotatedCoords.x, unrotatedCoords.y, unrotatedViewSize, unrotatedViewSize);
	}

	/**
	 * Side of the square that still covers the whole view at any angle. For example, 300×400 gives
	 * sqrt(250000) = 500, and 100×100 gives ceil(141.42) = 142.
	 */
	static int getUnrotatedViewSize(int width, int height) {
		// length of the view's diagonal, so the rotated square covers the whole view
		return (int) Math.ceil(Math.sqrt((long) width * width + height * height));
	}

	@Override
	public IPickingHandler getPickingHandler() {
		return renderer.getPickingHandler();
	}

	@Override
	public AreaFitHandler getAreaFitHandler() {
		return renderer.getAreaFitHandler();
	}

	@Override
	public final void setAreaFitHandler(AreaFitHandler fh) {
		renderer.setAreaFitHandler(encapsulateAreaFitHandler(fh));
	}

	/**
	 * Re-wraps whatever handler the inner renderer currently holds with this renderer's image
	 * state.
	 */
	private void updateAreaFitHandler() {
		setAreaFitHandler(renderer.getAreaFitHandler());
	}

	private AreaFitHandler encapsulateAreaFitHandler(AreaFitHandler fh) {
		return FreeRotationFitHandler.encapsulate(fh, getImageState());
	}

	@Override
	public DoubleDimension getDefaultDisplayedAreaSize() {
		return renderer.getDefaultDisplayedAreaSize();
	}

	@Override
	public WindowHandlerBase getWindowHandler() {
		return renderer.getWindowHandler();
	}

	@Override
	public IFrameObjectData getFrameObjectData() {
		return renderer.getFrameObjectData();
	}

	@Override
	public RawDataContainer getRawDataContainer() {
		return renderer.getRawDataContainer();
	}

	@Override
	public IPresentationState getPresentationState() {
		return getPresentationState(renderer.captureStates());
	}

	@Override
	public IPresentationState getPresentationState(Set<View.CAPTURE_STATES> captureStates) {
		return getPresentationState(0, 0, captureStates);
	}

	@Override
	public IPresentationState getPresentationState(int width, int height) {
		return getPresentationState(width, height, renderer.captureStates());
	}

	/**
	 * A width or height of zero or less keeps the current view size; otherwise the geometry is
	 * updated first. The returned state reads its data from this renderer.
	 */
	private IPresentationState getPresentationState(int width, int height, Set<View.CAPTURE_STATES> captureStates) {
		if (width > 0 && height > 0) {
			updateGeometry(width, height);
		}
		return new FreeRotationPresentationState(this, captureStates);
	}

	@Override
	public void clearPresentationState(IFramePresentationState fps) {
		onClearPresentationState(fps);
		renderer.clearPresentationState(fps);
	}

	@Override
	public void onClearPresentationState(IFramePresentationState fps) {
		imageState.setRotationAngle(0.);
		clearOverlaysForPresentationState(fps);
	}

	@Override
	public List<PresentationObject> applyPresentationState(IFramePresentationState fps) {
		double rotationAngle;
		SpatialTransformationModule spatialTransformation = fps.getSpatialTransformation();
		if (spatialTransformation == null || !spatialTransformation.hasFreeRotation()) {
			rotationAngle = Double.NaN;
		} else {
			// compute absolute rotation angle taking discrete rotation into account
			rotationAngle = Math.toRadians(spatialTransformation.getImageRotation().intValue())
					+ spatialTransformation.getFreeRotationAngle();

			// perform "deep copy" on spatial transformation module
			// to prevent the fps object from being modified
			Attributes data = new Attributes();
			// Round-tripping through Attributes yields a separate module, so the
			// setImageRotation(0) below does not alter fps.
			spatialTransformation.writeTo(data);
			spatialTransformation = new SpatialTransformationModule();
			spatialTransformation.readFrom(data);

			// reset discrete rotation, so it does not get applied to unrotated image
			spatialTransformation.setImageRotation(0);
		}
		int viewWidth = imageState.getViewWidth();
		int viewHeight = imageState.getViewHeight();
		// Before applying, the inner renderer is given the current view size with offset 0 and a
		// line length equal to the width.
		renderer.setGeometry(viewWidth, viewHeight, 0, viewWidth);
		// The wrapped fps supplies the adjusted spatial transformation. Supported objects among
		// the returned presentation objects are then moved here and sized to the view.
		List<PresentationObject> presentationObjects = renderer.applyPresentationState(new FreeRotationFramePresentationState(fps, spatialTransformation), this);
		moveSupportedOverlays(presentationObjects, viewWidth, viewHeight);

		if (!Double.isNaN(rotationAngle)) {
			// set rotation angle after the other presentation state elements were applied
			imageState.setRotationAngle(rotationAngle);
		}
		// Wraps whatever handler the inner renderer holds after applying, with this image state.
		updateAreaFitHandler();
		return presentationObjects;
	}

	@Override
	public IFramePresentationState getCurrentFramePresentationState() {
		return renderer.getCurrentFramePresentationState();
	}

	@Override
	public PresentationLUT getPresentationLUT() {
		return renderer.getPresentationLUT();
	}

	/**
	 * Enabling is refused with only a log entry; disabling is forwarded.
	 */
	@Override
	public void setBorderLockMode(boolean borderLockMode) {
		if (borderLockMode) {
			LOGGER.info("Border lock mode not supported for free rotation");
		} else {
			renderer.setBorderLockMode(false);
		}
	}

	@Override
	public boolean isBorderLockMode() {
		return renderer.isBorderLockMode();
	}

	/**
	 * Called by the constructor so that a wrapped renderer never keeps border lock enabled.
	 */
	private void disableBorderLockMode() {
		if (renderer.isBorderLockMode()) {
			LOGGER.info("Border lock mode not supported for free rotation");
			renderer.setBorderLockMode(false);
		}
	}

	@Override
	public double getScreenPixelSizeX() {
		return renderer.getScreenPixelSizeX();
	}

	@Override
	public SpacingDef getCurrentSpacingDef() {
		// Taken from the rotation-aware image state rather than from the inner renderer.
		return getImageState().getCurrentSpacingDef();
	}

	@Override
	public ImageDef getActiveImageDef() {
		return renderer.getActiveImageDef();
	}

	@Override
	public double[] getInterchangeableViewportCenter() {
		return renderer.getInterchangeableViewportCenter();
	}

	@Override
	public void clearWindowingCache() {
		renderer.clearWindowingCache();
	}

	@Override
	public boolean isImageLoaded() {
		return renderer.isImageLoaded();
	}

	@Override
	public void awaitImageLoaded() {
		renderer.awaitImageLoaded();
	}

	/**
	 * Updates the view size and the overlays held here; the inner renderer's geometry is not
	 * touched.
	 */
	private void updateGeometry(int width, int height) {
		getImageState().setViewSize(width, height);
		updateOverlays(width, height);
	}

	@Override
	public void paint(RGBBufferedImageHolder bih, int width, int height, int iofs, int iline, boolean preview) {
		updateGeometry(width, height);

		int unrotatedImageSize = getUnrotatedViewSize(width, height);
		RGBBufferedImageHolder unrotatedImage = new RGBBufferedImageHolder(unrotatedImageSize, unrotatedImageSize);
		renderer.paint(unrotatedImage, unrotatedImage.width, unrotatedImage.height, unrotatedImage.iofs,
				unrotatedImage.iline, preview);
		renderer.paintOverlays(unrotatedImage, null, false);

		paintTo(bih, width, height, iofs, iline, unrotatedImage);
		unrotatedImage.release();

		setValid();
	}

	/**
	 * The direct path needs the target buffer to be exactly the requested area. Otherwise the
	 * offset is split into a row and column. For example, iofs 1030 with iline 1000 gives y = 1
	 * and x = 30, and the temporary image is drawn there.
	 */
	private void paintTo(RGBBufferedImageHolder destinationImage, int destinationWidth, int destinationHeight,
			int destinationOffset, int destinationLineLength, RGBBufferedImageHolder unrotatedImage) {
		// try to paint directly to the destination image if possible,
		// otherwise use a temporary image and afterwards copy the pixels over

		if (destinationImage.width == destinationWidth && destinationImage.height == destinationHeight
				&& destinationOffset == 0 && destinationLineLength == destinationWidth) {
			paintTo(destinationImage, unrotatedImage);
		} else {
			RGBBufferedImageHolder temporaryImage = new RGBBufferedImageHolder(destinationWidth, destinationHeight);
			paintTo(temporaryImage, unrotatedImage);

			int y = destinationOffset / destinationLineLength;
			int x = destinationOffset - y * destinationLineLength;
			Graphics2D g = destinationImage.image.createGraphics();
			g.drawImage(temporaryImage.image, null, x, y);
			temporaryImage.release();
			g.dispose();
		}
	}

	/**
	 * Rotation happens about the destination centre. The larger unrotated square is drawn centred
	 * on it. For example, a 300×400 destination with a 500 square draws at (-100, -50), so its
	 * overflow is clipped evenly.
	 */
	private void paintTo(RGBBufferedImageHolder destinationImage, RGBBufferedImageHolder unrotatedImage) {
		Graphics2D g = destinationImage.image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

		// move half of the destination image's size
		double translationX = (double) destinationImage.width / 2;
		double translationY = (double) destinationImage.height / 2;
		g.translate(translationX, translationY);

		// rotate, positive angle counts clockwise in awt
		g.rotate(imageState.getRotationAngle());

		// move back by half of the destination image's size
		g.translate(-translationX, -translationY);

		g.drawImage(unrotatedImage.image, null, (destinationImage.width - unrotatedImage.width) / 2, (destinationImage.height - unrotatedImage.height) / 2);
		g.dispose();
	}

	@Override
	public Object getRaw(int width, int height, int iofs, int iline, int size, int typeHint, boolean preview) {
		// Pixels exist only after rotation and interpolation, and this method is not supported
		// here; callers get an exception.
		throw new UnsupportedOperationException("Retrieving raw data not supported in case of free rotation");
	}

	@Override
	public int getMaxRawValue() {
		return renderer.getMaxRawValue();
	}

	@Override
	public int getRawValueOffset() {
		return renderer.getRawValueOffset();
	}

	@Override
	public int[] getLUTForRaw() {
		return renderer.getLUTForRaw();
	}

	@Override
	public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2, View view) {
		return renderer.getHRSet(oldset, vis2, view);
	}

	@Override
	public boolean handleHotRegionPressed(String hrName, Rectangle bounds, MouseEvent e, View view) {
		return renderer.handleHotRegionPressed(hrName, bounds, e, view);
	}

	@Override
	public boolean handleHotRegionDragged(String hrName, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel,
			View view) {
		// Pan offsets are vectors. Mapping the origin and subtracting it removes the translation
		// part of the rotated-to-unrotated mapping, leaving only the rotation. Hot regions other
		// than PAN are forwarded unchanged.
		if ("PAN".equals(hrName)) {
			Point2i origin = getImageState().rotatedToUnrotated(0, 0);
			Point2i absolute = getImageState().rotatedToUnrotated(dxAbs, dyAbs);
			Point2i relative = getImageState().rotatedToUnrotated(dxRel, dyRel);
			absolute.sub(origin);
			relative.sub(origin);
			return renderer.handleHotRegionDragged(hrName, e, absolute.x, absolute.y, relative.x, relative.y, view);
		} else {
			return renderer.handleHotRegionDragged(hrName, e, dxAbs, dyAbs, dxRel, dyRel, view);
		}
	}

	@Override
	public boolean handleHotRegionReleased(String hrName, MouseEvent e, int dxAbs, int dyAbs, View view) {
		// Same origin subtraction as in handleHotRegionDragged, applied to the absolute pan offset
		// only.
		if ("PAN".equals(hrName)) {
			Point2i origin = getImageState().rotatedToUnrotated(0, 0);
			Point2i absolute = getImageState().rotatedToUnrotated(dxAbs, dyAbs);
			absolute.sub(origin);
			return renderer.handleHotRegionReleased(hrName, e, absolute.x, absolute.y, view);
		} else {
			return renderer.handleHotRegionReleased(hrName, e, dxAbs, dyAbs, view);
		}
	}

	@Override
	public boolean wantsMouseWheelEvent(MouseWheelEvent e) {
		return renderer.wantsMouseWheelEvent(e);
	}

	@Override
	public boolean handleMouseWheel(MouseWheelEvent e, View v) {
		return renderer.handleMouseWheel(convertMouseWheelEvent(e), v);
	}

	private MouseWheelEvent convertMouseWheelEvent(MouseWheelEvent e) {
		// Copies the event with only the component-relative position mapped; screen coordinates,
		// modifiers and wheel amounts are passed through.
		Point2i pt = getImageState().rotatedToUnrotated(e.getX(), e.getY());
		return new MouseWheelEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers() | e.getModifiersEx(),
				pt.x, pt.y, e.getXOnScreen(), e.getYOnScreen(),
				e.getClickCount(), e.isPopupTrigger(), e.getScrollType(), e.getScrollAmount(), e.getWheelRotation(),
				e.getPreciseWheelRotation());
	}

	@Override
	public boolean handleTEvent(TEvent event, Object payload, int flags, View view) {
		// A horizontal or vertical flip mirrors the image, which reverses the direction of
		// rotation, so the angle changes sign. Fit handlers carried by zoom events are wrapped
		// before forwarding. A relative viewport definition is dropped and reported as unhandled
		// without reaching the inner renderer.
		if (event.id == TEvent.EVENTID_VISUAL_FLIP_HOR || event.id == TEvent.EVENTID_VISUAL_FLIP_VER) {
			// flip sign of rotation angle
			getImageState().setRotationAngle(-getImageState().getRotationAngle());
		} else if (event.id == TEvent.EVENTID_ZOOM_RESTORE_AFTER_MEASUREMENT) {
			ZoomRestorePayload data = (ZoomRestorePayload) payload;
			payload = new ZoomRestorePayload(encapsulateAreaFitHandler(data.getOriginalFitHandler()),
					data.getRelativeZoomFactorChange());
		} else if (event.id == TEvent.EVENTID_ZOOM_MODE) {
			payload = encapsulateAreaFitHandler((AreaFitHandler) payload);
		} else if (event.id == TEvent.EVENTID_VISUAL_VIEWPORT && payload instanceof ViewportDefinition
				&& (((ViewportDefinition) payload).getType() == ViewportDefinitionType.RELATIVE)) {
			// relative viewport definitions are not supported with free rotation
			LOGGER.warn("Discarding unsupported relative viewport definition");
			return false;
		}
		return renderer.handleTEvent(event, payload, flags, view);
	}

	@Override
	public void broadcastViewportChange(ViewportDefinition vp) {
		renderer.broadcastViewportChange(vp);
	}

	@Override
	public boolean startRectangleZoom() {
		// The message is shown later on the event dispatch thread; returning false tells the
		// caller that no rectangle zoom was started.
		EventQueue.invokeLater(() -> Message.info(Messages.getString("FreeRotationRenderer.RectangleZoomNotSupported.Title"), Messages
				.getString("FreeRotationRenderer.RectangleZoomNotSupported.Message")));
		return false;
	}

	@Override
	public void setGeometry(int width, int height, int iofs, int iline) {
		updateGeometry(width, height);
		int unrotatedImageSize = getUnrotatedViewSize(width, height);
		renderer.setGeometry(unrotatedImageSize, unrotatedImageSize, 0, unrotatedImageSize);
	}

	@Override
	public Color getBackgroundColor() {
		return renderer.getBackgroundColor();
	}

	@Override
	public void updateImageState() {
		renderer.updateImageState();
	}

	@Override
	public void getOptimumOutputSize(SnapOutputGeometry outputGeometry) {
		throw new UnsupportedOperationException(
				"Determining optimum output size not supported in case of free rotation");
	}

	/**
	 * The inner snapshot is made at the square diagonal size. Of the six listed overlay modes, the
	 * two overlay-print modes switch to burn modes for it, and the rest pass through unchanged.
	 * Any other mode throws. The result is rotated back into a buffer of the requested size and
	 * stored as width × height pixels.
	 */
	@Override
	public void storeToSnapshot(ViewSnapshot snapshot, SnapOutputGeometry outputGeometry) {
		// compute back all the things that are provided as input to the renderer used internally
		View.OverlayMode unrotatedMode;
		View.OverlayMode originalMode = snapshot.getOverlayMode();
		switch (originalMode) {
			case PRINT_OVERLAY_ROI:
				unrotatedMode = View.OverlayMode.PRINT_BURN_ROI;
				break;
			case PRINT_OVERLAY_ALL_AND_ROI:
				unrotatedMode = View.OverlayMode.PRINT_BURN_MAPPINGS;
				break;
			// the following cases don't require another overlay mode, but are here so the complete
			// switch covers all possible cases, and the default case at the end can handle unsupported modes
			case PRINT_BURN_MAPPINGS:
			case PRINT_OVERLAY_ALL:
			case PRINT_OVERLAY_NONE:
			case PRINT_BURN_ROI:
				unrotatedMode = originalMode;
				break;

			default:
				throw new IllegalArgumentException("Unsupported overlay mode: " + originalMode);
		}
		int unrotatedImageSize = getUnrotatedViewSize(snapshot.getWidth(), snapshot.getHeight());
		// The output geometry is converted to square diagonal sizes by
		// FreeRotationSnapOutputGeometry, which throws if a physical pixel size is set.
		ViewSnapshot unrotatedSnapshot = new ViewSnapshot(unrotatedMode, unrotatedImageSize, unrotatedImageSize, true);
		SnapOutputGeometry unrotatedGeometry = FreeRotationSnapOutputGeometry.create(snapshot, outputGeometry);

		// use internally encapsulated renderer to create snapshot
		renderer.storeToSnapshot(unrotatedSnapshot, unrotatedGeometry);
		renderer.storeOverlaysToSnapshot(unrotatedSnapshot, unrotatedGeometry);

		// paint layers to the final snapshot image, rotating it back
		RGBBufferedImageHolder result = new RGBBufferedImageHolder(snapshot.getWidth(), snapshot.getHeight());
		paintTo(result, result.width, result.height, result.iofs, result.iline, unrotatedSnapshot.getDataBufferAsImage());
		snapshot.setDataBuffer(result.data, snapshot.getWidth() * snapshot.getHeight());
	}

	@Override
	public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
		// apply the overlays held by this renderer itself
		snap.applyOverlays(super.getOverlays());
	}

	@Override
	public List<Overlay> getOverlays() {
		// consider overlays that were not moved to the inner renderer
		List<Overlay> result = new ArrayList<>(super.getOverlays());

		// also consider the overlays held by the inner renderer
		result.addAll(renderer.getOverlays());
		return result;
	}

	/**
	 * Bitmap overlays are skipped and stay with the inner renderer, which paints them into the
	 * unrotated image. Every other overlay is moved here and sized to the rotated view with the
	 * image state, so it can map its own positions.
	 */
	private void moveSupportedOverlays(Iterable<? extends Overlay> overlaysToBeMoved, int viewWidth, int viewHeight) {
		FreeRotationImageState currentImageState = getImageState();
		for (Overlay overlay : overlaysToBeMoved) {
			if (isOverlaySupported(overlay)) {
				renderer.moveOverlayTo(overlay, this);

				// keep overlay in this renderer, but provide it with necessary resize information
				overlay.setSize(viewWidth, viewHeight, currentImageState);
			}
		}
	}

	private boolean isOverlaySupported(Overlay overlay) {
		return !(overlay instanceof OverlayBitmap);
	}

	/**
	 * Uses the same split as moveSupportedOverlays, so a bitmap overlay added later is still
	 * painted with the image.
	 */
	@Override
	public void addOverlay(Overlay overlay) {
		if (isOverlaySupported(overlay)) {
			super.addOverlay(overlay);
		} else {
			renderer.addOverlay(overlay);
		}
	}

	@Override
	public void removeOverlay(Overlay overlay) {
		// remove from both this and the inner renderer
		super.removeOverlay(overlay);
		renderer.removeOverlay(overlay);
	}

	@Override
	public void removeAllROIs() {
		super.removeAllROIs();
		renderer.removeAllROIs();
	}

	@Override
	public void removeAllNonImageOverlayBitmaps() {
		super.removeAllNonImageOverlayBitmaps();
		renderer.removeAllNonImageOverlayBitmaps();
	}

	@Override
	public void removeAll(Class<? extends Overlay> clazz) {
		super.removeAll(clazz);
		renderer.removeAll(clazz);
	}

	@Override
	public TransferFunction getTransferFunction() {
		return renderer.getTransferFunction();
	}

	@Override
	public void synchronizeWith(Renderer other) {
		// Synchronization is not supported and always throws.
		throw new UnsupportedOperationException("Synchronizing a free rotation renderer with another one is not supported");
	}

	@Override
	public void initValueMappings(VisDisplay2 display) {
		renderer.initValueMappings(display);
	}

	@Override
	public void centerZoomStart() {
		// forward to the wrapped renderer
		renderer.centerZoomStart();
	}

	@Override
	public void centerZoomProgress(double multiplicativeChange, View view) {
		// forward to the wrapped renderer
		renderer.centerZoomProgress(multiplicativeChange, view);
	}

	@Override
	public void centerZoomEnd(double multiplicativeChange, View v) {
		// forward to the wrapped renderer
		renderer.centerZoomEnd(multiplicativeChange, v);
	}

	@Override
	public boolean restoreViewportCenterAfterZoom(double[] interchangeableViewportCenter) {
		return renderer.restoreViewportCenterAfterZoom(interchangeableViewportCenter);
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		if (renderer != null) {
			renderer.cleanUp();
		}
	}

}
