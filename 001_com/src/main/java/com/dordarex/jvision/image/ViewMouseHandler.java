/*
 * Routes the mouse press, drag, move, release and wheel events of one view to one of three
 * behaviours, chosen by the display plugin's current mouse sub-mode: rectangle zoom, selecting or
 * editing existing presentation objects, or placing a new one. wantsEvent decides beforehand
 * whether the view claims an event, and for selection presses it already selects an object; the
 * later press, drag and release callbacks dispatch on the same sub-mode tests. An EnumSet of
 * States carries one gesture across these calls, for example Greedy hands a whole
 * press-drag-release sequence to the view, and ROICreation plus GetMoves keep moves flowing to an
 * object being drawn. activePO and POtext hold the selected object and the text overlay being
 * edited, and FunctionExecutor repeats operations on the sibling copies of multi-view overlays in
 * their own views' handlers.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.base.data.MissingWindowCreator;
import com.dordarex.jvision.image.fithandler.ViewportDefinition;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.main.AbstractMouseModeInfo;
import com.dordarex.jvision.overlay.DataProfile;
import com.dordarex.jvision.overlay.HistogramOverlay;
import com.dordarex.jvision.overlay.IEditableOverlay;
import com.dordarex.jvision.overlay.IMultiViewOverlay;
import com.dordarex.jvision.overlay.LocalizerHighlight;
import com.dordarex.jvision.overlay.MiniLocalizerOverlay;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.RectangleOverlayMPR;
import com.dordarex.jvision.overlay.SyncablePresentationObject;
import com.dordarex.jvision.overlay.TextOverlay;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Handler for mouse events at a view.
 */
public class ViewMouseHandler extends Component implements IViewMouseHandler, MouseMotionListener, MouseWheelListener {
	private static final ALogger log = ALogger.getLogger(ViewMouseHandler.class);

	/**
	 * Read once when the class loads. When true, a finished measurement ends the placement mode
	 * unless the object asks to keep its edit mode (see deactivateMeasurement(boolean)).
	 */
	public static final boolean deactivateMeasurementAfterDrawing = Config.impaxee.jvision.MEASUREMENT.DeactivateMeasurementAfterDrawing
			.get();

	/**
	 * Shared by all handlers. mouseMoved offers move events to visible presentation objects only
	 * while this is true, and the updater below keeps it in step with configuration.
	 */
	private static boolean paintConnections = false;

	/**
	 * Created during class initialisation, so the listener is registered and the flag holds its
	 * configured value before any handler exists.
	 */
	private static ConfigUpdater updater = new ConfigUpdater();

	public static boolean isPaintingConnections() {
		return paintConnections;
	}

	public static void setPaintingConnections(final boolean paint) {
		paintConnections = paint;
	}

	/**
	 * The constructor registers for one configuration key and calls configurationChanged(null)
	 * once, so the flag is set at once. Later notifications rewrite the static flag and ignore the
	 * path argument.
	 */
	private static class ConfigUpdater implements IConfigurationChangeListener {
		public ConfigUpdater() {
			ConfigurationProviderFactory.getConfig().registerConfigurationChangeListener(
					Config.impaxee.jvision.DISPLAY.showConnectionOverlayAndAnnotationOnMouseOver.getKey(), this);
			configurationChanged(null);
		}

		@Override
		public final void configurationChanged(final String path) {
			paintConnections = Config.impaxee.jvision.DISPLAY.showConnectionOverlayAndAnnotationOnMouseOver.get();
		}
	}

	private enum States {
		Greedy, // the view consumes the current press/drag/release sequence
		EditAfterCreate, // a text overlay is edited once its creation is done

		// Whether or not the view was locked before creation of P.O.
		WasLockedBefore,
		POCreation, ROICreation, // In the process of creating a ROI
		POModified, // PO has been selected, or start editing a PO (e.g. strart
								// moving a magnifying glass).
		GetMoves, // listen to MouseMoveEvents at handleMouseEvent(), not only
							// drag
		isEditingTextROI
		// an InputField or ActionField (TextOverlay) is in editing mode
	}

	/**
	 * Several flags may be set together; while a new object is being drawn, ROICreation, GetMoves
	 * and usually POCreation are all present.
	 */
	private Set<States> state = EnumSet.noneOf(States.class);

	/**
	 * The object currently selected or being created on this view, or null. POselectedOnThisView
	 * treats it together with POtext.
	 */
	protected PresentationObject activePO;
	protected View view;
	// The text field, for text placement
	private TextOverlay POtext;

	@Override
	public void setMouseMoveListener(final MouseMotionListener mouseMoveListener) {
		log.warn("Mouse motion listener not supported");
	}

	public ViewMouseHandler(final View view) {
		this.view = view;
	}

	/**
	 * Ending a text edit also deselects, through unEditTextROI. Nothing happens when no text
	 * overlay is held.
	 */
	@Override
	public void destruct() {
		unEditTextROI(); // If active text, remove it
	}

	@Override
	public PresentationObject getActivePO() {
		return activePO;
	}

	@Override
	public boolean roiCreationInProgress() {
		return state.contains(States.ROICreation);
	}

	@Override
	public boolean handleLocalizer(final MouseEvent e) {
		if (view.getVis() == null) {
			return false;
		}
		final List<LocalizerHighlight> overlays = view.getOverlays(LocalizerHighlight.class);
		if (CollectionUtils.isNotEmpty(overlays)) {
			LocalizerHighlight localizerHighlightOverlay = overlays.get(0);
			return localizerHighlightOverlay.handleMouseEvent(e);
		}
		return false;
	}

	@Override
	public boolean localizerWants(final MouseEvent e) {
		if (view.getVis() == null) {
			return false;
		}
		final IImageInformation ii = view.getVis().getImageInformation();
		if (ii != null) {
			final IImageInformation.ImageClass imageClass = ii.getImageClass();
			final IMouseModeInfo mode = getMouseModeInfo();
			// select the overlay only if in normal mode
			if (mode.getSubMode() == MouseSubModes.DEFAULT && imageClass == IImageInformation.ImageClass.CT) {
				final List<LocalizerHighlight> overlays = view.getOverlays(LocalizerHighlight.class);
				if (CollectionUtils.isNotEmpty(overlays)) {
					LocalizerHighlight localizerHighlightOverlay = overlays.get(0);
					return localizerHighlightOverlay.canHandleMouseEvent(e);
				}
			}
		}
		return false;
	}

