package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DisplaySetListenerAdapter;
import com.renvorio.pacs.impaxee.data.manager.IDataManagerListener;
import com.renvorio.pacs.impaxee.data.manager.IDisplaySetListener;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.renvorio.pacs.impaxee.hanging.model.RelativeInteger;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.PrimaryDimension;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.MultiPatientHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.livesync.IDisplayLiveSyncPositionHandler;
import com.renvorio.pacs.impaxee.livesync.ILiveSyncPosition;
import com.renvorio.pacs.impaxee.livesync.ILiveSyncView;
import com.renvorio.pacs.impaxee.livesync.ImgView2LiveSyncPositionHandler;
import com.renvorio.pacs.impaxee.navigation.AbstractDisplayNavigationHandler;
import com.renvorio.pacs.impaxee.navigation.IDisplayNavigationHandler;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.IPluginNavigationHandlers;
import com.renvorio.pacs.impaxee.plugin.PluginReusability;
import com.renvorio.pacs.impaxee.presentationstate.IPresStateApplicationFinishedListener;
import com.renvorio.pacs.impaxee.presentationstate.IPresStateApplicationFinishedListener.ImageModificationFlag;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStatePoolCollector;
import com.renvorio.pacs.impaxee.setlive.ISetLiveData;
import com.renvorio.pacs.impaxee.setlive.SetLiveUtil;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.sync.DisplaySynchronizationManager;
import com.renvorio.pacs.impaxee.sync.SynchronizationManager;
import com.renvorio.pacs.impaxee.sync.SynchronizationSupport;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolBar;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolbarLayout;
import com.renvorio.pacs.impaxee.windowingtree.WindowingTreeDlgListener;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImagePlaneInformation;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.gui.dialog.HideableDialogFactory;
import com.dordarex.gui.util.NameGenerator;
import com.dordarex.gui.util.TIcon;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorComponent;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.dnd.DisplaySetDropHandlerFactory;
import com.dordarex.jvision.dnd.IDisplaySetDropHandler;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.TEventHandler;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.PSChooserAction;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.main.ImageNavigationActions;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.overlay.PointOverlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.statistics.OverlayStatisticsManager;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.plugin.DefaultDisplayPlugin;
import com.dordarex.jvision.plugin.DefaultPlugin;
import com.dordarex.jvision.toptoolbar.DisplayLayoutDataActionProvider;
import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.toptoolbar.FourDLoopModeActionProvider;
import com.dordarex.jvision.toptoolbar.LoopModeActionProvider;
import com.dordarex.jvision.toptoolbar.MainLayoutActionProvider;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.event.IVisNavigationEventHandler;
import com.dordarex.jvision.vis.event.VisNavigationEvent;
import com.dordarex.jvision.vis.event.mouse.VisDisplayMouseMoveIndicator;
import com.dordarex.jvision.vis.layout.LytDisplay;
import com.dordarex.jvision.vis.layout.LytDisplayVariable;
import com.dordarex.jvision.vis.layout.LytScreen;
import com.dordarex.jvision.vis.layout.StateLytDisplay;
import com.dordarex.jvision.vis.layout.StateLytScreen;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.ImageIcon;
import javax.vecmath.Vector2d;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This class gives one 'display' which is shown on the monitor. It shows several
 * Vises and has a toolbar for sync and scrolling. 
 */
