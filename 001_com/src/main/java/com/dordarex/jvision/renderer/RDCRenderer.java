/*
 * Displays one frame of image data by choosing a subclass from the pixel container kind and
 * building a window handler and transfer function from the image's LUTs and the presentation
 * state's LUTs. Geometry comes from an image definition, which holds the transform, spacing,
 * aspect ratio and normalized viewport center, together with an area-fit handler that sets the
 * zoom. fitImage joins the two: it fills the viewport and image bounds, the source area, the image
 * state and the overlays, and getInfoAt, the wheel handler and setViewport call it before they
 * convert coordinates. Hot regions, the mouse wheel and TEvents drive flip, rotate, zoom, pan,
 * windowing and reset, and zoom and pan results go out through TEventDispatch. Presentation states
 * are applied by clearing first, then setting LUTs, transform, displayed area and spacing, and
 * then adding markups, shutters and overlay bitmaps as overlays.
 */
package com.dordarex.jvision.renderer;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.hap.pacs.data.valuemapping.RealWorldValueMapping;
import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.frameofreference.DefaultWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.presentationstate.DisplayedAreaOrientation;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationState;
import com.renvorio.pacs.impaxee.presentationstate.RDCPresentationState;
import com.renvorio.pacs.impaxee.utils.SpatialTransformationUtils;
import com.renvorio.pacs.impaxee.valuemapping.suv.SUVUtil;
import com.renvorio.pacs.listtext.dicomobject.lut.IRescaleSlopeInterceptProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IDisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IWindowValue;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUTShape;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.module.ps.TextObject;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.ILUTContainer;
import com.renvorio.pacs.listtext.dicomobject.presentation.PaletteColorLUTWrapper;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.base.data.Orientation;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.base.data.RawDataContainer16CT;
import com.dordarex.base.data.RawDataContainer8CT;
import com.dordarex.base.data.RawDataContainerRGB;
import com.dordarex.jvision.event.IZoomablePixelSizeProvider;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.image.ClippingCircle;
import com.dordarex.jvision.image.DoubleDimension;
import com.dordarex.jvision.image.DoubleRectangle;
import com.dordarex.jvision.image.GeneralWindowTransferFunction;
import com.dordarex.jvision.image.IPickingHandler;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.OutputDeviceMetric;
import com.dordarex.jvision.image.PickingHandler2D;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.SegmentedPaletteColorLUT;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.TransferFunction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.image.WindowDef;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.WindowTransferFunction;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.IViewportRestoreHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;
import com.dordarex.jvision.image.fithandler.ViewPort;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;
import com.dordarex.jvision.image.fithandler.ZoomRestorePayload;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.info.IPixelSizeProvider;
import com.dordarex.jvision.info.ImageState;
import com.dordarex.jvision.overlay.BitmapOverlay;
import com.dordarex.jvision.overlay.ColorBarOverlay;
import com.dordarex.jvision.overlay.OverlayBitmap;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.ROIFactory;
import com.dordarex.jvision.overlay.Shutter;
import com.dordarex.jvision.toptoolbar.SyncOptionsActionProvider;
import com.dordarex.jvision.toptoolbar.ZoomUtils;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisHRSet;
import com.dordarex.jvision.vis.VisHRSetDefault;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Vector2d;

/**
 * This class defines a renderer displaying image data for display (as opposed
 * to overlay rendering).
 * 
 */
public abstract class RDCRenderer extends LeafRenderer implements IRDCRenderer, IViewportRestoreHandler {

    private static final ALogger log = ALogger.getLogger(RDCRenderer.class);

    /**
     * Maps the four flip and rotate hot-region names to their TEvent IDs; handleHotRegionReleased
     * looks names up here, so a released name not in the map falls through to the ZOOM and PAN
     * checks.
     */
    private static final Map<String, Integer> HOT_REGION_NAME_TO_EVENT_ID;

    static {
        HOT_REGION_NAME_TO_EVENT_ID = new HashMap<String, Integer>();
        HOT_REGION_NAME_TO_EVENT_ID.put("FLIP_HOR", TEvent.EVENTID_VISUAL_FLIP_HOR);
        HOT_REGION_NAME_TO_EVENT_ID.put("FLIP_VER", TEvent.EVENTID_VISUAL_FLIP_VER);
        HOT_REGION_NAME_TO_EVENT_ID.put("ROTATE_LEFT", TEvent.EVENTID_VISUAL_ROTATE_LEFT);
        HOT_REGION_NAME_TO_EVENT_ID.put("ROTATE_RIGHT", TEvent.EVENTID_VISUAL_ROTATE_RIGHT);
    }

    /**
     * Rebuilds the shared info region whenever the density-measurement radius setting changes, so
     * getInfoAt picks up the new radius on its next call.
     */
    private static class ConfigListener implements IConfigurationChangeListener {
        @Override
        public void configurationChanged(String id) {
            initInfoRegion();
        }
    }

    /** The (image) region that is used by the info action */
    private static ImageRegion infoir;
    /**
     * One listener instance serves every renderer; it is created here, before the later static
     * block registers it, because static initializers run in textual order.
     */
    private static final ConfigListener changeListener = new ConfigListener();

    /**
     * Kept here as well as in the fit handler so that a handler installed later through
     * setAreaFitHandler or initSpacing receives the same setting.
     */
    private boolean borderLockMode = false;

    /**
     * Study key of the last pixel-aspect-ratio problem reported; it is shared by all renderers, so
     * a study with many failing frames reports once until a different study fails.
     */
    private static String lastPixelAspectRatioErrorStudyKey = null;

    /**
     * Null for RGB data, as applyLUTs sets it, and after cleanUp; the methods that window check it
     * for null first.
     */
    protected WindowHandlerBase windowHandler;

    /**
     * Usually the window handler's transfer function; methods that let the handler change it
     * (reset and the window events) read it again afterwards so the two stay in step.
     */
    protected TransferFunction tf;
    /**
     * Image definition holding the displayed transform, pixel spacing, aspect ratio and normalized
     * viewport center; the fit handler computes the viewport and bounds from it.
     */
    private ImageDef activedef;

    // Current transformation
    protected Matrix2d transform;
    /**
     * Source area in data pixels, derived in setSourceArea by dividing the viewport by the
     * transformed row scaling; a change to any of the four invalidates the cached image.
     */
    protected int xs;
    protected int ys;
    protected int ws;
    protected int hs;

    /**
     * Decides the zoom and how the image fits the canvas; presentation states and zoom-mode events
     * replace it with other handler kinds, and snapshot output swaps it out temporarily.
     */
    protected AreaFitHandler vpHandler = new FullVisualFitHandler(OutputDeviceMetric.screen);
    /**
     * Filled by each fitImage call; setViewport and updateImageState read it afterwards, so they
     * depend on fitImage having run for the current canvas.
     */
    private ViewPort newViewPort = new ViewPort();

    private Rectangle imgBounds; // reused Rectangle for calc bounds

    /**
     * Normalized viewport center captured when a pan starts; pan drags add their offsets to it,
     * and the holder is dropped when the pan or zoom ends.
     */
    private static class InteractionInfoHolder {
        public double xstart;
        public double ystart;
    }

    protected CacheID windowingDataId;

    private InteractionInfoHolder dragInfo;
    /**
     * Set by constructMarkups to the last presentation state whose markups were built;
     * resetWindowing checks whether that state is temporary.
     */
    private IFramePresentationState currentFramePresentationState;

    protected IFrameObjectData frameObjectData;

    /**
     * Both flags are read once when the class loads, so later configuration changes do not reach
     * them.
     */
    private static final boolean whiteBackground = Config.impaxee.jvision.DISPLAY.whiteBackground.get();

    private final static boolean autoApplyRealWorld = Config.impaxee.jvision.ValueMapping.RealWorld.AutoApply.get();

    /**
     * The frame data must be stored before initSpacing, which reads it; after that either the full
     * presentation state is applied, or only its LUTs, which leaves transform, displayed area and
     * markups untouched.
     */
    public RDCRenderer(IFrameObjectData fod, boolean applyPresentationState) {
        super(fod.getImageInformation());
        frameObjectData = fod;
        imageInformation = fod.getImageInformation();
        // Handed to the subclass before any spacing or LUT work so the container is ready when
        // applyLUTs reads its signedness.
        setRawDataContainer(frameObjectData.getRawDataContainer());
        IFramePresentationState ifps = fod.getFramePresentationState();
        initSpacing();
        
        if( applyPresentationState ) {
            applyPresentationState(ifps);
        } else {
            applyLUTs(ifps);
        }
    }

    /**
     * One shared 2D picking handler serves all renderers.
     */
    public IPickingHandler getPickingHandler() {
        return PickingHandler2D.getInstance();
    }

    public TransferFunction getTransferFunction() {
        return tf;
    }

    /**
     * Forwards the flag to the current fit handler; handlers installed later get it from
     * setAreaFitHandler or initSpacing.
     */
    public void setBorderLockMode(boolean blm) {
        borderLockMode = blm;
        if (vpHandler != null) {
            vpHandler.setBorderLockMode(borderLockMode);
        }
    }
    
    public boolean isBorderLockMode() {
        return borderLockMode;
    }
    
    /**
     * Create a renderer for displaying the given frame
     * @param fod The frame object data with image data to display
     * @param applyPresentationState Whether presentation state should be applied
     * @return A renderer for displaying the given frame, null if data kind is not
     * supported.
     */
    public static RDCRenderer createRenderer(IFrameObjectData fod, boolean applyPresentationState, ZoomMode zoomMode) {
        // Picks the subclass from the container kind (16-bit, 8-bit or RGB); any other container
        // gives null, so callers must check the result.
        RawDataContainer rdc = fod.getRawDataContainer();
        
        if (rdc instanceof RawDataContainer16CT) {
            return new RDCRenderer16(fod, applyPresentationState, zoomMode);
        }
        if (rdc instanceof RawDataContainer8CT) {
            return new RDCRenderer8(fod, applyPresentationState, zoomMode);
        }
        if (rdc instanceof RawDataContainerRGB) {
            return new RDCRendererRGB(fod, applyPresentationState, zoomMode);
        }
        return null;
    }

    /**
     * Copies the window handler, image definition, transform, fit handler and image state so the
     * copy can zoom, pan and window on its own, then sizes the copy to the original's view or to a
     * 512 by 512 default.
     */
    @Override
    public RDCRenderer clone() {
        RDCRenderer r = (RDCRenderer) super.clone();
        if (windowHandler != null) {
            r.windowHandler = WindowHandlerBase.getInstance(windowHandler);
            // The transfer function is taken from the new handler so the copy does not share the
            // original's function.
            r.tf = r.windowHandler.getTransferFunction();
        }
        r.activedef = new ImageDef(activedef);
        if (transform != null) {
            r.transform = new Matrix2d(transform);
        }
        // A fresh full-visual handler takes over the original's settings through set, whatever
        // kind of handler the original had.
        r.vpHandler = new FullVisualFitHandler(OutputDeviceMetric.screen);
        r.vpHandler.set(this.vpHandler);
        r.imageState = new ImageState(imageState.spacingDefs());
        r.imageState.setCurrentSpacingDef(imageState.getCurrentSpacingDef());
        int viewHeight = imageState.getViewHeight();
        if (viewHeight > 0) {
            r.updateImageState(new Rectangle(0, 0, imageState.getViewWidth(), viewHeight));
        }
        else {
            // With no view height known yet, both this renderer and the copy get a 512 by 512
            // geometry so that their image states have usable bounds.
            this.setGeometry(512, 512, 0, 512);
            r.setGeometry(512, 512, 0, 512);
            r.updateImageState(new Rectangle(0, 0, 512, 512));
        }
        return r;
    }

    /**
     * Image state is updated through the private overload with explicit bounds from fitImage
     * instead.
     */
    @Override
    public void updateImageState() {
        // overwritten - not used.
    }

