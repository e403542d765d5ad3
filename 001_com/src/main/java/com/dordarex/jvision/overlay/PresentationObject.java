/*
 * Provides the shared behaviour for interactive shapes drawn over an image view. It holds their
 * handles, bounds, state flags and companion overlays (text annotation, histogram, data profile),
 * converts between screen and image coordinates, paints them, and drives construction and editing
 * from mouse events. A new shape starts with initPlacement and gets its points through the
 * abstract setPoint until initStep turns negative. After that, presses, drags and releases move
 * handles through handleDragged, and dragging the translation handle forwards the move to
 * companions registered as translation listeners. copyTo combines the subclass cloneAll with
 * cloneReferences to carry a shape and its companions into another view; several drag fields are
 * static, so all shapes share one press state.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.menu.AbstractCheckBoxMenuItem;
import com.renvorio.pacs.impaxee.menu.AbstractStandardMenuItem;
import com.renvorio.pacs.impaxee.menu.IMenuEntry;
import com.renvorio.pacs.impaxee.menu.MenuEntryGroup;
import com.renvorio.pacs.impaxee.menu.SeparatorEntry;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.dordarex.base.data.ClippingShape;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.IRegionInfoSource;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.base.data.Interval;
import com.dordarex.jvision.image.PlanarContext;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewMouseHandler;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.overlay.action.IPresentationObjectAction;
import com.dordarex.jvision.overlay.curve.CurveOverlay;
import com.dordarex.jvision.overlay.placement.HandlePositioningPoint;
import com.dordarex.jvision.overlay.placement.IPositioningPoint;
import com.dordarex.jvision.overlay.placement.LabelPlacementManager;
import com.dordarex.jvision.overlay.placement.PositioningPoint;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.renderer.RDCRendererRGB;
import com.dordarex.jvision.toptoolbar.MagnifierAction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Representing a graphical screen object
 */
public abstract class PresentationObject extends Overlay implements ClippingShape {