	/**
	 * The tests run in a fixed order: first the view itself, then pending moves, then left-button
	 * presses. A press in default or selection sub-mode already performs selection through
	 * POmousePressed, and it is claimed if an object was selected anywhere before the press or is
	 * selected in any view afterwards.
	 */
	@Override
	public boolean wantsEvent(final MouseEvent e) {
		final Vis2 vis = view.getVisView();
		if (vis==null || vis.getData()==null) {
			return false;
		}
		final IMouseModeInfo mode = getMouseModeInfo();
		// Let view test if event is for it -> it might have overlays,
		// a localizer etc. and we have to consume the event.
		if (view.handleMouseEvent(e)) {
			// Greedy makes mouseDragged and mouseReleased pass the rest of this gesture straight
			// to the view, until the release or a wheel event clears it.
			state.add(States.Greedy);
			return true;
		}
		// GetMoves is set while an object is being created, so plain moves are claimed and the
		// unfinished object follows the pointer.
		if (state.contains(States.GetMoves) && e.getID() == MouseEvent.MOUSE_MOVED) {
			return true;
		}
		// Determine if the current view should (or wants) get an event
		if (e.getID() == MouseEvent.MOUSE_PRESSED && e.getButton() == MouseEvent.BUTTON1) {
			if (mode.isAnyPresentationObjectToPlace() || roiCreationInProgress()) {
				return true; // The mouse is in presentation object mode.
			}
			// Mouse is in normal mode or in selection mode.
			if (mode.getSubMode() == MouseSubModes.DEFAULT || mode.allowsSelection()) {
				// Taken before the press is processed, so a click that clears the previous
				// selection is still claimed by this view.
				final boolean anOverlayWasActive = (view.getDisplay().getSelectedPO() != null);
				// A press while this view is editing text stops the editing
				if (state.contains(States.isEditingTextROI)) {
					stopEditingTextROI();
				}
				// Determine whether presentation object selection was
				// successful.
				if (!mode.isAnyPresentationObjectToPlace()) {
					// Selection runs in two passes. The first tries only priority handles. The
					// second, non-priority pass runs when no priority handle took the press and
					// either nothing is selected here or the active object is not a priority
					// handle.
					final boolean isMousePressHandled = POmousePressed(e.getX(), e.getY(), true); // 1st
																																			// see
																																			// if
																																			// there's
																																			// a
																																			// priority
																																			// handle.
					if (!isMousePressHandled
							&& (!POselectedOnThisView() || (activePO != null && !activePO.isPriorityHandle()))) {
						POmousePressed(e.getX(), e.getY(), false); // 2nd
																													// see
																													// if
																													// we
																													// can
																													// select
																													// a
																													// P.O.
					}
				} else {
					// When an object is waiting to be placed, only the non-priority pass runs.
					POmousePressed(e.getX(), e.getY(), false);
				}
				// POmousePressed sets POtext when the press lands inside an active text overlay.
				if (POtext != null) {
					editTextROI(); // If user clicked on an active text ROI,
					// switch to edit mode
				}
				view.getVisView().repaint();
				return (anOverlayWasActive || POselected());
			} else if (mode.getSubMode() == MouseSubModes.ZOOM_RECT) {
				return true;
			}
		}
		return false;
	}

	/**
	 * If the view refuses to start a rectangle zoom, the mode may be left through escape when it
	 * is configured for one use. Otherwise the press point is clamped into [1, width-3] x [1,
	 * height-3] of the vis bounds and becomes the rectangle's start. For example, with width 500,
	 * x=-4 becomes 1 and x=520 becomes 497.
	 */
	private void onMousePressZoomRect(final MouseEvent e) {
		if (!view.startRectangleZoom()) {
			if (Config.impaxee.jvision.ZOOMRECT.UseOnlyOnce.get()) {
				MouseModeActionProvider.handleEscape();
			}
			// a zoom is already in progress
			return;
		}
		final Vis2 vis = view.getVisView();
		if (vis.hasData()) {
			int mx = e.getX();
			int my = e.getY();
			if (mx < 1) {
				mx = 1;
			}
			if (mx > vis.getBounds().width - 3) {
				mx = vis.getBounds().width - 3;
			}
			if (my < 1) {
				my = 1;
			}
			if (my > vis.getBounds().height - 3) {
				my = vis.getBounds().height - 3;
			}
			vis.startZoomRect(mx, my);
			vis.repaint();
		}
	}