    /**
     * Builds the initial image definition: real pixel spacing when both sizes are non-zero,
     * otherwise zero spacing with the pixel aspect ratio.
     */
    private void initSpacing() {
        this.imageState.initSpacing(frameObjectData.getImageInformation());

        // determine initial viewport
        double pixelSpaceX = this.imageState.getCurrentSpacingDef().getDataPixelSizeX();
        double pixelSpaceY = this.imageState.getCurrentSpacingDef().getDataPixelSizeY();
        // A zero size on either axis means there is no usable spacing, so the definition falls
        // back to the aspect ratio alone.
        if( pixelSpaceX != 0.0 && pixelSpaceY != 0.0 ) {
            activedef = new ImageDef(
                    this.imageInformation.getColumns(),
                    this.imageInformation.getRows(),
                    pixelSpaceX,
                    pixelSpaceY
                    );
            vpHandler.setBorderLockMode(this.borderLockMode);
        } else {
            try {
				int[] par = imageInformation.getPixelAspectRatio();
                // No aspect ratio in the data means square pixels.
                if (par == null) {
					par = new int[] { 1, 1 };
				}

                activedef = new ImageDef(imageInformation.getColumns(), imageInformation.getRows(), 0.0, 0.0);
                // The elements are passed in reverse order: a ratio of {2,1} leads to
                // setAspectRatio(1, 2).
                activedef.setAspectRatio(par[1], par[0]);
            } catch (NumberFormatException nfE) {
                String studyKey = frameObjectData.getParent().getParent().getKey();
                // A display problem is reported only when the failing study differs from the last
                // one reported, so the frames of one study raise a single message.
                if( lastPixelAspectRatioErrorStudyKey == null || !lastPixelAspectRatioErrorStudyKey.equals(studyKey) ) {
                    lastPixelAspectRatioErrorStudyKey = studyKey;
                    ImpaxEEUtils.handleDisplayProblem(
                            frameObjectData.getSOPInstanceUID(), 
                            Messages.getString("ImpaxEEUtils.PixelAspectRationProblem"), 
                            true);
                }
            }
        }
    }

	/**
	 * The real-world mapping is set first, then the SUV mapping is set up with the display.
	 */
	@Override
	public void initValueMappings(VisDisplay2 display) {
		initRealWorldValueMapping();
		SUVUtil.initSUVMappingForFrame(display, this);
	}

    /**
     * @see RealWorldValueMapping
     */
    private void initRealWorldValueMapping() {
        if( autoApplyRealWorld ) {
            activateRealWorldValueMapping();
        }
    }

	private void activateRealWorldValueMapping() {
		List<RealWorldValueMapping> mappings = getImageInformation().getRealWorldValueMappings();
		// Applied only when the image offers exactly one mapping; with none or with several, the
		// current mapping stays as it is.
		if( mappings.size() == 1 ) {
			imageState.setCurrentValueMapping((IValueMapping) mappings.get(0));
		}
	}

    /**
     * Called from the constructor before spacing and LUT setup, so implementations must not rely
     * on either.
     */
    protected abstract void setRawDataContainer(RawDataContainer rdc);

    /**
     * Keeps the window handler's node ID equal to this renderer's.
     */
    public void setNodeID(int nodeID) {
        super.setNodeID(nodeID);
        if (windowHandler != null) {
            windowHandler.setNodeID(this.nodeID);
        }
    }

    /**
     * True when the transfer function was updated after the content of layer 0 was last stamped,
     * meaning a LUT change has not been rendered yet.
     */
    private boolean tfChanged() {
        return tf != null && tf.getUpdateID() > super.getContentStamp(0);
    }

    public IRegionInfoSource getRegionSource() {
        return getRegionInfoSourceOverlay(getRawDataContainer());
    }

    /**
     * In preview mode with a pending LUT change the subclass's separate extraction path is used,
     * otherwise the normal one; either way the renderer is marked valid afterwards.
     */
    public void paint(RGBBufferedImageHolder bih, int w, int h, int iofs, int iline, boolean preview) {
        // Is LUT-Change pending?
        boolean tfchanged = tfChanged();
        boolean separateExtraction = preview && tfchanged;
        if (separateExtraction) {
            separateExtractTo(bih.data, w, h, iofs, iline);
        } else {
            extractTo(bih.data, w, h, iofs, iline);
        }
        setValid();
    }

    /**
     * The buffer of the requested size comes from the renderer cache and is filled by the normal
     * extraction path; the type hint and preview flag are not used here.
     */
    public Object getRaw(int width, int height, int iofs, int iline, int size, int typeHint, boolean preview) {
        int[] dest;
        dest = cache.allocInts(size);
        extractTo(dest, width, height, iofs, iline);
        return dest;
    }

    /**
     * Both write the rendered frame into dest; paint uses the second one only for previews with a
     * pending LUT change.
     */
    protected abstract void extractTo(int[] dest, int width, int height, int iofs, int iline);
    protected abstract void separateExtractTo(int[] dest, int width, int height, int iofs, int iline);

    /**
     * Highest index of the transfer function's gray range: 4096 grays give 4095.
     */
    public int getMaxRawValue() {
        return tf.getGrays() - 1;
    }

    public int getRawValueOffset() {
        return tf.getOffset(false);
    }

    public int[] getLUTForRaw() {
        return tf.getRGB(false);
    }

    /**
     * Drops the window handler and transfer function, so later calls that check windowHandler
     * treat the renderer as having no windowing.
     */
    public void cleanUp() {
        super.cleanUp();
        windowHandler = null;
        tf = null;
        clearWindowingCache();
    }

    /**
     * The handler processes the inversion event, then the transfer function is recalculated so the
     * next paint uses the new mapping; tf is dereferenced without a null check here.
     */
    protected void handleInversion(TEvent e, Object payload, int flags, View v) {
        if (windowHandler != null) {
            windowHandler.handleTEvent(e, payload, flags, v);
        }
        tf.recalc();
    }

    /**
     * Each of the four actions composes a fixed flip or rotation matrix onto the current transform
     * and invalidates.
     */
    private void flipHorizontalAction() {
        applyTransform(Matrix2d.trafoFlipH);
    }

    private void flipVerticalAction() {
        applyTransform(Matrix2d.trafoFlipV);
    }

    private void rotateLeft90Action() {
        applyTransform(Matrix2d.trafoRotL);
    }

    private void rotateRight90Action() {
        applyTransform(Matrix2d.trafoRotR);
    }

    /**
     * There is nothing to disable in this renderer; it returns itself so callers can chain.
     */
    @Override
    public IRDCRenderer disableFreeRotation() {
        return this;
    }

    /** @param resetTransform Reset the transform, or only the zoom factor ? */
    protected void reset(boolean resetTransform) {
        // Cached windowing data is dropped first; windowing, the transform (when asked), zoom and
        // spacing are then reset before a single invalidate at the end.
        clearWindowingCache();
        if (windowHandler != null) {
            resetWindowing();
        }
        if (resetTransform) {
            this.resetTransform();
        }
		resetZoom();
        resetCurrentSpacingDef();
        invalidate();
    }

    /**
     * Unlike reset, this keeps windowing and spacing.
     */
    private void resetTransformAndZoom() {
        this.resetTransform();
		resetZoom();
        invalidate();
    }
    
    /**
     * A default displayed area, when a subclass supplies one, is used only by a full-visual fit
     * handler; other handlers, or no area, just reset their zoom factor. The viewport center is
     * reset in every case.
     */
    public void resetZoom() {
        DoubleRectangle displayedArea = getDefaultDisplayedArea();
        if( displayedArea != null && (vpHandler instanceof FullVisualFitHandler) ) {
            ((FullVisualFitHandler)vpHandler).setDisplayedArea(displayedArea);
        } else {
			vpHandler.resetZoomFactor();
        }
		activedef.resetTransformedViewportCenter();
	}

	/**
	 * Selects the last spacing definition, the same one that getDefaultSpacing treats as the
	 * default.
	 */
	private void resetCurrentSpacingDef() {
        int spacingDefsCount = imageState.spacingDefs().size();
        imageState.setCurrentSpacingDef(spacingDefsCount - 1);
    }

    /**
     * After a temporary presentation state, the image's own LUTs are passed in so they are
     * restored; otherwise the handler gets null. tf is read again because the reset may replace
     * it.
     */
    private void resetWindowing() {
        ILUTContainer lutc;
        if (currentFramePresentationState != null && currentFramePresentationState.isTemporary()) {
            // Restore the original LUTs from the image information 
            lutc = imageInformation;
        } else {
            lutc = null;
        }
        windowHandler.reset(lutc);
        tf = windowHandler.getTransferFunction();
    }

    public MousePositionDestination getMouseFollower() {
        return this;
    }

    /**
     * A radius of 0 gives a plain region with no clip; any other radius clips to a circle that
     * getInfoAt later centres on the queried point.
     */
    private static void initInfoRegion() {
        int radius = (int) Config.impaxee.jvision.MEASUREMENT.DensityMeasurementRadius.get();
        if (radius == 0) {
            infoir = new ImageRegion();
        }
        else {
            infoir = new ImageRegion(new ClippingCircle(0, 0, radius));
        }
    }

    static {
        // Registers after changeListener exists and builds the first region, so getInfoAt can use
        // it from the start.
        Config.impaxee.jvision.MEASUREMENT.DensityMeasurementRadius.registerChangeListener(changeListener);
        initInfoRegion();
    }

    /**
     * Returns null when there is no windowing; otherwise it converts the screen point to image
     * coordinates, moves the shared info region there and returns the region's statistics under
     * the current value mapping.
     */
    public String getInfoAt(int x, int y, int vwidth, int vheight) {
        if (windowHandler == null) {
            return null;
        }
        // An invalid renderer is first fitted to the given view size so that screenToImage uses
        // current bounds.
        if (isInvalid()) {
            fitImage(vwidth, vheight);
        }
        double[] s = { x, y };
        double[] d = { 0.0, 0.0 };
        IImageState imgState = getImageState();
        imgState.screenToImage(s, d, null);
        // infoir is static and shared by all renderers, so each call overwrites the position left
        // by the previous caller.
        infoir.x = (int) d[0];
        infoir.y = (int) d[1];
        if (infoir.clip != null) {
            ((ClippingCircle) infoir.clip).setCenter(infoir.x, infoir.y);
        }
        IImageRegionProperties stats = this.getRawDataContainer().getImageRegionProperties(infoir, 0, 0, imgState.getCurrentValueMapping());
        return stats.getStatistics();
    }

    public AreaFitHandler getAreaFitHandler() {
        return vpHandler;
    }

    /**
     * A clone is stored, so later changes to the caller's handler do not reach this renderer; the
     * border lock is applied again to the clone.
     */
    public void setAreaFitHandler(AreaFitHandler vpHandler) {
        this.vpHandler = vpHandler.getClone();
        this.vpHandler.setBorderLockMode(borderLockMode);
        invalidate();
    }

    /**
     * The central geometry step: the fit handler fills the viewport and image bounds for the
     * canvas, the viewport becomes the source area, and the image state and overlays follow.
     */
    protected Rectangle fitImage(int cwidth, int cheight) {
        if (imgBounds == null) {
            imgBounds = new Rectangle();
        }
        // check illegal width und height
        if (cwidth == 0 || cheight == 0) {
            // A zero-sized canvas leaves all state untouched and returns the previous bounds,
            // which are empty on the first call.
            return imgBounds;
        }

        // The returned Rectangle is the reused imgBounds field, so a later fit overwrites what
        // earlier callers hold.
        vpHandler.calculateViewPortAndImageBounds(activedef, newViewPort, imgBounds, cwidth, cheight);
        Rectangle vp = newViewPort.getRectangle();
        setSourceArea(vp.x, vp.y, vp.width, vp.height, activedef.getTransform());
        updateImageState(imgBounds);
        getImageState().setViewSize(cwidth, cheight);
        updateOverlays(cwidth, cheight);
        return imgBounds;
    }