	/**
	 * Dashed strokes for the line and frame that link a shape to its annotation; paintConnection
	 * draws the wide one in black first and the thin one over it in the shape's color.
	 */
	static final BasicStroke CONNECTION_OUTLINE_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1.0f, new float[]{2.0f, 5.0f}, 0.0f);
	static final BasicStroke CONNECTION_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1.0f, new float[]{1.0f, 6.0f}, 0.0f);

	/**
	 * Outline and inner dashed strokes for auxiliary lines, paired the same way as the connection
	 * strokes.
	 */
	static final BasicStroke AUXILIARY_LINE_OUTLINE_STROKE = new BasicStroke(3.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1.0f, new float[]{5.0f, 7.0f}, 0.0f);
	static final BasicStroke AUXILIARY_LINE_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND, 1.0f, new float[]{4.0f, 8.0f}, 0.0f);

	/**
	 * Size given to histogram and profile companions; the same 100 by 100 box is passed to label
	 * placement when positioning them.
	 */
	static final int DEFAULT_GRAPH_ANNOTATION_WIDTH = 100;
	static final int DEFAULT_GRAPH_ANNOTATION_HEIGHT = 100;

	private static final int textSpacing = 15;

	protected static final Color solidOutlineColor = java.awt.Color.white;

	/**
	 * Counter for new shape IDs; setID raises it so that an ID assigned from elsewhere is not
	 * handed out again.
	 */
	private static AtomicInteger roiID = new AtomicInteger(0);


	/**
	 * The four formats are chosen by magnitude in formatValue(double, boolean).
	 */
	private static DecimalFormat bigNumber = new DecimalFormat("#");
	protected static DecimalFormat midNumber = new DecimalFormat("#.#");
	private static DecimalFormat smallNumber = new DecimalFormat("0.#");
	private static DecimalFormat verySmallNumber = new DecimalFormat("0.###");

	/**
	 * Static, so hiding ROIs applies to every shape at once; paint checks it.
	 */
	private static boolean hideAllROIs = false;
	/**
	 * Offset from the grabbed handle to the press point, subtracted on every drag so the handle
	 * keeps its place relative to the cursor; static and shared by all shapes.
	 */
	static int pressdx;
	static int pressdy;
	/**
	 * Static time of the last press; mouseReleased uses it to tell a slow drag from a click.
	 */
	private static long pressTime = 0L;

	/**
	 * Current construction point in screen pixels; static, and moved with the mouse while a shape
	 * is being built.
	 */
	protected static int initpx;

	private static TextAnnotationLevel annotationLevel = TextAnnotationLevel.readDefaultFromConfig();

	protected static int initpy;

	/**
	 * Set while one shape owns a handle drag; while it is set, construction tracking in
	 * mouseMovedOrDragged and mouseReleased is skipped.
	 */
	private static boolean isHandleDraggedPrioritized;
	/**
	 * Last mouse position; mouseReleased resets it to -1.
	 */
	protected int lastx;
	protected int lasty;

	/**
	 * Press position; masterSelected sets both to -1 so that the next translationAction
	 * re-anchors.
	 */
	private int pressx;
	private int pressy;

	/**
	 * Drawing color; isColorUserDefined compares it by reference with the default mapping color.
	 */
	public Color objCol;
	/**
	 * Screen rectangle around the shape including the handle margin; getBoundingBox insets it by
	 * the handle size.
	 */
	protected Rectangle bounds;

	/**
	 * Hit-test polygons in screen pixels; when the list is non-empty, inBounds uses it instead of
	 * the bounds rectangle.
	 */
	protected List<Polygon> outBounds;

	protected IImageState imageState;

	/**
	 * Display means coordinates are fractions of the view size; all other units go through the
	 * image state.
	 */
	protected AnnotationUnits spacingType = AnnotationUnits.Display;

	protected boolean shapeChanged;

	/**
	 * Re-entry guard set while translation listeners are being notified.
	 */
	protected boolean fireing;
	protected boolean mouseOver;
	/**
	 * New shapes start editable, with annotation enabled and using non-editable text.
	 */
	protected EnumSet<OverlayState> state = EnumSet.of(OverlayState.UseNonEditableText, OverlayState.Editable, OverlayState.AnnotationEnabled);

	protected PresentationHandle[] handles;
	/**
	 * Companions share this shape's ID and, through addCompanion, follow its translation.
	 */
	protected Overlay[] ownedCompanions;
	private SyncablePresentationObject companionOwner;
	/**
	 * Index of the handle whose drag moves the whole shape together with its companions.
	 */
	protected int translationHandleIndex;
	private java.util.List<PresentationObject> translationListeners = null;

	/**
	 * Construction step returned by setPoint; any negative value means the shape is complete.
	 */
	protected int initStep = -1;
	private String providerUID;

	/**
	 * Image-space displacement of one screen pixel along x and y, kept current by
	 * updateUnitVectors.
	 */
	protected double[] unitx = {0, 0};
	protected double[] unity = {0, 0};

	protected int id;
	/**
	 * Handle being pressed or dragged, -1 for none; paintHandles skips it.
	 */
	protected int activeHandleIndex = -1;

	protected Shutter shutterMask;

	protected String name;
	protected PlanarContext context;
	/**
	 * Image state stamp seen by the last updateCoordinates call.
	 */
	private long lastUpdateStamp;

	protected int shutterValue;

	protected enum OverlayState {
		Solid, Shutter, Editable, Local, Interactive, AnnotationEnabled, ShowHandles, UseNonEditableText, IsSaved
	};

	public PresentationObject(String name) {
		// Each instance draws the next ID from the shared counter.
		id = roiID.incrementAndGet();
		objCol = OverlayConfig.mappingColor;
		bounds = new Rectangle(0, 0, 0, 0);
		this.name = name;
	}

	@Override
	public boolean captureAsRGB() {
		return isShutter();
	}

	@Override
	public String getLayerLabel() {

		// A deleted label takes precedence over the shutter label, so a deleted shutter still
		// reports as deleted.
		if (super.getLayerLabel().equals("__JV_DELETED__"))
			return "__JV_DELETED__";

		if (isShutter())
			return "__JV_BURN__";

		return super.getLayerLabel();
	}

	public boolean isRemoveable() {
		return true;
	}

	public boolean doBackgroundLock() {
		return true;
	}

	protected String dimensionUnit() {
		return imageState.getDimensionUnit();
	}

	public boolean isLocal() {
		return state.contains(OverlayState.Local);
	}

	protected void setState(OverlayState type, boolean value) {
		if (value)
			state.add(type);
		else
			state.remove(type);
	}

	public final void setLocal(boolean b) {
		setState(OverlayState.Local, b);
	}

	public boolean isSaved() {
		return state.contains(OverlayState.IsSaved);
	}

	public void setSaved(boolean value) {

		// Only clearing the flag marks the session unsaved; initSaved sets the flag with no side
		// effect.
		if (!value)
			DataSelectionManager.getInstance().setActiveSessionUnsaved();

		initSaved(value);
	}

	public void initSaved(boolean value) {
		setState(OverlayState.IsSaved, value);
	}

	public String getName() {
		return name;
	}

	protected int getTextSpacing() {
		return textSpacing;
	}

	public void setName(String n) {
		name = n;
	}

	public java.util.List<IMenuEntry> getMenuEntries() {
		List<IMenuEntry> result = new ArrayList<>(2);
		// All of this shape's entries are nested in a single group entry.
		result.add(new MenuEntryGroup(Messages.getString("PresentationObject.SelectedROI"), getMenuEntriesImpl())); //$NON-NLS-1$
		return result;
	}

	DataProfile createDataProfile() {

		// The 100 by 100 placement box matches the profile's default size; the best fit gives its
		// top-left corner.
		LabelPlacementManager labelPlacement = new LabelPlacementManager(getView(), getPositioningPoints(), getTextSpacing(), 100, 100, null, null);
		double[] bestFit = labelPlacement.getBestFit();

		// The cast requires this to be a PointSequence; the Profile menu item that calls this
		// method is offered only then.
		DataProfile dp = new DataProfile(bestFit[0], bestFit[1], DEFAULT_GRAPH_ANNOTATION_WIDTH, DEFAULT_GRAPH_ANNOTATION_HEIGHT,
				AnnotationUnits.Pixel, (PointSequence) this, OverlayContainer.AnchorPosition.TOPLEFT, false);
		dp.setColor(objCol);
		// Registered as a companion first, so it shares the ID and follows translation, then added
		// to the view to be painted.
		addCompanion(dp);

		getView().addOverlay(dp);
		return dp;
	}

	public IRegionInfoSource getRegionSource() {
		// Without an owning view there is no renderer to ask for region data.
		if (owner == null)
			return null;
		return owner.getRenderer().getRegionSource();
	}

	public boolean supportsHistogram() {
		return false;
	}

	public boolean supportsProfile() {
		return true;
	}

	HistogramOverlay createHistogramOverlay() {
		if (!supportsHistogram())
			return null;

		// Statistics cover the region this shape clips, taken at the current value mapping.
		ImageRegion ir = new ImageRegion(this);
		com.dordarex.base.data.IImageRegionProperties stats = null;

		IRegionInfoSource regionSource = getRegionSource();
		if (regionSource != null) {
			stats = regionSource.getImageRegionProperties(ir, width, height, getImageState().getCurrentValueMapping());
		}

		// Without histogram data no overlay is made; the Histogram menu item then logs a warning.
		if ((stats == null) || (stats.getHistogram() == null)) {
			return null;
		}

		LabelPlacementManager labelPlacement = new LabelPlacementManager(getView(), getPositioningPoints(), getTextSpacing(), 100, 100, null, null);
		double[] bestFit = labelPlacement.getBestFit();

		HistogramOverlay ho = new HistogramOverlay(stats.getHistogram(), bestFit[0], bestFit[1], DEFAULT_GRAPH_ANNOTATION_WIDTH, DEFAULT_GRAPH_ANNOTATION_HEIGHT,
				AnnotationUnits.Pixel, OverlayContainer.AnchorPosition.TOPLEFT, false);
		ho.setAutoScaleX(true);
		ho.setColor(objCol);
		// Without an owner the overlay is returned but not attached to anything.
		if (owner != null) {
			addCompanion(ho);
			getView().addOverlay(ho);
		}

		return ho;
	}

	@Override
	public IImageState getImageState() {
		return imageState;
	}

	@Override
	public void setImageState(IImageState imageState) {
		this.imageState = imageState;
	}

	/**
	 * Builds the candidates for label placement: one per handle, then the four corners of the
	 * inset bounding box, each given the value 1.
	 */
	private List<IPositioningPoint> getPositioningPoints() {
		List<IPositioningPoint> positioningPoints = new ArrayList<IPositioningPoint>();

		for (PresentationHandle handle : handles) {
			positioningPoints.add(new HandlePositioningPoint(handle));
		}

		Rectangle bb = getBoundingBox();
		positioningPoints.add(new PositioningPoint((bb.getX() + bb.getWidth()), (bb.getY() + bb.getHeight()), 1));
		positioningPoints.add(new PositioningPoint((bb.getX()), (bb.getY() + bb.getHeight()), 1));
		positioningPoints.add(new PositioningPoint((bb.getX() + bb.getWidth()), (bb.getY()), 1));
		positioningPoints.add(new PositioningPoint((bb.getX()), (bb.getY()), 1));

		return positioningPoints;
	}

	protected IImageRegionProperties updateHistogram(ImageRegion ir) {
		IRegionInfoSource regionSource = getRegionSource();
		IImageState imgState = getImageState();

		IImageRegionProperties result;
		// A missing region or region source gives the INVALID properties rather than null.
		if ((ir == null) || (regionSource == null)) {
			result = IImageRegionProperties.INVALID;
		} else {
			HistogramOverlay hi = getHistogramOverlay();
			Interval interval = null;
			if (hi != null) {
				interval = hi.getMarkedInterval();
			}
			// When the histogram companion has a marked interval, its lower and upper bounds are
			// passed as an extra value range.
			if (interval != null) {
				result = regionSource.getImageRegionProperties(ir, width, height, imgState.getCurrentValueMapping(), interval.getLowerBound(),
						interval.getUpperBound());
			} else {
				result = regionSource.getImageRegionProperties(ir, width, height, imgState.getCurrentValueMapping());
			}
			// Only a visible histogram is refreshed; a hidden one keeps its last data.
			if ((hi != null) && hi.isVisible()) {
				hi.setHistogram(result.getHistogram());
			}
		}
		return result;
	}

	public HistogramOverlay getHistogramOverlay() {
		// Returns the first histogram companion; any later ones are ignored.
		if (ownedCompanions != null) {
			for (int i = 0; i < ownedCompanions.length; i++) {
				if (ownedCompanions[i] instanceof HistogramOverlay) {
					return (HistogramOverlay) ownedCompanions[i];
				}
			}
		}
		return null;
	}

	public DataProfile getDataProfilePlot() {
		// Only point sequences can own a profile companion.
		if (!(this instanceof PointSequence)) {
			return null;
		}

		if (ownedCompanions != null) {
			for (int i = 0; i < ownedCompanions.length; i++) {
				if (ownedCompanions[i] instanceof DataProfile) {
					return (DataProfile) ownedCompanions[i];
				}
			}
		}
		return null;
	}

	public TextOverlay getAnnotation() {
		if (ownedCompanions == null)
			return null;
		for (int i = 0; i < ownedCompanions.length; i++) {
			if (ownedCompanions[i] instanceof TextOverlay) {
				return (TextOverlay) ownedCompanions[i];
			}
		}
		return null;
	}

	/**
	 * A newly created annotation is hidden, so asking for one (as the menu does) never shows text
	 * by itself; the base createAnnotation returns null.
	 */
	public TextOverlay getOrCreateAnnotation() {
		TextOverlay annotation = getAnnotation();
		if (annotation == null) {
			annotation = createAnnotation();
			if (annotation != null)
				annotation.setVisible(false);
		}
		return annotation;
	}

	public boolean hasAnnotation() {
		if (getAnnotation() != null)
			return true;
		return false;
	}

	/**
	 * Copies the name and the annotation, editable, shutter and solid flags; geometry and the
	 * remaining flags stay as they are on po.
	 */
	public void copySetupTo(PresentationObject po) {
		po.name = name;
		po.setState(OverlayState.AnnotationEnabled, state.contains(OverlayState.AnnotationEnabled));
		po.setState(OverlayState.Editable, state.contains(OverlayState.Editable));
		po.setState(OverlayState.Shutter, state.contains(OverlayState.Shutter));
		po.setState(OverlayState.AnnotationEnabled, state.contains(OverlayState.AnnotationEnabled));
		po.setState(OverlayState.Solid, state.contains(OverlayState.Solid));
	}

	public boolean isPriorityHandle() {
		return false;
	}

	public void setSolid(boolean s) {
		setState(OverlayState.Solid, s);
	}

	public boolean isSolid() {
		return state.contains(OverlayState.Solid);
	}

	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		// An inverted placement makes the shape a shutter and forces it hollow; otherwise isSolid
		// applies. Only some shape types accept shutter mode.
		if (!inverted) {
			setSolid(isSolid);
		} else {
			setSolid(false);
		}
		setShutterMode(inverted);

		initpx = x;
		initpy = y;
		pressx = x;
		pressy = y;
		lastx = x;
		lasty = y;

		// Step 1 lets setSize place the first point once the view size and image state are known.
		initStep = 1;
		setSpacing(spacing);
		pressdx = 0;
		pressdy = 0;

		// Handle 1 becomes the active handle while the shape is being stretched out.
		activeHandleIndex = 1;
		setState(OverlayState.Interactive, true);
	}

	@Override
	public void setSize(int w, int h, IImageState is) {
		super.setSize(w, h, is);
		imageState = is;
		// The first construction point can be mapped to image space only after width, height and
		// image state are set, so it is placed here; setPoint returns the next step.
		if (initStep == 1) {
			initStep = setPoint(initStep, toImage(initpx, initpy));
		}

		// A new size changes the screen-to-image mapping, so the per-pixel steps are recomputed.
		updateUnitVectors();
	}

	/**
	 * Maps the screen origin and the points (1,0) and (0,1) to image space and subtracts, giving
	 * the image-space step for one screen pixel. With Display units and a 400 by 200 view, unitx
	 * becomes (0.0025, 0) and unity becomes (0, 0.005). The exact conversion is used because
	 * shutter rounding would turn these small steps into 0.
	 */
	private void updateUnitVectors() {
		double[] o = {0.0d, 0.0d};

		// this is the origin in image (d) coords
		o = toImageExact(o);

		// to image
		unitx[0] = 1.0d;
		unitx[1] = 0.0d;
		unitx = toImageExact(unitx);
		// represents the x axis in image coords, relative to o (origin in image
		// coords)
		unitx[0] -= o[0];
		unitx[1] -= o[1];

		unity[0] = 0.0d;
		unity[1] = 1.0d;
		unity = toImageExact(unity);
		// represents the y axis in image coords, also relative to o
		unity[0] -= o[0];
		unity[1] -= o[1];
	}

	public void setColor(Color c) {
		objCol = c;
	}

	public final void setSpacing(AnnotationUnits type) {
		spacingType = type;
	}

	public AnnotationUnits getSpacingType() {
		return spacingType;
	}

	public void setContext(PlanarContext c) {
		context = c;
	}

	public PlanarContext getContext() {
		return context;
	}

	@Override
	public boolean adjustTo(PlanarContext planarContext) {
		// With no context there is no basis for mapping the points, so the adjustment fails.
		if (context == null)
			return false;
		if (context.isSame(planarContext))
			return true;

		// Only transformable overlays can have their points remapped.
		if (!(this instanceof ITransformableOverlay)) {
			log.error("Adjusting overlay " + this + " to new planar context not supported");
			return false;
		}

		ITransformableOverlay transformableOverlay = (ITransformableOverlay) this;
		try {
			// Each point goes from screen coordinates in the old context to volume coordinates,
			// then back to screen coordinates in the new context.
			transformableOverlay.updateOverlayPoints(transformableOverlay, (double[] coords) -> {
				double[] volumeCoords = context.screenToVolume(coords[0], coords[1]);
				return planarContext.volumeToScreen(volumeCoords[0], volumeCoords[1], volumeCoords[2]);
				});
		} catch (OverlayTransformationException e) {
			log.error("Adjusting overlay " + this + " to new planar context failed", e);
			return false;
		}

		// The context is replaced only after updateOverlayPoints returns without an exception; a
		// failed mapping keeps the old one.
		context = new PlanarContext(planarContext);
		return true;

	}

	/**
	 * The exact variants skip the rounding that is applied to shutters.
	 */
	protected double[] toImageExact(double[] p) {
		double[] ret = new double[2];
		toImage(p, ret, false);
		return ret;
	}

	protected double[] toImage(double[] p) {
		double[] ret = new double[2];
		toImage(p, ret, true);
		return ret;
	}

	protected void toImage(double[] p, double[] d) {
		toImage(p, d, true);
	}

	private void toImage(double[] p, double[] d, boolean useSpecialShutterMode) {
		// Display units are fractions of the view: x = 100 in a 400-pixel-wide view gives 0.25.
		if (spacingType == AnnotationUnits.Display) {
			d[0] = p[0] / width;
			d[1] = p[1] / height;
		} else {
			IImageState imgState = getImageState();
			// Without an image state, d keeps what it held; the array-returning overloads pass a
			// fresh array, so they then yield (0,0).
			if (imgState != null) {
				imgState.screenToImage(p, d, context);
			}
		}
		// Shutters snap to whole units: 12.6 becomes 13, and 12.5 becomes 12 because rint rounds
		// halves to even.
		if (useSpecialShutterMode && isShutter()) {
			d[0] = Math.rint(d[0]);
			d[1] = Math.rint(d[1]);
		}
	}

	protected double[] toImage(int x, int y) {
		return toImage(new double[]{x, y});
	}

	public double getPixelSizeX() {
		IImageState imgState = getImageState();

		// A zero screen pixel size falls back to the length of the column vector; for example,
		// (0.3, 0.4) gives 0.5.
		double pixelSizeX = imgState.getScreenPixelSizeX();
		if (pixelSizeX != 0.0)
			return pixelSizeX;

		double x = imgState.getColumVectorX();
		double y = imgState.getColumVectorY();
		return Math.sqrt(x * x + y * y);
	}

	public double getPixelSizeY() {
		IImageState imgState = getImageState();

		double pixelSizeY = imgState.getScreenPixelSizeY();
		if (pixelSizeY != 0.0)
			return pixelSizeY;

		double x = imgState.getRowVectorX();
		double y = imgState.getRowVectorY();
		return Math.sqrt(x * x + y * y);
	}

	public double getDataPixelSizeX() {
		double pixelX = getImageState().getDataPixelSizeX(getContext());
		// A zero data pixel size is replaced by 1, so lengths come out in pixels.
		if (pixelX != 0.0) {
			return pixelX;
		}
		return 1.0D;
	}

	public double getDataPixelSizeY() {
		double pixelY = getImageState().getDataPixelSizeY(getContext());
		if (pixelY != 0.0) {
			return pixelY;
		}
		return 1.0D;
	}

	/**
	 * In Pixel units the length uses the image-space difference between a and b, scaled by the
	 * data pixel size; other units use the integer screen positions scaled by the screen pixel
	 * size. With both sizes 0.5, image points (0,0) and (6,8) give lx=3, ly=4 and a length of 5.
	 * The direction of subtraction does not matter because both terms are squared.
	 */
	double calculateLength(double[] a, int axi, int ayi, double[] b, int bxi, int byi) {
		double lx;
		double ly;
		if (spacingType == AnnotationUnits.Pixel) {
			lx = (b[0] - a[0]) * getDataPixelSizeX();
			ly = (b[1] - a[1]) * getDataPixelSizeY();
		} else {
			lx = (axi - bxi) * getPixelSizeX();
			ly = (ayi - byi) * getPixelSizeY();
		}
		return Math.sqrt(lx * lx + ly * ly);
	}

	protected boolean isPixelUnit() {
		SpacingDef spacingDef = getImageState().getCurrentSpacingDef();
		// True only when a spacing definition exists and its unit is pixels.
		return spacingDef != null && spacingDef.getSizeUnit() == SpacingDef.Unit.pix;
	}

	protected double[] toScreenExact(double[] p) {
		double[] ret = new double[2];
		toScreen(p, ret, false);
		return ret;
	}

	protected double[] toScreen(double[] p) {
		double[] ret = new double[2];
		toScreen(p, ret, true);
		return ret;
	}

	protected void toScreen(double[] p, double[] ret) {
		toScreen(p, ret, true);
	}

	private void toScreen(double[] p, double[] ret, boolean useSpecialShutterMode) {
		if (spacingType == AnnotationUnits.Display) {
			ret[0] = p[0] * width;
			ret[1] = p[1] * height;
		} else {
			IImageState imgState = getImageState();
			if (imgState != null) {
				imgState.imageToScreen(p, ret, context);
			}
		}
		if (useSpecialShutterMode && isShutter()) {
			ret[0] = Math.rint(ret[0]);
			ret[1] = Math.rint(ret[1]);
		}
	}

	/**
	 * Selecting shows handles and enables interaction; isSelected reads Interactive, which
	 * pressHandle also sets.
	 */
	public void select(boolean isSelected) {
		setState(OverlayState.ShowHandles, isSelected);
		setState(OverlayState.Interactive, isSelected);
	}

	public boolean retainEditModeAfterCompletion() {
		return false;
	}

	public boolean isSelected() {
		return state.contains(OverlayState.Interactive);
	}

	/**
	 * Invisible shapes are always skipped. A shape below the minimum size in both directions is
	 * skipped unless it is a priority handle or shown on small views; a shape that is small in
	 * only one direction is still painted.
	 */
	public boolean matchDiscardCriteria() {
		if (!visible)
			return true;
		if ((height < getMinSize()) && (width < getMinSize())) {
			return !isPriorityHandle() && !isShowOnSmallViews();
		} else {
			return false;
		}
	}

	@Override
	public final void paint(BufferedImageHolder bi) {

		if (matchDiscardCriteria())
			return;

		if (bi == null) {
			return;
		}
		if (isROI() && hideAllROIs) { // do not draw, if hide option is
			// chosen
			return;
		}
		// Screen positions are refreshed before painting so that the shape follows the latest
		// image state.
		updateCoordinates();

		// original Color when the Overlay was created
		bi.graphics.setColor(objCol);
		// The color is set first so paintShape starts drawing in the shape's color.
		paintShape(bi);

		paintHandles(bi);

		// Connections are drawn only while the pointer hovers over the shape and the mouse handler
		// enables them.
		if (mouseOver && ViewMouseHandler.isPaintingConnections()) {
			paintConnection(bi);
		}
	}

	private void paintConnection(BufferedImageHolder bi) {
		// If this shape owns an annotation, this shape is the markup; otherwise it is treated as
		// the annotation and its companion owner, if any, as the markup.
		PresentationObject annotation = null;
		PresentationObject markup = null;
		if (hasAnnotation()) {
			annotation = getAnnotation();
			markup = this;
		} else {
			annotation = this;
			// the parent might have been removed
			if (companionOwner != null) {
				markup = companionOwner;
			} else {
				markup = null;
			}
		}

		// Nothing is drawn with the magnifier on, or when the markup is hidden or suppresses
		// connections.
		if ((markup == null) || (markup.visible == false) || (markup.isShowConnections() == false)
				|| MagnifierAction.isMagnifierEnabled()) {
			return;
		}
		// paints the additional geoms;
		markup.paintAdditionalConnections(bi);
		if ((annotation != null) && annotation.visible && annotation.isShowConnections()) {
			// Compares every markup handle with the four corners of the annotation's box and keeps
			// the pair with the smallest squared distance, with the first pair found winning ties;
			// handle (10,10) and corner (13,14) give 25.
			double minDistance = Double.MAX_VALUE;
			PresentationHandle ph1MinDist = null;
			Point2D pointAnnotationMinDist = null;
			Rectangle rectangle = annotation.getBoundingBox();
			int nearestHandle = -2;
			for (int i = 0; i < markup.handles.length; ++i) {
				PresentationHandle ph1 = markup.handles[i];
				Point2D[] points = {new Point2D.Double(rectangle.x, rectangle.y),
						new Point2D.Double(rectangle.x + rectangle.width, rectangle.y),
						new Point2D.Double(rectangle.x + rectangle.width, rectangle.y + rectangle.height),
						new Point2D.Double(rectangle.x, rectangle.y + rectangle.height),};
				for (Point2D point : points) {
					double dx = ph1.x - point.getX();
					double dy = ph1.y - point.getY();
					double dist = dx * dx + dy * dy;
					if (dist < minDistance) {
						ph1MinDist = ph1;
						pointAnnotationMinDist = point;
						nearestHandle = i;
						// update
						minDistance = dist;
					}// if
				}
			}// for

			// only paint if the annotation corner does not coincide with the handle
			if ((ph1MinDist != null) && (pointAnnotationMinDist != null) && minDistance > 0.1) {

				// The 0.1 limit applies to the squared distance, so the connection is skipped only
				// when a corner lies on the handle.
				Color oldColor = isColorUserDefined() ? objCol : bi.graphics.getColor();

				Stroke oldStroke = bi.graphics.getStroke();
				bi.graphics.setColor(Color.black);
				bi.graphics.setStroke(CONNECTION_OUTLINE_STROKE);
				// The connection line is left out for the handle being dragged, but the frame is
				// still drawn.
				if (activeHandleIndex != nearestHandle) {
					// no connection line from the handle currently being dragged
					bi.graphics.drawLine(ph1MinDist.x, ph1MinDist.y, (int) (pointAnnotationMinDist.getX() + 0.5),
							(int) (pointAnnotationMinDist.getY() + 0.5));
				}
				// The frame sits 2 pixels outside the annotation's box on each side.
				bi.graphics.drawRect(rectangle.x - 2, rectangle.y - 2, rectangle.width + 4, rectangle.height + 4);
				// now draw primary line
				bi.graphics.setColor(oldColor);
				bi.graphics.setStroke(CONNECTION_STROKE);
				if (activeHandleIndex != nearestHandle) {
					bi.graphics.drawLine(ph1MinDist.x, ph1MinDist.y, (int) (pointAnnotationMinDist.getX() + 0.5),
							(int) (pointAnnotationMinDist.getY() + 0.5));
				}
				bi.graphics.drawRect(rectangle.x - 2, rectangle.y - 2, rectangle.width + 4, rectangle.height + 4);
				// The stroke is restored so later painting is not dashed; the graphics color is
				// left at oldColor.
				bi.graphics.setStroke(oldStroke);

			}
		}
	}

	void paintAdditionalConnections(BufferedImageHolder bi) {
		// nothing to paint by default
	}

	protected void paintHandles(BufferedImageHolder bi) {
		if (bi == null) {
			return;
		}

		if (showHandles() && (handles != null)) {
			for (int i = 0; i < handles.length; ++i) {
				// The active handle is not painted.
				if (i != activeHandleIndex) {
					PresentationHandle ph = handles[i];
					if (isColorUserDefined())
						bi.graphics.setColor(objCol);
					ph.paint(bi.graphics);
				}
			}
		}
	}

	public void setEditable(boolean e) {
		setState(OverlayState.Editable, e);
	}

	public boolean isEditable() {
		return state.contains(OverlayState.Editable);
	}

	@Override
	public boolean useBBoxOnly() {
		return false;
	}
	
	@Override
	public boolean isInside(int x, int y) {
		// Every point counts as inside for clipping here.
		return true;
	}

	public String getProviderUID() {
		return providerUID;
	}

	public void setProviderUID(String providerUID) {
		this.providerUID = providerUID;
	}

	@Override
	public boolean intersects(Rectangle rect) {
		// Returns true when any hit-test polygon meets rect, checking each polygon in list order.
		boolean insideOutbound = false;
		if (outBounds != null) {
			for (Polygon p : outBounds) {
				Rectangle b = p.getBounds();
				// A polygon whose bounds have no width and no height is a single point and is
				// tested as such first.
				if ((b.width == 0) && (b.height == 0)) { // path with
					// only one single point
					if (rect.intersects(b.x, b.y, 0, 0)) {
						insideOutbound = true;
						break;
					}

				} else if (b.width == 0) {
					// A vertical line has zero width; moving its first x by one pixel gives the
					// polygon width for the test below. This changes the stored polygon, and
					// invalidate drops its cached bounds.
					p.xpoints[0]++;
					p.invalidate();
				} else if (b.height == 0) {
					// The same nudge on y gives a horizontal line some height.
					p.ypoints[0]++;
					p.invalidate();
				}
				if (p.intersects(rect)) {
					insideOutbound = true;
					break;
				}
			}
		}
		return insideOutbound;
	}

	public boolean inBounds(int xm, int ym) {
		final int tolerance = 6;
		// A 6 by 6 square around the cursor; for (100,100) it covers 97 to 103 on both axes.
		Rectangle pointer = new Rectangle(xm - (tolerance >> 1), ym - (tolerance >> 1), tolerance, tolerance);
		if ((outBounds != null) && (outBounds.size() > 0)) {
			return intersects(pointer);
		} else {
			// Without polygons, the bounds rectangle is used, with every edge counted as inside.
			return ((xm >= bounds.x) && (xm <= (bounds.x + bounds.width)) && (ym >= bounds.y)
					&& (ym <= (bounds.y + bounds.height)));
		}
	}

	protected Polygon createBoundingLine(int x1, int y1, int x2, int y2) {
		// The out-and-back point list turns a segment into a closed polygon for the outBounds hit
		// test.
		int[] xpoints = {x1, x2, x1};
		int[] ypoints = {y1, y2, y1};

		return new Polygon(xpoints, ypoints, xpoints.length);
	}

	protected void pressedWhileInit(int xm, int ym) {
		// During construction the active handle is the one before the current step, so step 2
		// makes handle 1 active.
		activeHandleIndex = initStep - 1;
	}

	protected boolean splitDragged() {
		return true;
	}

	protected void releasedWhileInit(int xm, int ym) {
		// Uses the stored construction point, not the arguments; setPoint returns the next step.
		initStep = setPoint(initStep, toImage(initpx, initpy));
		// When setPoint returns 0, the view's HR paint mode is turned off.
		if ((initStep == 0) && (getView() != null))
			getView().getVisView().setHRPaintMode(false);
	}

	public boolean acceptsMousePressAt(int xm, int ym) {
		// An inquiry still records the press position and the active handle but does not start a
		// handle drag.
		return mousePressed(xm, ym, true);
	}

	public boolean mousePressed(int xm, int ym) {
		return mousePressed(xm, ym, false);
	}

	protected boolean mousePressed(int xm, int ym, boolean isInquiryOnly) {
		if (!visible)
			return false;
		pressTime = System.currentTimeMillis();
		pressx = xm;
		pressy = ym;
		lastx = xm;
		lasty = ym;
		// While the shape is under construction, every press is accepted and becomes the next
		// construction point.
		if (!isCompleted()) {
			initpx = xm;
			initpy = ym;
			pressedWhileInit(xm, ym);
			return true;
		}

		if (isEditable() && inBounds(xm, ym)) {
			if ((getView() != null) && (getView().getVisView() != null))
				getView().getVisView().setHRPaintMode(true);
			activeHandleIndex = getClickedHandleIndex(xm, ym);
			if (activeHandleIndex >= 0) {
				if (!isInquiryOnly) {
					pressHandle(xm, ym);
				}
				return true;
			} else {
				// A press inside the shape but off its handles is claimed only when handles are
				// hidden, so a selected shape lets such a press through.
				return !showHandles();
			}
		}
		return false;
	}

	public boolean mousePressedAtHandle(int xm, int ym) {
		// By default any handle hit claims the drag and sets the shared flag, so other shapes stop
		// construction tracking until release.
		activeHandleIndex = getClickedHandleIndex(xm, ym);
		setHandleDraggedPrioritized(checkHandleDraggedPrioritized());
		if (isHandleDraggedPrioritized) {
			pressHandle(xm, ym);
		}

		return isHandleDraggedPrioritized;
	}

	protected boolean checkHandleDraggedPrioritized() {
		return (activeHandleIndex >= 0);
	}

	protected int getClickedHandleIndex(int xm, int ym) {
		int count = 0;
		if (handles != null) {
			for (PresentationHandle ph : handles) {
				if (ph.mousePressed(xm, ym)) {
					return count;
				} else
					count++;
			}
		}
		return -1;
	}

	protected void pressHandle(int xm, int ym) {
		// Requires activeHandleIndex to point at a handle; a press at (105,52) on a handle at
		// (100,50) stores an offset of (5,2).
		PresentationHandle activeHandle = handles[activeHandleIndex];
		pressdx = xm - activeHandle.getX();
		pressdy = ym - activeHandle.getY();
		setState(OverlayState.Interactive, true);
		fireMasterSelected(true);
		fireInteractionStart();
	}

	public void mouseMovedWhileInit(int mx, int my) {
		mouseMovedOrDragged(mx, my);
	}

	public void mouseDragged(int mx, int my) {
		mouseMovedOrDragged(mx, my);
	}

	protected void mouseMovedOrDragged(int mx, int my) {

		if (!visible)
			return;

		if ((getView() != null) && (getView().getVisView() != null)) {
			getView().getVisView().setHRPaintMode(true);
		}
		if (activeHandleIndex >= 0) {
			// Dragging the translation handle of a completed shape sends the raw mouse position to
			// the translation listeners.
			if ((activeHandleIndex == translationHandleIndex) && isCompleted())
				fireTranslation(mx, my);
			shapeChanged = true;
			// With an offset of (5,2), dragging to (120,60) moves the handle to the image point
			// under (115,58).
			handleDragged(activeHandleIndex, toImage(mx - pressdx, my - pressdy));
			fireInteractionProgress();
		}
		// During construction, unless a handle drag is prioritized, the cursor becomes the next
		// construction point.
		if (!isHandleDraggedPrioritized && !isCompleted()) {
			lastx = mx;
			lasty = my;
			initpx = mx;
			initpy = my;
		}
	}

	public boolean mouseMoved(int x, int y) {
		// Returns true only when the hover state changes, so the caller can repaint on entering or
		// leaving the shape.
		boolean oldIsMouseOver = mouseOver;
		mouseOver = inBounds(x, y);
		return (oldIsMouseOver != mouseOver);
	}

	public void mouseReleased() {
		if (!visible)
			return;

		if (activeHandleIndex >= 0) {
			updateLegend();
			activeHandleIndex = -1;
		}

		if (!isHandleDraggedPrioritized && !isCompleted()) {
			// A construction drag of more than 10 pixels on either axis, held for over 500 ms, is
			// split when splitDragged allows it. A press at (10,10) released at (40,10) after 600
			// ms qualifies.
			if ((Math.abs(pressx - lastx) > 10 || Math.abs(pressy - lasty) > 10)
					&& ((System.currentTimeMillis() - pressTime) > 500) && splitDragged()) {
				int px = pressx;
				int py = pressy;
				int lx = lastx;
				int ly = lasty;
				lastx = px;
				lasty = py;
				// The nested calls replay a release at the press point, then a press and release
				// at the drag end. The first nested release sees no movement because lastx was
				// reset to the press point, so it does not split again.
				mouseReleased();
				mousePressed(lx, ly);
				lastx = lx;
				lasty = ly;
				mouseReleased();
				return;
			}
			// An unsplit release completes the current construction step.
			releasedWhileInit(lastx, lasty);
		}

		setHandleDraggedPrioritized(false);

		updateLegend();
		fireMasterSelected(false);
		fireInteractionEnd();
		// -1 marks that no pointer position is being tracked.
		lastx = -1;
		lasty = -1;
		// HR paint mode stays on during construction and ends only once the shape is complete.
		if (isCompleted() && (getView() != null) && (getView().getVisView() != null)) {
			getView().getVisView().setHRPaintMode(false);
		}
	}

	public java.util.List<PresentationObject> getTranslationListeners() {
		return translationListeners;
	}

	private void addTranslationListener(PresentationObject o) {
		if (translationListeners == null)
			translationListeners = new ArrayList<PresentationObject>(2);
		translationListeners.add(o);
	}

	private void removeTranslationListener(PresentationObject o) {
		if (translationListeners != null) {
			translationListeners.remove(o);
		}
	}

	/**
	 * Empty hooks: pressHandle calls the start hook, drags call the progress hook and
	 * mouseReleased calls the end hook.
	 */
	protected void fireInteractionStart() {
	}

	protected void fireInteractionProgress() {
	}

	protected void fireInteractionEnd() {
	}

	protected void fireMasterSelected(boolean sel) {
		// The fireing flag stops re-entry: a listener that fires back to this shape while it is
		// notifying returns at once.
		if (!fireing) {
			if (translationListeners != null) {
				fireing = true;
				for (final PresentationObject po : translationListeners) {
					po.masterSelected(sel);
				}
				fireing = false;
			}
		}
	}

	public void masterSelected(boolean sel) {
		// The -1 values tell the next translationAction to re-anchor on the handle.
		pressx = -1;
		pressy = -1;
	}

	protected void fireTranslation(int dx, int dy) {
		if (!fireing) {
			if (translationListeners != null) {
				fireing = true;
				for (PresentationObject po : translationListeners) {
					po.translationAction(dx, dy, this);
				}
				fireing = false;
			}
		}
	}

	/**
	 * Moves the translation handle by the same amount the source moved. The first call after
	 * masterSelected stores the handle position and the incoming position as anchors; later calls
	 * add the offset from the anchor. For a handle at (50,50) anchored at (200,100), a call with
	 * (210,95) moves it to (60,45).
	 */
	protected void translationAction(int dx, int dy, PresentationObject src) {
		if (fireing)
			return;

		// The move is passed on to this shape's own listeners first; the fireing flags keep the
		// chain from looping.
		fireTranslation(dx, dy);

		PresentationHandle ph = handles[translationHandleIndex];
		if (pressx == -1) {
			lastx = ph.getX();
			lasty = ph.getY();
			pressx = dx;
			pressy = dy;
		}

		dx = dx - pressx + lastx;
		dy = dy - pressy + lasty;
		double[] imagePos = toImage(dx, dy);
		// Uses handleInteraction rather than handleDragged, and tells the companion owner with the
		// last argument false instead of true.
		handleInteraction(translationHandleIndex, imagePos);

		if (companionOwner != null) {
			companionOwner.companionHandleDragged(this.getName(), translationHandleIndex, imagePos, false);
		}
	}

	public Overlay[] getCompanions() {
		return ownedCompanions;
	}

	/**
	 * NaN gives "NA"; the unit is appended without a space, so 12.34 with "mm" gives "12.3mm".
	 */
	public static String formatValue(double value, String unit) {
		if (Double.isNaN(value))
			return "NA";
		StringBuilder str = new StringBuilder();
		str.append(formatValue(value));

		if (unit != null) {
			str.append(unit);
		}
		return str.toString();
	}

	/**
	 * Formats a distance like {@link #formatValue(double)}, but never uses the format for very small numbers.
	 */
	public static String formatLiveSyncDistance(double distance) {
		return formatValue(distance, true);
	}

	public static String formatValue(double d) {
		return formatValue(d, false);
	}

	/**
	 * Above 100 no decimals (150.6 gives "151"); from 10 one optional decimal (12.34 gives "12.3";
	 * exactly 100 also lands here); above 1.5 or when the flag is set one decimal (2.345 gives
	 * "2.3"); otherwise up to three (1.234 gives "1.234").
	 */
	private static String formatValue(double d, boolean isVerySmallFormatDisabled) {
		double a = Math.abs(d);
		if (a > 100) {
			return bigNumber.format(d);
		} else if (a >= 10) {
			return midNumber.format(d);
		} else if (isVerySmallFormatDisabled || (a > 1.5)) {
			return smallNumber.format(d);
		} else {
			return verySmallNumber.format(d);
		}
	}

	public static TextAnnotationLevel getTextAnnotationLevel() {
		return annotationLevel;
	}

	static void setTextAnnotationLevel(TextAnnotationLevel level) {
		annotationLevel = level;
	}

	/**
	 * Returns <code>true</code> if a {@link PresentationObject} has prioritized the handle drag operation, i.e. it will receive mouse moved events until the mouse is released with all other
	 * {@link PresentationObject}s.
	 *
	 * @return the current value of the flag
	 * @see #setHandleDraggedPrioritized(boolean)
	 */
	protected static boolean isHandleDraggedPrioritized() {
		return isHandleDraggedPrioritized;
	}

	/**
	 * Marks the current drag operation as prioritized. Subsequent position change events will be send to the current {@link PresentationObject} until the mouse is released.
	 *
	 * @param isPrioritized the value to set for the flag, determining the prioritisation of the active {@link PresentationObject} in a drag operation
	 * @see #isHandleDraggedPrioritized()
	 */
	private static void setHandleDraggedPrioritized(boolean isPrioritized) {
		isHandleDraggedPrioritized = isPrioritized;
	}

	protected void handleDragged(int hind, double[] p) {
		// By default a drag only reports the new point to the companion owner, with the last
		// argument true.
		if (companionOwner != null) {
			companionOwner.companionHandleDragged(this.getName(), hind, p, true);
		}
	}

	protected void handleInteraction(int hind, double[] p) {
	}

	abstract protected void paintShape(BufferedImageHolder bi);

	protected void toScreen() {
	}

	/**
	 * Determines whether screen coordinates are outside the view port.
	 *
	 * @param mx screen X-coordinate of point
	 * @param my screen Y-coordinate of point
	 * @return <code>true</code> if point is outside, <code>false</code> otherwise
	 */
	private boolean isHandleOutsideView(double mx, double my) {
		// Points exactly on the edges, such as x = 0 or x = width, count as inside.
		return (mx < 0) || (mx > width) || (my < 0) || (my > height);
	}

	/**
	 * Determines whether given point in <b>image coordinates</b> is outside the view port.
	 *
	 * @param coords coordinates array containing <code>x</code> and <code>y</code>
	 * @return {@code true} if point is outside, {@code false} otherwise
	 */
	protected boolean isHandleOutsideView(double coords[]) {
		final double screen[] = toScreen(coords);
		return isHandleOutsideView(screen[0], screen[1]);
	}

	public void updateCoordinates() {
		// Requires an image state; screen positions and unit vectors are recomputed only when its
		// stamp has moved past the last one seen.
		IImageState imgState = getImageState();
		if (imgState.getUpdateStamp() > lastUpdateStamp) {
			toScreen();
			updateUnitVectors();
			lastUpdateStamp = imgState.getUpdateStamp();
		}
	}

	/**
	 * Returns the next construction step; a negative value ends construction.
	 */
	protected abstract int setPoint(int step, double[] point);

	public void updateLegend() {
		toScreen();
	}

	@Override
	public void resetCachedValues() {
		super.resetCachedValues();
		// Cached values are gone, so the shape is marked changed and its screen data rebuilt.
		setShapeChanged(true);
		updateLegend();
	}

	public Rectangle getBoundingBox() {
		// Shrinks bounds by HANDLE_SIZE on every side. Min and max keep width and height
		// non-negative even when bounds is narrower than twice HANDLE_SIZE.
		final double[] p1 = {bounds.x + PresentationHandle.HANDLE_SIZE, bounds.y + PresentationHandle.HANDLE_SIZE};
		final double[] p2 = {bounds.x + bounds.width - PresentationHandle.HANDLE_SIZE,
				bounds.y + bounds.height - PresentationHandle.HANDLE_SIZE};

		final int x = (int) Math.min(p1[0], p2[0]);
		final int y = (int) Math.min(p1[1], p2[1]);
		final int w = (int) Math.max(p1[0], p2[0]) - x;
		final int h = (int) Math.max(p1[1], p2[1]) - y;

		return new Rectangle(x, y, w, h);
	}

	@Override
	public Rectangle getImageSpaceBoundingBox() {
		final Rectangle r = getBoundingBox();

		// Grows the box by one pixel on each side and maps all four corners, since the mapping
		// need not keep the corner order. Floor and ceil then make the rectangle cover every
		// partially touched pixel.
		final double[] screenA = {r.x - 1, r.y - 1};
		final double[] screenB = {r.x + r.width + 1, screenA[1]};
		final double[] screenC = {screenB[0], r.y + r.height + 1};
		final double[] screenD = {screenA[0], screenC[1]};
		final double[] imageA = toImage(screenA);
		final double[] imageB = toImage(screenB);
		final double[] imageC = toImage(screenC);
		final double[] imageD = toImage(screenD);
		final double minX = Math.min(Math.min(imageA[0], imageB[0]), Math.min(imageC[0], imageD[0]));
		final double maxX = Math.max(Math.max(imageA[0], imageB[0]), Math.max(imageC[0], imageD[0]));
		final double minY = Math.min(Math.min(imageA[1], imageB[1]), Math.min(imageC[1], imageD[1]));
		final double maxY = Math.max(Math.max(imageA[1], imageB[1]), Math.max(imageC[1], imageD[1]));

		final int x = (int) Math.floor(minX);
		final int y = (int) Math.floor(minY);
		final int w = (int) Math.ceil(maxX) - x;
		final int h = (int) Math.ceil(maxY) - y;

		return new Rectangle(x, y, w, h);
	}

	public void makeAnnotationAt(double x, double y, int h, String text) {
		// Shutters and shapes with annotation disabled get no annotation.
		if (isShutter() || !state.contains(OverlayState.AnnotationEnabled))
			return;

		if (ownedCompanions == null) {
			ownedCompanions = new PresentationObject[1];
		}
		// Assumes a 100-pixel label: if it would cross the right edge it moves 60 pixels left of
		// the shape's bounds, then is clamped to 0. In a 500-wide view, x = 450 becomes bounds.x -
		// 60.
		if ((x + 100.0) > width) {
			/* to left */
			x = bounds.x - 60;
		}
		if (x < 0.0)
			x = 0.0;
		// Likewise, a label that would pass the bottom edge is placed h pixels above the top of
		// the bounds.
		if ((y + h) > height) {
			/* to top */
			y = bounds.y - h;
		}
		if (y < 0.0)
			y = 0.0;

		// The position is converted to image coordinates before the annotation is built.
		double[] tc = {x, y};
		tc = toImage(tc);
		addCompanion(new TextOverlay(tc[0], tc[1], DEFAULT_GRAPH_ANNOTATION_WIDTH, h, text, "",
				spacingType, true, null, this));
	}

	protected TextOverlay createAnnotation() {
		return null;
	}

	public com.dordarex.jvision.overlay.TextOverlay makeAnnotation(int h, String text) {

		if (isShutter() || !state.contains(OverlayState.AnnotationEnabled))
			return null;

		// The width follows the font size, for example 114 pixels at size 12 before GUI scaling.
		int w = calculateAnnotationWidth(text);

		if (isLargeSize()) {
			// The compound assignment truncates, so h = 20 becomes 37.
			h *= 1.875;
			w *= 1.875;
		}

		// Only h is scaled here; w was already scaled inside calculateAnnotationWidth.
		h = GUI.getScaledDiagnosticInt(h);

		LabelPlacementManager labelPlacement = new LabelPlacementManager(getView(), getPositioningPoints(), getTextSpacing(), w, h, null, this);
		double[] pos = labelPlacement.getBestFit();

		TextOverlay to = new TextOverlay(pos[0], pos[1], w, h, text, "", spacingType, true, null, this);

		addCompanion(to);

		// The annotation is added to the view only when the shape has an owner.
		if (owner != null) {
			getView().addOverlay(to);
		}

		return to;
	}

	protected int calculateAnnotationWidth(String text) {
		int labelSize = (int) Config.impaxee.jvision.MAPPING.DisplayFontSize.get();
		// 9.5 times the label font size, e.g. 12 gives 114 before GUI scaling.
		int annotationWidth = (int) (9.5 * labelSize);
		annotationWidth = com.renvorio.pacs.base.swing.util.GUI.getScaledDiagnosticInt(annotationWidth);
		return annotationWidth;
	}

	public void enableAnnotation(boolean on) {
		setState(OverlayState.AnnotationEnabled, on);
	}

	public void setNonEditableTextEnabled(boolean isNonEditableTextEnabled) {
		setState(OverlayState.UseNonEditableText, isNonEditableTextEnabled);
	}

	public void addAnnotation(TextOverlay an, boolean isNonEditableTextEnabled) {
		addCompanion(an);
		setNonEditableTextEnabled(isNonEditableTextEnabled);
	}

	public java.util.List<IOverlayInformation> getOverlayInformation() {
		return Collections.emptyList();
	}

	public void addCompanion(PresentationObject pr) {
		// Grows the array by one, copying the old entries, and appends pr. The companion takes
		// this ID and becomes a translation listener, and gets this shape as owner only if it is
		// syncable. Adding the same companion twice stores it twice.
		Overlay[] old = ownedCompanions;
		int len = 1;
		if (old != null) {
			len = old.length + 1;
		}
		ownedCompanions = new PresentationObject[len];
		if (old != null) {
			System.arraycopy(old, 0, ownedCompanions, 0, len - 1);
		}
		ownedCompanions[len-1] = pr;
		pr.setID(id);
		addTranslationListener(pr);

		if (this instanceof SyncablePresentationObject) {
			pr.setCompanionOwner((SyncablePresentationObject) this);
		}
		shapeChanged = true;
		if ((pr instanceof DataProfile) && (this instanceof PointSequence)) {
			((DataProfile) pr).setPointSequence((PointSequence) this);
		}

	}

	private void setCompanionOwner(SyncablePresentationObject po) {
		companionOwner = po;
	}

	public SyncablePresentationObject getCompanionOwner() {
		return companionOwner;
	}

	public boolean hasCompanion(PresentationObject pr) {
		if (ownedCompanions == null)
			return false;
		for (int i = 0; i < ownedCompanions.length; i++) {
			if (ownedCompanions[i] == pr)
				return true;
		}

		return false;
	}

	public void removeCompanion(PresentationObject pr) {
		// Builds an array one shorter without pr. If pr is absent, the copy runs past the end, the
		// exception is logged, and everything is left unchanged. If pr appears twice, the last
		// slot stays null.
		if ((ownedCompanions == null) || (ownedCompanions.length < 1))
			return;

		Overlay[] newo = new Overlay[ownedCompanions.length - 1];
		int dest = 0;
		try {
			for (int i = 0; i < ownedCompanions.length; i++) {
				if (ownedCompanions[i] != pr) {
					newo[dest++] = ownedCompanions[i];
				}
			}
		} catch (java.lang.ArrayIndexOutOfBoundsException bx) {
			log.error("PresentationObject: ", bx);
			return;
		}
		ownedCompanions = newo;
		removeTranslationListener(pr);

		pr.setCompanionOwner(null);

		shapeChanged = true;
		activeHandleIndex = -1;
	}

	public boolean isROI() {
		return false;
	}

	@Override
	public boolean isUnsavedROI() {
		// Counts only visible, unsaved ROIs that hold text or graphic objects.
		return isVisible() && isROI() && !isSaved() && ((this instanceof ITextObjectContainer)
				|| (this instanceof IGraphicObjectContainer));
	}

	public GraphicObject createGraphicObject() {
		GraphicObject go = new GraphicObject();
		go.setDordarexID("DORDAREX");
		// Only editable shapes carry their ROI ID; other shapes leave it unset.
		if (isEditable())
			go.setDordarexROIID(Integer.toString(id));
		// Always two-dimensional, with the filled flag taken from Solid and the units from
		// spacingType.
		go.setGraphicDimensions(2);
		go.setGraphicFilled(YN.get(isSolid()));
		go.setGraphicAnnotationUnits(spacingType);
		return go;
	}

	public void setID(int i) {
		// Raising the counter keeps new IDs above any ID already assigned: setting 40 while the
		// counter is 7 makes the next new shape 41.
		id = i;
		if (id > (roiID.get()))
			roiID.set(id);
	}

	public int getID() {
		return id;
	}

	public void setShutterMode(boolean shutter) {
		// Only these four types can be shutters; any other type is forced off whatever the
		// argument. Turning shutter mode on also switches to the shutter outline color, and
		// turning it off leaves the color as it is.
		if (!(this instanceof CircleOverlay || this instanceof RectangleOverlayMPR || this instanceof CurveOverlay
				|| this instanceof PolygonOverlay)) {
			setState(OverlayState.Shutter, false);
			return;
		}

		setState(OverlayState.Shutter, shutter);
		if (shutter) {
			objCol = Shutter.OUTLINE_COLOR;
		}
	}

	public void setShutterValue(int v) {
		shutterValue = v;
	}

	public OverlayFrame getOverlayFrame() {
		// Only BinBMPShutter masks expose an overlay frame.
		if (shutterMask instanceof BinBMPShutter) {
			return ((BinBMPShutter) shutterMask).getOverlayFrame();
		}
		return null;
	}

	public boolean isShutter() {
		return state.contains(OverlayState.Shutter);
	}

	public boolean isCompleted() {
		return (initStep < 0);
	}

	public void dimm(int xo, int yo, int w, int h, int percent, BufferedImageHolder bi) {
		// Scales the red, green and blue channels of a rectangle of the holder's pixels by
		// percent, changing only int[] image data. A negative origin shortens the size and the
		// rectangle is clipped to the image: xo = -5 with w = 20 becomes xo = 0, w = 15.
		if (xo < 0)
			w += xo;
		if (yo < 0)
			h += yo;
		xo = Math.max(xo, 0);
		yo = Math.max(yo, 0);
		w = Math.min(w, bi.width - xo);
		h = Math.min(h, bi.height - yo);
		// Row-major index; after each row it skips to the start of the rectangle in the next row.
		int p = yo * bi.width + xo;
		// The int compound assignment truncates, so 50 becomes 128, and each channel ends up as
		// value times that factor divided by 256 (200 at 50 percent gives 100).
		percent *= 2.56;
		Object rawdata = bi.getImageArray();
		if (rawdata instanceof int[]) {
			final int[] data = (int[]) rawdata;
			for (int y = 0; y < h; ++y) {
				for (int x = 0; x < w; ++x) {
					int r = ((data[p] >> 16) & 0xff) * percent;
					int g = ((data[p] >> 8) & 0xff) * percent;
					int b = (data[p] & 0xff) * percent;
					data[p++] = ((r << 8) & 0xff0000) + (g & 0xff00) + ((b >> 8) & 0xff);
				}
				p += bi.width - w;
			}
		}
	}

	/**
	 * Gives po its own copies of this shape's state, companions, color, bounds, handles and unit
	 * vectors. Companions that are shapes are deep-cloned through cloneAll; other companions, and
	 * listeners that were not companions, are shared with the original.
	 */
	public void cloneReferences(PresentationObject po) {
		int i = 0;
		Overlay[] newOwnedObj = null;
		java.util.List<PresentationObject> newTransListeners = null;
		java.util.ArrayList<PresentationObject> cpTransListeners = null;
		// The flag set is cloned so later changes on either object stay separate.
		po.state = state.clone();

		if (translationListeners != null) {
			cpTransListeners = new ArrayList<PresentationObject>(translationListeners);
		}

		if (ownedCompanions != null) {
			newOwnedObj = new Overlay[ownedCompanions.length];
			int j = 0;
			for (i = 0; i < ownedCompanions.length; i++) {
				if (ownedCompanions[i] != null) {
					if (ownedCompanions[i] instanceof PresentationObject) {
						PresentationObject clonedPO = ((PresentationObject) ownedCompanions[i]).cloneAll();
						// For a syncable target, each cloned companion gets the target as owner
						// and the target's ID.
						if (po instanceof SyncablePresentationObject) {
							clonedPO.setCompanionOwner((SyncablePresentationObject) po);
							clonedPO.setID(po.getID());
						}
						if (clonedPO != null) {
							newOwnedObj[j] = clonedPO;
							if (translationListeners != null) {
								// A companion that listened to this shape's translation is
								// replaced by its clone in the copy's listener list.
								if (translationListeners.indexOf(ownedCompanions[i]) >= 0) {
									if (newTransListeners == null)
										newTransListeners = new ArrayList<PresentationObject>(
												translationListeners.size());
									newTransListeners.add(clonedPO);
									cpTransListeners.remove(ownedCompanions[i]);
								}
							}
							j++;
						} else {
							if (translationListeners != null) {
								if (translationListeners.indexOf(ownedCompanions[i]) >= 0) {
									cpTransListeners.remove(ownedCompanions[i]);
								}
							}
						}
					} else {
						newOwnedObj[j++] = ownedCompanions[i];
					}
				} else
					newOwnedObj[j++] = null;
			}
		}

		if (cpTransListeners != null) {
			if (newTransListeners == null)
				newTransListeners = new ArrayList<PresentationObject>();
			newTransListeners.addAll(cpTransListeners);
		}

		// The copy starts deselected.
		po.select(false);

		Color newColor = null;
		if (objCol != null) {
			// The color is rebuilt from its component values, including alpha.
			newColor = new java.awt.Color(objCol.getRed() / 255.0f, objCol.getGreen() / 255.0f,
					objCol.getBlue() / 255.0f, objCol.getAlpha() / 255.0f);
		}

		Rectangle newBounds = null;
		if (bounds != null) {
			newBounds = (java.awt.Rectangle) bounds.clone();
		}

		PresentationHandle[] newHandles = null;
		if (handles != null) {
			newHandles = new PresentationHandle[handles.length];
			i = 0;
			for (PresentationHandle ph : handles) {
				// A color chooser handle is rebuilt against the copy, which must then be a
				// TextOverlay; other handles are cloned.
				if (ph instanceof ColorChooserHandle) {
					newHandles[i] = new ColorChooserHandle((TextOverlay) po, ph.x, ph.y);
				} else if (ph != null) {
					newHandles[i] = ph.clone();
				} else {
					newHandles[i] = null;
				}
				i++;
			}
		}

		// Copies this object's shutter mask into po.
		if (shutterMask != null) {
			po.shutterMask = shutterMask.clone();
		}

		// All copied references are installed on po in one call.
		po.setClonedParameters(newOwnedObj, newTransListeners, newColor, newBounds, newHandles,
				ReferencedObjectsCloning.clone(unitx), ReferencedObjectsCloning.clone(unity));
	}

	public void setClonedParameters(Overlay[] ownedObj, java.util.List<PresentationObject> newTransListeners,
			java.awt.Color col, java.awt.Rectangle rect, PresentationHandle[] handles, double[] unitx, double[] unity) {
		ownedCompanions = ownedObj;
		translationListeners = newTransListeners;
		objCol = col;
		bounds = rect;
		this.handles = handles;
		this.unitx = unitx;
		this.unity = unity;
	}

	abstract public PresentationObject cloneAll();

	public PresentationObject copyTo(View otherView, OverlaySynchronizationMode mode) {

		// Order matters: clone, copy references, give a new ID, then bind the copy and every
		// companion to the other view's image state and owner.
		PresentationObject copy = cloneAll();
		cloneReferences(copy);

		// The new ID is set after cloning so the companions, which got the old ID in
		// cloneReferences, take the new one.
		copy.regenerateID();
		copy.setImageState(otherView.getImageState());
		copy.setOwner(otherView);

		Overlay[] companions = copy.getCompanions();
		if (companions != null) {
			for (final Overlay copyCompanion : companions) {
				copyCompanion.setImageState(otherView.getImageState());
				copyCompanion.setOwner(otherView);
			}
		}

		return copy;
	}

	public void regenerateID() {
		// Takes a fresh ID and pushes it to every shape companion, keeping them grouped under one
		// ID.
		id = roiID.incrementAndGet();
		if (ownedCompanions != null) {
			for (Overlay companion : ownedCompanions) {
				if (companion instanceof PresentationObject) {
					((PresentationObject) companion).setID(id);
				}
			}
		}
	}

	public boolean isShowOnSmallViews() {
		return false;
	}

	final protected boolean showHandles() {
		return state.contains(OverlayState.ShowHandles);
	}

	protected boolean isHandleClicked(int x, int y) {
		// Unlike getClickedHandleIndex, this requires handles to be non-null.
		for (PresentationHandle h : handles) {
			if (h.mousePressed(x, y)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isHideAllROIs() {
		return hideAllROIs;
	}

	public static void setHideAllROIs(boolean b) {
		hideAllROIs = b;
	}

	public void setShapeChanged(boolean shapeChanged) {
		this.shapeChanged = shapeChanged;
	}

	public boolean annotationParentSelected() {
		// True only when the view's selected shape has this exact object as its annotation.
		if (owner != null) {
			PresentationObject poParent = getView().getSelectedPO();
			if (poParent != null) {
				if (poParent.getAnnotation() == this)
					return true;
				else
					return false;
			} else
				return false;
		} else
			return false;
	}

	public void adjustToRendererPlane(IImageState is) {
		setImageState(is);
		toScreen();
	}

	public boolean isColorUserDefined() {
		// Reference comparison: a distinct Color with the default's values still counts as
		// user-defined.
		return OverlayConfig.mappingColor != objCol;
	}

	private boolean isRGBRenderer() {
		final View v = getView();
		if (v == null) {
			return false;
		} else {
			// With an RGB renderer the menu offers neither profile nor histogram.
			return v.getRenderer() instanceof RDCRendererRGB;
		}
	}

	private class CopyToSelectedImages extends AbstractStandardMenuItem {

		private boolean sync;

		public CopyToSelectedImages(boolean sync, boolean enabled) {
			super(Messages.getString("PresentationObject.CopyToSelectedImages") + //$NON-NLS-1$
				(sync ? Messages.getString("PresentationObject.WithSynchronization") : ""), //$NON-NLS-1$ //$NON-NLS-2$
				true);
			this.sync = sync;
			this.enabled = enabled;
		}

		public void menuItemSelected() {
			// The synced variant copies with image-coordinate synchronization; the other copies
			// with synchronization off.
			getView().copyToSelectedVis(PresentationObject.this,
					sync ? OverlaySynchronizationMode.IMAGE_COORDINATES : OverlaySynchronizationMode.OFF);
		}
	}

	private class Histogram extends AbstractCheckBoxMenuItem {

		public Histogram() {
			super(Messages.getString("PresentationObject.ValueHistogram"), true, false); //$NON-NLS-1$
		}

		@Override
		public boolean isChecked() {
			HistogramOverlay hi = getHistogramOverlay();
			return  hi != null && hi.isVisible();
		}

		@Override
		public void menuItemSelected(boolean checked) {
			HistogramOverlay histogram = getHistogramOverlay();
			// The overlay is created on the first check; creation returns null when there is no
			// histogram data, and the item then logs and does nothing.
			if (getHistogramOverlay() == null) {
				histogram = createHistogramOverlay();
			}
			if (histogram == null) {
				Overlay.log.warn("Creating histogram overlay failed");
				return;
			}
			histogram.setVisible(checked);
			// The view is repainted only when the histogram is shown.
			if (checked) {
				shapeChanged = true;
				toScreen();
				getView().invalidate();
				getView().repaint();
			}
			if (PresentationObject.this instanceof SyncablePresentationObject) {
				((SyncablePresentationObject) PresentationObject.this).companionVisibilityChanged(histogram, checked);
			}
		}
	}

	private class Profile extends AbstractCheckBoxMenuItem {

		public Profile() {
			super(Messages.getString("PresentationObject.ValueProfile"), true, false); //$NON-NLS-1$
		}

		@Override
		public boolean isChecked() {
			DataProfile dp = getDataProfilePlot();
			return (dp != null) && dp.isVisible();
		}

		@Override
		public void menuItemSelected(boolean checked) {
			DataProfile profile = getDataProfilePlot();
			// Created on demand; createDataProfile needs this to be a PointSequence, which the
			// menu guarantees before offering the item.
			if (profile == null) {
				profile = createDataProfile();
			}
			profile.setVisible(checked);
			shapeChanged = true;
			getView().invalidate();
			getView().repaint();
			if (PresentationObject.this instanceof SyncablePresentationObject) {
				((SyncablePresentationObject) PresentationObject.this).companionVisibilityChanged(profile, checked);
			}
		}
	}

	private class Annotation extends AbstractCheckBoxMenuItem {

		public Annotation() {
			// Needs an existing annotation; getMenuEntriesImpl adds this item only after
			// getOrCreateAnnotation returned one.
			super(Messages.getString("PresentationObject.TextAnnotation"), true, getAnnotation().isVisible()); //$NON-NLS-1$
		}

		@Override
		public void menuItemSelected(boolean checked) {

			TextOverlay to = getAnnotation();
			to.setVisible(checked);
			// Records the user's choice so hiding by hand is kept apart from other hiding.
			to.setManuallyHidden(!checked);

			if (PresentationObject.this instanceof SyncablePresentationObject) {
				((SyncablePresentationObject) PresentationObject.this).companionVisibilityChanged(to, checked);
			}
		}
	}

	private class RemoveFromAllImages extends AbstractStandardMenuItem {

		public RemoveFromAllImages(boolean enabled) {
			super(Messages.getString("PresentationObject.RemoveFromAllImages"), true); //$NON-NLS-1$
			this.enabled = enabled;
		}

		public void menuItemSelected() {
			// The cast needs a syncable shape; the item is only built for one. Each relative's
			// companions are removed from its view before the relative itself.
			java.util.List<SyncablePresentationObject> syncList = ((SyncablePresentationObject) PresentationObject.this)
					.getRelatives();
			if (syncList != null) {
				for (Iterator<SyncablePresentationObject> iter = syncList.iterator(); iter.hasNext();) {
					final SyncablePresentationObject syncPO = iter.next();
					final View view = syncPO.getView();

					final Overlay[] companions = syncPO.getCompanions();
					if (companions != null) {
						for (final Overlay overlay : companions) {
							view.removeOverlay(overlay);
						}
					}

					view.removeOverlay(syncPO);
					view.repaint();
				}
			}
		}
	}

	private List<IMenuEntry> getMenuEntriesImpl() {
		List<IMenuEntry> menuEntries = new ArrayList<IMenuEntry>();
		boolean separatorAdded = false;

		// Copy and sync entries appear only in the default plugin.
		boolean isDefaultPlugin = (getView() != null)
				&& getView().getVis().getParent().getPlugin().isDefaultPlugin();

		if (isDefaultPlugin) {
			// The plain copy is enabled only when this shape is not itself a companion.
			menuEntries.add(new CopyToSelectedImages(false, companionOwner == null));
			if (this instanceof SyncablePresentationObject) {
				boolean isSynced = ((SyncablePresentationObject) this).isSynchronizationEnabled();
				// The synced copy is disabled once synchronization is active; remove-from-all is
				// enabled only when synced and removable.
				menuEntries.add(new CopyToSelectedImages(true, !isSynced));
				StringBuilder copyToOtherDisplays = new StringBuilder();
				copyToOtherDisplays.append(Messages.getString("PresentationObject.CopyToOtherDisplays")); //$NON-NLS-1$
				copyToOtherDisplays.append(Messages.getString("PresentationObject.WithSynchronization")); //$NON-NLS-1$
				menuEntries.add(new PresentationObjectActionWrapper(copyToOtherDisplays.toString(), "OVERLAY_COPY")); //$NON-NLS-1$
				menuEntries.add(new RemoveFromAllImages(isSynced && isRemoveable()));

			}
		}

		if (getView() != null) {
			menuEntries.addAll(getView().getMenuEntriesForPO(this));
		}

		// Has a side effect: an annotation may be created here, hidden.
		TextOverlay annotation = getOrCreateAnnotation();
		if (annotation != null) {
			// List.add returns true, so the flag records that one separator exists and the later
			// groups do not add another.
			separatorAdded = menuEntries.add(new SeparatorEntry());
			menuEntries.add(new Annotation());
		}

		if (supportsProfile() && (this instanceof PointSequence) && !isRGBRenderer() && isDefaultPlugin) {
			if (!separatorAdded) {
				separatorAdded = menuEntries.add(new SeparatorEntry());
			}
			menuEntries.add(new Profile());
		}

		// The histogram is offered only for Pixel units.
		if (supportsHistogram() && (spacingType == AnnotationUnits.Pixel) && !isRGBRenderer()) {
			if (!separatorAdded) {
				separatorAdded = menuEntries.add(new SeparatorEntry());
			}
			menuEntries.add(new Histogram());
		}

		return menuEntries;
	}

	private class PresentationObjectActionWrapper extends AbstractStandardMenuItem {

		private IPresentationObjectAction delegate;

		PresentationObjectActionWrapper(final String displayName, final String actionID) {
			this(displayName, PresentationObject.resolveAction(actionID));
		}

		PresentationObjectActionWrapper(final String displayName, final IPresentationObjectAction delegate) {
			super(displayName,
					(delegate != null) && (delegate.isEnabled() && delegate.isSupported(PresentationObject.this)));
			this.delegate = delegate;
		}

		@Override
		public void menuItemSelected() {
			delegate.perform(PresentationObject.this);
		}
	}

	static IPresentationObjectAction resolveAction(final String actionID) {
		// Actions that are not presentation-object actions resolve to null.
		PAction action = PActionRegistry.getAction(actionID);
		if (action instanceof IPresentationObjectAction) {
			return (IPresentationObjectAction) action;
		}
		return null;
	}

	public boolean isShowConnections() {
		return true;
	}

	@Override
	public String toString() {
		// The result is the class name, followed by the information entries in brackets separated
		// by commas when there are any.
		StringBuilder description = new StringBuilder(getClass().getName());

		java.util.List<IOverlayInformation> oi = getOverlayInformation();

		if (!CollectionUtils.isEmpty(oi)) {
			description.append('[');
			boolean isFirstLine = true;
			for (IOverlayInformation info : oi) {
				if (isFirstLine)
					isFirstLine = false;
				else
					description.append(", ");

				info.appendInformationText(description);
			}

			description.append(']');
		}
		return description.toString();
	}
}
