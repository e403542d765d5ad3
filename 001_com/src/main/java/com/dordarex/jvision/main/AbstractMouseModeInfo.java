/*
 * Tracks the active mouse sub-mode and, for each mapped sub-mode, the overlay object that the next
 * mouse interaction should place. setSubMode does most of the work: it records the last
 * non-default mode, flips the hot-region flag, picks the overlay from a static enum map, and
 * notifies the registered listeners. getPresentationObjectToPlace either copies the stored object
 * for every placement in clone mode or hands it out once and clears it. A zoom and viewport centre
 * saved by storeStateBeforeMeasurement is held until restoreStateAfterMeasurement applies and
 * clears it, and the first save wins.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfoListener;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeInfoGlobal;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.renvorio.pacs.impaxee.mousemodeinfo.POCreationStatus;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.IViewMouseHandler;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.IViewportRestoreHandler;
import com.dordarex.jvision.overlay.OverlayType;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.ROIFactory;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.event.mouse.MousePreChargeHandlerFactory;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.vecmath.Vector2d;

public abstract class AbstractMouseModeInfo implements IMouseModeInfo {

	private static final ALogger log = ALogger.getLogger(AbstractMouseModeInfo.class);

	/**
	 * The constants are built when this nested class is first used, not when the outer class
	 * loads, so the crosshair icon is loaded only when a cursor is actually asked for.
	 */
	protected static class CursorHolder {
		protected CursorHolder() {
		}

		public static final Cursor DEFAULT_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
		public static final Cursor DEFAULT_PAN_CURSOR = new Cursor(Cursor.MOVE_CURSOR);
		public static final Cursor CROSSHAIR_CURSOR = createCrosshairCursor();

		/**
		 * Returns null when headless, and the JDK's predefined crosshair when the config flag asks
		 * for it. Otherwise it loads a 32-pixel icon and clears a gap around its centre.
		 */
		private static Cursor createCrosshairCursor() {
			if (Product.isHeadless())
				return null;

			if (Config.impaxee.jvision.MAIN.UseJavaDefaultCrosshair.get()) {
				log.debug("Using Java Default Crosshair");
				return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
			}

			PIcon icon = PIconFactory.createdFixedSizeIconFactory(!ComponentFactory.instance.isOnColorMonitor(), 32).loadIcon(CursorHolder.class,
					"cursor_zoomrect.gif");
			BufferedImage image = IconUtil.toBufferedImage(icon);
			// The cross hair cursor shall have a small transparent gap in the center,
			// so that the image content at the position of the mouse cursor can be seen better.
			// The active hot spot of the cross as set by Java must be in the intersection of
			// all the four parts of the cross. Thus we clear some pixels at the center of the cross.
			// Size of the cross is 32 x 32(currently)
			for (int i = 0; i < Config.impaxee.jvision.MEASUREMENT.CrossCursorGap.get(); i++) {
				// Each pass sets to 0 the pixels at distance i left, right, above and below
				// (15,15). With a gap of 3, rows and columns 13 to 17 through the centre are
				// cleared, and i=0 hits the centre itself. Gaps above 16 would index outside the
				// 32-pixel image.
				image.setRGB(15 - i, 15, 0);
				image.setRGB(15 + i, 15, 0);
				image.setRGB(15, 15 - i, 0);
				image.setRGB(15, 15 + i, 0);
			}
			// The hot spot (15,15) is the cleared centre, so the click point sits in the gap.
			return Toolkit.getDefaultToolkit().createCustomCursor(image, new Point(15, 15), "CROSSHAIR");
		}
	}

	/**
	 * Starts true and becomes false while any non-default sub-mode is active.
	 */
	protected boolean areHotRegionsInside = true;
	public MouseSubModes subMode = MouseSubModes.DEFAULT;
	/**
	 * Holds the most recent non-default sub-mode; only setSubMode changes it, and setLastSubMode
	 * reads it to toggle.
	 */
	public MouseSubModes lastSubMode = subMode;
	/**
	 * Copy-on-write iteration works on a snapshot, so a listener may add or remove listeners from
	 * inside a callback without breaking the loop.
	 */
	private final List<IMouseModeInfoListener> mouseModeListeners = new CopyOnWriteArrayList<IMouseModeInfoListener>();
	@SuppressWarnings("rawtypes")
	protected PresentationObject poInCreation;
	private boolean clone;
	private Object zoomValueBeforePO;
	private Vector2d centreBeforPO;
	/**
	 * A non-null handler marks a saved zoom and centre that are still waiting to be restored.
	 */
	private IViewportRestoreHandler restoreHandler;

	public AbstractMouseModeInfo() {
		super();
	}

	public AbstractMouseModeInfo(IMouseModeInfoListener m) {
		this();
		addMouseModeInfoListener(m);
	}

	@Override
	public void addMouseModeInfoListener(IMouseModeInfoListener m) {
		// The contains check keeps duplicates out, so each listener is called once per event.
		if (mouseModeListeners.contains(m) == false)
			mouseModeListeners.add(m);
	}

	@Override
	public boolean allowsSelection() {
		return false;
	}

	@Override
	public boolean areHotRegionsEnabled() {
		return true;
	}

	@Override
	public boolean areHotRegionsInside() {
		return areHotRegionsInside;
	}

	@Override
	public void setHotRegionsInside(boolean inside) {
		// Listeners hear only real changes; setting the same value again is silent.
		if (areHotRegionsInside != inside) {
			areHotRegionsInside = inside;
			informHotregionOutsideModeListeners();
		}
	}

	@Override
	public MouseSubModes getSubMode() {
		return subMode;
	}

	/**
	 * If a view was last modified, an ROI still being drawn is deleted; otherwise the selection is
	 * cleared. resetSubMode already notifies listeners, so the extra notify call means they get
	 * mode-changed twice.
	 */
	@Override
	public void handleEscape() {
		if (VisData.getLastModified() != null) {
			IViewMouseHandler vmh = VisData.getLastModified().getView().getMouseHandler();
			if (vmh.roiCreationInProgress()) {
				vmh.onROIDelete();
			} else {
				vmh.deSelect();
			}
		}
		resetSubMode();
		informMouseModeListeners();
	}

	@Override
	public boolean isNavigationAllowed() {
		return false;
	}

	@Override
	public void resetSubMode() {
		setSubMode(MouseSubModes.DEFAULT);
	}

	@Override
	public void setLastSubMode() {
		// While a non-default mode is active it equals lastSubMode, so the call drops to DEFAULT;
		// from DEFAULT it returns to lastSubMode. Example: MEASURE_ANGLE, then DEFAULT, then
		// MEASURE_ANGLE again.
		if (lastSubMode == MouseSubModes.DEFAULT && subMode == MouseSubModes.DEFAULT)
			return;
		if (lastSubMode == subMode)
			setSubMode(MouseSubModes.DEFAULT);
		else
			setSubMode(lastSubMode);
	}

	@Override
	public void setSubMode(MouseSubModes m) {
		subMode = m;
		// Any non-default mode is remembered and moves hot regions outside; DEFAULT moves them
		// back inside.
		if (m != MouseSubModes.DEFAULT) {
			lastSubMode = m;
			setHotRegionsInside(false);
			if (Product.isCDViewer())
				JVision2.getMainFrame().setTitle(
						Product.getProductName() + "  " + Product.getVersionString() + Product.getReleaseConstraintsText() + " - "
								+ Messages.getString("WindowTitleAddonTextForMeasurementInCDViewer"));
		} else
			setHotRegionsInside(true);

		// Modes missing from the map, DEFAULT among them, clear the pending overlay. Mapped modes
		// store the factory's object in clone mode, so each placement gets its own copy.
		OverlayType overlayType = OVERLAY_TYPES_PER_MOUSE_SUB_MODE.get(m);
		if (overlayType == null)
			placePresentationObject(null, true);
		else
			placePresentationObject(ROIFactory.getInstance(overlayType), true);

		informMouseModeListeners();
		// A non-global mode-info that switches to a plugin mouse mode resets the global mode-info
		// to DEFAULT.
		if (this instanceof MouseModeInfoGlobal == false && m.isPluginMouseMode()) {
			MouseModeInfoGlobal.getInstance().resetSubMode();
		}
	}

	protected void informMouseModeListeners() {
		for (IMouseModeInfoListener m : mouseModeListeners) {
			m.mouseModeChanged();
		}
	}

	@Override
	public void removeMouseModeInfoListener(IMouseModeInfoListener m) {
		mouseModeListeners.remove(m);
	}

	protected void informHotregionOutsideModeListeners() {
		for (IMouseModeInfoListener m : mouseModeListeners) {
			m.hotregionOutsideModeChanged(areHotRegionsInside);
		}
	}

	@Override
	public POCreationStatus getPresentationObjectCreationStatus() {
		// Bundles the pending object and all flags so the whole creation state can be put back
		// later through setPresentationObjectCreationStatus.
		return new POCreationStatus(poInCreation, clone, isROIFilled, isROIShuttered, isROIRelativeScreen);
	}

	@Override
	public void setPresentationObjectCreationStatus(POCreationStatus poCreationStatus) {
		poInCreation = poCreationStatus.getPOInCreation();
		clone = poCreationStatus.isCloneMode();
		isROIFilled = poCreationStatus.isROIFilled();
		isROIShuttered = poCreationStatus.isROIShuttered();
		isROIRelativeScreen = poCreationStatus.isROIRelativeScreen();
	}

	@Override
	public void storeStateBeforeMeasurement(IViewportRestoreHandler rh, Vector2d oldCentre, Object oldZoom) {
		// Later calls are ignored until a restore, so the state from before the first measurement
		// survives several measurements. The centre is copied, so later changes to the caller's
		// vector do not affect it.
		if (restoreHandler == null) {
			restoreHandler = rh;
			centreBeforPO = new Vector2d(oldCentre);
			zoomValueBeforePO = oldZoom;
		}
	}

	@Override
	public void restoreStateAfterMeasurement(View view) {
		// Zoom is restored before the centre. Clearing all three fields lets the next store take
		// effect; without a saved state the call does nothing.
		if (restoreHandler != null) {
			restoreHandler.restoreZoom(view, zoomValueBeforePO);
			restoreHandler.restoreViewportCenter(view, centreBeforPO.x, centreBeforPO.y);
			zoomValueBeforePO = null;
			centreBeforPO = null;
			restoreHandler = null;
		}

	}

	@Override
	public PresentationObject getPlacedPresentationObject() {
		return poInCreation;
	}

	@Override
	public void setPlacedPresentationObject(PresentationObject po) {
		// Unlike placePresentationObject, this leaves the clone flag as it was.
		this.poInCreation = po;
	}

	@Override
	public void placePresentationObject(PresentationObject m, boolean cloneMode) {
		poInCreation = m;
		clone = cloneMode;
	}

	@Override
	public PresentationObject getPresentationObjectToPlace() {
		if (poInCreation == null)
			return null;
		// A clone is a new instance of the same runtime class made through its no-argument
		// constructor, with colour and setup copied. Any failure returns null and keeps the
		// template.
		if (clone) {
			try {
				@SuppressWarnings("rawtypes")
				PresentationObject po = poInCreation.getClass().newInstance();
				po.setColor(poInCreation.objCol);
				poInCreation.copySetupTo(po);
				return po;
			} catch (Exception e) {
				return null;
			}
		} else {
			// Without cloning the object is handed out only once; a second call returns null.
			PresentationObject po = poInCreation;
			poInCreation = null;
			return po;
		}
	}

	@Override
	public boolean isAnyPresentationObjectToPlace() {
		return poInCreation != null;
	}

	/**
	 * Both segmentation polygon modes share POLY_MARKER. Unmapped modes place no overlay.
	 */
	private static final Map<MouseSubModes, OverlayType> OVERLAY_TYPES_PER_MOUSE_SUB_MODE = new EnumMap<MouseSubModes, OverlayType>(MouseSubModes.class);

	static {
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_ANGLE, OverlayType.ANGLE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_COBB_ANGLE, OverlayType.COBB_ANGLE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_ARROW, OverlayType.ARROW);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_TEXT, OverlayType.TEXT);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_CIRCLE, OverlayType.CIRCLE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_CIRCLE_3POINT, OverlayType.CIRCLE_3POINT);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_ELLIPSE, OverlayType.ELLIPSE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_RECTANGLE, OverlayType.RECTANGLE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_POLYGON, OverlayType.POLYGON);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.EMPR_SEGMENTATION_DRAW_BACKGROUND_POLYGON, OverlayType.POLY_MARKER);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.EMPR_SEGMENTATION_DRAW_STRUCTURE_POLYGON, OverlayType.POLY_MARKER);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_SPLINECURVE, OverlayType.CURVE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_MAGNETIC_CONTOUR, OverlayType.MAGNETIC_CONTOUR);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_DISTANCE, OverlayType.LENGTH);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_NORMAL_DISTANCE, OverlayType.NORMAL_DISTANCE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_RATIO, OverlayType.RATIO);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_BIDIMENSIONAL_LENGTH, OverlayType.BIDIMENSIONAL_LENGTH);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_HORIZONTAL_DISTANCE, OverlayType.HORIZONTAL_DISTANCE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.DRAW_CENTERLINE, OverlayType.CENTERLINE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.MEASURE_DOUBLE_CENTERLINE, OverlayType.DOUBLE_CENTERLINE);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.LEFT, OverlayType.LEFT);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.RIGHT, OverlayType.RIGHT);
		OVERLAY_TYPES_PER_MOUSE_SUB_MODE.put(MouseSubModes.STRAIGHTEN_IMAGE, OverlayType.STRAIGHTEN_IMAGE);
	}

	@Override
	public Cursor getCursor(Vis2 vis) {
		Cursor result;
		MouseSubModes currentMode = getSubMode();
		if (currentMode == MouseSubModes.DEFAULT) {
			result = CursorHolder.DEFAULT_CURSOR;
		} else {
			// Non-default modes take their cursor from the pre-charge handler factory and fall
			// back to the crosshair when it returns null; the crosshair is itself null when
			// headless.
			result = MousePreChargeHandlerFactory.getInstance().getCursor(currentMode);
			if (result == null) {
				result = CursorHolder.CROSSHAIR_CURSOR;
			}
		}

		return result;
	}

	// *********
	// Shuttered property
	// *********

	boolean isROIShuttered = false;

	@Override
	public boolean isROIShuttered() {
		return isROIShuttered;
	}

	@Override
	public void setROIShuttered(boolean shuttered) {
		isROIShuttered = shuttered;
	}

	// *********
	// Filled property
	// *********

	boolean isROIFilled = false;

	@Override
	public boolean isROIFilled() {
		return isROIFilled;
	}

	@Override
	public void setROIFilled(boolean filled) {
		isROIFilled = filled;
	}

	// *********
	// Relative screen property
	// *********

	boolean isROIRelativeScreen = false;

	/**
	 * This flag, like filled and shuttered, is carried in POCreationStatus snapshots.
	 */
	public boolean isROIRelativeScreen() {
		return isROIRelativeScreen;
	}

	public void setROIRelativeScreen(boolean relativeScreen) {
		isROIRelativeScreen = relativeScreen;
	}

}