    /**
     * Composes the matrix onto the image definition, then copies the result into the image state
     * so screen-to-image conversions see it before the next fit.
     */
    private void applyTransform(Matrix2d t) {
        activedef.applyTransform(t);
        this.imageState.setTransform( activedef.getTransform() );
        invalidate();
    }

    private void resetTransform() {
        this.setTransform( Orientation.createStandardTransform2D(imageInformation) );
    }

    /**
     * Skips the work when both the current and the new transform are identity; otherwise it sets
     * the new one, and only a real change updates the image state and invalidates.
     */
    public void setTransform(Matrix2d t) {
        if (activedef.isIdentity() && t.isIdentity()) {
            return;
        }

        boolean change = !this.activedef.getTransform().equals(t);
        activedef.setTransform(t);
        
        if (change) {
            imageState.setTransform( this.activedef.getTransform() );
            invalidate();
        }
    }

    /**
     * Converts a screen drag into a normalized viewport center measured from the pan start, then
     * sends an in-progress zoom event that carries the new center.
     */
    private void panRelative(double dx, double dy) {
        // Example: a start of 0.5, dx of -100, zoom 2 and 512 displayed columns give 0.5 -
        // 100/2/512 ≈ 0.402.
        double xp = getDrag().xstart + dx / vpHandler.getAbsoluteZoomFactorX() / activedef.getDisplayedColumns();
        double yp = getDrag().ystart + dy / vpHandler.getAbsoluteZoomFactorY() / activedef.getDisplayedRows();
        activedef.setTransformedViewportCenter(xp, yp);
        double vpc[] = activedef.getInterchangeableViewportCenter();
        // send the node id so that views within our node can
        // react to it immediately
        
        TEvent te = new TEvent();
        te.id = TEvent.EVENTID_VISUAL_ZOOM;
        te.interactionModifier = TEvent.ACTION_PROGRESS;
        te.destinationNodeID = nodeID;
        TEventDispatch.sendEvent(te, vpc, isViewportChangeDispatchedToSynchronizedDisplays());
    }

    /**
     * Viewport definitions are sent with the same synchronization choice as zoom events.
     */
    @Override
    public void broadcastViewportChange(ViewportDefinition vp) {
        TEventDispatch.sendEvent(new TEvent(TEvent.EVENTID_VISUAL_VIEWPORT), vp, isViewportChangeDispatchedToSynchronizedDisplays());
    }
    
    /**
     * Zoom and pan are passed to synchronized displays only while the zoom-and-pan sync option is
     * selected.
     */
    protected boolean isViewportChangeDispatchedToSynchronizedDisplays() {
        return SyncOptionsActionProvider.SyncOption.ZOOM_PAN.isSelected();
    }

	@Override
	public boolean startRectangleZoom() {
		return true;
	}

    /**
     * Null when there is no default displayed area, which is the case in this class.
     */
    public DoubleDimension getDefaultDisplayedAreaSize() {
        DoubleRectangle dr = getDefaultDisplayedArea();
        if( dr != null ) {
            return new DoubleDimension(dr);
        } else {
            return null;
        }
    }
    
    

    /**
     * The base renderer has no default area, so resetZoom falls back to resetting the zoom factor.
     */
    protected DoubleRectangle getDefaultDisplayedArea() {
        return null;
    }

    /**
     * Pins the fit handler's zoom factor until centerZoomEnd unpins it, and announces the start
     * with a neutral factor of 1.0.
     */
    public void centerZoomStart() {
        getAreaFitHandler().pinZoomFactor();
        broadcastMultiplicativeZoomFactorChange(1.0, TEvent.ACTION_START);
    }

    /**
     * Applies the factor locally first, then broadcasts the same factor as a progress event.
     */
    public void centerZoomProgress(double multiplicativeChange, View view) {
        applyRelativeZoomFactorChange(multiplicativeChange, view);
        broadcastMultiplicativeZoomFactorChange(multiplicativeChange, TEvent.ACTION_PROGRESS);
    }

    private void broadcastMultiplicativeZoomFactorChange(double multiplicativeChange, int interactionModifier) {
        TEvent te = new TEvent();
        te.id = TEvent.EVENTID_VISUAL_ZOOM;
        te.interactionModifier = interactionModifier;
        te.destinationNodeID = nodeID;
        
        TEventDispatch.sendEvent(te, ZoomParameter.relative( this, multiplicativeChange ));
    }


    /**
     * The windowing cache is dropped because the zoomed content changes; the final factor is
     * broadcast as an end event before the pin is released.
     */
    public void centerZoomEnd(double multiplicativeChange, View v) {
        clearWindowingCache();
        broadcastZoomParameter( ZoomParameter.relative( this, multiplicativeChange ), v );
        unpinZoomFactor();
    }

    protected void unpinZoomFactor() {
        getAreaFitHandler().unpinZoomFactor();
    }

    /**
     * With no view the event is sent globally; with a selected view it goes to that view's
     * display, following the sync option, and a repaint is broadcast; an unselected view handles
     * it alone.
     */
    private void broadcastZoomParameter(ZoomParameter zoom, View v) {
        TEvent te = new TEvent();
        te.id = TEvent.EVENTID_VISUAL_ZOOM;
        te.interactionModifier = TEvent.ACTION_END;
        te.destinationNodeID = nodeID;
        
        if( v == null ) 
            TEventDispatch.sendEvent(te, zoom);
        else if( v.getVis().isSelected() ) {
            TEventDispatch.sendEvent(v.getDisplay(), te, zoom, isViewportChangeDispatchedToSynchronizedDisplays());
            v.delayedRepaintBroadcast();
        }
        else
            v.handleTEvent(te, zoom, 0 );
    }

    /**
     * Fits first so that newViewPort and the image bounds match the definition's canvas, then sets
     * the viewport center according to the definition type, and for RELATIVE also the zoom.
     */
    private void setViewport(ViewportDefinition vpd, View view) {
        fitImage(vpd.cwidth, vpd.cheight);
        ImageState ist = getImageState();
        switch (vpd.getType()) {
            case RELATIVE:
                // Without a relative size only the relative point is used: it is scaled to canvas
                // pixels, mapped to image pixels and normalized to become the new center.
                if (vpd.relWidth == 0.0 || vpd.relHeight == 0.0) {
                    // aspect ratio calculation not available
                    double[] src = new double[] { vpd.relXo * vpd.cwidth, vpd.relYo * vpd.cheight };
                    double[] dest = new double[] { 0.0, 0.0 };
                    ist.screenToImage(src, dest, null);
                    activedef.setTransformedViewportCenter(dest[0] / activedef.getDisplayedColumns(), dest[1] / activedef.getDisplayedRows());
                    break;
                }
                double xo = vpd.relXo;
                double yo = vpd.relYo;
                double xsd = vpd.relWidth;
                double ysd = vpd.relHeight;
                Rectangle imageBounds = ist.getImageBounds();
                // Canvas-relative values become fractions of the drawn image bounds: xo 0.5 on an
                // 800-wide canvas with bounds x 100 and width 600 gives (400-100)/600 = 0.5.
                xo = (xo * vpd.cwidth - imageBounds.x) / imageBounds.width;
                yo = (yo * vpd.cheight - imageBounds.y) / imageBounds.height;
                xsd = xsd * vpd.cwidth / imageBounds.width;
                ysd = ysd * vpd.cheight / imageBounds.height;

                // Fractions of the viewport become normalized image coordinates; the zoom is the
                // inverse of the smaller side, so a region 0.5 wide and 0.25 high gives zoom 4.
                double x1 = (newViewPort.x + newViewPort.width * xo) / activedef.getDisplayedColumns();
                double y1 = (newViewPort.y + newViewPort.height * yo) / activedef.getDisplayedRows();
                double w = xsd * newViewPort.width / activedef.getDisplayedColumns();
                double h = ysd * newViewPort.height / activedef.getDisplayedRows();
                activedef.setTransformedViewportCenter(x1 + w / 2.0, y1 + h / 2.0);
                vpHandler.setZoomFactor(1.0 / Math.min(w, h), activedef, view);
                break;
            case IMAGE_PIXEL_RELATIVE:
                // Adds a pixel offset to the current center: a center of 0.5 on 512 displayed
                // columns with an offset of 10 gives (256+10)/512 ≈ 0.52.
                double cx = activedef.getTransformedViewportCenter()[0] * activedef.getDisplayedColumns()
                        + vpd.pixelXo;
                double cy = activedef.getTransformedViewportCenter()[1] * activedef.getDisplayedRows() + vpd.pixelYo;
                activedef.setTransformedViewportCenter( cx / activedef.getDisplayedColumns(), cy / activedef.getDisplayedRows() );
                break;
            case IMAGE_PIXEL_ABSOLUTE:
                // Normalized by the untransformed counts, so pixel 256 of 512 untransformed
                // columns gives 0.5; the result is written into the returned center vector.
                cx = vpd.pixelXo / activedef.getUntransformedColumns();
                cy = vpd.pixelYo / activedef.getUntransformedRows();

                Vector2d vpc = activedef.getViewportCenter();
                vpc.x = cx;
                vpc.y = cy;
                break;
            // The payload values are taken as an already normalized transformed center.
            case IMAGE_PIXEL_ABSOLUTE_NORMALIZED:
                activedef.setTransformedViewportCenter(vpd.pixelXo,vpd.pixelYo);
        }
    }

    /**
     * Delegates; the result tells whether a new center was applied.
     */
    public boolean restoreViewportCenterAfterZoom(double[] interchangeableViewportCenter) {
        return applyInterchangeableViewportCenter(interchangeableViewportCenter);
    }
    
    private boolean applyInterchangeableViewportCenter(double[] interchangeableViewportCenter) {
        // Compares array identity: only the very array the definition returned counts as
        // unchanged, while any other array, even with equal values, is applied and invalidates.
        if (activedef.getInterchangeableViewportCenter() == interchangeableViewportCenter) {
            return false;
        } else {
            activedef.setInterchangeableViewportCenter(interchangeableViewportCenter[0], interchangeableViewportCenter[1]);
            invalidate();
            return true;
        }
    }
    
    /**
     * Delegates to the fit handler together with the image definition and the view.
     */
    private void applyRelativeZoomFactorChange(double multiplicativeChange, View view) {
        vpHandler.applyRelativeZoomFactorChange(multiplicativeChange, activedef, view);
    }
    