	/**
	 * Clamps the end point the same way, normalises the rectangle held in Vis2's static start and
	 * end points, and turns it into a viewport given as fractions of the drawable size (width-3,
	 * height-3). It can also compute a window from the zoomed region's histogram, broadcasts the
	 * viewport, and only then applies that window.
	 */
	private void onMouseReleaseZoomRect(final MouseEvent e) {
		final Vis2 vis = view.getVisView();
		if (vis.hasData()) {
			int mx = e.getX();
			int my = e.getY();
			if (mx < 1) {
				mx = 1;
			}
			if (mx > vis.getBounds().width - 3) {
				mx = vis.getBounds().width - 3;
			}
			if (my < 1) {
				my = 1;
			}
			if (my > vis.getBounds().height - 3) {
				my = vis.getBounds().height - 3;
			}
			vis.stopZoomRect(mx, my);

			// handle negative zoom rect dimensions (e.g. zoom rect drawing from
			// right-bottom to top-left)
			final int wsign = Vis2.zoomRectEndPt.x - Vis2.zoomRectStartPt.x;
			final int hsign = Vis2.zoomRectEndPt.y - Vis2.zoomRectStartPt.y;
			if (wsign < 0) {
				Vis2.zoomRectStartPt.x = Vis2.zoomRectEndPt.x;
				Vis2.zoomRectEndPt.x = Vis2.zoomRectStartPt.x + Math.abs(wsign);
			}
			if (hsign < 0) {
				Vis2.zoomRectStartPt.y = Vis2.zoomRectEndPt.y;
				Vis2.zoomRectEndPt.y = Vis2.zoomRectStartPt.y + Math.abs(hsign);
			}

			// The width and height are inclusive pixel counts. A side shorter than a tenth of the
			// vis (integer division) is raised to that tenth. Example: width 503 gives a minimum
			// of 50, so a drag 10 px wide gives w=11, raised to 50, and normSizeX = 50/500 = 0.1.
			float w = (Vis2.zoomRectEndPt.x - Vis2.zoomRectStartPt.x) + 1;
			float h = (Vis2.zoomRectEndPt.y - Vis2.zoomRectStartPt.y) + 1;
			if (w < (vis.getBounds().width / 10)) {
				w = vis.getBounds().width / 10;
			}
			if (h < (vis.getBounds().height / 10)) {
				h = vis.getBounds().height / 10;
			}
			final float normSizeX = w / (vis.getBounds().width - 3);
			final float normSizeY = h / (vis.getBounds().height - 3);
			// The offsets come from the normalised start point; with width 503, a start at x=250
			// gives 0.5.
			final float normOffsetX = Vis2.zoomRectStartPt.x / (float) (vis.getBounds().width - 3);
			final float normOffsetY = Vis2.zoomRectStartPt.y / (float) (vis.getBounds().height - 3);
			IVOILUT zoomVLut = null;
			if (Config.impaxee.jvision.ZOOMRECT.autoWindowingForZoom.get()) {
				// Construct cropping rectange to compute respective histogram
				final IImageState imageState = view.getRenderer().getImageState();
				final double[] displayPoint1 = { Vis2.zoomRectStartPt.x, Vis2.zoomRectStartPt.y };
				final double[] displayPoint2 = { Vis2.zoomRectEndPt.x, Vis2.zoomRectEndPt.y };
				final double[] imagePoint1 = new double[2];
				final double[] imagePoint2 = new double[2];
				imageState.screenToImage(displayPoint1, imagePoint1, null);
				imageState.screenToImage(displayPoint2, imagePoint2, null);
				final PresentationObject presentationRect = new RectangleOverlayMPR(imagePoint1[0], imagePoint1[1],
						imagePoint2[0], imagePoint1[1], imagePoint1[0], imagePoint2[1], AnnotationUnits.Pixel);
				presentationRect.setImageState(imageState);
				presentationRect.updateLegend();
				final ImageRegion imageRegion = new ImageRegion(presentationRect);
				// Compute histogram for viewport
				final IImageRegionProperties imageRegionProperties = vis.getData().getFrameData().getRawDataContainer().getImageRegionProperties(imageRegion, 0, 0, null);
				// The window comes from the minimum and maximum of the region's histogram through
				// MissingWindowCreator.
				zoomVLut = MissingWindowCreator.createMinMaxWindowLevel(vis.getData().getImageInformation(), imageRegionProperties.getHistogram());
			}

			final ViewportDefinition viewPort = new ViewportDefinition(normOffsetX, normOffsetY, normSizeX, normSizeY, vis.getView());
			view.getRenderer().broadcastViewportChange(viewPort);

			// Both checks are needed, because zoomVLut stays null when auto windowing is off.
			if (Config.impaxee.jvision.ZOOMRECT.autoWindowingForZoom.get() && zoomVLut != null) {
				WindowLevelHelper.setWindowLevelForLastModifiedVis(zoomVLut.getWindowCenter(), zoomVLut.getWindowWidth(), this);
			}
			if (Config.impaxee.jvision.ZOOMRECT.UseOnlyOnce.get()) {
				MouseModeActionProvider.handleEscape();
			}
		}
	}

	/**
	 * Uses the same clamping as the press, so the rubber band never leaves the drawable area.
	 */
	private void onMouseDragZoomRect(final MouseEvent e) {
		final Vis2 vis = view.getVisView();
		if (vis.hasData()) {
			int mx = e.getX();
			int my = e.getY();
			if (mx < 1) {
				mx = 1;
			}
			if (mx > vis.getBounds().width - 3) {
				mx = vis.getBounds().width - 3;
			}
			if (my < 1) {
				my = 1;
			}
			if (my > vis.getBounds().height - 3) {
				my = vis.getBounds().height - 3;
			}
			vis.dragZoomRect(mx, my);
			vis.repaint();
		}
	}

	// react to mouse press in ROI select mode (click without moving)
	private void onMousePressROISelect(final MouseEvent e) {
		// refresh the view to update the display
		view.refresh();
	}

	// react to mouse release in ROI select mode (click without moving)
	private void onMouseReleaseROISelect(final MouseEvent e) {
		// The release is forwarded to the active object. The view is refreshed and repainted only
		// if it reports its image as invalid.
		final Vis2 vis = view.getVisView();
		POmouseReleased(e);
		if (view.isImgInvalid()) {
			view.refresh();
			vis.repaint();
		}
	}

	// react to mouse drad in ROI select mode (click and dragdmouse in selection
	// mode)
	private void onMouseDragROISelect(final MouseEvent e) {
		// Repaints only when the view accepted the drag and either no object is active, the active
		// object is not a priority handle, or the image became invalid. Dragging a priority handle
		// over a valid image therefore skips the repaint here.
		if (POmouseDragged(e) && (activePO == null || !activePO.isPriorityHandle() || view.isImgInvalid())) {
			view.repaint();
		}
	}

	// react to mouse press in ROI mode (click and dragd in placement mode)
	private void onMousePressROI(final MouseEvent e) {
		// There are three cases. A text edit in progress is ended and the press is consumed. A
		// creation already in progress gets the press forwarded to its object. Otherwise the
		// mode's object to place is initialised at the press point, in Display units when the mode
		// is screen-relative and in Pixel units otherwise, and its creation starts.
		PresentationObject po = null;
		// Views that disallow ROIs ignore the press entirely, including an open text edit.
		if (!view.allowROIs()) {
			return;
		}
		// Handle pressed mouse with condition: an active text ROI was being
		// edited, and this pressed mouse will stop it.
		if (state.contains(States.isEditingTextROI)) {
			unEditTextROI();
			return;
		}
		// The cast requires the plugin's mouse mode info to be an AbstractMouseModeInfo.
		final AbstractMouseModeInfo mouseMode = (AbstractMouseModeInfo) getMouseModeInfo();
		if (roiCreationInProgress()) {
			POmousePressed(e.getX(), e.getY(), false);
			view.repaint();
		} else {
			AnnotationUnits coords;
			if (mouseMode.isROIRelativeScreen()) {
				coords = AnnotationUnits.Display;
			} else {
				coords = AnnotationUnits.Pixel;
			}
			po = mouseMode.getPresentationObjectToPlace();
			if (po != null) {
				po.initPlacement(e.getX(), e.getY(), coords, mouseMode.isROIFilled(), mouseMode.isROIShuttered());
				startPresentationObjectCreation(po);

				// A multi-view overlay also starts creating a copy of itself in every other view
				// of the display.
				if (po instanceof IMultiViewOverlay) {
					copyToOtherViews((IMultiViewOverlay) po);
				}
			}
		}
	}