public class VisDisplay2 extends MultiMonitorComponent implements TEventHandler,
		WindowingTreeDlgListener, AdjustmentListener, PDataProvider {

	public static enum DropRegionType {
		AUTO_SCROLL, INSERT, REGISTRATION
	}

	public static enum NavigationPositionOption {
		SHOW_STOP_SIGNS_IF_NECESSARY, SKIP_REPAINT, SKIP_SCROLL_BAR_UPDATE;
	}

	public enum ScrollBarBounds {
		UPPER_BOUNDS, LOWER_BOUNDS;
	}

	public static enum LytModeSwitchType {
		FORCED, CONDITIONAL, FULL_SIZE_SWITCH;
	}

	/** Data flavor for drag and drop */
	public static final DataFlavor dataFlavor = initDataFlavor();

	private static DataFlavor initDataFlavor() {
		try {
			// Returns null if the flavor cannot be created. Users of dataFlavor must handle null.
			return new DataFlavor("application/x-java-jvm-local-objectref");
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Static registration: one listener serves all displays and stays registered for the lifetime
	 * of the class.
	 */
	private static final DisplayClearingDataSelectionManagerListener patientListener;
	static {
		patientListener = new DisplayClearingDataSelectionManagerListener();
		DataSelectionManager.getInstance().addListener(patientListener);
		DataManager.getInstance().addListener(patientListener);
	}

	/**
	 * Sets whether the warning on mixing patients should appear only once.
	 * Enabling it allows the warning to be shown once more.
	 * 
	 * @param warnOnlyOnceOnNextPatientMixture
	 *            <code>true</code> to warn only once
	 */
	public static void setWarnOnlyOnceOnNextPatientMixture(
			boolean warnOnlyOnceOnNextPatientMixture) {
		// Enabling warn-once also re-arms the warning, so it appears one more time.
		VisDisplay2.warnOnlyOnceOnNextPatientMixture = warnOnlyOnceOnNextPatientMixture;
		if (warnOnlyOnceOnNextPatientMixture) {
			alreadyWarnedOnNextPatientMixture = false;
		}
	}

	/**
	 * Clears all displays showing another patient than the given one (if
	 * <code>isNew</code>), otherwise the displays showing the given patient.
	 */
	private static void clearPatient(IPatientRepresentation patient,
			boolean isNew) {
		// Last-modified changes are blocked during the bulk clear, so focus does not jump from
		// display to display. It is reset once at the end.
		VisData.blockLastModifiedChange(true);
		try {
			// A new patient selection clears all displays showing another patient. A removal in
			// multi-patient compare clears only the displays showing the removed patient.
			// References are compared by identity.
			for (VisDisplay2 display : mf.getAllDisplays()) {
				if (display.hasData()) {
					final IPatientRepresentation currentPatient = display.data
							.getPatientRepresentation();
					final boolean remove;
					if (isNew) {
						remove = currentPatient != patient;
					} else {
						remove = currentPatient == patient;
					}
					if (remove) {
						// The data count as removed only if the DataManager no longer knows the
						// patient. This suppresses temporary presentation states for data that are
						// gone.
						final boolean wasRemoved = DataManager.getInstance()
								.getPatientRepresentation(
										currentPatient.getPatientKey()) == null;
						display.clear(wasRemoved, false);
						display.resetType();
						display.repaint();
					}
				}
			}
			// The point-of-interest broadcast is switched off because its source may have been
			// cleared.
			if (View.isPointOfInterestBroadcasting()) {
				View.togglePointOfInterest();
			}
		} finally {
			VisData.blockLastModifiedChange(false);
			VisData.resetLastModified();
		}
	}

	private static final MainFrame2 mf = JVision2.getMainFrame();

	private static final IFetcher fetcher = DataManager.getInstance().getFetcher();

	private static class DisplayClearingDataSelectionManagerListener extends
			DataSelectionListenerAdapter implements IDataManagerListener {

		@Override
		public void newPatientSelected(DataSelectionManager pm,
				IPatientRepresentation prevPatient,
				IPatientRepresentation currentPatient,
				IPatientRepresentation newPatient) {
			clearPatient(currentPatient, true);
		}

		@Override
		public void hangingStateRemoved(IHanging hs) {
			// ignore
		}

		@Override
		public void patientAdded(IPatientRepresentation pd) {
			// ignore
		}

		@Override
		public void patientRemoved(IPatientRepresentation pd,
				boolean receivedFromOutside) {
			if (DataSelectionManager.getInstance()
					.isMultiPatientCompareActive()) {
				clearPatient(pd, false);
			}
		}

		@Override
		public void patientRepresentationModified(IPatientRepresentation prep) {
			// ignore
		}

		@Override
		public void patientsSorted(Comparator<IPatientData> comparator) {
			// ignore
		}

		@Override
		public void patientWillBeRemoved(IPatientRepresentation pd) {

		}
	}

	private static class ClearDisplaySetListener extends
			DisplaySetListenerAdapter {

		@Override
		public void displaySetsRemoved(final IDisplaySet[] dss,
				SplitAndSortChangeType type) {
			// The affected IDs are collected first, so each display is checked in constant time
			// per display set.
			boolean isLastModifiedCleared = false;
			VisData.blockLastModifiedChange(true);
			try {
				IntHashSet dss2remove = new IntHashSet(16);
				for (final IDisplaySet ds : dss) {
					dss2remove.add(ds.getID());
				}
				for (VisDisplay2 display : mf.getAllDisplays()) {
					if (display.hasData()
							&& dss2remove.contains(display.getData()
									.getDisplaySet().getID())) {
						isLastModifiedCleared |= display.hasLastModified();
						display.clear(true, false);
					}
				}
			} finally {
				// in case that the last-modified was cleared, set a new
				// last-modified on the first filled display
				VisData.blockLastModifiedChange(false);
				// Focus is moved only when a cleared display held it, and only after the block has
				// been lifted, because makeFirstFilledDisplayTheLastModified does nothing while
				// blocked.
				if (isLastModifiedCleared) {
					VisDisplay2.makeFirstFilledDisplayTheLastModified();
				}
			}
		}
	}

	private static final IDisplaySetListener displaySetListener;
	static {
		displaySetListener = new ClearDisplaySetListener();
		// register this listener in the DataManager
		DataManager.getInstance().addDisplaySetListener(displaySetListener);
	}

	private static final Color COLOR_NOSELECT = new Color(0x909090);
	private static final Color COLOR_SELECT = GuiUtil.isOnColorMonitor() ? new Color(
			0x18B5E9) : new Color(0xA0A0A0);

	private static final ImageIcon imgDNDInsertLeft = new TIcon(
			"/icons/visdisplay_dndinsertleft.gif");
	private static final ImageIcon imgDNDInsertRight = new TIcon(
			"/icons/visdisplay_dndinsertright.gif");

	private static final ImageIcon REGISTRATION_ICON_TOP = new TIcon(
			"/icons/RegistrationRegionTop.png");
	private static final ImageIcon REGISTRATION_ICON_BOTTOM = new TIcon(
			"/icons/RegistrationRegionBottom.png");

	private static final ImageIcon AUTO_SCROLL_LEFT_ICON = new TIcon(
			"/icons/AutoScrollLeft.gif");
	private static final ImageIcon AUTO_SCROLL_RIGHT_ICON = new TIcon(
			"/icons/AutoScrollRight.gif");
	private static final ALogger log = ALogger.getLogger(VisDisplay2.class);

	private static final String FILTER_NONE_ID = FilterActions
			.getFilterActionID(FilterActions.FilterType.None);

	private static final boolean showMostRecentPS = Config.impaxee.jvision.DISPLAY.ShowMostRecentPresentationState
			.get();

	private Map<String, PAction> actions = new HashMap<String, PAction>();

	/**
	 * This is global across all displays. Only one navigation drag can be active at a time, and
	 * navigDragOwner names the display that owns it.
	 */
	private static volatile boolean isNavigDragActive;

	private static VisDisplay2 navigDragOwner;
	private static final AtomicInteger idCounter = new AtomicInteger();
	private Rectangle dropInsertRectBefore = new Rectangle();
	private Rectangle dropInsertRectAfter = new Rectangle();
	private Rectangle dropRectTopRight = new Rectangle();
	private Rectangle dropRectBottomLeft = new Rectangle();

	private final Set<DropRegionType> visibleDropRegions = EnumSet
			.noneOf(DropRegionType.class);

	private VisScreen2 visScreen;

	private VisDisplayToolBar toolBar;

	private VisDisplayScrollBar scrollBar;
	private final IDisplayNavigationHandler defaultNavigationHandler;
	private final IDisplayLiveSyncPositionHandler defaultLiveSyncPositionHandler;

	private final DisplaySynchronizationManager synchronizationManager;
	private final VisDisplayData data = new VisDisplayData(this);

	private boolean isScrollBarOn = true;
	private volatile boolean ignoreScrollbarUpdates;
	private List<Vis2> viss = new ArrayList<Vis2>();

	private int navigPos; // current position
	private int visIdCounter;
	private int virtualPos;
	private boolean isActive = true;
	private boolean isNavigThreadStarted;
	private NavigThread navigThread;
	private LytDisplay lyt;
	private boolean isFullSwitched;
	private boolean isFullFullSwitched;

	private boolean isSwitching = false;

	private boolean useSetDisplayTypeAfterNextReceive;

	private IPlugin setDisplayTypeAfterNextReceive = new DefaultPlugin();

	private ISetLiveData setLiveDataAfterNextReceive;

	private IDisplayState setDisplayStateAfterNextReceive;

	private PointOverlay poiMarker;

	private ILiveSyncView prevPoIView;

	private boolean isDetached;

	private boolean isPOStatisticsVisible;

	private PresentationObject selectedPO = null;

	private boolean frameRateWarning;

	private int temporaryWheelMovement = 0;

	/**
	 * Constructs an empty VisDisplay on the given screen.
	 */
	public VisDisplay2(VisScreen2 screen) {
		int id = idCounter.incrementAndGet();
		visScreen = screen;
		setOpaque(false);
		setLayout(null); // no layout, we'll position components manually

		setName(NameGenerator.getName("VisDisplay", id));

		synchronizationManager = new DisplaySynchronizationManager(this);

		toolBar = new VisDisplayToolBar(this);
		toolBar.setName(NameGenerator.getName("VisDisplayToolBar", id));
		scrollBar = new VisDisplayScrollBar(this);
		scrollBar.setModel(new NotifyingBoundedRangeModel());
		scrollBar.setName(NameGenerator.getName("VisDisplayScrollBar", id));
		this.defaultNavigationHandler = new DefaultDisplayNavigationHandler();
		this.defaultLiveSyncPositionHandler = new ImgView2LiveSyncPositionHandler(
				this);
		navigPos = 0;
		setVirtualPos(navigPos);
		updateScrollBar();
		scrollBar.addAdjustmentListener(this);

		// Set the default display layout according to the configuration.
		String defaultLayout = Config.impaxee.jvision.DISPLAY.DefaultLayout
				.get();
		if (defaultLayout.equalsIgnoreCase("FILM")
				|| defaultLayout.equalsIgnoreCase("STRIPE")) {
			// no display layout is created here
		} else {
			// any other value uses the configured display dimensions
			lyt = new LytDisplayVariable();
			lyt.setCols((int) Config.impaxee.jvision.DISPLAY.DefaultLayoutDisplayCols
					.get());
			lyt.setRows((int) Config.impaxee.jvision.DISPLAY.DefaultLayoutDisplayRows
					.get());
		}
		if (VisDisplayScrollBar.isHideScrollbar()
				|| VisDisplayToolBar.isToolbarMouseKnockingConfigured()) {
			// Tracks the mouse on the display to show hidden tool or scroll
			// bars.
			MouseListener moveIndicator = new VisDisplayMouseMoveIndicator(this);
			this.addMouseListener(moveIndicator);
			if (!VisDisplayScrollBar.isHideScrollbar()
					&& VisDisplayToolBar.isToolbarMouseKnockingConfigured()) {
				// also listen to the scroll bar if it is permanently shown
				getScrollBar().addMouseListener(moveIndicator);
			}
			if (!VisDisplayToolBar.isToolbarMouseKnockingConfigured()
					&& VisDisplayScrollBar.isHideScrollbar()) {
				// also listen to the tool bar if it is permanently shown
				getToolBar().addMouseListener(moveIndicator);
			}
		}
	}

	public void setSelectedPO(PresentationObject po) {
		this.selectedPO = po;
	}

	public PresentationObject getSelectedPO() {
		return (selectedPO);
	}

	public void setIsDetached(boolean newValue) {
		isDetached = newValue;
	}

	public void setPOStatisticsVisibility(boolean value) {
		isPOStatisticsVisible = value;
	}

	public boolean isDetached() {
		return isDetached;
	}

	/**
	 * Gets the virtual position for this display
	 * 
	 * @return the virtual position for this display
	 */
	public int getVirtualPos() {
		return virtualPos;
	}

	/**
	 * Sets the virtual position
	 * 
	 * @param value
	 *            the new virtual position
	 */
	public void setVirtualPos(int value) {
		virtualPos = value;
	}

	/**
	 * Identifies if the Display is aggregating
	 */
	public boolean isAggregating() {
		return data.getDisplayPlugin().isAggregating();
	}

	public boolean isDragAndDropEnabled() {
		return true;
	}

	/**
	 * Lets the first drop handler whose visible drop region contains the drop
	 * location handle the dropped display set.
	 * 
	 * @return <code>true</code> if the drop was handled
	 */
	public boolean handleDropAction(DropTargetDropEvent dtde,
			IDisplaySet sourceDisplaySet) {
		int[] dropCoordinates = getDropLocation(dtde);
		for (IDisplaySetDropHandler handler : DisplaySetDropHandlerFactory
				.getInstance().getDisplaySetDropHandlers()) {
			// Handlers are tried in factory order. The first one that accepts the drop inside its
			// visible region wins and hides all regions.
			if (isInsideVisibleDropRegion(handler.getType(),
					dropCoordinates[0], dropCoordinates[1])) {
				if (handler.handleDrop(this, sourceDisplaySet)) {
					hideAllDropRegions();
					return true;
				}
			}
		}
		return false;
	}

	public int[] getDropLocation(DropTargetDropEvent dtde) {
		DropTarget dt = (DropTarget) dtde.getSource();
		Component c = dt.getComponent();
		// The event location is shifted by the drop target's bounds, converting it into this
		// display's coordinates, where the hit rectangles are stored.
		int xp = dtde.getLocation().x + c.getBounds().x;
		int yp = dtde.getLocation().y + c.getBounds().y;
		return new int[] { xp, yp };
	}

	public boolean isInsideVisibleDropRegion(final DropRegionType type,
			int x, int y) {
		if (isShowingDropRegion(type)) {
			switch (type) {
			case INSERT:
				return dropInsertRectBefore.contains(x, y)
						|| dropInsertRectAfter.contains(x, y);
			case REGISTRATION:
			case AUTO_SCROLL:
				return dropRectTopRight.contains(x, y)
						|| dropRectBottomLeft.contains(x, y);
			default:
			}
		}
		return false;
	}

	public void hideAllDropRegions() {
		// A repaint is needed only if a region was visible.
		final boolean isRepaintRequired = !visibleDropRegions.isEmpty();
		visibleDropRegions.clear();
		if (isRepaintRequired) {
			// repaint only if a drop region was visible
			repaint();
		}
	}

	public void showDropRegion(final DropRegionType type) {
		visibleDropRegions.add(type);
	}

	public boolean isShowingDropRegion(final DropRegionType type) {
		return visibleDropRegions.contains(type);
	}

	public VisScreen2 getScreen() {
		return visScreen;
	}

	public void setScreen(VisScreen2 scr) {
		visScreen = scr;
	}

	public boolean isHotRegionsEnabled() {
		return true;
	}

	public boolean isMouseWheelZoomEnabled() {
		return true;
	}

	public boolean isPluginAllowed(IPlugin p) {
		return true;
	}

	public boolean isPopupEnabled() {
		return true;
	}

	/**
	 * Removes all vises and VisData from this display prior to applying a new
	 * plugin to the display.
	 */
	synchronized void clearForNewPlugin(boolean isTemporaryPSDisabled) {
		clear(false, true, isTemporaryPSDisabled, true);
	}

	/**
	 * Removes all vises and VisData from this display.
	 * 
	 * @param dataAreRemoved
	 *            <code>true</code> if the data were removed, which disables the
	 *            creation of temporary presentation states
	 * @param retainLastModified
	 *            <code>true</code> to keep the last modified vis
	 */
	public synchronized void clear(boolean dataAreRemoved,
			boolean retainLastModified) {
		clear(false, false, dataAreRemoved, retainLastModified);
	}

	public synchronized void clearByUser() {
		clear(true, false, false, false);
	}

	/**
	 * Removes all resources that are bound to this display
	 */
	public void cleanUp() {
		// After cleanUp, most methods fail. getVisViewCount alone copes with the null list.
		viss = null;
		visScreen = null;
		toolBar.release();
		toolBar = null;
		setDisplayTypeAfterNextReceive = null;
		setLiveDataAfterNextReceive = null;
		setDisplayStateAfterNextReceive = null;
		lyt = null;
	}

	/**
	 * The order matters. Dialogs tied to this display are closed first. Then the temporary
	 * presentation state is saved while the vises still hold their data. Then position, data and
	 * synchronization are reset, and the views emptied. Focus is moved only after that, so it
	 * cannot land on this display's old data.
	 */
	private synchronized void clear(boolean userTriggered,
			boolean forNewPlugin, boolean isTemporaryPSDisabled,
			boolean retainLastModified) {
		// A plugin switch keeps the detached window and the statistics dialog open.
		if (!forNewPlugin) {
			if (this.isDetached) {
				((DetachDisplay) PActionRegistry
						.getAction("DETACH_DISPLAY")).closeDetached();
			}
			if (this.isPOStatisticsVisible) {
				OverlayStatisticsManager.INSTANCE.closeDialog();
			}
		}
		// getData() returns the final field and is not null here, but an empty display set still
		// returns early. In that case the position and views are left untouched.
		if (getData() == null) {
			// fail-fast in order not to access empty data later
			return;
		}
		final IDisplaySet ds = getData().getDisplaySet();
		if (ds == null) {
			return;
		}
		// Temporary presentation states are skipped when the data were removed, since nothing
		// remains to store them for.
		if (!isTemporaryPSDisabled && hasData()
				&& Config.impaxee.jvision.DISPLAY.createTemporaryPresentationStates
						.get()) {
			// store PS of the current vises.
			try {
				getData().save();
			} catch (Exception ex) {
				log.error(
						"Problem during creation of temporary presentation state.",
						ex);
			}
		}
		final boolean hadLastModified = hasLastModified();
		if (hadLastModified) {
			// reset the action context
			ActionContextManager.singleton.contextChanged(null);
		}

		// Set the position to the beginning.
		navigPos = 0;
		setVirtualPos(navigPos);
		data.clear(forNewPlugin);
		synchronizationManager.reset();
		updateScrollBar();

		for (int i = 0; i < getVisViewCount(); i++) {
			getVisView(i).clear(true);
		}
		if (hadLastModified && !retainLastModified) {
			VisDisplay2.makeFirstFilledDisplayTheLastModified();
		}

		// A display without a main layout type takes the screen's layout type at 1x1. CONDITIONAL
		// avoids resetting full-size states when the display is already 1x1.
		if (this.lyt.getMainLayoutType() == null) {
			final MainLayoutType screenLayoutType = getScreen().getLyt()
					.getMainLayoutType();
			// Use the layout type from the screen with a 1x1 dimension.
			setLytMode(screenLayoutType.getNewLytDisplay(), 1, 1, false,
					VisDisplay2.LytModeSwitchType.CONDITIONAL, false);
		}

		repaint();

		// Only a clear by the user may unload the display set from the DataManager, and only if
		// configured. Errors are logged, so the display stays cleared.
		if (userTriggered) {
			boolean doUnload = Config.impaxee.jvision.SEQPANEL.UnloadSeqOnClearDisplay
					.get();
			if (doUnload) {
				try {
					DataManager.getInstance().removeDisplaySet(
							new IDisplaySet[] { ds },
							SplitAndSortChangeType.MANUAL_REMOVAL, true, false);
				} catch (Exception ex) {
					log.error("VisDisplay2", ex);
				}
			}
		}
		updateActionStates();
		updateSUVSelectionState();
	}

	void updateActionStates() {
		updatePSState();
		updateActionEnabledState("SET_LIVE");
		updateSUVEnabledState();
	}

	/**
	 * Updates the state of actions tied to the presentation state, i.e. enables
	 * the one which fits to the current VisDisplay PS, while disables the
	 * others.
	 */
	public void updatePSState() {
		if (hasAction("PS_CHOOSER")) {
			final PSChooserAction action = (PSChooserAction) getAction(
					"PS_CHOOSER");
			action.selectionChanged();
		}
	}

	/**
	 * Triggers a change of the enablement state of the action with the given ID
	 * for this display.
	 * 
	 * @param actionId
	 *            the ID of the action whose eneablement state should be updated
	 */
	private void updateActionEnabledState(String actionId) {
		if (hasAction(actionId)) {
			getAction(actionId).fireEnabledChanged();
		}
	}

	public void updateSUVEnabledState() {
		updateActionEnabledState("SUV");
	}

	public void updateSUVSelectionState() {
		if (hasAction("SUV")) {
			getAction("SUV").fireSelectionChanged();
		}
	}

	/**
	 * Triggers the update of the state selection for the zoom actions
	 */
	private void updateZoomState() {
		if (hasAction("ZOOM_TRUE_SIZE")) {
			getAction("ZOOM_TRUE_SIZE")
					.forcedSelectionChanged();
		}
		if (hasAction("ZOOM_NORMAL")) {
			getAction("ZOOM_NORMAL").forcedSelectionChanged();
		}
		if (hasAction("ZOOM_PIXEL_1x1")) {
			getAction("ZOOM_PIXEL_1x1")
					.forcedSelectionChanged();
		}
	}

	/**
	 * Adds all vises of this display to the given collector.
	 * 
	 * @param pspc
	 *            a PSPCollector
	 */
	public void createPresentationStates(
			final PresentationStatePoolCollector pspc) {
		if (getData() == null) {
			return;
		}
		for (final VisData vd : getVis()) {
			pspc.addVisData(vd);
		}
	}

	/**
	 * Resets the display type.
	 */
	public void resetType() {
		data.resetType();
	}

	public void resetFilter() {
		final PAction action = getAction(FILTER_NONE_ID);
		if (action != null) {
			action.perform(null);
		}
	}

	private void resetZoomMode() {
		data.resetZoomMode();
	}

	/**
	 * Adds the hot regions of all vises.
	 */
	public void addAllVisHRs() {

		ArrayList<Vis2> visCopy = new ArrayList<Vis2>(viss);
		for (Vis2 v : visCopy) {
			v.addHRs();
		}
	}

	public void setFrameRateWarning(boolean status) {
		frameRateWarning = status;
	}

	public boolean getFrameRateWarning() {
		return frameRateWarning;
	}

	public IDisplaySetListener getDisplaySetListener() {
		return displaySetListener;
	}

	/**
	 * Removes the hot regions of all vises.
	 */
	private void removeAllVisHRs() {
		for (Vis2 v : viss) {
			v.removeHRs();
		}
	}

	/**
	 * Updates the outside mode of the hot regions of all vises.
	 */
	public void updateAllVisHRsOutsideMode() {
		for (Vis2 v : viss) {
			v.updateHROutsideMode();
		}
	}

	/**
	 * Tells whether this display is switched normal.
	 */
	private boolean isSwitchedNormal() {
		return !isFullSwitched && !isSwitchedFullFull();
	}

	/**
	 * Tells whether this display is switched full.
	 */
	boolean isSwitchedFull() {
		return isFullSwitched && !isSwitchedFullFull();
	}

	/**
	 * Tells whether this display is switched full-full.
	 */
	boolean isSwitchedFullFull() {
		return isFullFullSwitched;
	}

	/**
	 * Toggles this display between normal and full size. Synchronized displays
	 * are switched along.
	 */
	public void switchFullDisplay(boolean repaint) {
		log.debug("Toggling switchFullDisplay()");
		switchFullSize(repaint);
		if (isSynchronized()) {
			// switch all displays full too
			for (VisDisplay2 vd : SynchronizationManager.getInstance()
					.getSynchronizedDisplays()) {
				if (vd == this) {
					continue;
				}
				// Only partners whose full state differs are toggled. Toggling all of them would
				// flip back those already in step.
				if (vd.isSwitchedFull() != isSwitchedFull()) {
					vd.switchFullSize(repaint);
				}
			}
			updateCurrentSynchronizationPosition();
		}
	}

	/**
	 * Could this VisDisplay be switched to full layout?
	 */
	public boolean canDoFullSwitch() {
		// A switch is possible when already switched, when a saved state exists, or when the
		// layout has more than one cell.
		return isFullSwitched || lyt.getSavedStateLyt() != null
				|| lyt.getCols() > 1 || lyt.getRows() > 1;
	}

	/**
	 * This method toggles the display from the normal to the full size switched
	 * mode or back. From full-full size, the screen layout is restored and, if
	 * the saved display or screen layout is 1x1, the display layout as well.
	 */
	private void switchFullSize(boolean doRepaint) {
		if (isSwitchedNormal()) {
			doSwitchFullSize(doRepaint);
			AbstractPAction.notifyNonPActionPerformed(
					"DOUBLECLICK_SWITCH_TO_1x1_DISPLAY_LAYOUT");
		} else if (isSwitchedFull()) {
			doUnSwitchFullSize(doRepaint);
		} else if (isSwitchedFullFull()) {
			doUnSwitchFullFullSize(doRepaint);
			// Returning from full-full to a 1x1 saved layout leaves nothing to show as "full".
			// Both levels are therefore undone in one toggle.
			if (isSavedDisplayLayout1x1() || isScreenLayout1x1()) {
				doUnSwitchFullSize(doRepaint);
			}
		}
		if (this.visScreen != null
				&& this.visScreen.getToolBar().isVisible()) {
			// The Display Layout dialog has to update itself.
			this.visScreen.getToolBar().updateHRs();
			JVision2.getMainFrame().updateLytHRs();
		}
	}

	private boolean isSavedDisplayLayout1x1() {
		final StateLytDisplay savedState = lyt.getSavedStateLyt();
		return savedState != null && savedState.hasDimension(1, 1);
	}

	private boolean isScreenLayout1x1() {
		return this.visScreen != null
				&& this.visScreen.getLyt().hasDimension(1, 1);
	}

	/**
	 * The difference between the index of the last modified vis and the
	 * current navigation position.
	 */
	private int getNavigPosOffset() {
		// A negative offset means the focused vis lies before the position. Without focus it is -1
		// - navigPos.
		return getLastModifiedIndex() - getNavigPos();
	}

	private void doSwitchFullSize(boolean doRepaint) {
		isSwitching = true;
		// Stripe layouts switch full size by narrowing the screen to one column. The display
		// itself keeps its layout.
		if (this.lyt.getMainLayoutType() != null
				&& this.lyt.getMainLayoutType() == MainLayoutType.stripe) {
			// The state is saved only once. A repeated switch while already switched keeps the
			// original dimensions.
			if (lyt.getSavedStateLyt() == null) {
				lyt.saveStateLyt(
						new StateLytDisplay(lyt.getCols(),
								this.visScreen.getLyt().getRows(),
								getNavigPosOffset()));
			}
			this.visScreen.setLytMode(this.visScreen.getLytMode(), 1,
					this.visScreen.getLyt().getRows(), doRepaint,
					LytModeSwitchType.FULL_SIZE_SWITCH);
		} else {
			if (lyt.getSavedStateLyt() == null) {
				lyt.saveStateLyt(new StateLytDisplay(lyt.getCols(),
						lyt.getRows(), getNavigPosOffset()));
			}
			// Layouts that handle the full-display switch themselves are changed in place and only
			// re-laid out, with no new vis allocation.
			if (this.lyt.getMainLayoutType() == null
					&& this.lyt.handleFullDisplaySwitch()) {
				// the display layout handles the full display switch itself
				lyt.switchToFullDisplay(getLastModifiedIndex());
				invalidate();
				validate();
			} else {
				setLytMode(lyt, 1, 1, doRepaint, LytModeSwitchType.FULL_SIZE_SWITCH);
			}

		}
		// isFullSwitched is set after the switch, so setLytMode still computes the position as not
		// switched. isSwitching marks the switch for the synchronized case.
		isFullSwitched = true;
	}

	private void doUnSwitchFullSize(boolean doRepaint) {
		StateLytDisplay savedDisplayState = null;

		savedDisplayState = lyt.getSavedStateLyt();
		// The saved state is cleared before setLytMode runs, so the FULL_SIZE_SWITCH layout change
		// below cannot see or re-save it.
		lyt.clearSavedStateLyt();

		// Without a saved state, the fallback is 1x1 with offset 0.
		if (savedDisplayState == null) {
			// just a fallback to ensure we do not get NPE values.
			savedDisplayState = new StateLytDisplay(1, 1, 0);
		}
		if (this.lyt.getMainLayoutType() != null
				&& this.lyt.getMainLayoutType() == MainLayoutType.stripe) {
			this.visScreen.setLytMode(this.visScreen.getLytMode(),
					savedDisplayState.getCols(), savedDisplayState.getRows(),
					doRepaint, LytModeSwitchType.FULL_SIZE_SWITCH);
			setLytMode(lyt, savedDisplayState.getCols(), 1, doRepaint, LytModeSwitchType.FULL_SIZE_SWITCH);
		} else {
			if (this.lyt.getMainLayoutType() == null
					&& this.lyt.handleFullDisplaySwitch()) {
				this.lyt.unswitchFromFullDisplay();
				doLayout();
				addAllVisHRs();
			} else {
				setLytMode(lyt, savedDisplayState.getCols(),
						savedDisplayState.getRows(), doRepaint,
						LytModeSwitchType.FULL_SIZE_SWITCH);
			}
		}
		// An offset of 0 means the last-modified vis was at the navigation position. Otherwise the
		// old distance between them is restored. Example: the focus was 3 after navigPos, so
		// navigPos moves back by 3 to bring the focused vis into its previous cell.
		final int navigPosOffsetBeforeSwitch = savedDisplayState
				.getNavigPosOffset();
		if (navigPosOffsetBeforeSwitch != 0) {
			// restore the navigation position relative to the
			// lastModifiedVis's navigation
			// position in the new layout's context
			setNavigationPosition(
					navigPos - navigPosOffsetBeforeSwitch,
					doRepaint ? new NavigationPositionOption[0]
							: new NavigationPositionOption[] {
									NavigationPositionOption.SKIP_REPAINT });
		}

		isFullSwitched = false;
		isSwitching = false;
	}

	/**
	 * Toggles this display between normal and full-full size, i.e. the screen
	 * is switched to a 1x1 layout as well. Synchronized displays that are not
	 * switched normal are switched back.
	 */
	public void switchFullScreen(boolean doRepaint) {
		// Detached displays and locked screens do not take part in full-screen switching.
		if (isDetached() || (this.visScreen != null && !this.visScreen.isLayoutChangeAllowed())) {
			return;
		}

		log.debug("Toggling switchFullScreen()");
		switchFullFullSize(doRepaint);
		// After this display returns to normal, synchronized partners that are still switched are
		// toggled back, so that the group shows a consistent layout.
		if (isSynchronized() && isSwitchedNormal()) {
			for (VisDisplay2 vd : SynchronizationManager.getInstance()
					.getSynchronizedDisplays()) {
				if (!vd.isSynchronized()) {
					continue; // ok; vd does not interfere
				}
				if (vd.isSwitchedNormal()) {
					continue; // ok; vd does not interfere
				}

				vd.switchFullSize(doRepaint);
			}
		}
		updateCurrentSynchronizationPosition();
	}

	/**
	 * This method toggles a display between normal and full full-size, i.e.
	 * the display and its screen are switched to a 1x1 layout, or restores
	 * them again.
	 */
	private void switchFullFullSize(boolean doRepaint) {
		if (isSwitchedNormal()) {
			doSwitchFullSize(doRepaint);
			doSwitchFullFullSize(doRepaint);
			AbstractPAction.notifyNonPActionPerformed(
					"DOUBLECLICK_SWITCH_TO_1x1_SCREEN_LAYOUT");
		} else if (isSwitchedFull()) {
			// If the screen is already 1x1, switching to full-full would change nothing, so the
			// toggle returns to normal instead.
			if (isScreenLayout1x1()) {
				doUnSwitchFullSize(doRepaint);
			} else {
				doSwitchFullFullSize(doRepaint);
			}
		} else if (isSwitchedFullFull()) {
			doUnSwitchFullFullSize(doRepaint);
			doUnSwitchFullSize(doRepaint);
		}
		if (this.visScreen != null
				&& this.visScreen.getToolBar().isVisible()) {
			// The Display Layout dialog has to update itself.
			this.visScreen.getToolBar().updateHRs();
			JVision2.getMainFrame().updateLytHRs();
		}
	}

	private void doSwitchFullFullSize(boolean doRepaint) {
		// Screens locked by a plugin that cannot handle layout changes stay as they are, and
		// isFullFullSwitched stays false.
		if (this.visScreen == null
				|| !this.visScreen.isLayoutChangeAllowed()) {
			return;
		}
		final LytScreen screenLyt = this.visScreen.getLyt();
		screenLyt.saveStateLyt(new StateLytScreen(screenLyt));
		this.visScreen.setLytMode(this.visScreen.getLytMode(), 1, 1, doRepaint,
				LytModeSwitchType.FULL_SIZE_SWITCH);
		isFullFullSwitched = true;
	}

	private void doUnSwitchFullFullSize(boolean doRepaint) {
		final LytScreen screenLyt = this.visScreen.getLyt();
		final StateLytScreen savedScreenState = screenLyt.getSavedStateLyt();
		screenLyt.clearSavedStateLyt();
		this.visScreen.setLytMode(screenLyt.getMainLayoutType(), savedScreenState, doRepaint, LytModeSwitchType.FULL_SIZE_SWITCH);

		isFullFullSwitched = false;
	}

	/**
	 * Prepares the thread which scrolls through the data viewer while
	 * dragging. The hot regions of all other synchronized displays are removed
	 * and the displays are painted.
	 */
	public void startNavigDrag() {
		setNavigDragActive(true);
		navigDragOwner = this;
		isNavigThreadStarted = false;
		// Hot regions of synchronized partners are removed during the drag, so they are not
		// redrawn on every frame. navigDragStopped adds them again.
		if (isSynchronized()) {
			for (VisDisplay2 vd : mf.getDisplays()) {
				if (vd == this) {
					continue;
				}
				if (!vd.isSynchronized()) {
					continue;
				}
				vd.removeAllVisHRs();
				vd.paintNow();
			}
		}
		navigThread = new NavigThread(this);
	}

	/**
	 * Ends the navigation drag.
	 */
	void stopNavigDrag() {
		setNavigDragActive(false);
		navigDragOwner = null;
	}

	void navigDragStopped() {
		// A synchronized drag, or a patient with world-to-world transforms, may have changed other
		// displays. Those have their hot regions restored and are repainted. Otherwise only this
		// display is.
		if (navigThread != null && isRepaintAllRequiredAfterNavigDrag()) {
			// Add the handles again and update the views of all displays.
			for (VisScreen2 vs : JVision2.getMainFrame().getScreens()) {
				for (VisDisplay2 vd : vs.getDisplays()) {
					if (vd.isSynchronized() || vd == this) {
						vd.addAllVisHRs();
					}
					if (vd.hasData()) {
						vd.repaint();
					}
				}
			}
		} else {
			addAllVisHRs();
			repaint();
		}
		navigThread = null;
		// Make the last modified vis the last modified again, on the event
		// dispatch thread.
		if (VisData.getLastModified() != null) {
			// makeTheLastModified must run on the event dispatch thread. The drag may end on the
			// navigation thread.
			if (!EventQueue.isDispatchThread()) {
				EventUtil.invoke(new Runnable() {
					@Override
					public void run() {
						VisData.getLastModified().makeTheLastModified();
					}
				});
			} else {
				VisData.getLastModified().makeTheLastModified();
			}
		}
	}

	/**
	 * Updates speed and direction of the navigation thread and starts it on
	 * first use.
	 * 
	 * @param dx
	 *            the drag distance, its sign gives the direction
	 */
	public void doNavigDrag(final int dx) {
		// The drag distance becomes frames per second, capped at 60. A distance of 0 updates only
		// the speed and keeps the last direction.
		int fps = Math.abs(dx);
		if (fps > 60) {
			fps = 60;
		}
		if (navigThread != null) {
			navigThread.setFPS(fps);
			int dir = 0;
			if (fps != 0) {
				if (dx < 0) {
					dir = -1;
				} else if (dx > 0) {
					dir = +1;
				}
				navigThread.setDirection(dir);
			}
			// The thread is started on the first drag movement, not in startNavigDrag, so a click
			// without movement never starts it.
			if (!isNavigThreadStarted) {
				isNavigThreadStarted = true;
				navigThread.start();
			}
		}
	}

	/**
	 * @return true if a navigation drag is active and the navigation thread of
	 *         this display is running.
	 */
	private boolean isNavigDragActive() {
		// The drag counts as active only while the global flag is set and this display's thread
		// runs.
		return isAnyNavigDragActive() && navigThread != null
				&& navigThread.isActive();
	}

	public static boolean isAnyNavigDragActive() {
		return isNavigDragActive;
	}

	private static void setNavigDragActive(boolean b) {
		isNavigDragActive = b;
	}

	static VisDisplay2 getNavigDrawOwner() {
		return navigDragOwner;
	}

	/**
	 * @return whether a repaint of all visdisplays is necessary, i.e. if this
	 *         display is synchronized or world to world transforms exist for
	 *         the current patient
	 */
	private boolean isRepaintAllRequiredAfterNavigDrag() {
		if (isSynchronized()) {
			return true;
		}

		IPatientRepresentation currentPatient = DataSelectionManager
				.getInstance().getCurrentPatient();
		if (currentPatient != null
				&& currentPatient.getPatientData()
						.existsWorldToWorldTransforms()) {
			return true;
		}

		return false;
	}

	/**
	 * Resize the dimension of all visuals attached to this display
	 */
	public void resizeVisuals(int w, int h) {
		int nVis = data.getVisCount();
		int nViews = getVisViewCount();
		// Vises are resized in three groups: the visible ones first, then those before and those
		// after. Hidden vises get bounds as well, so they already have the right size when
		// scrolled into view.
		int lastVisible = navigPos + nViews - 1;
		if (lastVisible >= nVis) {
			lastVisible = nVis - 1;
		}

		for (int i = navigPos; i <= lastVisible;i++) {
			data.getVis(i).setVisualBounds(0, 0, w, h);
		}

		// Set the cached bounds of the currently not visible vises.
		for (int i = 0; i < navigPos; i++) {
			data.getVis(i).setVisualBounds(0, 0, w, h);
		}

		for (int i = lastVisible + 1; i < nVis; i++) {
			data.getVis(i).setVisualBounds(0, 0, w, h);
		}
	}

	/**
	 * The number of viss in this display.
	 * 
	 * @return number of Vises managed by this display
	 */
	public int getVisViewCount() {
		if (viss == null) {
			return 0;
		}
		return viss.size();
	}

	/**
	 * Returns the MouseHandler of the modified Vis
	 * 
	 * @return MouseHandler of modified Vis
	 */
	public VisMouseHandler getActiveMouseHandler() {
		Vis2 avis = getActiveVisView();
		return avis != null ? avis.getMouseHandler() : null;
	}

	/**
	 * Returns the modified visual
	 * 
	 * @return the last modified visual
	 */
	public Vis2 getActiveVisView() {
		int count = getVisViewCount();
		for (int i = 0; i < count; i++) {
			Vis2 cvis = getVisView(i);
			if (cvis.getData() == VisData.getLastModified()) {
				return cvis;
			}
		}
		return null;
	}

	/**
	 * Returns the i-th Vis of VisDisplay.
	 * 
	 * @param i
	 *            an integer.
	 * @return a Vis of this VisDisplay.
	 */
	public Vis2 getVisView(int i) {
		return i < viss.size() ? viss.get(i) : null;
	}

	/**
	 * Return all Vises of this VisDisplay
	 * 
	 * @return a List of Vises
	 */
	public List<Vis2> getVisViews() {
		return viss;
	}

	/**
	 * Create a new Vis and adds it to this VisDisplay. Each vis of all vises
	 * attached to a display has a non-null basename.
	 */
	public void addVisView() {
		Vis2 v = new Vis2(this);
		String visName = NameGenerator.getName(
				NameGenerator.getName("Vis", this), visIdCounter);
		v.setName(visName);
		v.getMouseHandler().setName(NameGenerator.getName("VisMouseHandler", v));
		visIdCounter++;
		addVisView(v);
	}

	/**
	 * adds a existing Vis to this VisDisplay
	 * 
	 * @param v
	 *            a Vis
	 */
	private void addVisView(Vis2 v) {
		if (!viss.contains(v)) {
			viss.add(v);
		}
		// The vis is always recorded, but added as a component only while the layout accepts
		// another cell.
		if (lyt.allowsOneMoreVis(this) == true) {
			add(v.getMouseHandler());
			add(v);
		}
	}

	/**
	 * Returns the VisData contained in this VisDisplay.
	 */
	public VisDisplayData getData() {
		return data;
	}

	public DisplaySynchronizationManager getSynchronizationManager() {
		return synchronizationManager;
	}

	/**
	 * Tells if this display is active.
	 */
	public boolean isActive() {
		return isActive;
	}

	/**
	 * Set the state of this display's activity.
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Returns the tool bar of this VisDisplay.
	 * 
	 * @return the tool bar.
	 */
	public VisDisplayToolBar getToolBar() {
		return toolBar;
	}

	/**
	 * Returns the scroll bar of this VisDisplay.
	 * 
	 * @return the scroll bar.
	 */
	public VisDisplayScrollBar getScrollBar() {
		return scrollBar;
	}

	public boolean isScrollBarOn() {
		return isScrollBarOn;
	}

	public void setScrollBarOn(boolean isOn) {
		isScrollBarOn = isOn;
	}

	/**
	 * The current navigation position of this visdisplay is returned.
	 */
	public int getNavigPos() {
		return navigPos;
	}

	int getTotalNavigationPosition() {
		return getData().getVisDataHolder().getTotalNavigationPosition(
				this.navigPos);
	}

	/**
	 * Stops editing the text ROIs of the vises shown at the old position.
	 * 
	 * @param oldNavigPos
	 *            the old navigation position
	 */
	protected void removeROIsInEdit(final int oldNavigPos) {
		int nVis = getVisCount();
		int nViews = getVisViewCount();
		// Only the views that held data at the old position are visited. Example: 10 vises, 4
		// views, old position 8 gives 2.
		if (nViews > nVis - oldNavigPos) {
			nViews = nVis - oldNavigPos;
		}
		for (int i = nViews - 1; i >= 0; i--) {
			getVis(i + oldNavigPos).getView().getMouseHandler()
					.unEditTextROI();
		}
	}

	/**
	 * Raises the loading priority of the frames near the current position
	 * that have not started loading yet.
	 * 
	 * @param curPos
	 *            the current position of the stack
	 */
	private void triggerPreload(final int curPos) {
		// Preloading applies only to the default plugin. Plugins may not map vises one-to-one onto
		// frames.
		if (!data.hasData() || !data.getPlugin().isDefaultPlugin()) {
			// only handle the default plugin
			return;
		}

		final int visibleVisCount = getVisViews().size();
		final int preloadCnt = VisDisplayData.getNumberOfImagesNearToScrollPos();

		// compute the effective range that has to be preloaded.
		final int totalVisCount = data.getVisCount();
		// The preload window is centered on the visible range. Example: curPos 50, 4 visible,
		// preloadCnt 10 gives indices 45 to 59, clamped to 0 and to count - 1. The visible vises
		// 50 to 53 themselves are excluded.
		int upWalkingIndex = Math.max(curPos - preloadCnt / 2, 0);
		int downWalkingIndex = Math.min(curPos + visibleVisCount + preloadCnt
				/ 2, totalVisCount - 1);

		// Collect the frames alternately from both ends towards the visible
		// range.
		final List<IFrameObjectData> toFetch = new ArrayList<IFrameObjectData>(16);
		boolean upWardsFinished = false;
		boolean downWardsFinished = false;
		toFetch.clear();
		// The loop alternates between the frames before and after the visible range, so the
		// request order mixes near and far neighbours on both sides. Each side stops once it
		// reaches the visible range.
		while ((!upWardsFinished || !downWardsFinished)) {
			if (upWalkingIndex < curPos) {
				final IFrameObjectData frame = data.getVis(upWalkingIndex++).getFrameData();
				if (!frame.isStartedBeingLoaded()) {
					toFetch.add(frame);
				}
			} else {
				upWardsFinished = true;
			}
			if (downWalkingIndex >= curPos + visibleVisCount) {
				final IFrameObjectData frame = data.getVis(downWalkingIndex--).getFrameData();
				if (!frame.isStartedBeingLoaded()) {
					toFetch.add(frame);
				}
			} else {
				downWardsFinished = true;
			}
		}

		if (!toFetch.isEmpty()) {
			// Displays loaded by series raise the priority frame by frame. Otherwise only frames
			// already queued in the fetcher are raised.
			if (getData().getDisplaySet().isLoadedBySeries()) {
				for (final IFrameObjectData el : toFetch) {
					fetcher.changeToHigherPriority(el, (byte) 1);
				}
			} else {
				fetcher.changeToHigherPriorityIfExists(toFetch, (byte) 1);
			}
		}
	}

	/**
	 * Navigates to the given 4D location.
	 * 
	 * @return <code>true</code> iff the navigation position has changed.
	 */
	public boolean setNavigPos4D(int pos) {
		pos = getData().getVisDataHolder().navigateTo4DLocation(pos);
		return setNavigationPosition(pos,
				NavigationPositionOption.SKIP_REPAINT);
	}

	/**
	 * Set the absolute position of a visdisplay.
	 * 
	 * @param options
	 *            Can be used to change some behaviour of this method to avoid
	 *            some computation if certain functionality is not required in
	 *            some special cases.
	 * @return <code>true</code> iff the navigation position has changed.
	 */
	public boolean setNavigationPosition(int pos,
			final NavigationPositionOption... options) {
		// inactive displays are not navigated
		if (!isActive()) {
			return false;
		}
		// The position is set first and corrected afterwards by checkNavigPos. Callers may pass
		// out-of-range values, including negative ones, and rely on this method to wrap or clamp
		// them.
		final int oldPos = this.navigPos;
		this.navigPos = pos;
		setVirtualPos(this.navigPos);
		checkNavigPos(ArrayUtils.contains(options,
				NavigationPositionOption.SHOW_STOP_SIGNS_IF_NECESSARY));
		// Views are only reassigned when the corrected position really changed. Preloading is
		// triggered in both cases, so a repeated request still raises the loading priority.
		if (oldPos != this.navigPos) {
			updateNavigationPosition(oldPos, options);
		}
		triggerPreload(this.navigPos);
		return oldPos != this.navigPos;
	}

	/**
	 * Modify the current position of a VisDisplay by adding a delta to the
	 * current navigPos.
	 */
	public boolean moveNavigPos(int posAdd) {
		if (!isActive()) {
			return false;
		}
		int oldPos = this.navigPos;
		// A relative move is corrected and wrapped by checkNavigPos the same way as an absolute
		// one. Stop signs are never shown here.
		this.navigPos += posAdd;
		setVirtualPos(this.navigPos);
		checkNavigPos(false);
		if (oldPos != this.navigPos) {
			updateNavigationPosition(oldPos);
		}
		triggerPreload(this.navigPos);
		return oldPos != this.navigPos;
	}

	private void updateNavigationPosition(final int oldPos,
			final NavigationPositionOption... options) {
		// Text ROIs being edited at the old position are closed before their views are reassigned
		// to other data.
		this.removeROIsInEdit(oldPos);
		updateData(!ArrayUtils.contains(options,
				NavigationPositionOption.SKIP_REPAINT), oldPos);
		if (!ArrayUtils.contains(options,
				NavigationPositionOption.SKIP_SCROLL_BAR_UPDATE)) {
			updateScrollBarPos();
		}
	}

	public boolean performSimpleAnimation() {
		return data.getDisplayPlugin().simpleAnimate();
	}

	DisplayLayoutRuntime captureDisplayLayout() {
		DisplayLayoutRuntime displayLayoutRuntime = new DisplayLayoutRuntime();

		LytDisplay vdLyt = getLyt();
		final String colsDisplay = vdLyt.getCols() + "x" + vdLyt.getRows();
		displayLayoutRuntime.setHorizontalXVertical(colsDisplay);

		IPlugin pluginType = getData().getPlugin();
		if (!pluginType.isDefaultPlugin()) {
			displayLayoutRuntime.setPluginName(pluginType.getName());
		}

		// Expects view 0. The plugin name is stored only for plugins other than the default.
		final VisData visData = getVisView(0).getData();
		if (visData != null) {
			displayLayoutRuntime.setDisplaySet(visData.getParent()
					.getDisplaySet());

			if(visData.getView() instanceof ImgView2) {
				displayLayoutRuntime.getDisplayState().setLocalizerEnabled(((ImgView2)visData.getView()).isLocalizerEnabled());
			}
		}

		return displayLayoutRuntime;
	}

	public void captureDisplayState(DisplayLayoutRuntime displayLayoutRuntime) {
		final VisData visData = getVisView(0).getData();
		if (visData != null && displayLayoutRuntime != null) {
			final DisplayState ds = displayLayoutRuntime.getDisplayState();
			visData.saveDisplayState(ds);
			ds.setSynced(isSynchronized());

			double curPos = scrollBar.getValue();
			double maxPos = scrollBar.getMaximum();
			ds.setScrollPosition(curPos / maxPos);

			/* Setup of 4D properties. */
			if (getData().getDisplaySet().is4D()) {
				final I4DProperties properties = getData().get4DProperties();
				ds.setNavigationPosition4D(properties.getSecondaryIndex() + 1);
				ds.setIsNavigationPosition4DOrderFrontToBack(Boolean.TRUE);
				ds.setPrimaryDimension4D(properties.isPrimaryNavigationInSpace()
						? PrimaryDimension.SPACE
						: PrimaryDimension.TIME);
			}

			try {
				// captured after the display state
				displayLayoutRuntime
						.setSetLiveData(SetLiveUtil.captureSetLiveData(this));
			} catch (Exception e) {
				log.error("Capturing Set Live state failed for " + this, e);
			}
		}
	}

	/**
	 * This method calculates the navigation position for this visdisplay. This
	 * position must always be in the correct interval so that the VisData list
	 * returns data.
	 */
	public void checkNavigPos(boolean byUser) {
		if (!isActive()) {
			return;
		}

		int nVis = data.getVisCount();
		int nViews = getVisViewCount();

		// Both early returns leave navigPos at 0. This keeps getVis(navigPos) valid, or simply
		// unused, when there is no data or when all vises fit into the views.
		if (nVis == 0) { // no data, even if we didn't clear
			navigPos = 0;
			return;
		}
		// if there arent enough vises to fill all Views, start at 0
		if (nVis <= nViews) {
			navigPos = 0;
			return;
		}

		// isNavigLoopEnabled is false whenever the display is synchronized, so synchronized
		// displays always clamp rather than wrap.
		boolean isNavigLooped = this.isNavigLoopEnabled();
		navigPos = checkNavigationPosition(navigPos, nVis, nViews, isNavigLooped);
		
		// Stop signs are shown only for navigation the user triggered. Layout changes and
		// programmatic moves pass false.
		if (byUser) {
			checkStopSign();
		}
	}

	/**
	 * This normalizes a position that may have run past either end. Without looping it clamps to 0
	 * or to nVis - nViews. With looping and a plain stack it wraps: at nVis 20 and nViews 4, -1
	 * becomes 19 and is then clamped below to 16, while 17 becomes 0. In 4D "next" mode, the
	 * secondary index (the run) changes instead, and the position shifts within the current stack.
	 */
	private int checkNavigationPosition(int navigPos, final int nVis, final int nViews, boolean isNavigLooped) {
		if (navigPos < 0) { // too little, navigPos<0
			if (isNavigLooped) { // only required if nav loop is on, else we
								// don't navigate below 0
				if (data.getLastVis().is4D() && NEXT_4D_ACTION.isSelected()) {
					final I4DProperties properties = data.get4DProperties();
					final int secondaryIndex = properties.getSecondaryIndex();
					// Going below the first run wraps to the last run. Otherwise the run steps
					// back by one. Either way, the position is then moved into the stack by adding
					// the stack length.
					if (secondaryIndex == 0) {
						properties.setSecondaryIndex(properties
								.getNumberOf4DRuns() - 1);
					} else {
						properties.setSecondaryIndex(secondaryIndex - 1);
					}
					navigPos += data.getVisDataHolder().getCurrentStack()
							.size();
				} else {
					navigPos = nVis + navigPos;
				}
			} else {
				navigPos = 0;
			}
		} else if (navigPos > nVis - nViews) { // too much, navigPos too high
			if (isNavigLooped) {
				if (data.getLastVis().is4D() && NEXT_4D_ACTION.isSelected()) {
					// Once the total position reaches the total frame count, the run resets to 0
					// and navigation starts over at 0.
					if (getTotalNavigationPosition() >= data.getDisplaySet()
							.getTotalFrameCount()) {
						getData().get4DProperties().setSecondaryIndex(0);
						final int totalNavigPos = 0;
						navigPos = totalNavigPos;
					} else {
						navigPos = getTotalNavigationPosition() - 1;
					}
				} else {
					navigPos = navigPos - (nVis - nViews) - 1;
				}
				
			} else {
				navigPos = nVis - nViews;
			}
		}
		
		// This is the final guard for every branch: the visible window must never extend past the
		// last vis, whatever the loop handling produced.
		if (navigPos + nViews > nVis) {
			navigPos = nVis - nViews;
		}

		return navigPos;
	}

	/**
	 * Update the data assigned to the vises according to the navigation
	 * position of a visdisplay.
	 * 
	 * @see #updateData(boolean, int)
	 */
	public void updateData(boolean repaint) {
		updateData(repaint, -1);
	}

	/**
	 * Update the data assigned to the vises according to the navigation
	 * position of a visdisplay.
	 * 
	 * @param repaint
	 *            <code>true</code> to repaint the vises
	 * @param prevNavigPos
	 *            the previous navigation position whose data are unset, or
	 *            <code>-1</code> to unset all data outside the visible range
	 */
	private void updateData(boolean repaint, int prevNavigPos) {
		int vvCount = getVisViewCount();
		int nViews = vvCount;
		List<VisData> allVis = getVis();
		int nVis = allVis.size();
		// ensure that a valid navigPos is set again
		if (navigPos >= nVis) {
			setNavigationPosition(navigPos, NavigationPositionOption.SKIP_REPAINT);
		}
		// When the vises from navigPos onwards are fewer than the views, only that many views get
		// data. The remaining views are emptied in the last loop.
		if (nViews > nVis - navigPos) {
			nViews = nVis - navigPos;
		}
		// With a known previous position, only the previous window is detached from its views.
		// With -1, every vis outside the new window is detached. This costs more but covers
		// unknown earlier states.
		if (prevNavigPos > -1) {
			// unset all data that was previously used
			for (int i = prevNavigPos; (i < prevNavigPos + nViews) && (i < nVis); i++) {
				allVis.get(i).setView(null);
			}
		}
		// The data are assigned from the last view to the first.
		for (int i = nViews - 1; i >= 0; i--) {
			VisData vd = getVis(i + navigPos);
			getVisView(i).setData(vd, repaint);
			// trigger final load in background for missing new vis data
			vd.requestFinalLoad();
		}
		if (prevNavigPos == -1) {
			// unset all data outside the visible range
			for (int i = 0; i < navigPos; i++) {
				allVis.get(i).setView(null);
			}

			for (int i = navigPos + nViews; i < nVis; i++) {
				allVis.get(i).setView(null);
			}
		}
		// set all other viss
		for (int i = nViews; i < vvCount; i++) {
			getVisView(i).setData(null, repaint);
		}
	}

	/**
	 * Update the scrollbars model after the navigation position changed a lot.
	 */
	protected void updateScrollBar() {
		// The flag makes adjustmentValueChanged ignore the events that these setters fire. Without
		// it, rebuilding the model would re-navigate to intermediate values.
		ignoreScrollbarUpdates = true;
		scrollBar.setMinimum(0);
		// The maximum is the total vis count and the extent is the number of views. So the largest
		// legal value is count minus views, which is exactly the highest navigation position that
		// checkNavigPos allows.
		scrollBar.setMaximum(getVisCount());
		scrollBar.setUnitIncrement(1);
		scrollBar.setBlockIncrement(getVisViewCount());
		scrollBar.setVisibleAmount(getVisViewCount());
		scrollBar.setValue(navigPos);
		ignoreScrollbarUpdates = false;
	}

	/**
	 * Update the scrollbar position to the navigation position.
	 */
	private void updateScrollBarPos() {
		ignoreScrollbarUpdates = true;
		scrollBar.setValue(navigPos);
		ignoreScrollbarUpdates = false;
	}

	/**
	 * Returns the index in the data of the modified visual
	 */
	public int getLastModifiedIndex() {
		// Returns -1 without focus, and also when the focused vis is not in this display (through
		// indexOf).
		int ret = -1;
		if (getData() != null) {
			VisData lm = VisData.getLastModified();
			if (lm == null) {
				return -1;
			}
			return getData().indexOf(lm);
		}
		return ret;
	}

	/**
	 * Checks if this VisDisplay contains the current focused element
	 * 
	 * @return <code>true</code> iff the last modified element can be found on a
	 *         vis of this display.
	 */
	public boolean hasLastModified() {
		final VisData lastMod = VisData.getLastModified();
		if (lastMod == null) {
			return false;
		}

		return (lastMod.getParent().getVisDisplay() == this);
	}

	/**
	 * In case that the last-modified was changed, search the first filled
	 * display for a new last modified vis.
	 */
	static void makeFirstFilledDisplayTheLastModified() {
		// While clearing is blocked, focus is not moved. Callers re-run this once the block is
		// lifted.
		if (VisData.isBlockLastModifiedChange()) {
			return;
		}

		VisDisplay2 vd = JVision2.getMainFrame().getFirstFilledDisplay();
		VisData newLast = null;
		if (vd != null) {
			// Select the vis at the navigation position
			newLast = vd.getVis(vd.getNavigPos());
		}

		if (newLast != null) {
			VisDisplayData vdd = vd.getData();
			newLast.makeTheLastModified();
			ActionContextManager.singleton.contextChanged(vdd);
		} else {
			VisData.resetLastModified();
		}
		if (newLast != null && newLast.getVisual() != null) {
			newLast.getVisual().repaintBorder();
		}

	}

	/**
	 * Sets a flag that indicates that a certain type should be set after the
	 * current setup is set on the data. This has to be used in that cases where
	 * we cannot just call setType.
	 * 
	 * @param type
	 *            the type to set
	 * @param setLiveData
	 *            the Set Live state to restore
	 * @param displayState
	 *            the display state to apply
	 */
	public void setDisplayTypeAfterNextReceive(IPlugin type,
			ISetLiveData setLiveData, IDisplayState displayState) {
		// A null type clears the pending request. The pending values are consumed by the next
		// initVisDisplay in HANGUP mode and then reset.
		useSetDisplayTypeAfterNextReceive = (type != null);
		setDisplayTypeAfterNextReceive = type;
		setLiveDataAfterNextReceive = setLiveData;
		setDisplayStateAfterNextReceive = displayState;
	}

	/**
	 * This method determines if a series should be mixed due to other patient's
	 * data in a Display pane.
	 * 
	 * @param displaySet
	 *            the displaySet which should be added
	 */
	private boolean displayIfMultiplePatients(IDisplaySet displaySet) {
		IPatientData pd = null;
		// Empty display sets, no current patient or no patient data never trigger the mixing
		// question.
		if (displaySet.isEmpty()) {
			// doesn't matter for empty displaySets
			return true;
		}
		IPatientRepresentation currentPatient = DataSelectionManager
				.getInstance().getCurrentPatient();
		if (currentPatient == null) {
			return true;
		}
		pd = displaySet.getOneObject().getParent().getParent().getParent();
		if (pd == null) {
			return true;
		}
		if (!pd.equals(currentPatient.getPatientData())) {
			log.info("Going to mix patient within imagearea with keys: "
					+ pd.getKey()
					+ " != "
					+ currentPatient.getPatientData().getKey());
			/*
			 * Ask or warn the user about mixing patients within one pane.
			 */
			IHanging currentHanging = DataSelectionManager.getInstance()
					.getActiveHanging();
			// Outside multi-patient hangings, the user must confirm mixing. "Yes" (option 0)
			// allows it, and any other answer cancels the display.
			if (!(currentHanging instanceof MultiPatientHangingProtocolRuntime)) {
				if (Message.yesNo(Messages
						.getString("VISDISPLAY_ASK_DISPLAYPATIENT")) == 0) {
					return true;
				}
				return false;
			} else {
				// In multi-patient hangings, the warning is shown every time, or once until
				// setWarnOnlyOnceOnNextPatientMixture(true) resets the flag.
				if ((warnOnlyOnceOnNextPatientMixture && !alreadyWarnedOnNextPatientMixture)
						|| !warnOnlyOnceOnNextPatientMixture) {
					/*
					 * Multi patient hangings only show a hideable warning.
					 */
					HideableDialogFactory
							.showWarningDialog(
									JVision2.getMainFrame(),
									Messages.getString("VisDisplay2.WarningMultiplePatients"),
									((MultiPatientHangingProtocolRuntime) currentHanging)
											.getHideableDialogStateProvider());
					alreadyWarnedOnNextPatientMixture = true;
				}
			}
		}
		return true;
	}

	private static boolean showLeavingStudyWarning = true;
	private static boolean shouldLeaveStudy = true;
	private static boolean handlingOtherSeries = false;

	/** Indicates whether one has already warned at least once. */
	private static boolean alreadyWarnedOnNextPatientMixture = false;

	/**
	 * Indicates whether the warning on a next patient mixture should a appear
	 * only once or several times.
	 * 
	 * @see #setWarnOnlyOnceOnNextPatientMixture(boolean)
	 * 
	 */
	private static boolean warnOnlyOnceOnNextPatientMixture = false;

	/**
	 * Initialize this display to contain the given display set.
	 * 
	 * @param displaySet
	 *            the display set whose data should be shown
	 * @param postLoadNavigationPositionTotal
	 *            target navigation position after loading. If null, no
	 *            navigation. Example for target position total: if we want to
	 *            navigate to the n-th frame in a run of 4D data, the correct
	 *            numerical value for totalNavigationPosition would be
	 *            (n-1)*stackLength.
	 * @param makeTheLastModified
	 *            if true, call makeTheLastModified() on the first vis after
	 *            initialization
	 */
	public void initVisDisplay(IDisplaySet displaySet,
			Integer postLoadNavigationPositionTotal,
			boolean makeTheLastModified, ActivationMode activationMode) {
		initVisDisplay(displaySet, postLoadNavigationPositionTotal, null,
				null, makeTheLastModified, activationMode, null);
	}

	/**
	 * Identical to
	 * {@link #initVisDisplay(IDisplaySet, Integer, boolean, ActivationMode)} but
	 * with support for 4D configurations.
	 *
	 */
	public void initVisDisplay(IDisplaySet displaySet,
			Integer postLoadNavigationPositionTotal,
			final RelativeInteger postLoadNavigationPosition4D,
			final PrimaryDimension primaryDimension4D,
			boolean makeTheLastModified, ActivationMode activationMode) {
		initVisDisplay(displaySet, postLoadNavigationPositionTotal,
				postLoadNavigationPosition4D, primaryDimension4D,
				makeTheLastModified, activationMode, null);
	}

	/**
	 * Identical to
	 * {@link #initVisDisplay(IDisplaySet, Integer, RelativeInteger, PrimaryDimension, boolean, ActivationMode)}
	 * but with a listener that is informed about the applied presentation
	 * states.
	 */
	public void initVisDisplay(IDisplaySet displaySet,
			Integer postLoadNavigationPositionTotal,
			RelativeInteger postLoadNavigationPosition4D,
			PrimaryDimension primaryDimension4D,
			boolean makeTheLastModified, ActivationMode activationMode,
			IPresStateApplicationFinishedListener listener) {
		boolean doReset = true;
		boolean doClear = true;
		boolean isPluginReuseAllowed = true;
		if (!this.displayIfMultiplePatients(displaySet)) {
			return;
		}
		// Take care if the hanging is restricted to one study.
		if (OnlyOneStudyManager.get().isActivatedOnScreen(getScreen())
				&& !OnlyOneStudyManager.get().isAllowedOnDisplay(this,
						displaySet)) {
			return;
		}
		// A reusable plugin decides whether the new display set replaces the data in place. Only
		// ABORT stops the change. Reuse disables both clearing and resetting of type, filter and
		// zoom.
		if (data.hasData() && data.getDisplayPlugin().isReusable()) {
			PluginReusability reusability = data.getDisplayPlugin()
					.checkReusability(displaySet, activationMode);
			if (reusability == PluginReusability.ABORT_DISPLAY_SET_CHANGE) {
				return;
			}

			isPluginReuseAllowed = reusability == PluginReusability.REUSE_ALLOWED;
			doClear = doReset = !isPluginReuseAllowed;
			// A reused plugin on a lossy prefetched set is initialized later by the lossless
			// download. This call returns without changing the display.
			if (isPluginReuseAllowed && displaySet.isBeingLossyPrefetched()) {
				// initialize via the lossless image download
				new VisDisplayLossyInitializer(this, displaySet,
						postLoadNavigationPositionTotal,
						postLoadNavigationPosition4D, primaryDimension4D,
						makeTheLastModified, activationMode, listener)
								.startLosslessImageDownload();
				return;
			}
		}
		// HANGUP never clears. The views are emptied while annotations stay, and only the VisData
		// list is dropped.
		if (activationMode == ActivationMode.HANGUP) {
			// Never clear on a hangup mode.
			doClear = false;
		}
		// data.clear() removes all annotation overlays and the like, so call
		// before applying plugin
		if (doClear) {
			this.clear(false, true);
		} else {
			// remove views in Vis2 objects, but do not throw away the
			// annotations etc.
			for (Vis2 v : viss) {
				v.clear(false);
			}
			// Actually clear this only
			data.removeAllVisDatas();
		}

		// reset display of series
		if (doReset) {
			resetType();
			resetFilter();
			resetZoomMode();
		}
		JVision2.getMainFrame().getPluginToolbox().saveDialogState();

		// The pending plugin is started only on HANGUP. It must be applied after
		// initVisDisplayData, because the plugin needs the data set up.
		boolean isPluginStartEnabled = useSetDisplayTypeAfterNextReceive
				&& (activationMode == ActivationMode.HANGUP);
		final boolean userInversion = data.initVisDisplayData(displaySet,
				isPluginStartEnabled ? setDisplayTypeAfterNextReceive : null,
				isPluginReuseAllowed, listener != null);

		// Automatic synchronization is skipped for hangings and detached displays.
		if (Config.impaxee.jvision.SYNCHRONIZE.AutoSync.get()
				&& (activationMode != ActivationMode.HANGUP) && !isDetached()) {
			synchronizationManager.startAutomaticSynchronization();
		}
		// Plugins have to be started after the data is set up.
		if (isPluginStartEnabled) {
			useSetDisplayTypeAfterNextReceive = false;
			data.setType(setDisplayTypeAfterNextReceive, activationMode,
					setDisplayStateAfterNextReceive);
			setDisplayStateAfterNextReceive = null;

			if (setLiveDataAfterNextReceive != null) {
				SetLiveUtil.restorePluginState(this,
						setLiveDataAfterNextReceive);
				setLiveDataAfterNextReceive = null;
			}
		}

		// if the primary dimension is given, take this
		if (primaryDimension4D != null) {
			I4DProperties properties = getData().get4DProperties();
			if (PrimaryDimension.TIME == primaryDimension4D) {
				properties.setPrimaryNavigationInSpace(false);
			} else if (PrimaryDimension.SPACE == primaryDimension4D) {
				properties.setPrimaryNavigationInSpace(true);
			}
		}

		// if no scroll position was given, take the first key image
		Integer scrollPos = postLoadNavigationPositionTotal;
		// Without an explicit position, the display may jump to the first key image. If none is
		// found, scrollPos stays null and no navigation happens.
		if (scrollPos == null && JVision2
				.getMainFrame().isJumpToFirstKeyImageEnabled()) {
			scrollPos = KeyImageManager.getFirstMarked(displaySet,
					postLoadNavigationPosition4D,
					primaryDimension4D);
		}

		// finally, set the position
		if (scrollPos != null) {
			setNavigPos4D(scrollPos);
		}

		// if secondary index was given, take this
		if (postLoadNavigationPosition4D != null) {
			I4DProperties properties = getData().get4DProperties();
			properties.setSecondaryIndex(postLoadNavigationPosition4D
					.makeAbsolute(properties.getNumberOf4DRuns()));
		}

		updateData(true);

		// Presentation states are applied after updateData, so every vis already has a view to
		// apply them to.
		if (showMostRecentPS) {
			applyMostRecentPresState(listener);
		} else {
			applyDefaultPresentationState(listener);
		}

		// A user inversion is applied only if the presentation state has not already inverted the
		// first vis, so it is never undone.
		if (userInversion && getFirstVis().getInversionState() != VisData.InversionState.INVERTED) {
			HangingCaseDisplay.applyImageInvert(this);
		}
		updateScrollBar();
		// Expects at least one vis view. getVisView(0) returns null for an empty layout.
		if (makeTheLastModified) {
			Vis2 v0 = getVisView(0);
			v0.makeTheLastModified();
		}

		this.updateAllActionsRegardingLayoutChanges();
		this.updateAllVisHRsOutsideMode();
		this.updateActionStates();
		this.updateSUVSelectionState();
		this.updateZoomState();
		repaint();
		ActionContextManager.singleton.contextChanged(getData());
	}

	public void updateAllActionsRegardingLayoutChanges() {
		final List<VisScreen2> screensWhereProblematicPluginsAreLocated = getScreensWhereProblematicPluginsAreLocated();
		disableScreenLayoutChanges(screensWhereProblematicPluginsAreLocated);
		MainLayoutActionProvider.fireEnabledChanged();
	}

	/**
	 * Determines where a plugin is active which does not support layout
	 * changes. In those displays the layout of the screen cannot be changed.
	 * 
	 * @return a list of screens where plugins with resizing problems are active.
	 */
	public List<VisScreen2> getScreensWhereProblematicPluginsAreLocated() {
		final List<VisScreen2> screensWhereProblematicPluginsAreLocated = new ArrayList<>();
		for (final VisDisplay2 display : JVision2.getMainFrame().getDisplays()) {
			// A screen is locked when any of its displays holds a plugin that cannot handle layout
			// changes. Every other screen is unlocked again.
			if (!display.getData().getDisplayPlugin().isAbleToHandleLayoutChanges()) {
				final VisScreen2 screen = display.getScreen();
				if (!screensWhereProblematicPluginsAreLocated.contains(screen)) {
					screensWhereProblematicPluginsAreLocated.add(screen);
				}
			}
		}
		return screensWhereProblematicPluginsAreLocated;
	}

	private void disableScreenLayoutChanges(
			final List<VisScreen2> screensWhereProblematicPluginsAreLocated) {
		for (final VisScreen2 screen : JVision2.getMainFrame()
				.getAllScreens()) {
			screen.setLayoutChangeAllowed(
					!screensWhereProblematicPluginsAreLocated.contains(screen));
		}
	}

	/**
	 * Applies available Presentation states to all vises of the current
	 * VisDisplay.
	 * 
	 * @param listener
	 *            a listener which is informed about the applied presentation
	 *            states.
	 */
	protected void applyMostRecentPresState(
			IPresStateApplicationFinishedListener listener) {
		VisDataHolder vis = getData().getVisDataHolder();
		if (vis.isEmpty()) {
			return;
		}
		FramePresentationStateProviderContainer psc = getVis().get(0).getStudyData()
				.getFramePresentationStateProviderContainer();
		List<IPresentationStateInfo> psgs = psc.getAllPresentationStateInfos();
		ImageModificationFlag[] flags = null;
		if (!psgs.isEmpty()) {
			for (VisData vd : vis) {
				IFrameObjectData frameData = vd.getFrameData();
				String instanceUID = frameData.getSOPInstanceUID();
				// uses the first presentation state info containing the frame
				for (IPresentationStateInfo psi : psgs) {
					if (psi.containsFrame(instanceUID, -1)) {
						vd.getView().applyPresentationState(psi);
						if (!psi.isTemporary()
								&& (flags == null)) {
							flags = createImageModificationFlags(psi, frameData);
						}
						break;
					}
				}
			}
		}
		if (listener != null) {
			if (flags == null) {
				flags = new ImageModificationFlag[0];
			}
			listener.notifyPresStateApplied(flags);
		}
	}

	/**
	 * Creates and applies a default presentation state for all vises of this
	 * VisDisplay.
	 * 
	 * @param l
	 *            a listener which is informed about the applied presentation
	 *            state.
	 */
	protected void applyDefaultPresentationState(
			IPresStateApplicationFinishedListener l) {
		for (VisData vd : getVis()) {
			vd.getView().applyPresentationState(null);
		}
		if (l != null) {
			l.notifyPresStateApplied();
		}
	}

	private static ImageModificationFlag[] createImageModificationFlags(
			final IPresentationStateInfo psi, final IFrameObjectData frame) {
		String instanceUID = frame.getSOPInstanceUID();
		int frameNumber = frame.getFrameNumber();
		Set<ImageModificationFlag> flags = EnumSet
				.noneOf(ImageModificationFlag.class);
		if (psi.hasSpatialTransformation(instanceUID, frameNumber)) {
			flags.add(ImageModificationFlag.SPATIAL_TRANSFORMATION);
		}
		// XOR: an inversion counts as a modification only if the state's inversion differs from
		// the image's own inverse flag.
		if (psi.hasImageInversion(instanceUID, frameNumber)
				^ frame.getImageInformation().isInverse()) {
			flags.add(ImageModificationFlag.IMAGE_INVERSION);
		}
		return flags
				.toArray(new ImageModificationFlag[flags.size()]);
	}

	/**
	 * Removes one View and the corresponding VisData from this VisDisplay.
	 */
	public void removeView(View v) {
		removeViews(Collections.singletonList(v));
	}

	/**
	 * Removes views and VisData of this VisDisplay.
	 */
	public void removeViews(Iterable<View> views) {
		boolean isLastModified = false;
		for (final Iterator<View> it = views.iterator(); it.hasNext();) {
			final View view = it.next();
			final VisData vd = data.removeView(view);
			// If removed data held the focus, a new owner is chosen later on the event thread: vis
			// 0 of this display, else the first filled display.
			isLastModified |= (vd == VisData.getLastModified());
		}
		updateData(true);
		repaint();

		if (isLastModified) {
			/*
			 * data was removed from the current selected display. Set a new one.
			 */
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					if (VisDisplay2.this.getVisCount() > 0) {
						// The vis display still contains some.
						VisDisplay2.this.getVis(0).makeTheLastModified();
					} else {
						// search for the first filled display.
						VisDisplay2.makeFirstFilledDisplayTheLastModified();
					}
				}
			});
		}
	}

	/**
	 * appends a view and a corresponding VisData to this VisDisplay.
	 */
	public void appendView(View v) {
		// New views take the size of view 0, so they match the current layout. Hot regions are
		// added only to the last view.
		data.appendViews(new View[] { v }, getVisView(0).getSize());
		updateData(true);
		getVisView(getVisViewCount() - 1).addHRs();
		getVisView(getVisViewCount() - 1).updateHROutsideMode();
		updateScrollBar();
		invalidate();
		repaint();
	}

	/**
	 * appends several views and a corresponding VisData to this VisDisplay.
	 */
	public void appendViews(View[] vs) {
		data.appendViews(vs, getVisView(0).getSize());
		updateData(true);
		Vis2 vis = getVisView(getVisViewCount() - 1);
		vis.addHRs();
		vis.updateHROutsideMode();
		updateScrollBar();
		repaint();
	}

	/**
	 * Determines all views with the given view class.
	 * 
	 * @param filter
	 *            (optional) view filter or <code>null</code>
	 * 
	 * @return a list of the views that match the filter or all views if the
	 *         filter is <code>null</code>; the returned list may be modified.
	 */
	public List<View> getViews(
			Class<? extends View> filter) {
		final List<VisData> visData = getVis();
		final List<View> oldViews = new ArrayList<View>(visData.size());
		for (VisData vis : visData) {
			if ((filter != null) && !filter.isInstance(vis.getView())) {
				continue;
			}
			oldViews.add(vis.getView());
		}
		return oldViews;
	}

	/**
	 * Replaces all views of this display by the views newViews.
	 * 
	 * @param newViews
	 *            the new views
	 */
	public void replaceAllViews(final View... newViews) {
		replaceViews(getViews(null), newViews);
	}

	public void replaceView(View oldView, final View... newViews) {
		replaceViews(Collections.singletonList(oldView), newViews);
	}

	/**
	 * Replaces the given views in this display by the views newViews. This
	 * method removes the old views and appends the new ones.
	 * 
	 * @param oldViews
	 *            the views that should be removed
	 * @param newViews
	 *            the new views
	 */
	private void replaceViews(final Collection<View> oldViews,
			final View... newViews) {
		// This must be captured before removal, because afterwards the old view is no longer
		// found.
		final VisData lastModified = VisData.getLastModified();
		boolean isLastModified = (lastModified != null)
				&& oldViews.contains(lastModified.getView());
		for (View oldView : oldViews) {
			data.removeView(oldView);
		}
		updateData(true);
		repaint();
		appendViews(newViews);

		if (isLastModified) {
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					// Expects at least one new view. With no views, newViews[0] fails.
					newViews[0].getVis().makeTheLastModified();
				}
			});
		}
	}

	/**
	 * Replaces the i-th View in this VisDisplay.
	 * 
	 * @param index
	 *            an integer.
	 */
	public void replaceView(View v, int index) {
		final VisData oldVisData = getVis(index);
		final boolean isLastModified = (oldVisData != null
				&& oldVisData == VisData.getLastModified());
		final VisData newVisData = data.replaceView(v, getVisView(0).getSize(),
				index);
		updateData(true);
		Vis2 visView = newVisData.getVisual();
		if (visView != null) {
			visView.addHRs();
			visView.updateHROutsideMode();
		}

		if (isLastModified) {
			EventUtil.invoke(new Runnable() {
				@Override
				public void run() {
					newVisData.makeTheLastModified();
				}
			});
		}

		repaint();
	}

	/**
	 * All Vises and the supplementing scrollbar are immediately repainted.
	 */
	public void paintNow() {
		for (int i = 0; i < getVisViewCount(); i++) {
			getVisView(i).paintNow();
		}
		scrollBar.paintNow();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		int w = getBounds().width;
		int h = getBounds().height;
		// Drop icons are 64 pixels square and inset by 1 pixel. The hit rectangles are updated
		// during painting, so drop tests use the last painted size.
		int iw = 64;
		int ih = 64;

		if (isShowingDropRegion(DropRegionType.INSERT)) {
			g.setColor(Color.black);
			g.drawImage(imgDNDInsertLeft.getImage(), 1, 1, null);
			g.drawImage(imgDNDInsertRight.getImage(), w - iw - 1, h - ih - 1,
					null);
			this.dropInsertRectBefore.x = 1;
			this.dropInsertRectBefore.y = 1;
			this.dropInsertRectBefore.width = iw;
			this.dropInsertRectBefore.height = ih;
			this.dropInsertRectAfter.x = w - iw - 1;
			this.dropInsertRectAfter.y = h - ih - 1;
			this.dropInsertRectAfter.width = iw;
			this.dropInsertRectAfter.height = ih;
		}
		if (isShowingDropRegion(DropRegionType.REGISTRATION)
				|| isShowingDropRegion(DropRegionType.AUTO_SCROLL)) {
			final ImageIcon iconTopRight;
			final ImageIcon iconBottomLeft;
			if (isShowingDropRegion(DropRegionType.REGISTRATION)) {
				iconTopRight = REGISTRATION_ICON_TOP;
				iconBottomLeft = REGISTRATION_ICON_BOTTOM;
			} else {
				iconTopRight = AUTO_SCROLL_RIGHT_ICON;
				iconBottomLeft = AUTO_SCROLL_LEFT_ICON;
			}
			g.setColor(Color.black);
			g.drawImage(iconTopRight.getImage(), w - iw - 1, 1, null);
			g.drawImage(iconBottomLeft.getImage(), 1, h - ih - 1, null);
			this.dropRectTopRight.x = w - iw - 1;
			this.dropRectTopRight.y = 1;
			this.dropRectTopRight.width = iw;
			this.dropRectTopRight.height = iw;
			this.dropRectBottomLeft.x = 1;
			this.dropRectBottomLeft.y = h - ih - 1;
			this.dropRectBottomLeft.width = iw;
			this.dropRectBottomLeft.height = ih;
		}
	}

	/**
	 * The border of the VisDisplay is painted immediately even if the rest of
	 * the VisDisplay must not be repainted.
	 */
	public void paintBorder() {
		Graphics g = getGraphics();
		if (g != null) {
			paintBorder(g);
			g.dispose();
		}
	}

	@Override
	public void paintBorder(Graphics g) {
		if (g == null) {
			return;
		}
		int w = getBounds().width;
		int h = getBounds().height;
		g.setColor(isSynchronized() ? COLOR_SELECT : COLOR_NOSELECT);
		g.drawRect(0, 0, w - 1, h - 1);
	}

	/**
	 * The borders of all visuals within this display are updated immediately.
	 */
	public void repaintAllVisBorders() {
		for (int i = 0; i < getVisViewCount(); i++) {
			getVisView(i).repaintBorder();
		}
	}

	public LytDisplay getLyt() {
		return lyt;
	}

	/**
	 * change the layout, i.e. define the number of cols and rows
	 */
	public void setLytMode(int nCols, int nRows) {
		setLytMode(this.lyt, nCols, nRows, true, LytModeSwitchType.FORCED);
	}

	/**
	 * change the layout, i.e. define the number of cols, rows and the number of
	 * vises.
	 */
	public void setLytMode(LytDisplay lyt, int nCols, int nRows,
			boolean bRepaint) {
		setLytMode(lyt, nCols, nRows, bRepaint, LytModeSwitchType.FORCED);
	}

	void setLytMode(final LytDisplay lyt, final int nCols, final int nRows,
			final boolean bRepaint, LytModeSwitchType type) {
		setLytMode(lyt, nCols, nRows, bRepaint, type, true);
	}

	/**
	 * Changes the display layout.
	 * 
	 * @param lyt
	 *            the display layout
	 * @param nCols
	 *            number of columns of the display to show
	 * @param nRows
	 *            number of rows of the display to show
	 * @param bRepaint
	 *            if the display shall be repainted
	 * @param type
	 *            the type of the layout switch
	 * @param isLastModifiedUpdateEnabled
	 *            enables the update of the last modified image Display.
	 */
	private void setLytMode(final LytDisplay lyt, final int nCols,
			final int nRows, final boolean bRepaint, LytModeSwitchType type,
			boolean isLastModifiedUpdateEnabled) {
		int oldCols = this.lyt != null ? this.lyt.getCols() : -1;
		int oldRows = this.lyt != null ? this.lyt.getRows() : -1;

		// Any switch that is not part of a full-size toggle discards the saved full-size states,
		// so a later toggle cannot restore an outdated layout. If the screen was also switched,
		// every display on it loses its saved state.
		if (isFullSizeSwitchReset(type, nCols, nRows)) {
			if (isFullFullSwitched) {
				this.visScreen.getLyt().clearSavedStateLyt();
				for (final VisDisplay2 display : this.visScreen.getDisplays()) {
					display.getLyt().clearSavedStateLyt();
				}
			} else if (this.lyt != null) {
				this.lyt.clearSavedStateLyt();
			}
			// The full size switch states are reset.
			isFullSwitched = false;
			isFullFullSwitched = false;

			// restore the configured toolbar orientation
			toolBar.getLayout().setOrientation(
					VisDisplayToolBar.getConfiguredOrientation());
		}
		// The new layout object inherits the saved full-switch state of the old one, so that
		// un-switching still restores the previous dimensions.
		if (this.lyt != null && this.lyt != lyt) {
			// keep the saved state of the previous layout
			lyt.saveStateLyt(this.lyt.getSavedStateLyt());
		}
		this.lyt = lyt; // take over lyt
		if (lyt.getMainLayoutType() == MainLayoutType.stripe) {
			// stripe layouts use a vertical toolbar
			toolBar.getLayout().setOrientation(VisDisplayToolbarLayout.Orientation.Vertical);
		}

		// -1 keeps the current number of columns or rows.
		if (nCols != -1) {
			lyt.setCols(nCols);
		}
		if (nRows != -1) {
			lyt.setRows(nRows);
		}

		// change layout manager and layout the bean beside the vises
		setLayout(this.lyt);

		// add or remove viss
		int availableVis = lyt.getTotalVisCount(this);
		// Surplus vises are removed from the end, and their data, components and name counter are
		// released. The counter is decremented so that new vises reuse the names.
		while (availableVis < viss.size()) {
			Vis2 v = viss.get(viss.size() - 1);
			v.setData(null, true);
			remove(v);
			remove(v.getMouseHandler());
			v.destruct();
			viss.remove(viss.size() - 1);
			visIdCounter--;
		}
		while (availableVis > viss.size()) {
			addVisView();
		}

		// Compute the new navigation position depending on the last modified
		// and the current scroll position.
		int lmi;
		// A synchronized display keeps its virtual position so that it stays aligned with its
		// partners. During a full-size switch, the last-modified vis governs instead.
		if (isSynchronized() && !isSwitching) {
			lmi = getVirtualPos();
		} else {
			lmi = this.getLastModifiedIndex();
			// If the number of cells is unchanged, the current position is kept whenever the
			// last-modified vis is still visible. If it has scrolled out of view, -1 falls back to
			// the current position as well.
			if ((oldCols * oldRows == nCols * nRows) && (lmi != -1)) {
				if (lmi >= (getNavigPos() + (nCols * nRows))) {
					// The last modified is not visible anymore and we have
					// the same number of vises.
					lmi = -1;
				} else {
					// Keep the current navigation position.
					lmi = getNavigPos();
				}
			}
			if (lmi == -1) {
				lmi = getNavigPos();
			}
			// The position never moves backwards because of the last-modified vis. Positions
			// before the current one are ignored.
			if (lmi < getNavigPos()) {
				lmi = getNavigPos();
			}
			// Don't over-scroll
			if (lmi + (nCols * nRows) > getVisCount()) {
				lmi = getVisCount() - getVisViewCount();
			}
		}

		// The scroll bar is updated before and after the navigation. The first update gives the
		// new view count as extent, so the model does not reject the new position as out of
		// bounds. The second reflects the final position.
		updateScrollBar();
		if (lmi < 0) {
			lmi = 0;
		}
		setNavigationPosition(lmi, NavigationPositionOption.SKIP_REPAINT);
		updateData(true);
		updateScrollBar();
		doLayout();

		addAllVisHRs();
		updateAllVisHRsOutsideMode();

		if (bRepaint) {
			revalidate();
		}
		// The last-modified vis is re-asserted only if it belongs to this display. clear() passes
		// false so that focus is not moved during clearing.
		if (isLastModifiedUpdateEnabled && (VisData.getLastModified() != null)
				&& (VisData.getLastModified().getParent().getVisDisplay() == this)) {
			VisData.getLastModified().makeTheLastModified();
		}
		updateDisplayLayout();
	}

	/**
	 * This method indicates whether there is a need to reset the full-size
	 * switch data of this display.
	 * 
	 * @param type
	 *            the type of switch to perform that may affect the details of
	 *            the determination.
	 * @param desiredColumns
	 *            the desired number of columns of the new {@link LytDisplay}
	 * @param desiredRows
	 *            the desired number of rows of the new {@link LytDisplay}
	 * @return {@code true} if the full-size switch data have to be reset.
	 */
	private boolean isFullSizeSwitchReset(LytModeSwitchType type,
			int desiredColumns, int desiredRows) {
		switch (type) {
		// A conditional switch resets the full-size states only when the dimension really changes.
		case CONDITIONAL: // Only on switch to another dimension.
			return this.lyt == null
					|| !this.lyt.hasDimension(desiredColumns, desiredRows);
		case FULL_SIZE_SWITCH: // Make sure not to reset
			return false;
		case FORCED:
		default:
			return true;
		}

	}

	private void updateDisplayLayout() {
		for (final DisplayLayoutDataActionProvider.DISPLAY_LAYOUT type : DisplayLayoutDataActionProvider.DISPLAY_LAYOUT.values()) {
			if (hasAction(type.getActionID())) {
				getAction(type.getActionID()).fireSelectionChanged();
			}
		}
	}

	private PointOverlay getPoiMarker() {
		if (poiMarker == null) {
			poiMarker = new PointOverlay(true);
		}
		return poiMarker;
	}

	private void checkToResetPreviousPointOfInterestView(PickingResult poi) {
		// A marker from a view with an incompatible frame of reference is removed. A view that is
		// no longer displayed is only forgotten, with no removal.
		if (prevPoIView.isDisplayed()) {
			final IImagePlaneInformation ii = prevPoIView.getImageInformation();
			if ((ii != null) && !poi.isCompatibleFrameOfReference(
					ii.getFrameOfReferenceUID(),
					prevPoIView.getWorldToWorldTransformer())) {
				resetPreviousPointOfInterestView();
			}
		} else {
			// view is no longer displayed
			prevPoIView = null;
		}
	}

	private void resetPreviousPointOfInterestView() {
		if (prevPoIView != null && prevPoIView.isFunctional()) {
			prevPoIView.removeLiveSyncOverlay(getPoiMarker());
			prevPoIView.invalidate(); // may need re-layout
			prevPoIView.repaint();
			prevPoIView = null;
		}
	}

	private void pointOfInterestHandling(Object source, PickingResult poi) {
		if (getData().getDisplayPlugin()
				.getSynchronizationSupport() != SynchronizationSupport.FULL) {
			return; // plugin not sync-enabled
		}
		// A point of interest sent from this display's own images only removes the marker here, so
		// a display never marks itself.
		if (source instanceof View
				&& getVis().indexOf(((View) source).getVis()) >= 0) {
			// remove the PoI marker requested from this image display
			resetPreviousPointOfInterestView();
			return;
		}
		if (poi == null) {
			// no point of interest: remove the marker
			resetPreviousPointOfInterestView();
			return;
		}
		if (this.prevPoIView != null) {
			checkToResetPreviousPointOfInterestView(poi);
		}
		final IDisplayLiveSyncPositionHandler handler = getLiveSyncPositionHandler();
		if (handler == null) {
			return;
		}
		// look for an exact match
		ILiveSyncPosition bestMatch = handler.findLiveSyncPosition(poi);
		if (bestMatch != null) {
			final ILiveSyncView view = bestMatch.getView();
			if (!view.isFunctional()) {
				// incomplete instance - re-request image
				view.requestFinalLoad();
			}
		} else {
			// not already on this display - create a (virtual) match
			bestMatch = handler.createLiveSyncPosition(poi,
					getNavigationHandler().getCurrentPositionInRun());
		}
		if (bestMatch != null) {
			final ILiveSyncView bestView = bestMatch.getView();
			// A new view gets the marker unless the same view can reuse its overlay. Otherwise
			// only the position and text of the existing marker are updated.
			if (!(prevPoIView != null && prevPoIView == bestView
					&& prevPoIView.isLiveSyncOverlayReuseEnabled(bestMatch))
					&& bestView.isFunctional()) {
				// remove marker from previous view
				if (prevPoIView != null) {
					prevPoIView.removeLiveSyncOverlay(getPoiMarker());
				}
				prevPoIView = bestView;
				handlePointOfInterest(bestMatch);
				prevPoIView.addLiveSyncOverlay(getPoiMarker());
				repaint();
			} else if (prevPoIView != null && prevPoIView.isFunctional()) {
				// same view (different location) - modify only the marker
				handlePointOfInterest(bestMatch);
				prevPoIView.invalidate(); // may need re-layout since the
											// annotation has changed
				prevPoIView.repaint();
			} // else: no-op for temporary view without overlay...
		}
	}

	private void handlePointOfInterest(ILiveSyncPosition bestMatch) {
		final Vector2d pi = bestMatch.getPosition();
		getPoiMarker().setPosition(pi.x, pi.y);
		getPoiMarker().setAnnotationText(PresentationObject.formatLiveSyncDistance(bestMatch.getDistance()) + "mm");
		handleUnsynchronizedNavigationEvent(
				VisNavigationEvent.createAbsoluteMoveEvent(bestMatch.getNavigationIndex()));
	}

	@Override
	public void handleTEvent(TEvent e, Object o, int arg) {
		if (!isActive()) {
			log.warn(getName() + " is inactive but received event!");
			return;
		}
		switch (e.id) {
		case TEvent.EVENTID_POINT_OF_INTEREST:
			pointOfInterestHandling(e.source, (PickingResult) o);
			break;

		case TEvent.ADD_NEW_ISODOSE_BITMASK:
			IDisplayPlugin displayPlugin = data.getDisplayPlugin();
			displayPlugin.handleTEvent(e, o);
			break;

		default:
			break;
		}
	}

	private IDisplayLiveSyncPositionHandler getLiveSyncPositionHandler() {
		final IPluginNavigationHandlers handlers = data.getDisplayPlugin()
				.getNavigationHandlers();
		if (handlers == null) {
			return this.defaultLiveSyncPositionHandler;
		}

		return handlers.getLiveSyncPositionHandler();
	}

	public IDisplayNavigationHandler getNavigationHandler() {
		IPluginNavigationHandlers handlers = data.getDisplayPlugin()
				.getNavigationHandlers();
		// A plugin handler takes precedence. The default handler is used when the plugin has none.
		IDisplayNavigationHandler handler = (handlers == null)
				? null
				: handlers.getUnsynchronizedNavigationHandler();
		if (handler == null) {
			handler = defaultNavigationHandler;
		}

		return handler;
	}

	IVisNavigationEventHandler getVisNavigationEventHandler() {
		final IVisNavigationEventHandler handler;
		if (isSynchronizedNavigationEnabled()) {
			handler = this.synchronizationManager
					.createVisNavigationEventHandler();
		} else {
			handler = getNavigationHandler();
		}
		return handler;
	}

	/**
	 * Global entry point for navigating synchronized.
	 * 
	 * @return <code>true</code> iff the navigation has been handled and changed
	 *         the state of the view (i.e. display plugin state, data, or
	 *         position).
	 */
	public boolean handleNavigationEvent(VisNavigationEvent navigEvent) {
		return getVisNavigationEventHandler().handleNavigationEvent(navigEvent);
	}

	/**
	 * Global entry point for navigating unsynchronized.
	 * 
	 * @return <code>true</code> iff the navigation has been handled and changed
	 *         the state of the view (i.e. display plugin state, data, or
	 *         position).
	 */
	public boolean handleUnsynchronizedNavigationEvent(
			VisNavigationEvent navigEvent) {
		return getNavigationHandler().handleNavigationEvent(navigEvent);
	}

	public void handleMouseWheelMovement(int movement, boolean repaint) {
		handleMouseWheelMovement(movement, repaint,
				ImageNavigationActions::fireNavigEvent);
	}

	private void handleMouseWheelMovement(int movement, boolean repaint,
			BiConsumer<VisDisplay2, VisNavigationEvent> eventSender) {
		temporaryWheelMovement += movement;

		final int newValue;
		final boolean isSynchronized = isSynchronizedNavigationEnabled();
		// Synchronized navigation turns the accumulated wheel movement into an absolute target. At
		// or past either end, the event is always sent so the range limits are applied.
		if (isSynchronized) {
			// only used when the navigation is synchronized
			newValue = getNavigationHandler().getCurrentPositionInRun()
					+ temporaryWheelMovement;
			// if the new navigation position is outside of the valid range then
			// always update the navigation
			if ((newValue <= 0) || (newValue >= synchronizationManager
					.getMaximumSynchronizationPositionIndex())) {
				repaint = true;
			}
		} else {
			newValue = 0; // not used for unsynchronized navigation
		}

		// Without repaint, the movement is only accumulated and sent with the next repainting
		// call. The sum is reset after sending.
		if (repaint) {
			// send the accumulated movement
			final VisNavigationEvent event = isSynchronized
					? VisNavigationEvent.createAbsoluteMoveEvent(newValue)
					: VisNavigationEvent
							.createRelativeMoveEvent(temporaryWheelMovement);
			temporaryWheelMovement = 0;
			eventSender.accept(this, event);
		}
	}

	private boolean isSynchronizedNavigationEnabled() {
		return this.synchronizationManager.isSynchronizedNavigationEnabled();
	}

	public static boolean isClearDisplaySetListener(IDisplaySetListener l) {
		return (l != null) && (l instanceof ClearDisplaySetListener);
	}

	/**
	 * Displays the next display set of the active hanging.
	 * 
	 * @param doWrap
	 *            wrap around at the end
	 * @param displayDefaultImage
	 *            display the default image instead of the first one
	 */
	public IDisplaySet displayNextSeries(final boolean doWrap,
			final boolean displayDefaultImage) {
		return displayOtherSeries(true, doWrap, displayDefaultImage);
	}

	/**
	 * Displays the previous display set of the active hanging.
	 * 
	 * @param doWrap
	 *            wrap around at the beginning
	 * @param displayDefaultImage
	 *            display the default image instead of the last one
	 */
	public IDisplaySet displayPreviousSeries(final boolean doWrap,
			final boolean displayDefaultImage) {
		return displayOtherSeries(false, doWrap, displayDefaultImage);
	}

	/**
	 * Displays the next series at its first position or the previous series at
	 * its last position.
	 * 
	 * @param isRightNavigation
	 *            if direction is next or previous series
	 * @param doWrap
	 *            do series wrap
	 * @param displayDefaultImage
	 *            display default image in a series
	 * 
	 */
	private IDisplaySet displayOtherSeries(boolean isRightNavigation,
			final boolean doWrap, final boolean displayDefaultImage) {
		IDisplaySet ret = null;
		try {
			// This flag blocks recursive series changes while initVisDisplay navigates. finally
			// clears it even on failure.
			handlingOtherSeries = true;
			IHanging activeHanging = DataSelectionManager.getInstance()
					.getActiveHanging();
			IDisplaySet currentDisplaySet = this.data.getDisplaySet();
			List<IDisplaySet> activeHangingDisplaySets = Arrays
					.asList(activeHanging.getSplitAndSortRuntime()
							.getDisplaySets());
			int currentIndex = activeHangingDisplaySets
					.indexOf(currentDisplaySet);
			// The assertion fires only with -1. With assertions off, -1 moves right to index 0 and
			// moves left to no result, or to the last set when wrapping.
			assert currentIndex != -1 : "Could not get index of current display set";
			if (isRightNavigation) {
				currentIndex++;
				if (currentIndex < activeHangingDisplaySets.size()) {
					ret = activeHangingDisplaySets.get(currentIndex);
				} else if (doWrap) {
					ret = activeHangingDisplaySets.get(0);
				}
			} else {
				currentIndex--;
				if (currentIndex >= 0) {
					ret = activeHangingDisplaySets.get(currentIndex);
				} else if (doWrap) {
					ret = activeHangingDisplaySets
							.get(activeHangingDisplaySets.size() - 1);
				}
			}
			if (ret != null) {
				final boolean hadLastMod = hasLastModified();
				final Integer navigPoint;
				final RelativeInteger navigPoint4D;
				if (displayDefaultImage) {
					navigPoint = null;
					navigPoint4D = null;
				} else {
					// Moving right starts at the first image and moving left at the last. In 4D
					// "next" mode, moving left also starts at the last run.
					navigPoint = isRightNavigation ? 0
							: ret.getObjects().length - 1;
					navigPoint4D = !isRightNavigation
							&& NEXT_4D_ACTION.isSelected() ? RelativeInteger
									.fromBack(0)
									: RelativeInteger
											.fromFront(0);
				}
				ret = this.checkLeavingStudy(currentDisplaySet, ret,
						isRightNavigation);
				this.initVisDisplay(ret, navigPoint, navigPoint4D, null, // primaryDimension4D
						true, ActivationMode.MANUAL);
				if (hadLastMod) {
					this.data.getVis(this.getNavigPos()).makeTheLastModified();
				}
			}
		} finally {
			handlingOtherSeries = false;
		}
		return ret;
	}

	/**
	 * @param currentDisplaySet
	 *            the current displayed series
	 * @param newDisplaySet
	 *            the series to which we wish to hop
	 * @param direction
	 *            the direction of navigation
	 * @return the new display set, or, if the user chose to stay in the
	 *         current study, the first or last display set of the current
	 *         study
	 */
	private IDisplaySet checkLeavingStudy(IDisplaySet currentDisplaySet,
			IDisplaySet newDisplaySet, boolean direction) {
		IStudyData currentStudy = currentDisplaySet.getOneObject().getParent()
				.getParent();
		IStudyData newStudy = newDisplaySet.getOneObject().getParent()
				.getParent();

		if (Config.impaxee.jvision.SEQPANEL.ConfirmWhenLeavingStudy.get()
				&& !Objects.equals(currentStudy.getStudyInstanceUID(),
						newStudy.getStudyInstanceUID())) {
			// Once "don't show again" is chosen, the last answer stays in shouldLeaveStudy for all
			// later crossings.
			if (showLeavingStudyWarning) {
				final StringBuilder msg = new StringBuilder();
				final String leaveOptionMsg;
				final String dontLeaveOptionMsg;
				if (direction) {
					msg.append(Messages
							.getString("VisDisplay2.CheckLeavingStudy.LastSeries.1"));
					msg.append("\n");
					msg.append(Messages
							.getString("VisDisplay2.CheckLeavingStudy.LastSeries.2"));
					leaveOptionMsg = Messages
							.getString("VisDisplay2.CheckLeavingStudy.ButtonNextStudy");
					dontLeaveOptionMsg = Messages
							.getString("VisDisplay2.CheckLeavingStudy.ButtonBeginOfCurrent");
				} else {
					msg.append(Messages
							.getString("VisDisplay2.CheckLeavingStudy.FirstSeries.1"));
					msg.append("\n");
					msg.append(Messages
							.getString("VisDisplay2.CheckLeavingStudy.FirstSeries.2"));
					leaveOptionMsg = Messages
							.getString("VisDisplay2.CheckLeavingStudy.ButtonPrevStudy");
					dontLeaveOptionMsg = Messages
							.getString("VisDisplay2.CheckLeavingStudy.ButtonEndOfCurrent");
				}
				final MessageDialog dlg = new MessageDialog(
						JVision2.getMainFrame(),
						Messages.getString("VisDisplay2.CheckLeavingStudy.Title"),
						msg.toString(), true, MessageDialog.QUESTION_TYPE,
						"YES_NO_OPTION", true,
						ComponentFactory.instance) {
					@Override
					protected String getCaptionForOption(String option) {
						if ("YES_OPTION".equals(option)) {
							return leaveOptionMsg;
						}
						if ("NO_OPTION".equals(option)) {
							return dontLeaveOptionMsg;
						}
						return super.getCaptionForOption(option);
					}

					protected String getCaptionForDontShowDlgAgain() {
						return Messages
								.getString("VisDisplay2.CheckLeavingStudy.DontShowAgain");
					}
				};
				dlg.showCenteredInOwner();
				shouldLeaveStudy = "YES_OPTION".equals(dlg
						.getSelectedOption());
				showLeavingStudyWarning = !dlg.isDontShowDlgAgainSelected();
			}
			if (!shouldLeaveStudy) {
				final IHanging activeHanging = DataSelectionManager
						.getInstance().getActiveHanging();
				final int totalDisplaySets = activeHanging
						.getSplitAndSortRuntime().getDisplaySetCount();
				int index = -1;
				// When staying, the target is the first display set of the current study (moving
				// right) or its last (moving left), i.e. wrapping within the study.
				if (direction) {
					for (int i = 0; i < totalDisplaySets; i++) {
						final IStudyData study = activeHanging
								.getSplitAndSortRuntime().getDisplaySetAt(i)
								.getOneObject().getParent().getParent();
						if (currentStudy.getStudyInstanceUID()
								.equals(study.getStudyInstanceUID())) {
							index = i;
							break;
						}
					}
				} else {
					for (int i = totalDisplaySets - 1; i >= 0; i--) {
						final IStudyData study = activeHanging
								.getSplitAndSortRuntime().getDisplaySetAt(i)
								.getOneObject().getParent().getParent();
						if (currentStudy.getStudyInstanceUID()
								.equals(study.getStudyInstanceUID())) {
							index = i;
							break;
						}
					}
				}
				if ((index >= 0) && (index < totalDisplaySets)) {
					return activeHanging.getSplitAndSortRuntime()
							.getDisplaySetAt(index);
				}
			}
		}

		return newDisplaySet;
	}

	/**
	 * Check if a last or first Vis has to be marked with the stop sign. This
	 * method is called after a change of the navigPos
	 */
	public void checkStopSign() {
		// The left end shows a stop sign only without looping. The right-end check relies on
		// handleSeriesEnd to skip looping.
		if ((navigPos <= 0) && !isNavigLoopEnabled()) {
			handleSeriesEnd(false);
		} else if (navigPos >= data.getVisCount() - getVisViewCount()) {
			handleSeriesEnd(true);
		}
	}

	/**
	 * This method marks the first or last Vis with a stop sign unless the
	 * navigation loops.
	 * 
	 * @param isRightNavigation
	 *            <code>true</code> if sequence is moving forward.
	 */
	private void handleSeriesEnd(boolean isRightNavigation) {
		if (isNavigLoopEnabled()) {
			return; // the context of a series is looped - no
					// sequence/series changes
		}
		checkShowStopSign(isRightNavigation);
	}

	/**
	 * Implements the display of the next or previous series by means of
	 * navigation with the scrollbar
	 * 
	 * @param isRightNavigation
	 *            <code>true</code> for the next series
	 * @param juststarted
	 *            required to be <code>true</code> for a series change
	 */
	public void changeSeries(boolean isRightNavigation,
			boolean juststarted) {
		if (isDisplayNextSeriesEnabled(juststarted, NEXT_ACTION)) {
			// The second argument is doWrap. The result of shouldDisplayDefaultImage is passed as
			// the wrap flag, and the default-image flag is always false.
			displayOtherSeries(isRightNavigation, shouldDisplayDefaultImage(),
					false);
		}
	}

	/**
	 * If the flag isRightNavigation is set, the stop sign is set to the last
	 * Vis or to the first Vis otherwise.
	 * 
	 * @param isRightNavigation
	 *            <code>true</code> if navigating forward.
	 */
	private void checkShowStopSign(boolean isRightNavigation) {
		VisData visData = isRightNavigation ? data.getLastVis() : data
				.getFirstVis();
		if (visData != null) {
			visData.showStopSign();
		}
	}

	private boolean shouldDisplayDefaultImage() {
		return !showLeavingStudyWarning && !shouldLeaveStudy;
	}

	/**
	 * If the flag leftStop is set, the stop sign is set to the first Vis and
	 * to the last Vis otherwise.
	 */
	public void showStopSign(boolean leftStop) {
		VisData visData = leftStop ? data.getFirstVis() : data.getLastVis();
		if (visData != null) {
			visData.showStopSign();
		}
	}

	/**
	 * @return whether navigation loop is activated.
	 */
	public boolean isNavigLoopEnabled() {
		// All navigation modes are disabled while synchronized. The synchronization governs the
		// ends instead.
		return loopAction != null && loopAction.isSelected()
				&& !isSynchronized();
	}

	/**
	 * @return whether navigation stop is activated.
	 */
	public boolean isNavigationStopEnabled() {
		return STOP_ACTION != null && STOP_ACTION.isSelected()
				&& !isSynchronized();
	}

	/**
	 * @return whether navigation next (i.e. automated series switch) is
	 *         activated.
	 *
	 */
	public boolean isNavigationNextEnabled() {
		return NEXT_ACTION != null && NEXT_ACTION.isSelected()
				&& !isSynchronized();
	}

	/**
	 * 
	 * @return whether the 4D navigation loop is activated.
	 */
	public boolean is4DNavigationLoopEnabled() {
		return LOOP_4D_ACTION != null && LOOP_4D_ACTION.isSelected()
				&& !isSynchronized();
	}

	/**
	 * @return whether the 4D navigation next is activated.
	 */
	public boolean is4DNavigationNextEnabled() {
		return isDisplayNextSeriesEnabled(true, NEXT_4D_ACTION);
	}

	/**
	 * @return whether the 4D navigation stop is activated.
	 */
	public boolean is4DNavigationStopEnabled() {
		return STOP_4D_ACTION != null && STOP_4D_ACTION.isSelected()
				&& !isSynchronized();
	}

	/**
	 * @return the length of a 4D stack of a 4D object.
	 */
	public int get4DStackLength() {
		return getData().getVisDataHolder().getStackLength();
	}

	/**
	 * @param isJustStarted
	 *            required to be <code>true</code>
	 * @param nextAction
	 *            the action that has to be selected
	 * @return if next series is enabled
	 */
	boolean isDisplayNextSeriesEnabled(boolean isJustStarted, PAction nextAction) {
		// Automatic series changes need a user start, no change in progress, no active drag, no
		// synchronization, and the default display plugin.
		return isJustStarted && !handlingOtherSeries && nextAction != null
				&& nextAction.isSelected() && !this.isNavigDragActive()
				&& !this.isSynchronized()
				&& getData()
						.getDisplayPlugin() instanceof DefaultDisplayPlugin;
	}

	@Override
	public void onWindowingValueChange(WindowValue window, int eventFlag,
			Object eventSource) {
		if (!hasData()) {
			return;
		}

		VisData vd = null;
		// The flags choose the target: the last-modified vis, the first selected one (ignored if
		// none), or the first vis.
		if ((eventFlag & TEventDispatch.LASTMODIFIED_VISUAL) == TEventDispatch.LASTMODIFIED_VISUAL && hasLastModified()) {
			vd = VisData.getLastModified();
		} else if ((eventFlag & TEventDispatch.SELECTED_VISUALS) == TEventDispatch.SELECTED_VISUALS) {
			vd = data.getFirstSelectedVis();
			if (vd == null) {
				return;
			}
		} else {
			vd = getFirstVis();
		}
		vd.windowingValues(window, eventFlag, eventSource);
	}

	/**
	 * A scroll bar model value changed beyond the model's bounds. This method
	 * then navigates by simulating a mousewheel scroll.
	 * 
	 * @param bounds
	 *            {@code ScrollBarBounds} indicating if upper or lower bounds
	 *            where exceeded
	 */
	private void modelBoundsViolated(ScrollBarBounds bounds) {
		final int direction = (bounds == ScrollBarBounds.UPPER_BOUNDS) ? 1 : -1;
		handleMouseWheelMovement(direction, true,
				VisDisplay2::handleUnsynchronizedNavigationEvent);
	}

	@Override
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Programmatic scroll bar updates set ignoreScrollbarUpdates so that they do not echo back
		// as navigation.
		if (!isScrollBarOn() || ignoreScrollbarUpdates) {
			return;
		}
		// An empty or degenerate model (maximum not above minimum) gives no position to navigate
		// to.
		if(scrollBar.getMaximum() <= scrollBar.getMinimum()) {
			return;
		}
		final int displaySetLength = scrollBar.getMaximum();
		final int optPos = getOptimizedPosition(scrollBar.getValue(),
				displaySetLength);

		int pos = optPos;
		boolean needPaint = false;
		// When the target image is not loaded yet, the position still moves, but the repaint is
		// skipped and needPaint stays false. Painting an unavailable image would only show an
		// empty frame.
		if (!isImageAlreadyAvailable(pos)) {
			// update the navigation position without repaint
			setNavigationPosition(pos, NavigationPositionOption.SKIP_REPAINT);
		} else if (setNavigationPosition(pos)) {
			needPaint = true;
		}

		int lastModPos = getLastModifiedIndex();

		updateCurrentSynchronizationPosition();

		// make the vis at the new navigation position the last modified
		if (lastModPos != -1) {
			int newLastModPos = navigPos;
			VisData visdata = this.getData().getVis(newLastModPos);
			VisData last = VisData.getLastModified();
			visdata.makeTheLastModified();

			// The old border is repainted only when it sits on a different visual. If it is the
			// same visual, its border is repainted just below, so one repaint covers both.
			if ((last != null) && (last.getVisual() != visdata.getVisual())
					&& (last.getVisual() != null)) {
				last.getVisual().repaintBorder();
			}

			if (visdata.getVisual() != null) {
				visdata.getVisual().repaintBorder();
			}
			needPaint = true;
		}
		if (needPaint == true) {
			for (int i = 0; i < getVisViewCount(); i++) {
				getVisView(i).repaint();
			}
		}
	}

	public void updateCurrentSynchronizationPosition() {
		this.synchronizationManager
				.moveCurrentSynchronizationPositionTo(getNavigationHandler()
						.getCurrentPositionInRun());
	}

	/**
	 * Trigger the navigation to a different synchronization position.
	 * 
	 * @param position
	 *            the absolute position to navigate to
	 */
	public void move2synchronisedPosition(int position) {
		handleUnsynchronizedNavigationEvent(
				VisNavigationEvent.createAbsoluteMoveEvent(position));
	}

	/**
	 * Returns the nearest key frame position if the image at the given
	 * position is not yet available.
	 * 
	 * @param pos
	 *            a position in the series
	 * @return a position which yields a quick reaction
	 */
	private int getOptimizedPosition(final int pos,
			final int displaySetLength) {
		int optimizedPosition = pos;
		final int keyFrameDistance = VisDisplayData
				.getKeyFrameDistance(displaySetLength);
		// Key-frame snapping applies only to displays not loaded by series, and only when the
		// target image is missing, the position is off the key-frame grid and the display set has
		// more than 100 entries. Example: with a key-frame distance of 10 and pos 47, d is 7,
		// which is more than 5, so the result rounds up to 50. With pos 43 it rounds down to 40.
		// The rounded-up value is capped at the scroll model maximum.
		if (!data.getDisplaySet().isLoadedBySeries()
				&& !isImageAlreadyAvailable(pos)
				&& (pos % keyFrameDistance != 0) && (displaySetLength > 100)) {
			final int d = pos % keyFrameDistance;
			optimizedPosition = (pos / keyFrameDistance) * keyFrameDistance;
			// A remainder of exactly half the distance rounds down, because the test is strictly
			// greater than. With distance 10, pos 45 goes to 40.
			if (d > (keyFrameDistance >> 1)) {
				optimizedPosition = Math.min(
						optimizedPosition + keyFrameDistance,
						scrollBar.getModel().getMaximum());
			}
			if (log.isDebugEnabled()) {
				log.debug(
						"Image " + pos + " not available, jumping to "
								+ optimizedPosition + ". Distance: "
								+ (optimizedPosition - pos));
			}
		}
		return optimizedPosition;
	}

	private boolean isImageAlreadyAvailable(final int pos) {
		final VisData p = data.getVis(pos);
		if (p != null) {
			return p.isImageAvailable();
		}
		return false;
	}

	/**
	 * Returns the list of VisData served by this display.
	 */
	public List<VisData> getVis() {
		return data.getVis();
	}

	public int getVisCount() {
		return data.getVisCount();
	}

	public List<VisData> getSelectedVis() {
		return data.getSelectedVis();
	}

	public VisData getVis(int i) {
		return data.getVis(i);
	}

	public VisData getFirstVis() {
		return data.getFirstVis();
	}

	public VisData getLastVis() {
		return data.getLastVis();
	}

	public void setAllVisSelected(boolean b) {
		data.setAllVisSelected(b);
	}

	public boolean hasData() {
		return data.hasData();
	}

	public boolean hasSynchronizedData() {
		return hasData() && this.isSynchronized();
	}

	public boolean isSynchronized() {
		return synchronizationManager.isSynchronized();
	}

	public boolean isInputFocus() {
		return this.hasLastModified();
	}

	public Rectangle getDropInsertRectAfter() {
		return dropInsertRectAfter;
	}

	public Rectangle getDropInsertRectBefore() {
		return dropInsertRectBefore;
	}

	/**
	 * A range model that notifies this display via
	 * {@link VisDisplay2#modelBoundsViolated(ScrollBarBounds)} instead of
	 * setting a value beyond its bounds.
	 */
	private class NotifyingBoundedRangeModel extends DefaultBoundedRangeModel {

		@Override
		public void setValue(final int n) {
			ScrollBarBounds violatedBounds = null;
			// Values past maximum minus extent would scroll the last page beyond the data. Instead
			// of clamping, the display navigates one step up, or one step down for the lower
			// bound, through the unsynchronized wheel path. This lets loop and next-series
			// handling react at the ends. A maximum of 0 means there is no data, so no upper
			// violation is reported.
			if ((getMaximum() > 0) && (n > (getMaximum() - getExtent()))) {
				violatedBounds = ScrollBarBounds.UPPER_BOUNDS;
			} else if (n < getMinimum()) {
				violatedBounds = ScrollBarBounds.LOWER_BOUNDS;
			}
			if (violatedBounds != null) {
				modelBoundsViolated(violatedBounds);
			} else {
				super.setValue(n);
			}
		}
	}

	/**
	 * The navigation of this display when its plugin brings no handler of its own: positions are
	 * the display's navigation positions over its vises. At an end that is not looped, a further
	 * relative step changes the series (navigation "next") or shows the stop sign (navigation
	 * "stop").
	 */
	private class DefaultDisplayNavigationHandler extends AbstractDisplayNavigationHandler {

		@Override
		protected VisDisplay2 getDisplay() {
			return VisDisplay2.this;
		}

		@Override
		protected boolean isLastModifiedUpdateEnabled() {
			return true;
		}

		@Override
		protected NavigationHandling setCurrentNavigationPosition(int position) {
			return NavigationHandling.fromBoolean(setNavigationPosition(position,
					NavigationPositionOption.SHOW_STOP_SIGNS_IF_NECESSARY));
		}

		@Override
		protected NavigationHandling moveCurrentNavigationPosition(int offset) {
			if (moveNavigPos(offset)) {
				return NavigationHandling.UPDATE;
			}
			if (offset == 0) {
				return NavigationHandling.DO_NOTHING;
			}
			if (isNavigationNextEnabled()) {
				return NavigationHandling.CHANGE_SERIES;
			}
			return isNavigationStopEnabled() ? NavigationHandling.STOP
					: NavigationHandling.DO_NOTHING;
		}

		public int getCurrentPositionInRun() {
			return getNavigPos();
		}

		public int getRunLength() {
			return getVisCount();
		}

		public int getCurrentSessionPosition() {
			return getNavigPos();
		}

		public int getCurrentDragPosition() {
			return getNavigPos();
		}

		/**
		 * The number of positions the display can be navigated to: with 10 vises in 4 views the
		 * positions 0 to 6, that is 7.
		 */
		public int getDragPositionCount() {
			return Math.max(0, getVisCount() - getVisViewCount() + 1);
		}

		/**
		 * The wheel movement that brings the display from its current position to the target.
		 */
		public int convertToMouseWheelMovement(int target) {
			return target - getNavigPos();
		}
	}

	/**
	 * @return the type of the provider.
	 */
	@Override
	public ProviderType getType() {
		return ProviderType.Display;
	}

	/**
	 * @return the visData of this display.
	 */
	@Override
	public List<VisData> getVisDatas() {
		return getVis();
	}

	/**
	 * Returns a singleton list containing this display.
	 */
	@Override
	public List<VisDisplay2> getVisDisplays() {
		return Collections.singletonList(this);
	}

	@Override
	public VisScreen2 getVisScreen() {
		return getScreen();
	}

	/**
	 * Returns the action with the given id for this context.
	 * <p>
	 * Actions are created lazily, i.e. on demand. This method may trigger the
	 * creation of the requested action.
	 */
	@Override
	public PAction getAction(final String id) {
		// Double-checked lazy creation: the map is read without a lock and filled under the
		// display's lock, so each ID creates at most one action.
		PAction action = actions.get(id);
		if (action != null) {
			return action;
		}
		synchronized (this) {
			action = actions.get(id);
			if (action != null) {
				return action;
			}
			action = PActionRegistry.createDataAction(id, this);
			actions.put(id, action);
			return action;
		}
	}

	@Override
	public boolean hasAction(final String id) {
		// hasAction does not create actions. The update methods therefore only notify actions that
		// already exist.
		return this.actions.containsKey(id);
	}

	/**
	 * Triggers the deactivation of the plugin tied to this VisDisplay and
	 * restores default image rendering.
	 */
	public void revertToDefaultPlugin() {
		getAction(PluginActions.PLUGIN_OFF).performAsynchronouslyOnAWT(null);
	}

	public static final PAction loopAction = PActionRegistry
			.getActionNoException(
					LoopModeActionProvider
							.getIDForMode(LoopModeActionProvider.LoopMode.LOOP));

	private static final PAction NEXT_ACTION = PActionRegistry
			.getActionNoException(
					LoopModeActionProvider
							.getIDForMode(LoopModeActionProvider.LoopMode.NEXT));

	private static final PAction STOP_ACTION = PActionRegistry
			.getActionNoException(
					LoopModeActionProvider
							.getIDForMode(LoopModeActionProvider.LoopMode.STOP));

	private static final PAction LOOP_4D_ACTION = PActionRegistry
			.getActionNoException(
					FourDLoopModeActionProvider.getIDForMode(
							FourDLoopModeActionProvider.FourDLoopMode.LOOP));

	private static final PAction NEXT_4D_ACTION = PActionRegistry
			.getActionNoException(
					FourDLoopModeActionProvider.getIDForMode(
							FourDLoopModeActionProvider.FourDLoopMode.NEXT));

	private static final PAction STOP_4D_ACTION = PActionRegistry
			.getActionNoException(
					FourDLoopModeActionProvider.getIDForMode(
							FourDLoopModeActionProvider.FourDLoopMode.STOP));

}