    /**
     * Events for another node are ignored; the windowing cache is cleared before either zoom or
     * viewport events are handled.
     */
    private boolean zoomHandleTEvent(TEvent e, Object o, View view) {
        if (e.destinationNodeID != 0 && e.destinationNodeID != nodeID) {
            return false;
        }
        clearWindowingCache();
        switch (e.id) {
        case TEvent.EVENTID_VISUAL_ZOOM:
                // Only end-of-interaction zoom events change this renderer; start and progress
                // events return false.
                if (e.interactionModifier == TEvent.ACTION_END) {
                    if( o instanceof ZoomParameter) {
                        if(((ZoomParameter)o).applyTo(this, view) == ZoomParameter.ZoomParameterApplicationResult.APPLIED) {
                            invalidate();
                            return true;
                        }
                    } else {
                        // Any other end payload must be a double array holding a viewport center;
                        // the result reports whether it was applied.
                        return applyInterchangeableViewportCenter( (double[]) o);
                    }
                }
                break;
            case TEvent.EVENTID_VISUAL_VIEWPORT:
                ViewportDefinition vpd = null;
                if (o instanceof PickingResult) {
                    PickingResult poi = (PickingResult) o;
                    IImageInformation ipi = this.frameObjectData.getImageInformation();
                    Point3d pw = poi.getRayHit();
                    // A picked 3D point is projected onto this image's plane only when frame of
                    // reference, origin and orientation are known; otherwise its x and y are used
                    // directly as image pixels.
                    if( pw != null && 
                        ipi.getFrameOfReferenceUID() != null && 
                        ipi.getPointOrigin() != null &&
                        ipi.getImageOrientation() != null ) {
                        Tuple3d pProj = poi.projectToPlane(
                                ipi, 
                                view == null 
                                    ? DefaultWorldToWorldTransformer.INSTANCE
                                    : view.getWorldToWorldTransformer() );
                
                        Vector2d pi = PickingResult.worldToImage(pProj, ipi);
                        vpd = ViewportDefinition.getImageAbsolute(pi.x,pi.y);
                    } else if (pw != null) {
                        vpd = ViewportDefinition.getImageAbsolute(pw.x,pw.y);
                    }
                } else {
                    vpd = (ViewportDefinition) o;
                }
                if( vpd != null ) {
                    setViewport(vpd, view);
                    invalidate();
                }
                if( view != null ) {
                    view.delayedRepaint();
                }
                // Viewport events are consumed even when no definition could be built.
                return true;
        }
        return false;
    }

    /**
     * Scales the viewport into data pixels using the row scaling factor passed through the
     * transform, and stores the transform.
     */
    private void setSourceArea(int x, int y, int w, int h, Matrix2d mx) {
        double[] f = new double[] { 1.0, activedef.getRowScalingFactor() };
        if (mx != null) {
            mx.transform(f);
        }
        // Example: an identity transform and a row scaling of 2 turn a viewport y of 100 and
        // height of 400 into 50 and 200; x and width stay as they are.
        int nxs = (int) (x / Math.abs(f[0]));
        int nys = (int) (y / Math.abs(f[1]));
        int nws = (int) (w / Math.abs(f[0]));
        int nhs = (int) (h / Math.abs(f[1]));
        // Compared with the stored values so that the cached image is invalidated only when the
        // source area or the transform actually changes.
        if (nxs != xs || nys != ys || nws != ws || nhs != hs
                || (mx != null && !Objects.equals(transform, mx))) {
            // If source area parameters or the transform changed we
            // invalidate the cached image
            if (mx != null) {
                transform = mx;
            }
            invalidate();
        }
        xs = nxs;
        ys = nys;
        ws = nws;
        hs = nhs;
        if (mx != null) {
            transform = mx;
        }
    }

    /**
     * Displayed pixel spacing divided by the absolute zoom: 0.5 mm at zoom 2 gives 0.25 mm per
     * screen pixel.
     */
    private double getScreenPixelSizeY() {
        return activedef.getDisplayedPixelSpaceY() / vpHandler.getAbsoluteZoomFactorY();
    }

    public double getScreenPixelSizeX() {
        return activedef.getDisplayPixelSpaceX() / vpHandler.getAbsoluteZoomFactorX();
    }

    public SpacingDef getCurrentSpacingDef() {
        return getImageState().getCurrentSpacingDef();
    }

    /**
     * Writes bounds, transform, screen pixel size and window into the image state, then the column
     * and row sizes and the origin that map screen points to true image coordinates.
     */
    private void updateImageState(Rectangle imageBounds) {
        ImageState imgState = super.getImageState();
        boolean change = false;
        try {
            imgState.setImageBounds(imageBounds);
            imgState.setTransform( this.activedef.getTransform() );
            double v = getScreenPixelSizeX();
            double w = getScreenPixelSizeY();
            // change records whether the screen pixel size or the orientation moved, so updated()
            // is called a second time only then.
            change |= (v != imgState.getScreenPixelSizeX());
            change |= (w != imgState.getScreenPixelSizeY());
            imgState.setScreenPixelSize(v, w);
            if (windowHandler != null) {
                imgState.setWindow(windowHandler.getWindow());
                imgState.updated();
            }
            // For a mirrored axis the transform maps 1 to a negative value, so that axis starts at
            // the far edge and counts backwards.
            double fromW = 0;
            double fromH = 0;
            int sgnW = 1;
            int sgnH = 1;
            double[] wh = new double[] { 1.0, 1.0 };
            activedef.getTransform().transform(wh);
            if (wh[0] < 0) {
                fromW = activedef.toTrueWidth(activedef.getDisplayedColumns());
                sgnW = -1;
            }
            if (wh[1] < 0) {
                fromH = activedef.toTrueHeight(activedef.getDisplayedRows());
                sgnH = -1;
            }
            double columnSize;
            double rowSize;
            double width = sgnW * activedef.toTrueWidth(newViewPort.width);
            double height = sgnH * activedef.toTrueHeight(newViewPort.height);
            // Size of one screen pixel in true units: a viewport 256 true units wide shown in
            // bounds 512 pixels wide gives 0.5.
            columnSize = width / imageBounds.width;
            rowSize = height / imageBounds.height;
            double x;
            double y;
            x = fromW + sgnW * activedef.toTrueWidth(newViewPort.x);
            y = fromH + sgnH * activedef.toTrueHeight(newViewPort.y);
            // The origin is moved back by the bounds offset so that screen pixel 0 maps correctly
            // when the image does not start at the canvas edge.
            change |= imgState.setVisOrientationAndOrigin(columnSize, rowSize,
                    x - imageBounds.x * columnSize, y - imageBounds.y * rowSize, activedef.isRotated());
            if (change) {
                imgState.updated();
            }
        } catch (NullPointerException e) { // no image available
        }
    }

    /**
     * Flip and rotate regions only claim the press, and their action runs on release; ZOOM pins
     * the zoom, and PAN records the start center and sends a start event.
     */
    public boolean handleHotRegionPressed(String name, Rectangle r, MouseEvent e, View v) {
        if (name.equals("FLIP_HOR")) {
            return true;
        }
        if (name.equals("FLIP_VER")) {
            return true;
        }
        if (name.equals("ROTATE_LEFT")) {
            return true;
        }
        if (name.equals("ROTATE_RIGHT")) {
            return true;
        }
        if (name.equals("ZOOM")) {
            centerZoomStart();
            return true;
        }
        if (name.equals("PAN")) {
            // The current normalized center becomes the base that panRelative adds drag offsets
            // to.
            double[] vpc = activedef.getTransformedViewportCenter();
            getDrag().xstart = vpc[0];
            getDrag().ystart = vpc[1];
            // send the node id so that views within our node can
            // react to it immediately
            TEvent te = new TEvent();
            te.id = TEvent.EVENTID_VISUAL_ZOOM;
            te.interactionModifier = TEvent.ACTION_START;
            te.destinationNodeID = nodeID;
            TEventDispatch.sendEvent(te, activedef.getInterchangeableViewportCenter(), isViewportChangeDispatchedToSynchronizedDisplays());
            return true;
        }
        return false;
    }

    /**
     * Flip and rotate become events for this node: they are handled here directly when the view's
     * vis is not selected, and dispatched in every case. ZOOM ends with the factor from the total
     * vertical drag, and PAN sends the final center.
     */
    public boolean handleHotRegionReleased(String name, MouseEvent e, int dxAbs, int dyAbs, View v) {
        Integer eventID = HOT_REGION_NAME_TO_EVENT_ID.get(name);
        if (eventID != null) {
            TEvent te = new TEvent(eventID.intValue());
            te.destinationNodeID = nodeID;
            if (!v.getVis().isSelected()) {
                this.handleTEvent(te, null, 0, v);
            }
            TEventDispatch.sendEvent(te, null);
            v.delayedRepaintBroadcast();
            return true;
        }
        if (name.equals("ZOOM")) {
            centerZoomEnd(getRelativeZoomFactorChangeForMouseMovement(dyAbs), v);
            dragInfo = null;
            return true;
        }
        if (name.equals("PAN")) {
            this.clearWindowingCache();
            double[] vpc = activedef.getInterchangeableViewportCenter();
            // A copy is sent so the payload does not share the definition's array.
            double[] vpc_copy = new double[vpc.length];
            System.arraycopy(vpc, 0, vpc_copy, 0, vpc.length);
            TEvent te = new TEvent();
            te.id = TEvent.EVENTID_VISUAL_ZOOM;
            te.interactionModifier = TEvent.ACTION_END;
            te.destinationNodeID = nodeID;
            te.source = v;
            TEventDispatch.sendEvent(te, vpc_copy, isViewportChangeDispatchedToSynchronizedDisplays());
            if( v != null ) {
                v.delayedRepaintBroadcast();
            }
            dragInfo = null;
            return true;
        }
        return false;
    }

    /**
     * Accepts the wheel with no modifier or with exactly one of two specific modifier masks; any
     * other combination is rejected.
     */
    public boolean wantsMouseWheelEvent(MouseWheelEvent e) {
        int modifiers = ModifierKeys.getExtendedModifier(e);
        return modifiers == 0
                || modifiers == 256
                || modifiers == 128;
    }

    /**
     * Zooms around the mouse pointer: the image point under the cursor is recorded, the zoom is
     * broadcast and refitted, and the viewport center is shifted so that point returns under the
     * cursor.
     */
    public boolean handleMouseWheel(MouseWheelEvent e, View v) {
        if (!VisMouseHandler.isZoomByMouseWheelActive(v)) {
            return false;
        }
        // In a measurement sub-mode, the current center and a clone of the fit handler are stored
        // with the mouse mode before zooming.
        IMouseModeInfo mouseMode = v.getDisplayData().getDisplayPlugin().getMouseModeInfo();
        if (mouseMode.getSubMode().isMeasurement()) {
            mouseMode.storeStateBeforeMeasurement(this, new Vector2d(activedef.getInterchangeableViewportCenter()), vpHandler.getClone());
        }
        
        // calculate shift of mouse position due to zoom, needed to compensate it by recalculating viewport center
        
        double[] mPosition = new double[2];
        double[] iPosition = new double[2];
        double[] i2Position = new double[2];
        
        
        mPosition[0] = e.getPoint().x;
        mPosition[1] = e.getPoint().y;
        
        imageState.screenToImage(mPosition, iPosition, null);
        this.clearWindowingCache();
        // The zoom is broadcast rather than applied here; fitImage then recomputes the geometry so
        // the second conversion uses the new layout.
        broadcastZoomParameter( MouseWheelZoomParameter.create(this, this.getZoomFactorChange(e)), v );
        fitImage(getImageState().getViewWidth(),getImageState().getViewHeight());
        
        imageState.screenToImage(mPosition, i2Position, null);
        
        double [] center = activedef.getInterchangeableViewportCenter();

        // Example: when the cursor's image x moves from 200 to 180 over 400 columns, the shift is
        // -0.05 and the center moves by +0.05.
        double[] shift = { 
                ( i2Position[0] - iPosition[0] ) / activedef.getColumnCount(),  
                ( i2Position[1] - iPosition[1] ) / activedef.getRowCount() }; 
        
        // compensate mirroring and rotation when shifting the viewport
        Matrix2d activeTransform = activedef.getPossibleTransform();
        
        // Maps the shift through the current flip or rotation before it is subtracted from the
        // center.
        if (activeTransform != null) {
            activeTransform.transform(shift);
        }
        
        // The new center is sent as a zoom event to the display rather than set directly.
        restoreViewportCenter(v, center[0]-shift[0], center[1]-shift[1]);
       
        v.getMapping().updateContent(true, true);
        
        v.delayedRepaint();
        return true;
    }
    
    /**
     * Pixel-size provider that describes the state after a wheel step: it reports the renderer's
     * screen pixel size divided by the factor and no viewport center.
     */
    private static class MouseWheelZoomParameter implements IZoomablePixelSizeProvider {


        private final IPixelSizeProvider pixelSizeProvider;
        private final double relativeZoomFactorChange;