	@Override
	public void startPresentationObjectCreation(final PresentationObject po) {
		startPresentationObjectCreationImpl(po, true);
	}

	/**
	 * Steps in order: the magnifier is turned off, with HR painting suspended during the switch;
	 * the object is activated; the view background is locked except for the object, a leading text
	 * companion and the view's existing exclusions; then GetMoves and ROICreation are set so that
	 * moves and the release drive creation. The earlier lock state is kept in WasLockedBefore for
	 * onMouseReleaseROIImpl to restore. addToView is false when the object is already in the view,
	 * as in edit mode.
	 */
	void startPresentationObjectCreationImpl(final PresentationObject po, final boolean addToView) {
		// disable HR painting while switching off the magnifier
		final Vis2 vis = view.getVisView();
		if (vis != null) {
			vis.setHRPaintMode(false);
		}
		if (view instanceof ImgView2 && ((ImgView2) view).isMagnifierOn()) {
			((ImgView2) view).disableMagnifyingGlass();
		}
		if (vis != null) {
			vis.setHRPaintMode(true);
		}
		// Handle instance of TextROI as special case
		if (po instanceof TextOverlay) {
			state.add(States.EditAfterCreate);
		}
		// The P.O. is successfully created, activate.
		activatePresentationObject(po, addToView);
		// lock the view (such that no panning/.. while creating a ROI)
		final Set<Overlay> locks = new HashSet<>();
		if (view.getExcludeFromLock() != null) {
			locks.addAll(view.getExcludeFromLock());
		}
		locks.add(po);
		final Overlay[] companions = po.getCompanions();
		// Only a TextOverlay in the first companion slot is left out of the lock; other companions
		// stay locked.
		if (companions != null && companions.length > 0 && companions[0] != null && companions[0] instanceof TextOverlay) {
			locks.add(companions[0]);
		}
		setState(States.WasLockedBefore, view.lockBackground);
		view.lockBackground(true, locks);
		view.repaint();
		// Now wait for released
		state.add(States.GetMoves);
		state.add(States.ROICreation);
	}

	/**
	 * Copies start through the other view's startPresentationObjectCreation, which never reaches
	 * copyToOtherViews, so only the view where the press happened spreads the object.
	 */
	private void copyToOtherViews(final IMultiViewOverlay po) {
		for (VisData visData : view.getDisplay().getVis()) {
			final View otherView = visData.getView();
			if (otherView != view) {
				final PresentationObject copy = po.createCopyFor(otherView);
				// A view can decline a copy, in which case createCopyFor returns null.
				if (copy != null) {
					// do not create more copies...
					otherView.getMouseHandler().startPresentationObjectCreation(copy);
				}
			}
		}
	}

	@Override
	public void editPresentationObject(final PresentationObject overlay) {
		if (overlay instanceof IEditableOverlay) {
			((IEditableOverlay)overlay).startEditMode();

			new FunctionExecutor(overlay) {
				@Override
				void executeOn(final PresentationObject po, final ViewMouseHandler mouseHandler) {
					mouseHandler.startPresentationObjectCreationImpl(po, false);
				}
			}.execute();
		}
	}

	@Override
	public void deSelect() {
		view.lockBackground(false);
		if (view.getDisplay() != null) {
			final VisDisplay2 display=view.getDisplay();
			final PresentationObject selectedPO=display.getSelectedPO();
			if (selectedPO!=null) {
				final View view_of_selectedPO = selectedPO.getView();
				if (view_of_selectedPO==null || view_of_selectedPO.getDisplay()==null) {
					// orphaned ROI => remove
					display.setSelectedPO(null);
				}
				else {
					IViewMouseHandler vmh = view_of_selectedPO.getMouseHandler();
					if (vmh.POselectedOnThisView()) {
						vmh.deSelectOnThisView();
					}
				}
			} else if (POselectedOnThisView()) {
				deSelectOnThisView();
			}
		}
	}

	@Override
	public void deSelectOnThisView() {
		// activePO is the starting object. Each sibling's handler gets its activePO set to the
		// sibling before deselecting, so all copies of a multi-view overlay lose their selection
		// together.
		new FunctionExecutor(activePO) {
			@Override
			void executeOn(final PresentationObject po, final ViewMouseHandler mouseHandler) {
				mouseHandler.activePO = po;
				mouseHandler.deSelectOnThisViewImpl();
			}
		}.execute();
	}

	/**
	 * The display's selected object is cleared only when it is this handler's object. POtext is
	 * kept while text editing runs. Hot regions are turned back on only when no object is being
	 * created or placed.
	 */
	void deSelectOnThisViewImpl() {
		if (activePO != null) {
			activePO.select(false);
			if (view.getDisplay().getSelectedPO() == activePO) {
				view.getDisplay().setSelectedPO(null);
			}
		}
		activePO = null;
		if (POtext != null) {
			// do not reset if editing is already started!
			if (!isEditingTextROI()) {
				POtext = null;
			}
		}
		final VisDisplayData vdd = view.getDisplayData();
		if (vdd != null) {
			final IMouseModeInfo mmi = vdd.getDisplayPlugin().getMouseModeInfo();
			if (!roiCreationInProgress() && !mmi.isAnyPresentationObjectToPlace()) {
				view.getDisplayData().getDisplayPlugin().getMouseModeInfo().setHotRegionsInside(true);
			}
		}
		view.invalidate();
		view.repaint();
	}

	private void onMouseReleaseROI(final MouseEvent e) {
		POmouseReleased(e);
		// The release is forwarded first. Then creation completion is checked for this view and
		// for each sibling view of a multi-view overlay.
		new FunctionExecutor(activePO) {
			@Override
			void executeOn(final PresentationObject po, final ViewMouseHandler mouseHandler) {
				mouseHandler.activePO = po;
				mouseHandler.onMouseReleaseROIImpl();
			}
		}.execute();
	}