        private MouseWheelZoomParameter(IRDCRenderer renderer, double relativeZoomFactorChange) {
            pixelSizeProvider = renderer;
            this.relativeZoomFactorChange = relativeZoomFactorChange;
        }

		static ZoomParameter create(IRDCRenderer renderer, double relativeZoomFactorChange) {
			return ZoomParameter.relative(
					new MouseWheelZoomParameter(renderer, relativeZoomFactorChange),
					relativeZoomFactorChange, null);
		}

        @Override
        public SpacingDef getCurrentSpacingDef() {
            return pixelSizeProvider.getCurrentSpacingDef();
        }

        @Override
        public double getScreenPixelSizeX() {
            // Example: 0.4 mm per screen pixel and a factor of 2 report 0.2.
            return pixelSizeProvider.getScreenPixelSizeX() / relativeZoomFactorChange;
        }

        @Override
        public double[] getInterchangeableViewportCenter() {
            return null;
        }
        
    }

    /**
     * Told when a presentation state has been cleared, before the new state's values are applied.
     */
    public interface IClearPresentationStateListener {

		void onClearPresentationState(IFramePresentationState fps);
        
    }

	@Override
	public void restoreZoom(View view, Object zoom) {
		// Sends a restore event with the saved handler and the relative factor from the current
		// zoom back to it: a saved zoom of 1.5 and a current zoom of 3 give 0.5.
		AreaFitHandler originalFitHandler = (AreaFitHandler) zoom;
        TEventDispatch
            .sendEvent(view.getDisplay(), 
                    new TEvent(TEvent.EVENTID_ZOOM_RESTORE_AFTER_MEASUREMENT),
                    new ZoomRestorePayload(
                            originalFitHandler, 
                            ZoomParameter.relative( 
                                    RDCRenderer.this, 
                                    originalFitHandler.getAbsoluteZoomFactorX() / vpHandler.getAbsoluteZoomFactorX(),
									null)), 
                    SyncOptionsActionProvider.SyncOption.ZOOM_PAN.isSelected());
	}

	/**
	 * Sends the center as a zoom event to the view's display instead of applying it, following the
	 * zoom-and-pan sync option.
	 */
	@Override
	public void restoreViewportCenter(View view, double x, double y) {
        TEventDispatch
            .sendEvent(view.getDisplay(), 
                    new TEvent(TEvent.EVENTID_VISUAL_ZOOM),
                    new double[] { x, y }, 
                    isViewportChangeDispatchedToSynchronizedDisplays());
	}

    /**
     * ZOOM drags apply a factor from the total vertical movement; PAN drags negate the total
     * movement before converting it into a center offset.
     */
    public boolean handleHotRegionDragged(String name, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel, View v) {
        if (name.equals("ZOOM")) {
            centerZoomProgress( getRelativeZoomFactorChangeForMouseMovement(dyAbs), v );
            invalidate();
            return true;
        }
        if (name.equals("PAN")) {
            panRelative(-(float) dxAbs, -(float) dyAbs);
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Exponential in the vertical drag: 60 gives 0.5, -60 gives 2, and 0 gives 1.
     */
    private static double getRelativeZoomFactorChangeForMouseMovement(int dyAbs) {
		return Math.pow(2.0, -dyAbs / 60.0);
	}
    /**
     * Created lazily and cleared on release, so each drag starts from a fresh holder.
     */
    private InteractionInfoHolder getDrag() {
        if (dragInfo == null) {
            dragInfo = new InteractionInfoHolder();
        }
        return dragInfo;
    }

    /**
     * Sets a data window from a circle around the clicked point, with the mean as center and four
     * standard deviations as width: a mean of 40 and deviation of 25 give center 40 and width 100.
     */
    private void localWindow(double xc, double yc, int radius, View v) {
        // A radius of 0 falls back to 10 image pixels.
        if (radius == 0) {
            radius = 10;
        }
        double[] sc = { xc, yc };
        double[] im = { 0.0, 0.0 };
        imageState.screenToImage(sc, im, null);
        ClippingCircle cc = new ClippingCircle((int) im[0], (int) im[1], radius);
        cc.setBBoxOnly(v == null); // only bbox clipping in slave case and full
        // precision in master case
        ImageRegion ir = new ImageRegion(cc);
        try {
            IImageRegionProperties stats = this.getRawDataContainer().getImageRegionProperties(ir, 0, 0, null);
            // stats is not used if
            // ArrayIndexOutOfBounds is
            // thrown
            double c = stats.getMean();
            double w = stats.getStdDev() * 4;
            if (windowHandler != null) {
                windowHandler.setDataWindow(c, w, v != null);
            }
        }
        catch (ArrayIndexOutOfBoundsException ix) {
            // Region errors are logged, and the window stays as it was.
            log.error("Exc:", ix);
        }
    }

    /**
     * Derives the pixel size from a measured distance: 30 by 40 display pixels with a row scaling
     * of 1 span 50 pixels, so 25 mm gives 0.5 mm per pixel on both axes.
     */
    private void calibratePixelSize(double xpix, double ypix, double mm) {
        double xl = xpix;
        double yl = ypix * activedef.getRowScalingFactor();
        double pix = Math.sqrt(xl * xl + yl * yl);
        double psx = mm / pix;
        double psy = mm / pix * activedef.getRowScalingFactor();
        // A zero result is ignored, and the current spacing is kept.
        if (psx == 0 || psy == 0) {
            return;
        }
        // The calibrated spacing uses the manual unit and becomes the current definition, and the
        // aspect ratio is reset before it is applied.
        SpacingDef sd = new SpacingDef();
        sd.setSizeUnit(SpacingDef.Unit.mm_man);
        sd.setDataPixelSizeX(psx);
        sd.setDataPixelSizeY(psy);
        ImageState ist = getImageState();
        ist.setCurrentSpacingDef(sd);
        activedef.resetAspectRatio();
        activedef.setPixelSpacing(sd);
    }

    /**
     * Dispatches visual events for this node; unknown IDs go to the superclass, and a handled case
     * that breaks out of the switch returns false.
     */
    public boolean handleTEvent(TEvent e, Object o, int flags, View v) {
        if (e.destinationNodeID != 0 && e.destinationNodeID != nodeID) {
            return false;
        }
        switch (e.id) {
            case TEvent.EVENTID_VISUAL_ZOOM:
            case TEvent.EVENTID_VISUAL_VIEWPORT:
                return zoomHandleTEvent(e, o, v);
            case TEvent.EVENTID_VISUAL_INVERT_DEFAULT:
            case TEvent.EVENTID_VISUAL_INVERT:
                handleInversion(e, o, flags, v);
                if( v != null ) {
                    v.delayedRepaint();
                }
                return true;
            case TEvent.EVENTID_VISUAL_FLIP_HOR:
                clearWindowingCache();
                flipHorizontalAction();
                return true;
            case TEvent.EVENTID_VISUAL_FLIP_VER:
                clearWindowingCache();
                flipVerticalAction();
                return true;
            case TEvent.EVENTID_VISUAL_ROTATE_LEFT:
                clearWindowingCache();
                rotateLeft90Action();
                return true;
            case TEvent.EVENTID_VISUAL_ROTATE_RIGHT:
                clearWindowingCache();
                rotateRight90Action();
                return true;
            case TEvent.EVENTID_VISUAL_WINDOW_DEFAULT:
                if (windowHandler != null) {
                    Object o1;
                    boolean isDataWindow;
                    // The default window comes, in this order, from an IWindowValue payload, from
                    // the image VOI LUT if it has a window, or else from a data window covering
                    // the full gray range.
                    if (o instanceof IWindowValue) {
                        o1 = (IWindowValue) o;
                        isDataWindow = false;
                    } else {
                        if (o != null) {
                            log.warn("Unsupported payload for setting default window level: " + o);
                        }
                        IVOILUT vLUT = imageInformation.getVOILUT();
                        if (vLUT != null && vLUT.hasWindow()) {
                            o1 = vLUT;
                            isDataWindow = false;
                        } else {
                            GrayScaleTransformationSequence gsts = windowHandler.getGSTS();
                            int grays = gsts.getRsDef().getGrays();
                            // Example: 4096 grays with an offset of 1024 give center 1024 and
                            // width 4096.
                            o1 = new WindowValue(grays / 2.0 - gsts.getOffset(), grays);
                            isDataWindow = true;
                        }
                    }
                    // Only the computed full-range window is set as a data window; the other two
                    // go through setDefaultWindowLevel. Windowing is then reset so the new default
                    // takes effect.
                    if (isDataWindow) {
                        windowHandler.setDefaultDataWindowLevel((IWindowValue) o1);
                    } else {
                        windowHandler.setDefaultWindowLevel((IWindowValue) o1);
                    }
                    resetWindowing();
                    return true;
                }
                break;
            case TEvent.EVENTID_VISUAL_WINDOW:
            case TEvent.EVENTID_VISUAL_TF_SPEC:
            case TEvent.EVENTID_VISUAL_WINDOW_PRESET:
                if (windowHandler != null) {
                    // The handler may replace its transfer function, so tf is read again after
                    // each of these events.
                    boolean isConsumed = windowHandler.handleTEvent(e, o, flags, v);
                    tf = windowHandler.getTransferFunction();
                    if (e.id == TEvent.EVENTID_VISUAL_WINDOW_PRESET) {
                        // check if nearest neighbour interpolation should be applied
                        this.updateNearestNeighbourInterpolationSetting();
                    }
                    return isConsumed;
                }
                break;
            case TEvent.EVENTID_CALIBRATE_PIXELSIZE:
                Point3d p = (Point3d) o; // pixel in display: x,y in pix, z in mm
                this.calibratePixelSize(p.x, p.y, p.z);
                return true;
            case TEvent.EVENTID_VISUAL_RESET_ALL:
                // A null payload or TRUE resets the transform too; FALSE keeps the transform and
                // resets everything else.
                reset(o == null || Boolean.TRUE.equals(o));
                if( v != null ) {
                    v.delayedRepaint();
                }
                return true;
            case TEvent.EVENTID_VISUAL_RESET_TRANSFORMATION:
                resetTransform();
                if( v != null ) {
                    v.delayedRepaint();
                }
                return true;
            case TEvent.EVENTID_LEFTDOUBLECLICK:
                WindowHandlerBase wh = getWindowHandler();
                // The double click is consumed even when local windowing is not possible.
                if (wh == null || !wh.canPerformLocalWindowing()) {
                    return true;
                }
                localWindow(((Point) o).getX(), ((Point) o).getY(), 0, v);
                this.invalidate();
                if( v != null ) {
                    v.delayedRepaintBroadcast();
                }   
                return true;
            case TEvent.EVENTID_ZOOM_RESTORE_AFTER_MEASUREMENT:
                // Falls through to ZOOM_MODE with the payload replaced by the saved fit handler.
                o = ((ZoomRestorePayload)o).getOriginalFitHandler();
            case TEvent.EVENTID_ZOOM_MODE:
                // reset windowing data of the zoomed image
                this.clearWindowingCache();
                // When a view is given, the image is fitted once with the old handler and again
                // after the new handler is set, then repainted.
                if ( v != null ) {
                    fitImage(v.getcwidth(), v.getcheight());
                }
                setAreaFitHandler((AreaFitHandler) o);
                if ( v != null ) {
                    fitImage(v.getcwidth(), v.getcheight());
                    v.repaint();
                }
                return true;
            case TEvent.EVENTID_IMAGE_SPACING_CHANGED:
                activedef.resetAspectRatio();
                activedef.setPixelSpacing((SpacingDef)o);
                // For pixel-unit spacing the image's aspect ratio is applied again after the
                // reset, in the same reversed element order as elsewhere.
                if (((SpacingDef) o).getSizeUnit() == SpacingDef.Unit.pix) {
					int[] aspectRatio = this.getImageInformation().getPixelAspectRatio();
                    if (aspectRatio != null) {
                        activedef.setAspectRatio(aspectRatio[1], aspectRatio[0]);
                    }
                }
                return true;
            // Payloads of any other type are not consumed.
            case TEvent.EVENTID_VISUAL_VIEWPORT_ALIGNMENT_X:
                if (o instanceof AreaFitHandler.ViewportCenterAlignmentX) {
					getAreaFitHandler().setViewportCenterAlignmentX(
							(AreaFitHandler.ViewportCenterAlignmentX) o);
                    return true;
                }
                break;
            case TEvent.EVENTID_CANVAS_SIZE_BEING_CHANGED:
                Rectangle bounds = (Rectangle) o;
                vpHandler.prepareCanvasSizeChange(activedef, bounds.width, bounds.height);
                // Lets the fit handler prepare for the new canvas size, but returns false.
                break;
            case TEvent.EVENTID_VISUAL_RESET_TRANSFORM_AND_ZOOM:
                resetTransformAndZoom();
                if (v != null) {
                    v.delayedRepaint();
                }
                return true;
            default:
                return super.handleTEvent(e, o, flags, v);
        }
        return false;
    }

    /**
     * Reuses the old hot-region set only when its type is DEF; otherwise a new default set is made
     * for the vis.
     */
    public VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2, View v) {
        return getHRSet(oldset, vis2);
    }

    static VisHRSet getHRSet(VisHRSet oldset, Vis2 vis2) {
        if (oldset == null || !oldset.getType().equals("DEF")) {
            return new VisHRSetDefault(vis2);
        }
        return oldset;
    }

    public WindowHandlerBase getWindowHandler() {
        return windowHandler;
    }

    /**
     * Computes the snapshot output size by fitting temporarily with the snapshot's own handler,
     * then restores the renderer's handler.
     */
    public void getOptimumOutputSize(SnapOutputGeometry sog) {
        AreaFitHandler oldvp = vpHandler;
        sog.destinationHeight = sog.maxHeight;
        sog.destinationWidth = sog.maxWidth;

        vpHandler = sog.getAreaFitHandler();
        vpHandler.set(oldvp);

        sog.initDestination();
        Rectangle r = fitImage(sog.maxWidth, sog.maxHeight);
        IImageState ist = getImageState();
        double zf = 1.0;
        if (ist.getDataPixelSizeX() != 0.0) {
            // The output zoom is data pixel size over screen pixel size, or bounds width over
            // viewport width when there is no spacing. Note that when the aspect ratio is fixed,
            // width and height are taken from maxWidth and maxHeight.
            zf = ist.getDataPixelSizeX() / ist.getScreenPixelSizeX();
        } else {
            zf = r.width / newViewPort.width;
        }
        // Example: a maximum of 1024 by 768 with zoom 2 gives 512 by 384 before the range loops.
        double cWidth = sog.maxWidth / zf;
        double cHeight = sog.maxHeight / zf;
        if (sog.aspectRatioChangeAllowed) {
            cWidth = Math.round(r.width / zf);
            cHeight = Math.round(r.height / zf);
        }
        // Halves until both sizes fit the maximum, then doubles until both reach the minimum,
        // keeping the ratio; 3000 wide with a maximum of 1024 becomes 1500 and then 750.
        while (cWidth > sog.maxWidth || cHeight > sog.maxHeight) {
            cWidth /= 2.0;
            cHeight /= 2.0;
        }
        while (cWidth < sog.minWidth || cHeight < sog.minHeight) {
            cWidth *= 2.0;
            cHeight *= 2.0;
        }
        sog.destinationHeight = (int) cHeight;
        sog.destinationWidth = (int) cWidth;
        // Restoring the handler keeps snapshot work from changing the interactive zoom.
        vpHandler = oldvp;
    }

    /**
     * Same handler swap as getOptimumOutputSize; the subclass writes the image data while the
     * snapshot handler is in place.
     */
    public void storeToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
        AreaFitHandler oldvp = vpHandler;
        vpHandler = sog.getAreaFitHandler();
        vpHandler.set(oldvp);
        sog.initDestination();
        internalStoreToSnapshot(snap);
        vpHandler = oldvp;
    }