	/**
	 * When creation finishes, because checkPresentationObjectCreationStatus returns false, several
	 * things happen. The object leaves the lock exclusion set if the view was locked before, and
	 * the lock is released. Then either text editing starts for new text, or the object is
	 * deselected and reported as done. A lock held before creation is then restored. While
	 * creation continues, only a repaint happens.
	 */
	void onMouseReleaseROIImpl() {
		if (roiCreationInProgress()) {
			// Kept aside because the status check and deSelect may clear activePO.
			final PresentationObject act = activePO;
			setState(States.ROICreation, checkPresentationObjectCreationStatus());
			if (!roiCreationInProgress()) {
				if (state.contains((States.WasLockedBefore))) {
					if (act != null) {
						if (view.getExcludeFromLock() != null) {
							view.getExcludeFromLock().remove(act);
						}
					}
				}
				view.lockBackground(false);
				// EditAfterCreate was set when a TextOverlay started creation. POtext is set by
				// the status check when the object or one of its companions is text.
				if (state.contains((States.EditAfterCreate)) && POtext != null) {
					state.remove((States.EditAfterCreate));
					if (activePO!=null) {
						view.presentationObjectCreationDone(activePO);
					}
					editTextROI();
					// After switching to text editing, the mouse mode returns to its default
					// sub-mode.
					MouseModeActionProvider.setSubMode(MouseSubModes.DEFAULT);
				} else {
					deSelect();
					view.presentationObjectCreationDone(act);
					view.refresh();
					view.repaint();
				}
				if (state.contains((States.WasLockedBefore))) {
					view.lockBackground(true, view.excludeFromLock);
					state.remove((States.WasLockedBefore));
				}
				state.remove((States.GetMoves));
				return;
			}
		}
		if (roiCreationInProgress()) {
			view.repaint();
		}
		// A priority handle is deselected as soon as its gesture ends.
		if (activePO != null && activePO.isPriorityHandle()) {
			deSelect();
		}
	}

	private void onMouseDragROI(final MouseEvent e) {
		// This is also reached for plain moves through mouseMoved while GetMoves is set;
		// POmouseDragged tells the two apart by event id.
		POmouseDragged(e);
		if (roiCreationInProgress()) {
			view.repaint();
		}
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
		if (view != null) {
			view.handleMouseEvent(e);
		}
	}

	@Override
	public void mouseExited(final MouseEvent e) {
		if (view != null) {
			view.handleMouseEvent(e);
		}
	}

	@Override
	public void mouseClicked(final MouseEvent e) {
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		// With connection painting on and no creation running, visible objects get the move until
		// the first one reports a change, which causes a single repaint. The move is then treated
		// as a drag during creation (GetMoves), or passed to the view.
		boolean repaintView = false;
		if (!roiCreationInProgress() && paintConnections) {
			for (Overlay po : view.getVisiblePresentationObjects()) {
				if ((po instanceof PresentationObject) && ((PresentationObject)po).mouseMoved(e.getX(), e.getY())) {
					repaintView = true;
					break;
				}
			}
		}
		if (repaintView) {
			// a presentation object reacted to the move
			view.invalidate();
			view.repaint();
		}
		if (state.contains(States.GetMoves)) {
			// Get drags if waiting for moves
			mouseDragged(e);
		} else if (view != null) {
			// we don't allow drags, so we send it to view
			view.handleMouseEvent(e);
		}
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		// In a Greedy gesture the view gets every drag. Otherwise the drag is dispatched by
		// sub-mode, and rectangle zoom ignores drags while the display is at true size.
		final Vis2 vis = view.getVisView();
		if (state.contains(States.Greedy)) {
			vis.getView().handleMouseEvent(e);
			return;
		}
		final IMouseModeInfo mode = getMouseModeInfo();
		if (mode.getSubMode() == MouseSubModes.ZOOM_RECT) {
			if (vis.getData().getParent().getZoomMode() != ZoomMode.TRUESIZE) {
				onMouseDragZoomRect(e);
			}
		} else if (mode.getSubMode() == MouseSubModes.DEFAULT || mode.allowsSelection()) {
			onMouseDragROISelect(e);
		} else {
			onMouseDragROI(e);
		}
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		// In default or selection sub-mode, a press is a selection press unless an object waits to
		// be placed or creation is running. In every other sub-mode it is a placement press.
		final IMouseModeInfo mode = getMouseModeInfo();
		if (mode.getSubMode() == MouseSubModes.ZOOM_RECT) {
			onMousePressZoomRect(e);
		} else if (mode.getSubMode() == MouseSubModes.DEFAULT || mode.allowsSelection()) {
			if (!mode.isAnyPresentationObjectToPlace() && !roiCreationInProgress()) {
				onMousePressROISelect(e);
			} else {
				onMousePressROI(e);
			}
		} else {
			onMousePressROI(e);
		}
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		// A Greedy gesture ends here: the flag is removed and the release goes to the view.
		// Otherwise the dispatch mirrors mousePressed, except that a release while a priority
		// handle is active also takes the ROI path.
		final Vis2 vis = view.getVisView();
		if (state.contains(States.Greedy)) {
			state.remove((States.Greedy));
			vis.getView().handleMouseEvent(e);
			return;
		}
		final IMouseModeInfo mode = getMouseModeInfo();
		if (mode.getSubMode() == MouseSubModes.ZOOM_RECT) {
			if (vis.getData().getParent().getZoomMode() != ZoomMode.TRUESIZE) {
				onMouseReleaseZoomRect(e);
			}
		} else if (mode.getSubMode() == MouseSubModes.DEFAULT || mode.allowsSelection()) {
			if ((vis==null || !mode.isAnyPresentationObjectToPlace()) && !roiCreationInProgress() && (activePO == null || !activePO.isPriorityHandle())) {
				onMouseReleaseROISelect(e);
			} else {
				onMouseReleaseROI(e);
			}
		} else {
			onMouseReleaseROI(e);
		}
	}

	@Override
	public void mouseWheelMoved(final MouseWheelEvent e) {
		// A wheel event ends any Greedy gesture before the view handles it.
		state.remove((States.Greedy));
		view.handleMouseWheel(e);
	}

	/**
	 * Get the mouse mode functionality which is active at the actual display plugin.
	 *
	 * @return return the mouse mode functionality which is active.
	 */
	protected IMouseModeInfo getMouseModeInfo() {
		// Returns null when there is no view.
		if (view != null) {
			return (view.getDisplayData().getDisplayPlugin().getMouseModeInfo());
		}
		return null;
	}

	/**
	 * Returns true while the active object is still incomplete, and false once it is complete or
	 * when there is none. POtext is cleared first, so afterwards it is set only for completed
	 * text. On completion the method clears POCreation, takes a text overlay from the object or
	 * its companions into POtext (the last text companion wins), adds companions that are not yet
	 * in a view, and may end the measurement mode.
	 */
	private boolean checkPresentationObjectCreationStatus() {
		POtext = null;
		if (activePO != null) {
			final boolean cr = !activePO.isCompleted();
			if (!cr) {
				log.debug("Presentation object created: {} on {}", activePO, view.getImageInformation().getSOPInstanceUID());
				state.remove((States.POCreation));
				final boolean retainEditMode = activePO.retainEditModeAfterCompletion();
				if (activePO instanceof TextOverlay) {
					POtext = (TextOverlay) activePO;
				}
				final Overlay comp[] = activePO.getCompanions();
				if (comp != null) {
					for (int i = 0; i < comp.length; i += 1) {
						if (comp[i] instanceof TextOverlay) {
							POtext = (TextOverlay) comp[i];
						}
						// deSelect runs before and after every companion slot, null slots
						// included.
						deSelect();// Deselect the old P.O.
						// ...and activate the new P.O.
						if (comp[i] instanceof PresentationObject) {
							// Companions already attached to a view are not added again.
							// Companions that are not presentation objects are added as plain
							// overlays.
							if (((PresentationObject) comp[i]).getView() == null) {
								POadd((PresentationObject) comp[i]);
							}
						} else if (comp[i] != null) {
							view.addOverlay(comp[i]);
						}
						deSelect();
					}
				}
				// retainEditMode was read from the object before its companions were handled.
				// Objects that want further editing pass true here to keep the mode.
				deactivateMeasurement(retainEditMode);
				getMouseModeInfo().restoreStateAfterMeasurement(view);
			}
			return cr;
		}
		return false;
	}

	/**
	 * Handles the behavior when the mouse exits an view, for example to removes a measurement which is currently in the drawing process.
	 */
	@Override
	public void onExitView() {
		if (roiCreationInProgress() && !(activePO instanceof IMultiViewOverlay)) {
			if (getMouseModeInfo().isAnyPresentationObjectToPlace()) {
				onROIDelete(false);
			} else {
				deactivateMeasurement();
			}
		}
	}

	/**
	 * Deactivate the mouse mode handler which is associated with measurements if the current mouse mode handler is not for an arbitrary P.O. placement. If the <code>retainEditMode</code> parameter is <code>true</code>, the
	 * deactivation of the measurement will be interrupted to allow further editing (positioning, etc.) of the current mouse handler.
	 *
	 * @param retainEditMode whether the edit mode is kept after the presentation object was completed
	 */
	protected void deactivateMeasurement(final boolean retainEditMode) {
		// Example: with the flag true and retainEditMode false, the mode ends. With retainEditMode
		// true, it ends only when nothing is to be placed.
		if ((deactivateMeasurementAfterDrawing && !retainEditMode) || !getMouseModeInfo().isAnyPresentationObjectToPlace()) {
			deactivateMeasurement();
		}
	}

	/**
	 * Clears activePO before escaping, so the escape sees no active object on this handler.
	 */
	private void deactivateMeasurement() {
		activePO = null;
		MouseModeActionProvider.handleEscape();
	}

	/**
	 * True when any view of the display has a selection on its own handler, this view included.
	 */
	private boolean POselected() {
		// Is some P.O. selected on one of the other views?
		final List<VisData> visdataList = view.getDisplay().getVisDatas();
		boolean selected = false;
		for (VisData visdata : visdataList) {
			if (visdata.getView().getMouseHandler().POselectedOnThisView()) {
				selected = true;
				break;
			}
		}
		return selected;
	}

	@Override
	public boolean POselectedOnThisView() {
		// A held text overlay counts as a selection even when no object is active.
		return (POtext != null || activePO != null);
	}