    /**
     * Overlays are applied under the snapshot handler, and the interactive handler is restored
     * afterwards.
     */
    public void storeOverlaysToSnapshot(ViewSnapshot snap, SnapOutputGeometry sog) {
        AreaFitHandler oldvp = vpHandler;
        vpHandler = sog.getAreaFitHandler();
        vpHandler.set(oldvp);
        sog.initDestination();
        snap.applyOverlays(getOverlays());
        vpHandler = oldvp;
    }

    protected abstract void internalStoreToSnapshot(ViewSnapshot snap);

    /**
     * Fits to the other renderer's view size and takes its window; it also takes its fit handler,
     * cloned when the class differs and copied with set otherwise.
     */
    public void synchronizeWith(Renderer other) {
        IImageState ist = other.getImageState();
        fitImage(ist.getViewWidth(), ist.getViewHeight());
        if (ist.getWindow() != null && this.windowHandler != null) {
            this.windowHandler.setWindow(ist.getWindow());
        }
        if (other instanceof RDCRenderer) {
            RDCRenderer otherRDC = (RDCRenderer) other;
            if (this.vpHandler.getClass() != otherRDC.vpHandler.getClass()) {
                this.vpHandler = otherRDC.vpHandler.getClone();
            } else {
                this.vpHandler.set(otherRDC.vpHandler);
            }
        } else {
            log.info("other is no RDCRenderer");
        }
    }

    public void setGeometry(int w, int h, int iofs, int iline) {
        fitImage(w, h);
    }

    /**
     * Decided once, from configuration read when the class loads.
     */
    public Color getBackgroundColor() {
        if (whiteBackground) {
            return Color.WHITE;
        }
        return Color.BLACK;
    }

    /**
     * Builds the palette-colour transfer function for indexed-colour data and, for secondary
     * perfusion images, a colour bar overlay labelled from the image comment.
     */
    private void applyIndexedColorPST(ILUTContainer fps, boolean useNearestNeighbourInterpolation) {
        boolean inverse = imageInformation.isInverse(); // ignore inverse from PS
        boolean signed = frameObjectData.getRawDataContainer().getPixelDataFrame().isSigned();
        int bitsStored = imageInformation.getBitsStored();
        // Stays -1 unless the frame's dataset contains the tagged value, which is then read with a
        // default of 0.
        int pp = -1;
        // pixel padding value
        if (frameObjectData != null && frameObjectData.getDicomObject().containsValue(2621728)) {
            pp = frameObjectData.getDicomObject().getInt(2621728, 0);
        }
        
        windowHandler = WindowHandlerBase.getInstance(
                this.imageInformation, 
                fps, 
                inverse, 
                signed,
                this);
        // The palette function replaces the handler's own: it is built from the palette, bits
        // stored, a window definition and the padding value, then handed to the handler.
        tf = new SegmentedPaletteColorLUT(
                fps.getPaletteColorLUT(),
                bitsStored, 
                new WindowDef( fps, imageInformation.getHighBit(), imageInformation.isSigned() ),
                pp, 
                useNearestNeighbourInterpolation);
        windowHandler.setTransferFunction((SegmentedPaletteColorLUT) tf);

        // In case of a perfusion image create a ColorBarOverlay
        boolean isPerfusionImage = false;
        Set<ImageType> imgTypes = imageInformation.getImageType();
        if( imgTypes.contains(ImageType.PERFUSION) && imgTypes.contains(ImageType.SECONDARY) ) {
            isPerfusionImage = true;
        }
        if( isPerfusionImage ) {
            // Added at once, and removed again below if it cannot be initialized.
            ColorBarOverlay cbo = new ColorBarOverlay(0.85, 0.2, 0.87, 0.8, AnnotationUnits.Display);
            addOverlay(cbo);
            IRescaleSlopeInterceptProvider rsip = imageInformation.getModalityLUT();
            // image comments
            String imageComment = imageInformation.getDataset().getString(2113536);
            String description = null;
            // A missing comment gives an empty description, so the bar may still be initialized;
            // an unknown comment leaves the description null, and the overlay is removed.
            if( imageComment == null ) {
                description = "";
            }
            else if( imageComment.equals("Perfusion: BLOOD_VOLUME") ) {
                description = Messages.getString("impaxee.plugins.PerfusionPlugin.COLORS.BLOOD_VOLUME");
            }
            else if( imageComment.equals("Perfusion: FLOW") ) {
                description = Messages.getString("impaxee.plugins.PerfusionPlugin.COLORS.FLOW");
            }
            else if( imageComment.equals("Perfusion: FLOW_WITHOUT_VESSELS") ) {
                description = Messages.getString("impaxee.plugins.PerfusionPlugin.COLORS.FLOW_WITHOUT_VESSELS");
            }
            else if( imageComment.equals("Perfusion: MEAN_TRANSIT_TIME") ) {
                description = Messages.getString("impaxee.plugins.PerfusionPlugin.COLORS.MEAN_TRANSIT_TIME");
            }
            else if( imageComment.equals("Perfusion: PEAK_ENHANCEMENT") ) {
                description = Messages.getString("impaxee.plugins.PerfusionPlugin.COLORS.PEAK_ENHANCEMENT");
            }
            else if( imageComment.equals("Perfusion: TIME_TO_PEAK") ) {
                description = Messages.getString("impaxee.plugins.PerfusionPlugin.COLORS.TIME_TO_PEAK");
            }
            else if( imageComment.equals("Perfusion: TIME_TO_START") ) {
                description = Messages.getString("impaxee.plugins.PerfusionPlugin.COLORS.TIME_TO_START");
            }
            try {
                // Needs both a description and a rescale provider; a failure during initialization
                // also removes the overlay.
                if( description != null && rsip != null ) {
                    cbo.init(
                            (SegmentedPaletteColorLUT) tf,
                            rsip.getRescaleType().dicom(),
                            description);
                } else {
                    removeOverlay(cbo);
                }                
            } catch (Exception e) {
                removeOverlay(cbo);
                log.warn("Incomplete Perfusion image, ommiting overlay");
            }
        }
    }
    
    /**
     * Chooses how pixel values become colours from the photometric interpretation, possibly
     * overridden by the presentation state's force-LUT flag, and then updates the interpolation
     * setting.
     */
    protected void applyLUTs(IFramePresentationState fps) {
        boolean inverse = imageInformation.isInverse();
        int highbit = imageInformation.getHighBit();
        boolean signed = frameObjectData.getRawDataContainer().getPixelDataFrame().isSigned();

        PhotometricInterpretation photo = imageInformation.getPhotometricInterpretation();
        // if we have palette color LUT and we may force a LUT by presentation state we use the
        // palette color LUT for default initial image display
        if (imageInformation.hasColorPaletteLUT() && fps.getForceLUT()) {
            // An image palette together with force-LUT switches to indexed colour; indexed colour
            // without force-LUT is shown as monochrome.
            photo = PhotometricInterpretation.IndexedColor;
        }
        if (photo == PhotometricInterpretation.IndexedColor && !fps.getForceLUT()) {
            photo = PhotometricInterpretation.Monochrome;
        }
        switch (photo) {
            case IndexedColor:
                // use the palette color LUT if available, otherwise a general window transfer function
                PaletteColorLUTWrapper wrapper = new PaletteColorLUTWrapper(imageInformation, fps);
                if (wrapper.getPaletteColorLUT() != null) {
                    // Nearest-neighbour interpolation is requested only when the image itself is
                    // indexed colour, not when force-LUT promoted it.
                    applyIndexedColorPST(wrapper, imageInformation.getPhotometricInterpretation() == PhotometricInterpretation.IndexedColor);
                }
                else {
                    // When no palette is found, a general window transfer function built from the
                    // wrapper is used instead.
                    GeneralWindowTransferFunction wtf = new GeneralWindowTransferFunction(wrapper, highbit, inverse, signed);
                    windowHandler = WindowHandlerBase.getInstance(this.imageInformation, fps, inverse, signed, this);
                    windowHandler.setTransferFunction(wtf);
                    tf = windowHandler.getTransferFunction();
                }
                break;
            case Color:
                GeneralWindowTransferFunction wtf = new GeneralWindowTransferFunction(fps, highbit, inverse, signed);
                windowHandler = WindowHandlerBase.getInstance(this.imageInformation, fps, inverse, signed, this);
                windowHandler.setTransferFunction(wtf);
                tf = windowHandler.getTransferFunction();
                break;
            case RGBColor:
                // RGB data gets no window handler, and tf is left as it was.
                windowHandler = null;
                break;
            // Monochrome and all remaining cases use the handler's own transfer function.
            default:
                windowHandler = WindowHandlerBase.getInstance(this.imageInformation, fps, inverse, signed, this);
                windowHandler.setNodeID(this.nodeID);
                tf = windowHandler.getTransferFunction();
                break;
        }
        // Runs after every branch so the container follows the chosen function.
        this.updateNearestNeighbourInterpolationSetting();      
    }

    /**
     * Only window transfer functions carry the flag; any other function leaves the container
     * setting unchanged.
     */
    private void updateNearestNeighbourInterpolationSetting() {
        if(tf instanceof WindowTransferFunction){
            this.getRawDataContainer().setNearestNeighbourInterpolation( 
                (( WindowTransferFunction ) tf ).useNearestNeighbourInterpolation() );    
        }
    }

    @Override
    public List<PresentationObject> applyPresentationState(IFramePresentationState fps) {
        return applyPresentationState(fps, null); 
    }
    
    /**
     * Clears the old state and fills missing VOI and modality LUTs from the image, then applies
     * LUTs, transform, presentation LUT, displayed area and markups, each gated by the captured
     * states; errors are logged, and the list built so far is returned.
     */
    public List<PresentationObject> applyPresentationState(IFramePresentationState fps, IClearPresentationStateListener listener) {
        Set<View.CAPTURE_STATES> statesToCapture = captureStates();        
        List<PresentationObject> retList = new ArrayList<PresentationObject>();
        /*
         * Reset presentation state using only preserved states.
         */
        if (fps != null) {
            // The listener runs after clearing and before the new values are set.
            clearPresentationState(fps); 
            if (listener != null) {
                listener.onClearPresentationState(fps);
            }
        }
        try {
            boolean inverse = imageInformation.isInverse(); // ignore inverse from PS
            int highbit = imageInformation.getHighBit();
            boolean signed = frameObjectData.getRawDataContainer().getPixelDataFrame().isSigned();
            // When the state has no VOI LUT but the image has one, the image's is copied into the
            // state, and the presentation LUT shape check below is then skipped.
            boolean applyVOILUT = isVOILutInPSSame(fps);
            if (applyVOILUT) {
                /* Check and use image VOI LUT information if no VOI LUT in PS.*/
                fps.setVOILUT(imageInformation.getVOILUT());
            }
            if (useImageModalityLutForPS(fps)) {
                /* Check and use image modality LUT information if no modality LUT in PS.*/
                fps.setModalityLUT(imageInformation.getModalityLUT());
            }

            // LUTs are rebuilt only when window level is captured.
            if (statesToCapture.contains(View.CAPTURE_STATES.WINDOW_LEVEL)) {
                applyLUTs(fps);
            }
            // if there's spatial transformation (rotation, flip) in grayscale layer, use that
            if (statesToCapture.contains(View.CAPTURE_STATES.TRANSFORMATION)
                    && (fps != null)
                    && fps.getSpatialTransformation() != null ) {
                // The inverse of the standard orientation is the base into which the state's
                // rotation and flip are written before it is composed onto the current transform.
                Matrix2d transformToApply=new Matrix2d(  Orientation.createStandardTransform2D(imageInformation));

                transformToApply.invert();
                SpatialTransformationUtils.toImageTransform(fps.getSpatialTransformation(), transformToApply);
                applyTransform(transformToApply);          
            }
            PresentationLUT pLUT = (fps == null) ? null : fps.getPresentationLUT();
            if (statesToCapture.contains(View.CAPTURE_STATES.WINDOW_LEVEL) && pLUT != null) {
                if (!applyVOILUT) {
                    /* Check VOI LUT information of PS only if we did not use image VOI
                     * LUT information. */
                    if (PresentationLUTShape.Color == pLUT.getPresentationLUTShape()) { // PLUT shape COLOR
                        // A COLOR-shaped presentation LUT switches to a general window function
                        // built from the state.
                        tf = new GeneralWindowTransferFunction(fps, highbit, inverse, signed);
                        windowHandler.setTransferFunction((WindowTransferFunction) tf);
                    }
                }
            }
            // With a displayed area, spacing and zoom come from it; otherwise the default spacing
            // is set.
            IDisplayedArea da = (fps == null) ? null : fps.getDisplayedArea();
            if (da != null) { // fps imageRegion handling
                boolean applyZoomAndPan = statesToCapture.contains(View.CAPTURE_STATES.ZOOM_PAN);
                applyDisplayedArea(da, fps, applyZoomAndPan);
            } else {
                setDefaultSpacing();
            }
            if (fps != null) {
                // Construct markups independent on what states are preserved.
                Collection<PresentationObject> allMarkups = this.constructMarkups(fps);
                retList.addAll(allMarkups);
            }
        }
        catch (Exception e) {
            log.error("error", e);
        }
        // Invalidates even after an error so the view redraws.
        this.invalidate();
        return retList;
    }

    /**
     * Drops the spacing taken from presentation states and falls back to the default.
     */
    private void resetSpacing() {
        this.removePresentationStateSpacing();
        setDefaultSpacing();
    }

    /**
     * Internal states (neither external nor temporary) reset spacing and view; other states apply
     * their pixel spacing or aspect ratio, and then zoom and pan when requested.
     */
    private void applyDisplayedArea(IDisplayedArea da, IFramePresentationState fps, boolean applyZoomPan) {
        if (!fps.isExternal() && !fps.isTemporary()) {
            resetSpacing();
            // view was reset, align view from old viewport handler
            double cc = vpHandler.getViewportCenterAlignmentX().calculateViewportCenterX(
                    1, activedef.getColumnCount(), activedef.getColumnCount());
            // x comes from the alignment rule over the full width, and y is set to the middle.
            activedef.setViewportCenter(new Vector2d(cc, 0.5));
            // apply new viewport handler
            vpHandler = new FullVisualFitHandler(vpHandler);
            // Setting applyZoomPan to false below skips the area's zoom and pan for these states.
            vpHandler.resetZoomFactor();
            // Do not apply any further zoom changes from the old Displayed
            // Area, but take over the new one
            applyZoomPan = false;
        }
        else {
            double[] ps = da.getPresentationPixelSpacing();
            int[] par = da.getPresentationPixelAspectRatio();
            if (ps != null && ps.length > 0) {
                SpacingDef sd = new SpacingDef();
                // NOTE: Sequence{column,row}Spacing => pixelSpacing[{x,y}] are reversed!
                sd.setDataPixelSizeX(ps[1]);
                sd.setDataPixelSizeY(ps[0]);
                sd.setSizeUnit(SpacingDef.Unit.mm_pres);
                // Only a different spacing replaces the current one, using the presentation unit.
                if (!sd.hasEqualSizing(imageState.getCurrentSpacingDef())) {
                    imageState.setCurrentSpacingDef(sd);
                    activedef.resetAspectRatio();
                    activedef.setPixelSpacing(sd);
                }
            }
            else if (par != null && par.length > 0) {
                // A ratio of 0:0 is ignored.
                if (par[0] != 0 || par[1] != 0) {
                    // adjust aspect ratio unless it is 0,0. do not adjust pixel spacing
                    activedef.setAspectRatio(par[1], par[0]);
                }
            }
            else {
                resetSpacing();
            }
        }
        // The corners are image pixels; rotation and flip come from the state's spatial
        // transformation for the orientation check.
        if (applyZoomPan) {
            int l = da.getDisplayedAreaTopLeftHandCorner()[0];
            int t = da.getDisplayedAreaTopLeftHandCorner()[1];
            int r = da.getDisplayedAreaBottomRightHandCorner()[0];
            int b = da.getDisplayedAreaBottomRightHandCorner()[1];
            int rot = 0;
            YN hflip = YN.No;
            if (fps.getSpatialTransformation() != null) {
                rot = fps.getSpatialTransformation().getImageRotation();
                hflip = fps.getSpatialTransformation().getImageHorizontalFlip();
            }
            if (t != b && l != r) { // assume TopLeft always valid
                // determine the DisplayedAreaOrientation from the corners
                DisplayedAreaOrientation orientation;
                // The corner order gives the orientation: left<right with top<bottom is regular,
                // top>bottom alone swaps top and bottom, both reversed swaps all, and any other
                // case swaps left and right.
                if (l < r && t < b) {
                    orientation = DisplayedAreaOrientation.REGULAR;
                }
                else {
                    if (l < r && t > b) {
                        orientation = DisplayedAreaOrientation.TOP_BOTTOM_SWAPPED;
                    }
                    else {
                        if (l > r && t > b) {
                            orientation = DisplayedAreaOrientation.ALL_SWAPPED;
                        }
                        else {
                            orientation = DisplayedAreaOrientation.LEFT_RIGHT_SWAPPED;
                        }
                    }
                }
                // align y in any case
                double rr = (double) (t + b - 1) / (2 * activedef.getRowCount());
                // instead of aligning x directly apply the viewport
                // center alignment
                double cc = vpHandler.getViewportCenterAlignmentX().calculateViewportCenterX(l, r,
                        activedef
                        .getColumnCount());
                // y center from the corners: top 1 and bottom 512 on 512 rows give (1+512-1)/1024
                // = 0.5. A compatible orientation sets the untransformed center, any other the
                // transformed one.
                if (orientation.isCompatibleSpatialTransformation(rot, hflip) == true) {
                    activedef.setViewportCenter(new Vector2d(cc, rr));
                }
                else {
                    activedef.setTransformedViewportCenter(cc, rr);
                }
                PresentationSizeMode mode = da.getPresentationSizeMode();
                // True size falls back to scale-to-fit when true-size zoom is not allowed.
                if( mode == PresentationSizeMode.TrueSize && !ZoomUtils.isTrueSizeZoomAllowed() ) {
                	mode = PresentationSizeMode.ScaleToFit;
                }
                switch (mode) {
                    case Magnify:
                        float zoomFactor = da.getPresentationPixelMagnificationRatio();
                        // Magnify within 0.01 of 1 uses pixel identity; other factors are ignored,
                        // and the area is fitted instead.
                        if (Math.abs(zoomFactor - 1.0) < 0.01) {
                            this.vpHandler = new PixelIdentityFitHandler(this.vpHandler);
                            this.vpHandler.resetZoomFactor();
                        }
                        else {
                            log.info("GSPS with Magnify and zoom factor, ignoring it");
                            vpHandler = new FullVisualFitHandler(vpHandler, activedef, t, l, b, r);
                        }
                        break;
                    case ScaleToFit:
                        vpHandler = new FullVisualFitHandler(vpHandler, activedef, t, l, b, r);
                        break;
                    case TrueSize:
                        // True size keeps only the old handler's x alignment.
                        AreaFitHandler old = this.vpHandler;
                        this.vpHandler = new TrueSizeFitHandler();
                        this.vpHandler.setViewportCenterAlignmentX( old.getViewportCenterAlignmentX() );
                        break;
                }
            }
        }
    }