	@Override
	public boolean editableRoiLocatedAt(final int mx, final int my) {
		final List<Overlay> presentationObjects = view.getOverlays();
		for (Overlay po : presentationObjects) {
			if (po instanceof PresentationObject) {
				final PresentationObject poToSet = (PresentationObject) po;
				// search for an editable ROI at the position or one still being created
				if ((poToSet.isEditable() && poToSet.inBounds(mx, my)) || !poToSet.isCompleted()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean priorityRoiLocatedAt(final int mx, final int my) {
		final List<Overlay> presentationObjects = view.getOverlays();
		for (Overlay po : presentationObjects) {
			if (po instanceof PresentationObject) {
				final PresentationObject poToSet = (PresentationObject) po;
				if (poToSet.isPriorityHandle()) {
					return poToSet.acceptsMousePressAt(mx, my);
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if the press was consumed. During creation, the active object takes every
	 * press. Otherwise the active object is asked first, and a take sets POModified; a press
	 * inside an active text overlay selects it for editing. After that, the visible objects whose
	 * priority-handle flag equals priority are tried in cyclic order starting after the active
	 * one, so repeated clicks on overlapping objects select each in turn. If none takes the press,
	 * an existing display selection is cleared (in the priority pass, only when the active object
	 * is a priority handle).
	 */
	protected boolean POmousePressed(final int mx, final int my, final boolean priority) {
		final Vis2 vis = view.getVisView();
		POtext = null;
		if (state.contains(States.POCreation) && activePO != null) {
			activePO.mousePressed(mx, my);
			return true;
		}
		state.remove((States.POModified));
		if (activePO != null) {
			if (activePO.mousePressed(mx, my)) {
				state.add((States.POModified));
				return true;
			}
			if (activePO.inBounds(mx, my)) {
				if (activePO instanceof TextOverlay) {
					POtext = (TextOverlay) activePO;
					return true;
				}
			}
		}
		if (vis != null) {
			final View v = vis.getView();
			final List<Overlay> presentationObjects = v.getVisiblePresentationObjects();
			// Example with 4 objects and the active one at index 1: i runs 2, 3, 0 and stops on
			// reaching 1 again. With no active object, start is -1, i runs 0 to 3, and cnt stops
			// the loop after 4 steps.
			int start = -1;
			int cnt = 0;
			if (activePO != null) {
				start = presentationObjects.indexOf(activePO);
			}
			if (start < 0) {
				start = -1;
			}
			boolean runOnce = false;
			// With one object that is also active, start is 0 and i also starts at 0, so the loop
			// condition alone would fail. runOnce forces a single pass and is cleared inside the
			// loop.
			if (presentationObjects.size() == 1) {
				runOnce = true;
			}
			if (!presentationObjects.isEmpty()) {
				// cycle through the objects, beginning after the active one
				for (int i = (start + 1) % presentationObjects.size(); runOnce || i != start
						&& cnt < presentationObjects.size(); i = (i + 1) % presentationObjects.size(), cnt += 1) {
					runOnce = false;
					if (presentationObjects.get(i) instanceof PresentationObject
							&& ((PresentationObject) presentationObjects.get(i)).isPriorityHandle() == priority) {
						final PresentationObject poToSet = (PresentationObject) presentationObjects.get(i);
						if (poToSet.mousePressed(mx, my)) {
							// Pressing the object that is already active keeps its selection
							// without selecting it again.
							if (activePO != poToSet) {
								setBackgroundForPriorityHandle(poToSet);
							}
							return true;
						}
					}
				}
			}
			// Last chance to deselect. We may have selected a P.O. on this view
			// or on another one, which we should deselect.
			if (v.getDisplay() != null && v.getDisplay().getSelectedPO() != null
					&& (!priority || (activePO != null && activePO.isPriorityHandle()))) {
				deSelect();
				v.lockBackground(false);
				v.getDisplayData().getDisplayPlugin().getMouseModeInfo().setHotRegionsInside(true);
			}
			return false;
		}
		return false;
	}

	@Override
	public void setBackgroundForPriorityHandle(final PresentationObject poToSet) {
		// Clears any current display selection first, then selects poToSet in this view and in
		// each sibling's view.
		final PresentationObject selectedPO = view.getDisplay().getSelectedPO();
		if (selectedPO != null) {
			deSelect();
			view.getDisplay().setSelectedPO(null);
		}
		new FunctionExecutor(poToSet) {
			@Override
			void executeOn(final PresentationObject po, final ViewMouseHandler mouseHandler) {
				mouseHandler.setBackgroundForPriorityHandleImpl(po);
			}
		}.execute();

	}

	/**
	 * Makes the object active and selected, sets it as the display selection, and locks the
	 * background around it. Hot regions are turned off only for objects that are not priority
	 * handles.
	 */
	void setBackgroundForPriorityHandleImpl(final PresentationObject poToSet) {
		activePO = poToSet;
		activePO.select(true);
		view.getDisplay().setSelectedPO(activePO);
		lockBackgroundForPOandCompanions(activePO);
		if (!activePO.isPriorityHandle()) {
			view.getDisplayData().getDisplayPlugin().getMouseModeInfo().setHotRegionsInside(false);
		}
	}

	@Override
	public void lockBackgroundForPOandCompanions(final PresentationObject po) {
		if (po != null && po.doBackgroundLock()) {
			final Set<Overlay> locks = new HashSet<>();
			if (view.getExcludeFromLock() != null) {
				locks.addAll(view.getExcludeFromLock());
			}
			locks.add(po);
			final Overlay co[] = po.getCompanions();
			if (co != null) {
				for (int c = 0; c < co.length; c += 1) {
					if (co[c] != null) {
						locks.add(co[c]);
					}
				}
			}
			final List<PresentationObject> v = po.getTranslationListeners();
			if (v != null) {
				for (int c = 0; c < v.size(); c += 1) {
					if (v.get(c) != null) {
						locks.add(v.get(c));
					}
				}
			}
			view.lockBackground(true, locks);
		}
	}

	@Override
	public boolean isEditingTextROI() {
		return state.contains(States.isEditingTextROI);
	}

	@Override
	public void stopEditingTextROI() {
		unEditTextROI();
		// Escape from measurement mode.
		PActionRegistry.getAction(MouseModeActionProvider.NORMAL_MOUSE_MODE).perform(null);
	}

	/**
	 * Returns whether the view accepted the event. A MOUSE_DRAGGED moves the active object; any
	 * other id, such as a move forwarded during creation, goes to mouseMovedWhileInit.
	 * mouseEventComplete is signalled in either case.
	 */
	protected boolean POmouseDragged(final MouseEvent e) {
		final Vis2 vis = view.getVisView();
		if (vis != null) {
			if (vis.getView().acceptMouseEvent(e)) {
				if (activePO != null) {
					if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
						activePO.mouseDragged(e.getX(), e.getY());
					} else {
						activePO.mouseMovedWhileInit(e.getX(), e.getY());
					}
				}
				vis.getView().mouseEventComplete(e);
				return true;
			}
		}
		return false;
	}

	/**
	 * If the view denied the last event, the release is first replayed through POmouseDragged so
	 * the object gets the final position. Priority handles deselect on release, and when the press
	 * modified an object (POModified) the view is told about it.
	 */
	protected void POmouseReleased(final MouseEvent e) {
		final Vis2 vis = view.getVisView();
		if (vis != null && vis.getView().getLastDenied()) {
			// Catch if last acceptMouseEvent was denied
			POmouseDragged(e);
		}
		if (activePO != null) {
			activePO.mouseReleased();
			if (activePO.isPriorityHandle()) {
				deSelect();
			}
		}
		if (state.contains(States.POModified)) {
			view.presentationObjectModified(activePO);
		}
	}

	@Override
	public void deleteROI(final PresentationObject po) {
		if (activePO == po) {
			onROIDelete();
		} else {
			view.removeOverlay(po);
		}
	}

	@Override
	public void onROIDelete() {
		onROIDelete(true);
	}

	/**
	 * Success is detected by activePO being null after POdelete. A non-removable object stays
	 * active, and nothing else changes.
	 */
	private void onROIDelete(final boolean updateHotRegionInsideMode) {
		final Vis2 vis = view.getVisView();
		POdelete();
		if (activePO == null) {
			// The ROI was successfully deleted:
			view.lockBackground(false);
			if (updateHotRegionInsideMode) {
				view.getDisplayData().getDisplayPlugin().getMouseModeInfo().setHotRegionsInside(true);
			}
			if (vis != null && vis.getView() != null) {
				vis.getView().refresh();
				vis.getView().repaint();
			}
		}
	}

	@Override
	public void onROIDeleteAll(final boolean leaveShutters) {
		deSelect();
		final List<Overlay> listCopy = new ArrayList<>(view.getPresentationObjects());
		try {
			for (Overlay ovl : listCopy) {
				if (ovl instanceof PresentationObject && ((PresentationObject)ovl).isRemoveable()) {
					if (!(((PresentationObject)ovl).isShutter() && leaveShutters)) {
						POdelete((PresentationObject)ovl);
					}
				}
			}
		} catch (Exception ex) {
			log.error("Error deleting presentation object: ", ex);
		}
		// In placement mode, hot regions are turned off after the clear.
		if (view.getDisplayData().getDisplayPlugin().getMouseModeInfo().isAnyPresentationObjectToPlace()) {
			view.getDisplayData().getDisplayPlugin().getMouseModeInfo().setHotRegionsInside(false);
		}
		view.lockBackground(false);
		if (view.isInView()) {
			view.refresh();
			view.repaint();
			final Vis2 vis = view.getVisView();
			if (vis != null) {
				vis.repaint();
			}
		}
	}

	/**
	 * Needs POtext to be non-null and a vis. The text area joins the vis component, editing
	 * starts, and isEditingTextROI is set. The last repaint is of this handler component.
	 */
	private void editTextROI() {
		final Vis2 vis = view.getVisView();
		view.refresh();
		vis.add(POtext.getTextArea());
		POtext.startEdit();
		state.add((States.isEditingTextROI));
		view.refresh();
		repaint();
	}

	/**
	 * Adds or removes one flag, for places where a boolean result decides membership.
	 */
	private void setState(final States status, final boolean value) {
		if (value) {
			state.add(status);
		} else {
			state.remove(status);
		}
	}

	@Override
	public void setEditingTextROI(final boolean editing) {
		setState(States.isEditingTextROI, editing);
	}

	@Override
	public void unEditTextROI() {
		final Vis2 vis = view.getVisView();
		if (POtext != null && vis != null) {
			state.remove((States.isEditingTextROI));
			vis.remove(POtext.stopEditing());
			deSelect();
		}
	}

	/**
	 * Makes po the active object, so the common deletion path and sibling propagation apply to it.
	 */
	private void POdelete(final PresentationObject po) {
		activePO = po;
		POdelete();
	}

	private void POdelete() {
		// Runs the deletion for activePO, and for each multi-view sibling, in that sibling's view
		// handler.
		new FunctionExecutor(activePO) {
			@Override
			void executeOn(final PresentationObject po, final ViewMouseHandler mouseHandler) {
				mouseHandler.activePO = po;
				mouseHandler.POdeleteImpl();
			}
		}.execute();
	}

	/**
	 * ROICreation is cleared even if the object cannot be removed. activePO becomes null only when
	 * the object was removed.
	 */
	void POdeleteImpl() {
		state.remove((States.ROICreation));
		if (activePO != null && activePO.isRemoveable()) {
			log.debug("Delete ROI {} at {}", activePO, view.getImageInformation().getSOPInstanceUID());
			activePO.select(false);
			if (view.getDisplay().getSelectedPO() == activePO) {
				view.getDisplay().setSelectedPO(null);
			}
			deletePOWithCompanions(activePO);
			activePO = null;
		}
	}

	/**
	 * A histogram, data profile or text companion that has an owner is only hidden, and the owner
	 * is told; text is also marked as manually hidden. Otherwise the object's companions are
	 * detached and removed, the object is taken off any object that lists it as a companion,
	 * mini-localizer and sync-list bookkeeping is done, and the overlay is removed.
	 */
	private void deletePOWithCompanions(final PresentationObject po) {
		if (po == null) {
			return;
		}
		final SyncablePresentationObject owner = po.getCompanionOwner(); // see if it's a companion, in which case just hide it
		if (owner != null && (po instanceof HistogramOverlay || po instanceof DataProfile || po instanceof TextOverlay)) {
			po.setVisible(false);
			if (po instanceof TextOverlay) {
				((TextOverlay)po).setManuallyHidden(true);
			}
			owner.companionVisibilityChanged(po, false);
			return;
		}
		// Removed entries are also dropped from this list, so the companion scan below does not
		// visit them.
		final List<Overlay> presentationObjects = view.getOverlays();
		final Overlay comp[] = po.getCompanions();
		for (int i = 0; comp != null && i < comp.length; i += 1) {
			if (comp[i] != null) {
				if (comp[i] instanceof PresentationObject) {
					po.removeCompanion((PresentationObject) comp[i]);
				}
				view.removeOverlay(comp[i]);
				presentationObjects.remove(comp[i]);
			}
		}

		// The deleted object may be a companion of others, so remove it from them
		for (Overlay o : presentationObjects) {
			if (o instanceof PresentationObject) {
				final PresentationObject curPO = (PresentationObject) o;
				if (curPO.hasCompanion(po)) {
					curPO.removeCompanion(po);
				}
			}
		}
		// If this is a mini localizer then handle delete
		if (po instanceof MiniLocalizerOverlay) {
			LocalizerManager.removeMiniLocalizerFrom(view.getDisplay(), (MiniLocalizerOverlay) po);
		}
		if (po instanceof SyncablePresentationObject) {
			((SyncablePresentationObject) po).removeFromSynclist();
		}

		view.removeOverlay(po);
		presentationObjects.remove(po);
	}

	private void POadd(final PresentationObject po) {
		activatePresentationObject(po, true);
	}

	/**
	 * Releases the lock held for a previous object. Incomplete objects are marked with POCreation,
	 * and the object is optionally added to the view. The previous object is deselected, and po
	 * becomes active in an unselected state. With a null po, only the unlock happens.
	 */
	private void activatePresentationObject(final PresentationObject po, boolean addToView) {
		if (activePO != null) {
			view.lockBackground(false);
		}
		if (po == null) {
			return;
		}
		po.select(false);
		if (!po.isCompleted()) {
			state.add((States.POCreation));
		}
		if (addToView) {
			view.addOverlay(po);
		}

		if (activePO != null) {
			activePO.select(false);
		}
		// Set po as active po
		activePO = po;
		view.refreshPresentationObjects();
	}

	@Override
	public void cancelPresentationObjectCreation() {
		state.remove((States.POCreation));
		state.remove((States.GetMoves));
	}

	/**
	 * Runs executeOn for the given object with this handler, then for each sibling of a multi-view
	 * overlay with the handler of the sibling's own view. Siblings are skipped when they have no
	 * view, sit in this view, or their view uses another handler type. A null object still runs
	 * once, with this handler.
	 */
	private abstract class FunctionExecutor {
		private final PresentationObject overlay;

		FunctionExecutor(final PresentationObject overlay) {
			this.overlay = overlay;
		}

		void execute() {
			executeOn(overlay, ViewMouseHandler.this);
			if (overlay instanceof IMultiViewOverlay) {
				for (PresentationObject sibling : ((IMultiViewOverlay) overlay).getSiblings()) {
					final View owner = sibling.getView();
					if (owner != null && owner != view && owner.getMouseHandler() instanceof ViewMouseHandler) {
						executeOn(sibling, (ViewMouseHandler) owner.getMouseHandler());
					}
				}
			}
		}

		abstract void executeOn(final PresentationObject po, final ViewMouseHandler mouseHandler);
	}
}