    /**
     * True when the image has a VOI LUT and the state has none.
     */
    private boolean isVOILutInPSSame(IFramePresentationState fps) {
        return imageInformation.getVOILUT() != null && fps.getVOILUT() == null;
    }

    private boolean useImageModalityLutForPS(IFramePresentationState fps) {
        return imageInformation.getModalityLUT() != null && fps.getModalityLUT() == null;
    }

    /**
     * Resets with the transform only when transformation is captured, then removes the overlays
     * that belong to the state.
     */
    public void clearPresentationState(IFramePresentationState fps) {
        this.reset(captureStates().contains(View.CAPTURE_STATES.TRANSFORMATION));
        this.clearOverlaysForPresentationState(fps);
    }

    /**
     * @return a list of all presentation objects, i.e. basic presentation objects, text companions and linked presentation objects.
     */
    private List<PresentationObject> constructMarkups(IFramePresentationState fps) {
        // Builds graphic, text, linked, shutter and bitmap overlays for the state, adds each one
        // to the renderer, and records the state as current.
        List<PresentationObject> retList = new ArrayList<PresentationObject>(2);
        List<GraphicAnnotation> annotations = fps.getGraphicAnnotations();
        if (annotations != null && !annotations.isEmpty()) {
            // dordarexID (Uid) to basicPresentationObject
            Map<Integer, PresentationObject> basicPresentationObjects = new HashMap<Integer, PresentationObject>();
            // the linked presentation objects are constructed after all basic presentation objects,
            // so that the objects they are linked to are already available.
            List<GraphicObject> linkedGraphicObjects = new ArrayList<GraphicObject>();
            
            // For each annotation, the basic graphics are built first so that its text objects can
            // attach to them.
            for (GraphicAnnotation ga : annotations) {
                List<GraphicObject> list = ga.graphicObjects();
                
                for ( int index = 0 ; index < list.size() ; index++ ) {
                    GraphicObject go = list.get(index);
                    
                    String dordarexID = go.getDordarexROIID();
                    if (dordarexID != null) {

                        dordarexID = dordarexID.trim();

                        // H and P prefixes mark objects linked to another presentation object,
                        // they are handled after all regular objects are added.
                        if (dordarexID.startsWith("H") || dordarexID.startsWith("P")) {
                            // Deferred until the basic objects of every annotation exist.
                            linkedGraphicObjects.add(go);
                            continue;
                        }
                    }
                    // a polyline with a part count is followed by its remaining parts:
                    // merge all parts into one coordinate array.
                    if( go.getGraphicType() == GraphicType.PolyLine 
                            && go.getDordarexSubType() != null &&  go.getDordarexSubType().getPartCount() > 1 ){
                        
                        // Example: a part count of 3 at index 2 merges objects 2 to 4 into one
                        // coordinate array, and index jumps to 4 so the loop goes on at 5; too few
                        // following objects leave the polyline unmerged.
                        int partCount = go.getDordarexSubType().getPartCount();
                        int lastIndex = index + partCount - 1;
                      
                        // check if we have enough objects
                        if ( lastIndex < list.size() ){
                            int coordsCount=0;
                            for ( int i=index; i<=lastIndex; i++ ){
                                float[] coords = list.get(i).getGraphicData();
                                coordsCount+=coords.length;
                           }
                            float[] fullCoordinates = new float[coordsCount];
                            int coordsIndex = 0;
                            for ( int i=index; i<=lastIndex; i++ ){
                                float[] coords = list.get(i).getGraphicData();
                                System.arraycopy(coords, 0, fullCoordinates, coordsIndex, coords.length);
                                coordsIndex+=coords.length;
                            }
                            // The point count is half the coordinate count, since coordinates come
                            // in x,y pairs.
                            go.setGraphicData(fullCoordinates);
                            go.setNumberOfGraphicPoints(fullCoordinates.length/2);
                            index = lastIndex;
                        }
                    }
                    PresentationObject r = ROIFactory.makeBasicGraphicMarkup(go, 1, ga.isSaved());
                    if (r != null) {
                        r.setProviderUID(fps.getProviderUID());
                        // The name is the graphic type followed by the layer in brackets.
                        r.setName(go.getGraphicType().dicom() + " [" + ga.getGraphicLayer() + "]");
                        r.setLayerLabel(ga.getGraphicLayer());
                        this.addOverlay(r);
                        retList.add(r);
                        
                        // add the roi for later use, for links or text objects/companions
                        basicPresentationObjects.put(r.getID(), r);
                    }
                }
                // The layer colour comes from the first matching layer that has a colour; the
                // default ROI layer stops the search without a colour.
                String layerName = ga.getGraphicLayer();
                List<GraphicLayer> graphicLayers = fps.getGraphicLayers();
                Color color = null;
                if (graphicLayers != null) {
                    for (GraphicLayer layer : graphicLayers) {
                        if (layerName.equals(layer.getGraphicLayer())) {
                            // the "ROI" layer with description "[Default Layer]" is treated specially -> don't take its color
                            if( "ROI".equals(layerName) && "[Default Layer]".equals( layer.getGraphicLayerDescription() ) ) {
                                break;
                            } else {
                                // The colour choice depends on whether a colour monitor is in use.
                                color = layer.getColor(ComponentFactory.instance.isOnColorMonitor());
                                if (color != null) {
                                    break;
                                }
                            }
                        }
                    }
                }
                // Text markups take the layer colour; one whose ID matches a basic object becomes
                // that object's companion and passes the colour on to it.
                for (TextObject to : ga.textObjects()) {
                    for (PresentationObject r : ROIFactory.makeTextMarkup(to, 1, ga.isSaved())) {
                        r.setProviderUID(fps.getProviderUID());
                        r.setName("Text" + " [" + ga.getGraphicLayer() + "]");
                        r.setLayerLabel(ga.getGraphicLayer());
                        if (color != null) {
                            r.setColor(color);
                        }
                        this.addOverlay(r);
                        
                        // lookup parent ID (text object <-> PO)
                        PresentationObject parentPO = basicPresentationObjects.get( r.getID() );
                        if( parentPO != null ) {
                            if( color != null ) {
                                parentPO.setColor(color);
                            }
                            // set the text object as a companion ROI to the basis PO
                            parentPO.addCompanion(r);
                        }
                        
                        
                        retList.add(r);
                    }
                }
            }
            // construct the linked presentation objects
            for( GraphicObject go : linkedGraphicObjects ){
                try{
                    // The prefix letter is dropped, so "H12" looks up basic object 12; a
                    // non-numeric remainder is logged and skipped.
                    int dordarexID = Integer.parseInt(go.getDordarexROIID().substring(1));
                    
                    // Links to unknown objects are dropped without notice.
                    PresentationObject parentPO = basicPresentationObjects.get( dordarexID );
                    if ( parentPO != null ){
                        PresentationObject r = ROIFactory.makeLinkedGraphicMarkup(go, 1, parentPO, true);
                        parentPO.addCompanion(r);
                        retList.add(r);
                    }
                }
                catch (NumberFormatException e) {
                    log.error("Error",e);
                }
            }
        }
        // Shutters and overlay bitmaps use the default layer label; bitmaps are added as overlays
        // but are not returned in the list.
        List<PresentationObject> shutter = Shutter.createShutterObjectPST(fps);
        if (shutter != null) {
        	for (PresentationObject po : shutter) {
	            po.setProviderUID(fps.getProviderUID());
	            po.setName("Shutter");
	            po.setLayerLabel("__JV_DEFAULT__");
	            this.addOverlay(po);
	            retList.add(po);
        	}
        }
        
        if (fps.getOverlayFrames() != null) {
            for (OverlayFrame of : fps.getOverlayFrames()) {
                if (of != null) {
                    OverlayBitmap ob = new OverlayBitmap(new BitmapOverlay(of));
                    ob.setProviderUID(fps.getProviderUID());
                    ob.setLayerLabel("__JV_DEFAULT__");
                    this.addOverlay(ob);
                }
            }
        }
        // Recorded even when the state produced no markups.
        currentFramePresentationState = fps;
        return retList;
    }

    /**
     * The definitions are collected first and removed afterwards, so the spacing list is not
     * changed while it is being walked.
     */
    private void removePresentationStateSpacing() {
        List<SpacingDef> spacingDefs = imageState.spacingDefs();
        List<SpacingDef> toDelete = new ArrayList<SpacingDef>();
        for (int i = spacingDefs.size() - 1; i >= 0; i--) {
            SpacingDef spacingDef = spacingDefs.get(i);
            if (spacingDef.getSizeUnit() == SpacingDef.Unit.mm_pres) {
                toDelete.add(spacingDef);
            }
        }
        for (SpacingDef el : toDelete) {
            imageState.removeSpacingDef(el);
        }
    }

    /**
     * The default spacing is the last definition; the image aspect ratio is then applied on top of
     * it.
     */
    private void setDefaultSpacing() {
        SpacingDef dsd = getDefaultSpacing();
        activedef.resetAspectRatio();
        if (dsd != null) {
            activedef.setPixelSpacing(dsd);
        }
		int[] ratio = imageInformation.getPixelAspectRatio();
        if (ratio != null) {
            activedef.setAspectRatio(ratio[1], ratio[0]);
        }
    }

    public IFramePresentationState getCurrentFramePresentationState() {
        return currentFramePresentationState;
    }

    public IFrameObjectData getFrameObjectData() {
        return frameObjectData;
    }

    /**
     * @return identyifers of all the states - Z&P, window/level, transform that may be captured.
     */
    public EnumSet<View.CAPTURE_STATES> captureStates() {
        // Returns every state kind, so all gated parts of applyPresentationState run.
        return EnumSet.allOf(View.CAPTURE_STATES.class);
    }
    
    public IPresentationState getPresentationState() {
        return getPresentationState( captureStates() );
    }
    
    @Override
    public IPresentationState getPresentationState(Set<View.CAPTURE_STATES> captureStates) {
        // Null for frame data that the presentation state class does not support.
        if( !RDCPresentationState.isSupported(frameObjectData) ) {
            return null;
        }
        return new RDCPresentationState( this, captureStates );
    }
    
    /**
     * Fits to the given size first so the captured geometry matches it.
     */
    public IPresentationState getPresentationState(int width, int height) {
        fitImage(width, height);
        return getPresentationState();
    }

    /**
     * Null when there is no window handler or no grayscale sequence.
     */
    public PresentationLUT getPresentationLUT() {
        if (windowHandler == null) {
            return null;
        }

        GrayScaleTransformationSequence gsts = windowHandler.getGSTS();
        if (gsts == null) {
            return null;
        }
        return gsts.createPresentationLUT();
    }

    /**
     * The last entry, or null for an empty list.
     */
    private SpacingDef getDefaultSpacing() {
        List<SpacingDef> spacingDefs = imageState.spacingDefs();
        if (!spacingDefs.isEmpty()) {
            return spacingDefs.get(spacingDefs.size() - 1);
        }
        return null;
    }

    /**
     * Replaces the image state without copying it; later geometry updates go to the given object.
     */
    public void setAlternativeImageState(ImageState is) {
        this.imageState = is;
    }

    /**
     * Likewise for the image definition, which the fit handler and transforms use from then on.
     */
    public void setActiveImageDef(ImageDef def) {
        this.activedef = def;
    }

    @Override
	public ImageDef getActiveImageDef() {
        return activedef;
    }

    /**
     * The normalized center in the form exchanged with other views through zoom events.
     */
    @Override
	public double[] getInterchangeableViewportCenter() {
        return activedef.getInterchangeableViewportCenter();
    }

	/**
	 * The data is present from construction onward, so no loading is awaited.
	 */
	@Override
	public boolean isImageLoaded() {
		return true;
	}

	@Override
	public void awaitImageLoaded() {
		// nothing to do; only interesting for non-direct renderer
	}
}
