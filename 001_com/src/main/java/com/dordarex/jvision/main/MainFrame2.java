/*
 * Builds the main application window and keeps its screens, toolbars and series palettes in step
 * with the chosen layout and with hung-up data. Painting is held back until initDone, and
 * setLytMode rebuilds the central pane from the screens and toolbars the current layout manager
 * still asks for. installTopToolbar creates the series palettes, and setSeriesPaletteOrientation
 * tears them down and rebuilds them in a fixed order. The hangup methods set the screen layout
 * from a snapshot and then fill the displays; tracking of the last-modified view is blocked while
 * they run and restored afterwards. shutdownPending writes palette, toolbar and toolbox state back
 * to configuration, and the nested MainEventQueue logs the event thread's stack when one event
 * runs for too long.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.swing.IComponentFactoryProvider;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.FocusUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.PerformanceProfiler;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IMultiplePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyManager;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseScreen;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingDefinitionRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.LayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.ScreenLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.impaxee.seriespaletterecreation.ISeriesPaletteRecreationListener;
import com.renvorio.pacs.impaxee.seriespaletterecreation.SeriesPaletteRecreationListenerFactory;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.sessions.SessionDisplay;
import com.renvorio.pacs.impaxee.sessions.SessionSnapshotRuntime;
import com.renvorio.pacs.impaxee.setlive.SetLive;
import com.renvorio.pacs.impaxee.setlive.SetLiveUtil;
import com.renvorio.pacs.impaxee.sync.SynchronizationManager;
import com.renvorio.pacs.impaxee.toptoolbar.TopToolbarPane;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolBar;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationship;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ReferencedSeries;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.config.LayoutConfig;
import com.dordarex.config.xml.minijaxb.XmlUtil;
import com.dordarex.gui.dialog.GUIMessageHandler;
import com.dordarex.gui.dialog.HideableDialogFactory;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.gui.util.panel.flexible.util.DockingSynchronizeListener;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.DisplaySetPanel;
import com.dordarex.jvision.patinfo.hanging.HangingController;
import com.dordarex.jvision.plugin.DefaultPlugin;
import com.dordarex.jvision.seriespalette.SeriesPalette;
import com.dordarex.jvision.toolbox.PluginToolbox;
import com.dordarex.jvision.toptoolbar.LayoutChangeAction;
import com.dordarex.jvision.toptoolbar.SeriesPaletteOrientationActionProvider;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayScrollBar;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.IStateLytScreen;
import com.dordarex.jvision.vis.layout.LytMain;
import com.dordarex.jvision.vis.layout.LytMainFilm;
import com.dordarex.jvision.vis.layout.LytMainStripe;
import com.dordarex.jvision.vis.layout.LytMainVariable;
import com.dordarex.jvision.vis.layout.StateLytScreen;
import com.dordarex.util.message.Message;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.color.ColorSpace;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.dcm4che3.data.Attributes;

/**
 * JVision main frame.
 */
@SuppressWarnings("serial")
public class MainFrame2 extends JFrame implements ComponentListener,
		IConfigurationChangeListener, IComponentFactoryProvider {
	private static final ALogger LOGGER = ALogger
			.getLogger(MainFrame2.class);
	
	/**
	 * Minimum width of the main window.
	 */
	private static final int QA_MINIMUM_FRAME_WIDTH = 1020;
	/**
	 * Minimum height of the main window.
	 */
	private static final int QA_MINIMUM_FRAME_HEIGHT = 760;
	/**
	 * Minimum bit depth of the display for a gray scale display.
	 */
	// either this is 8 OR the product of this and the number of channels.
	private static final int QA_MINIMUM_BITS_PER_GRAY_PIXEL = 8;

	/**
	 * Start size and location are only read and written through the package-private accessors
	 * below; nothing else here uses them.
	 */
	private Dimension startSettingSize = new Dimension();
	private Point startSettingLocation = new Point();
	// -------------------------------------------------------------------------
	// MainFrame data variables
	// -------------------------------------------------------------------------
	private MainLayoutType lytMode = null;

	/**
	 * Current layout manager of the main content pane, set by setLytMode to one of the three
	 * cached instances below. It stays null until the first setLytMode call, and
	 * MainContentPane.repaint checks for that.
	 */
	private LytMain lyt;

	/**
	 * Each layout manager is created lazily on first use and kept, so switching back to a type
	 * reuses the same instance and its state.
	 */
	private LytMainVariable lytVariable;

	private LytMainFilm lytFilm;

	private LytMainStripe lytStripe;

	/**
	 * Visible screens in the order the current layout accepted them; a subset of allScreens.
	 * setLytMode clears and refills this list on every call.
	 */
	private List<VisScreen2> screens = new Vector<VisScreen2>(); // visible
																	// screens

	private List<VisScreen2> allScreens = new Vector<VisScreen2>(); // all screens
																			// (also if
																			// not visible)

	private List<MainToolBar2> toolBars = new Vector<MainToolBar2>();

	/**
	 * Every toolbar ever passed to addToolBar, active or not; toolBars holds only the active ones.
	 * getToolBar falls back to this list for indices beyond the active list.
	 */
	private List<MainToolBar2> allToolBars = new Vector<MainToolBar2>();

	/**
	 * One FrameBar per screen created through addScreen(); updateLytHRs forwards to each of them.
	 */
	private List<FrameBar> frameBars = new ArrayList<FrameBar>();

	/**
	 * Read from the CommanderMode configuration in the constructor; possiblyMoreThanOneToolbar
	 * compares it with the Modes constants.
	 */
	private int toolBarMode = Modes.TOOLBAR_DEFAULT;

	/**
	 * Gates every paint and repaint override below; only initDone sets it.
	 */
	private boolean initialized = false;

	/**
	 * Starts with a null layout; setLytMode installs the current LytMain as its layout manager.
	 */
	private MainContentPane jvisionContentPane; // the content pane without
		 // series
		// palette

	private JPanel seriesPaletteContentPane; // content pane with surrounded
		// series palette

	private TopToolbarPane topToolbar;
	/**
	 * Created by installTopToolbar whenever it succeeds; getSeriesPalette falls back to this one
	 * when the right palette is absent.
	 */
	private SeriesPalette leftSeriesPalette;
	/**
	 * Exists only with more than one screen column and a vertical palette orientation; null
	 * otherwise.
	 */
	private SeriesPalette rightSeriesPalette;
	/**
	 * Created lazily on the event thread by getPluginToolbox; volatile so the instance written
	 * there is visible to callers on other threads.
	 */
	private volatile PluginToolbox pluginToolbox;

	/**
	 * Suppresses repeated display-quality warnings while a failing condition persists;
	 * checkDisplayRequirements re-arms it once a check passes.
	 */
	private boolean QAwarningDisplayed = false;

	/**
	 * Installed as the application's current KeyboardFocusManager, so it sees key events before
	 * components do and passes them to registered handlers.
	 */
	private MainFrame2KeyListener keyboardFocusManager;

	private Modes.PaletteOrientation orientation;

	/**
	 * Bounds captured in initDone when there is no title bar; componentMoved and componentResized
	 * snap the window back to them.
	 */
	private Rectangle savedBounds = null;	
	/**
	 * Cached copy of the jumpToFirstKeyImage setting, refreshed by configurationChanged.
	 */
	private boolean isJumpToFirstKeyImageEnabled;

	/*
	 * MainFrame-Constructor
	 */
	public MainFrame2(LayoutConfig layout) {
		// The title combines product name, version and release text, and the graphics
		// configuration places the frame on the device chosen for the image area.
		super(Product.getProductName() + "  " + Product.getVersionString()
				+ Product.getReleaseConstraintsText(), layout
				.getImageAreaGraphicsConfiguration());
		
		// series palette orientation
		orientation = Modes.PaletteOrientation.valueOf(Config.impaxee.workstation.MONITORS.SeriesPaletteOrientation.get());
		
		// determine series palette mode (dialog, autohide...)
		toolBarMode = (int) Config.impaxee.jvision.STARTUP.CommanderMode.get();

		// set icons
		PIcon agfaLogo = PIconFactory.createdFixedSizeIconFactory(false, new int[] { 64 }).loadIcon(
				MainFrame2.class, "2270_Agfa-rhombus.svg");
		// Three scaled copies (64, 32 and 16 pixels high) of one icon are handed over so the
		// platform can choose the best size for each place it shows the window icon.
		List<java.awt.Image> agfaLogos = new ArrayList<java.awt.Image>();
		agfaLogos.add(agfaLogo.scaleToHeight(64).getImage());
		agfaLogos.add(agfaLogo.scaleToHeight(32).getImage());
		agfaLogos.add(agfaLogo.scaleToHeight(16).getImage());
		setIconImages(agfaLogos);
		// setUndecorated only works before the frame becomes displayable, so it has to be called
		// here in the constructor; without a title bar the frame has no decorations.
		setUndecorated(! JVision2.showTitleBar());

		// disable background erasing if the toolkit offers it; the method is
		// toolkit specific, so it is looked up by reflection
		Toolkit tk = Toolkit.getDefaultToolkit();
		// The method is looked up reflectively; when the toolkit lacks it, the exception is caught
		// and only a warning is logged, so startup continues.
		try {
			Method m = tk.getClass().getMethod("disableBackgroundErase",
					Component.class);
			m.invoke(tk, getContentPane());
		} catch (Exception e) {
			LOGGER.warn("Method to disable background erasing not found");
		}

		// install key listener which will be shared among all plugin handlers
		keyboardFocusManager = new MainFrame2KeyListener(this);
		// Replacing the current KeyboardFocusManager affects key handling for every window of the
		// application, not only this frame.
		KeyboardFocusManager
				.setCurrentKeyboardFocusManager(keyboardFocusManager);

		// prepare content pane
		jvisionContentPane = new MainContentPane();
		jvisionContentPane.setDoubleBuffered(false);
		// Pane nesting, from the outside in: a BorderLayout pane for the top toolbar, a
		// BorderLayout pane whose borders take the series palettes, and the main pane in its
		// centre.
		seriesPaletteContentPane = new JPanel(new BorderLayout()); // series
																	// palette
		seriesPaletteContentPane.add(jvisionContentPane, BorderLayout.CENTER);
		JPanel topToolbarContentPane = new JPanel(new BorderLayout());
		topToolbarContentPane.add(seriesPaletteContentPane, BorderLayout.CENTER);
		setContentPane(topToolbarContentPane);
		// The main pane is set to a null layout at this point; setLytMode later replaces it with a
		// LytMain, and screens added before that are not laid out.
		jvisionContentPane.setLayout(null);
		
		setBackground(Color.black);

		// The frame can be resized only when the ShowTitlebar setting is on.
		setResizable(Config.impaxee.jvision.MAIN.ShowTitlebar.get());
		// The frame listens to its own component events so that resizing triggers the
		// display-quality check and so that locked bounds can be restored.
		addComponentListener(this);

		// Called only for its side effect of creating the idle checker.
		MouseIdleChecker.getInstance(); // enable idle state
		
		// The listener is registered for the single jumpToFirstKeyImage key, and
		// configurationChanged is then called once so the cached field holds the current value
		// before any change arrives.
		ConfigurationProviderFactory.getConfig().registerConfigurationChangeListener(
				Config.impaxee.jvision.DISPLAY.jumpToFirstKeyImage.getKey(), this);
		configurationChanged(Config.impaxee.jvision.DISPLAY.jumpToFirstKeyImage.getKey());
	}

	public JComponent getJVisionContentPane() {
		return jvisionContentPane;
	}
	
	@Override
	public ComponentFactory getComponentFactory() {
		return ComponentFactory.instance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Marks the frame as ready, so the paint and repaint overrides start passing calls through.
	 * Without a title bar, the current bounds become the locked bounds that the component
	 * listeners restore, and revalidate plus repaint then draw the first complete frame.
	 */
	void initDone() {
		LOGGER.info("Init done.");
		initialized = true;

		if (! JVision2.showTitleBar()) {
			savedBounds = getBounds();
		}
		
		revalidate();
    	repaint();
	}

	/**
	 * Like every paint and repaint override below, this returns without drawing until initDone has
	 * run, so nothing is drawn while screens and toolbars are still being assembled.
	 */
	@Override
	public void paintAll(Graphics g) {
		if (!initialized)
			return;
		super.paintAll(g);
	}

	/**
	 * Requests made before initDone are dropped, not queued; the frame becomes visible with
	 * correct content only because initDone repaints explicitly.
	 */
	@Override
	public void repaint(long tm) {
		if (!initialized)
			return;
		super.repaint(tm);
	}

	@Override
	public void repaint(int x, int y, int width, int height) {
		if (!initialized)
			return;
		super.repaint(x, y, width, height);
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		if (!initialized)
			return;
		super.repaint(tm, x, y, width, height);
	}
	
	/**
	 * Either palette can be null: the right one is optional, and both are null before
	 * installTopToolbar and during an orientation change.
	 */
	public void repaintSeriesPalettes() {
		if (leftSeriesPalette != null)
			leftSeriesPalette.repaint();
		if (rightSeriesPalette != null)
			rightSeriesPalette.repaint();
	}

	@Override
	public void paintComponents(Graphics g) {
		if (!initialized)
			return;
		super.paintComponents(g);
	}

	/**
	 * update is gated as well, so a pre-initialisation update clears nothing and draws nothing.
	 */
	@Override
	public void update(Graphics g) {
		if (!initialized)
			return;
		super.update(g);
	}

	@Override
	public void repaint() {
		if (!initialized)
			return;
		super.repaint();
	}

	@Override
	public void paint(Graphics g) {
		if (!initialized)
			return;
		super.paint(g);
	}

	int getStartSettingLocationX() {
		return startSettingLocation.x;
	}

	int getStartSettingLocationY() {
		return startSettingLocation.y;
	}

	void setStartSettingLocationX(int x) {
		startSettingLocation.x = x;
	}

	void setStartSettingLocationY(int y) {
		startSettingLocation.y = y;
	}

	int getStartSettingSizeWidth() {
		return startSettingSize.width;
	}

	int getStartSettingSizeHeight() {
		return startSettingSize.height;
	}

	void setStartSettingSizeW(int w) {
		startSettingSize.width = w;
	}

	void setStartSettingSizeH(int h) {
		startSettingSize.height = h;
	}

	/**
	 * Creates a fresh screen with its own FrameBar. The FrameBar wraps a temporary panel that
	 * receives the screen toolbar's global actions, and addScreen(vs) then decides whether the new
	 * screen becomes visible.
	 */
	public void addScreen() {
		VisScreen2 vs = new VisScreen2();
		Container temp = new JPanel();
		FrameBar frameBar = new FrameBar(temp);
		frameBars.add(frameBar);
		vs.getToolBar().addGlobalActions(temp);
		addScreen(vs);
	}

	/**
	 * Every screen passed in is remembered in allScreens, whether or not it is shown. It is added
	 * to the pane only when the current layout accepts one more screen; otherwise it is made
	 * inactive and hidden, and setLytMode can pick it up again later. The contains checks make
	 * repeated calls with the same screen harmless for both lists.
	 */
	public void addScreen(VisScreen2 vs) {

		// remember that this screen exists
		if (!allScreens.contains(vs))
			allScreens.add(vs);

		// must we add it?
		if (getLyt().allowsOneMoreScreen(getJVisionContentPane())) {
			boolean screenContained = screens.contains(vs);
			LOGGER.debug("List of screens contains "+vs.getName()+": "+screenContained);
			if (!screenContained) {
				screens.add(vs);
				LOGGER.debug("Added "+vs.getName()+" to list of screens.");
			}
			// The screen's toolbar is added to the layout pane together with the screen, so the
			// layout manager positions both.
			getJVisionContentPane().add(vs.getToolBar());
			getJVisionContentPane().add(vs);

			vs.setActive(true);
			vs.setVisible(true);
			vs.setEnabled(true);
		} else {
			// A rejected screen stays in allScreens but not in screens, so getDisplays and the
			// other visible-only queries skip it.
			vs.setActive(false);
			vs.setVisible(false);
			vs.setEnabled(false);
		}
	}

	/**
	 * Returns at once while a top toolbar exists; setSeriesPaletteOrientation sets topToolbar to
	 * null to force a complete rebuild through this method.
	 */
	void installTopToolbar() {
		if (topToolbar != null) {
			// top toolbar already exists
			return;
		}
		try {
			topToolbar = createTopToolbar((JComponent) getContentPane());

			// prepare series palette settings
			int configurationSeriesPalette = (int) Config.impaxee.jvision.STARTUP.CommanderMode.get();

			final int dlgLocX = (int) Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.x.get();
			final int dlgLocY = (int) Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.y.get();
			final int dlgWidth = (int) Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.width.get();
			final int dlgHeight = (int) Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.height.get();
			// Maps the stored configuration value to a palette behaviour: 0 docked, 1 invisible, 2
			// dialog, and any other value mouse-knock popup. shutdownPending writes the same
			// encoding back, for example a stored 2 restores the palette as a dialog.
			int initialBehaviourSeriesPalette = (configurationSeriesPalette == 1) ? FlexiblePanel.INVISIBLE
					: (configurationSeriesPalette == 2) ? FlexiblePanel.DIALOG : (configurationSeriesPalette == 0) ? FlexiblePanel.DOCKED
							: FlexiblePanel.MOUSE_KNOCK_POPUP;
			// A horizontal palette cannot start as a floating dialog, so in that orientation
			// dialog becomes docked.
			if (orientation.isHorizontal() && initialBehaviourSeriesPalette == FlexiblePanel.DIALOG)
				initialBehaviourSeriesPalette = FlexiblePanel.DOCKED;

			// create series palettes
			leftSeriesPalette = new SeriesPalette(seriesPaletteContentPane, getToolBar(0).getSeqPanel(), 
					orientation, orientation.getBorderOrientation(), initialBehaviourSeriesPalette);

			// The listener keeps FocusUtil's list of docked dialog windows in line with the
			// palette's behaviour. init is called once by hand because a ChangeListener only fires
			// on later changes.
			SeriesPaletteStateListener stateListener = new SeriesPaletteStateListener();
			leftSeriesPalette.addChangeListener(stateListener);
			stateListener.init( leftSeriesPalette );
			
			// A right palette is built on the second toolbar's sequence panel and docks East.
			// Inside this branch the orientation is vertical, so it starts invisible when the left
			// palette starts as a dialog and otherwise with the same behaviour as the left one.
			if ((LayoutConfig.getInstance().getScreenColumns() > 1)
					&& ! orientation.isHorizontal()) { // only horizontal orientation for one monitor
				rightSeriesPalette = new SeriesPalette(seriesPaletteContentPane, getToolBar(1)
						.getSeqPanel(), orientation, "East", (initialBehaviourSeriesPalette == FlexiblePanel.MOUSE_KNOCK_POPUP)
						&& orientation.isHorizontal() ? FlexiblePanel.INVISIBLE : (initialBehaviourSeriesPalette == FlexiblePanel.DIALOG) ? FlexiblePanel.INVISIBLE : initialBehaviourSeriesPalette);
			}
			
			// Placing the palettes calls getLocationOnScreen, which works only once the frame is
			// showing, so this work is wrapped in a runnable that runs at the right moment.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					if (leftSeriesPalette != null) {
						locateAndResizeSeriesPalette(true, leftSeriesPalette,
								dlgLocX, dlgLocY, dlgWidth, dlgHeight);
						leftSeriesPalette.revalidate();
						leftSeriesPalette.repaint();

					}

					if (rightSeriesPalette != null) {
						locateAndResizeSeriesPalette(false, rightSeriesPalette,
								dlgLocX, dlgLocY, dlgWidth, dlgHeight);

						DockingSynchronizeListener dockingListenerSP = new DockingSynchronizeListener(
								leftSeriesPalette, rightSeriesPalette);
						rightSeriesPalette.revalidate();
						rightSeriesPalette.repaint();
					}
				}
			};

			// If the frame is already showing, the placement runs through EventUtil at once;
			// otherwise a one-shot listener runs it on the first componentShown and then removes
			// itself so it cannot run twice.
			if (isShowing())
				EventUtil.invoke(runnable);
			else
				addComponentListener(new ComponentAdapter() {
					@Override
					public void componentShown(ComponentEvent cE) {
						runnable.run();
						removeComponentListener(this);
					}

				});

		} catch (Exception e) {
			// Resetting topToolbar to null lets a later installTopToolbar call try again; palettes
			// created before the exception keep their field values.
			topToolbar = null;
			LOGGER.error("Looks like some callback method was not provided!", e);
		}
	}

	/**
	 * Registers an Event Handler for key events. The key events are funneled to
	 * this key event handler by installing a KeyEventDispatcher on to the
	 * active KeyboardFocusManager.
	 * 
	 * @param keyEventHandler
	 */
	public void registerKeyEventHandler(IKeyEventHandler keyEventHandler) {
		keyboardFocusManager.registerKeyEventHandler(keyEventHandler);
	}

	/**
	 * Creates the topToolbar pane.
	 * 
	 * @param parent
	 * @return topToolbar
	 * @throws Exception
	 *             - if some callbacks were not set
	 */
	private TopToolbarPane createTopToolbar(JComponent parent) throws Exception {
		return new TopToolbarPane(parent);
	}

	/**
	 * When the right palette is requested but does not exist, the left one is returned; the result
	 * is null only when the left palette is null too.
	 */
	public ISeriesPalette getSeriesPalette(boolean leftPalette) {
		SeriesPalette result = leftPalette ? leftSeriesPalette
				: rightSeriesPalette;
		if (result == null) {
			result = leftSeriesPalette;
		}
		return result;
	}

	/**
	 * Locates and resizes the series palette at initialization or after
	 * orientation change.
	 * 
	 * @param toTheLeft
	 *            true for the left series palette
	 * @param seriesPalette
	 *            the series palette to locate
	 * @param dlgLocX
	 *            stored dialog x position, -1 if not set
	 * @param dlgLocY
	 *            stored dialog y position, -1 if not set
	 * @param dlgWidth
	 *            stored dialog width
	 * @param dlgHeight
	 *            stored dialog height
	 */
	private void locateAndResizeSeriesPalette(boolean toTheLeft,
			SeriesPalette seriesPalette, int dlgLocX, int dlgLocY,
			int dlgWidth, int dlgHeight) {
		// Width comes from the layout's commander width for the current orientation, and height is
		// the frame height minus a fixed margin. Both assertions are checked only when assertions
		// are enabled.
		int width = LytMainVariable
				.getCommanderWidth(orientation);
		assert (width > 0) : "Must have some initial width for series palette";
		int height = this.getHeight() - 97;
		assert height > 0 : "Must have some initial height for series palette";

		Dimension d;

		// A horizontal palette spans the full frame width; its height is its preferred height, or
		// the commander width when that is zero. For example, a preferred height of 0 and a
		// commander width of 200 give a strip 200 pixels high.
		if (orientation.isHorizontal()) {
			height = (int) seriesPalette.getPreferredSize().getHeight();
			d = new Dimension(this.getWidth(), height > 0 ? height : width);
		} else {
			d = new Dimension(width, height);
		}

		seriesPalette.setPreferredSize(d);

		// will locate SP at stored position and with stored size if both position and size are stored
		// will locate SP at stored position with new size if stored position and W, H <= 0
		// will locate SP at the left (or right) of the content pane if stored position is not set
		if (dlgLocX == -1 || dlgLocY == -1) {
			// With no stored position, the dialog is anchored at the palette pane's screen origin.
			// The right palette is moved so that its right edge meets the pane's right edge: a
			// pane at x=0 and 2560 wide with a 300-pixel palette gives x=2260.
			Point p = seriesPaletteContentPane
					.getLocationOnScreen();
			if (!toTheLeft) {
				p.x = p.x
						+ (seriesPaletteContentPane.getWidth() - seriesPalette
								.getPreferredSize().width);
			}
			// A stored size is used only when both width and height are positive; otherwise only
			// the location is set and the dialog keeps its current size.
			if (dlgWidth > 0 && dlgHeight > 0) {
				Rectangle r = new Rectangle(p.x, p.y, dlgWidth, dlgHeight);
				seriesPalette.setDialogBounds(r, false);
			} else{
				seriesPalette.setDialogLocation(p);}
			
			// Only a palette in dialog mode is revealed here; docked, popup and invisible palettes
			// keep their visibility.
			if (seriesPalette.getBehaviour() == FlexiblePanel.DIALOG) {
				seriesPalette.revalidate();
				seriesPalette.setHidden(false);
			}

			LOGGER.debug("located series palette {} at {}, having size {}",
					seriesPalette.hashCode(), p, seriesPalette
							.getPreferredSize());
		}
		else if (dlgWidth > 0 && dlgHeight > 0) {
			// for series palette floating dialog mode
			Rectangle r = new Rectangle(dlgLocX, dlgLocY, dlgWidth, dlgHeight);
			// Position and size are both stored, so the floating dialog is restored exactly where
			// and how large it was.
			seriesPalette.setDialogBounds(r, false);
			if (seriesPalette.getBehaviour() == FlexiblePanel.DIALOG) {
				seriesPalette.revalidate();
				seriesPalette.setHidden(false);
			}
		}		
		else {
			// A stored position without a valid size moves the dialog but keeps its current size.
			Point p = new Point(dlgLocX, dlgLocY);
			seriesPalette.setDialogLocation(p);
			if (seriesPalette.getBehaviour() == FlexiblePanel.DIALOG) {
				seriesPalette.revalidate();
				seriesPalette.setHidden(false);
			}
		}
	}

	public TopToolbarPane getTopToolbar() {
		return topToolbar;
	}

	/**
	 * x and y are screen coordinates. The loop walks down the component tree, turning them into
	 * each container's local coordinates with that container's on-screen origin, and maps a hit on
	 * a display toolbar or scrollbar to the display that owns it. It returns null when the hit is
	 * nothing, a plain component, or the container itself, which getComponentAt returns when no
	 * child is hit. The pane must be showing, because getLocationOnScreen throws otherwise.
	 */
	public VisDisplay2 getVisDisplayAt(int x, int y) {
		Container container = getJVisionContentPane();
		while (true) {
			final Point corner = container.getLocationOnScreen();
			final Component comp = container.getComponentAt(x - corner.x, y
					- corner.y);
			if (comp instanceof VisDisplay2)
				return (VisDisplay2) comp;
			else if (comp instanceof VisDisplayToolBar)
				return ((VisDisplayToolBar) comp).getVisDisplay();
			else if (comp instanceof VisDisplayScrollBar)
				return ((VisDisplayScrollBar) comp).getVisDisplay();
			else if (comp instanceof Container && comp != container) {
				// descend into the child container
				container = (Container) comp;
				// Goes one level deeper with the child container that was hit.
				continue;
			}
			return null;
		}
	}

	/**
	 * The same panel is given to whichever palettes exist.
	 */
	public void setSeriesPaletteToolBarPanel(JPanel panel) {
		if (leftSeriesPalette != null)
			leftSeriesPalette.setToolBarPanel(panel);
		if (rightSeriesPalette != null)
			rightSeriesPalette.setToolBarPanel(panel);
	}

	/**
	 * Switches the left palette between a shown and a hidden state, following the rules in
	 * toggleVisibility.
	 */
	public void showLeftSeriesPaletteAsDialog() {
		toggleVisibility(leftSeriesPalette);
	}

	public int getLeftSeriesPaletteWidth() {
		return getSeriesPaletteWidth(leftSeriesPalette);
	}
	
	public int getSeriesPaletteHeight() {
		return getSeriesPaletteHeight(leftSeriesPalette);
	}

	public int getRightSeriesPaletteWidth() {
		return getSeriesPaletteWidth(rightSeriesPalette);
	}
	

	/**
	 * Only a docked palette in vertical orientation takes horizontal space; floating, hidden,
	 * popup or horizontal palettes, or a missing palette, count as 0.
	 */
	private int getSeriesPaletteWidth(SeriesPalette seriesPalette) {
		return ( seriesPalette == null
				|| seriesPalette.getBehaviour() != FlexiblePanel.DOCKED
				|| orientation.isHorizontal() ) ? 0 : seriesPalette.getSize().width;
	}
	
	/**
	 * The height counterpart: only a docked palette in horizontal orientation takes vertical
	 * space; everything else counts as 0.
	 */
	private int getSeriesPaletteHeight(SeriesPalette seriesPalette) {
		return ( seriesPalette == null
				|| seriesPalette.getBehaviour() != FlexiblePanel.DOCKED
				|| !orientation.isHorizontal() ) ? 0 : seriesPalette.getSize().height;
	}

	/**
	 * Docked or dialog becomes mouse-knock popup, which hides the palette. Popup or invisible
	 * returns to the previous behaviour if that was docked or dialog; otherwise it becomes docked
	 * when horizontal and dialog when vertical. For example, a palette that went from dialog to
	 * popup goes back to dialog. Any other behaviour value throws IllegalStateException.
	 */
	private void toggleVisibility(SeriesPalette seriesPalette) {
		if (seriesPalette.getBehaviour() == FlexiblePanel.DOCKED
				|| seriesPalette.getBehaviour() == FlexiblePanel.DIALOG) {
			seriesPalette.setBehaviour(FlexiblePanel.MOUSE_KNOCK_POPUP);
		} else if (seriesPalette.getBehaviour() == FlexiblePanel.MOUSE_KNOCK_POPUP
				|| seriesPalette.getBehaviour() == FlexiblePanel.INVISIBLE) {
			if (seriesPalette.getPreviousBehaviour() == FlexiblePanel.DOCKED
					|| seriesPalette.getPreviousBehaviour() == FlexiblePanel.DIALOG) {
				seriesPalette.setBehaviour(seriesPalette.getPreviousBehaviour());
			} else {
				if (orientation.isHorizontal()) {
					seriesPalette.setBehaviour(FlexiblePanel.DOCKED);
				} else {
					seriesPalette.setBehaviour(FlexiblePanel.DIALOG);
				}
			}
		} else {
			throw new IllegalStateException(
					"Unknown SeriesPalette behaviour: "
							+ seriesPalette.getBehaviour());
		}
	}

	/**
	 * @return the series palette orientation
	 */
	public Modes.PaletteOrientation getPaletteOrientation() {
		return orientation;
	}

	/**
	 * @param orientation
	 *            the new series palette orientation
	 */
	public void setSeriesPaletteOrientation(Modes.PaletteOrientation orientation) {
		// The rebuild follows an order that must be kept: drop the palettes and toolbar lists,
		// recreate every screen's main toolbar, rerun the layout so the active toolbars are chosen
		// again, and only then run installTopToolbar, which reads getToolBar(0) and getToolBar(1)
		// for the new palettes.
		this.orientation = orientation;
		// Without this reset installTopToolbar would return at once and no palettes would be
		// created for the new orientation.
		topToolbar = null; // create a new topToolbar from scratch
		if (leftSeriesPalette != null) {
			leftSeriesPalette.uninstall();
			leftSeriesPalette = null;
		}
		if (rightSeriesPalette != null) {
			rightSeriesPalette.uninstall();
			rightSeriesPalette = null;
		}

		// Existing views are removed before the toolbars that host them are recreated.
		HangingController.getInstance().removeAllViews();
		toolBars.clear();
		allToolBars.clear();
		for (VisScreen2 screen : allScreens) {
			screen.recreateMainToolbar();
			addToolBar(screen.getMainToolBar());
		}

		// Reuses the current layout type and grid and repaints, but passes false so the screens
		// keep their display layouts and only toolbars and screens are redistributed.
		setLytMode(getLyt().getMainLayoutType(), getLyt()
				.getCols(), getLyt().getRows(), true, false);
		installTopToolbar();

		for (MainToolBar2 toolBar : toolBars) {
			toolBar.getSeqPanel().getSeqPane().reInit();
		}
		
		// Every orientation action is told to refresh its selected state, so exactly the new
		// orientation shows as selected.
		for (Modes.PaletteOrientation paletteOrientation : Modes.PaletteOrientation.values()) {
			PActionRegistry.getAction(SeriesPaletteOrientationActionProvider.getIDForMode(paletteOrientation)).fireSelectionChanged();
		}
		
		invalidate();
		repaint();
		// The HangingController is re-initialised later on the event thread, after the current
		// event has finished.
		EventQueue.invokeLater(HangingController.getInstance()::reInit); // reinit actions in HangingController
		
		// Registered listeners update their views for the rebuilt palettes; they run before the
		// queued reInit above.
		for (ISeriesPaletteRecreationListener listener : SeriesPaletteRecreationListenerFactory.getInstance().getSeriesPaletteRecreationListeners()) {
			listener.updateViews();
		}
		
		// ensure that layout of included panes is updated
		EventQueue.invokeLater(this::updateDisplaySetScrollPaneLayout);
	}
	
	/**
	 * Queued by setSeriesPaletteOrientation after the HangingController reInit; invokeLater runs
	 * tasks in order, so the sequence panes lay out again after that reInit.
	 */
	private void updateDisplaySetScrollPaneLayout() {
		for (MainToolBar2 toolBar : toolBars) {
			toolBar.getSeqPanel().getSeqPane().updateLayout();
		}
	}

	/**
	 * Creation is forced onto the event thread and waited for, so the caller gets a constructed
	 * toolbox; the volatile field then publishes it to callers on other threads.
	 */
	public PluginToolbox getPluginToolbox() {
		if (pluginToolbox == null)
			EventUtil.invokeSynchronous(new Runnable() {
				@Override
				public void run() {
					pluginToolbox = new PluginToolbox(MainFrame2.this);
				}
			});
		return pluginToolbox;
	}
	
	/**
	 * Creates a toolbar that belongs to no screen; setLytMode uses this only when reused screen
	 * toolbars cannot fill the layout's demand.
	 */
	private void addToolBar() {
		MainToolBar2 tb = new MainToolBar2();
		addToolBar(tb);
	}

	/**
	 * Every toolbar is remembered in allToolBars. In single-toolbar mode (mode neither DEFAULT nor
	 * POPUP) only the first toolbar can become active; later ones, and any the layout rejects, are
	 * made inactive and invisible. Accepted toolbars are also put into their hidden state through
	 * setHidden.
	 */
	private void addToolBar(MainToolBar2 tb) {
		// remember that this toolbar exists
		if (!allToolBars.contains(tb))
			allToolBars.add(tb);

		// must we add it?
		boolean isSingleMode = !possiblyMoreThanOneToolbar();
		// True once single-toolbar mode already has its one active toolbar.
		boolean isSingleDone = isSingleMode && toolBars.size() > 0;
		if (!isSingleDone && getLyt().allowsOneMoreToolBar(getJVisionContentPane())) {
			if (!toolBars.contains(tb))
				toolBars.add(tb);

			tb.setActive(true);
			tb.setVisible(true);
			tb.setEnabled(true);
			tb.setHidden();
		} else {
			tb.setActive(false);
			tb.setVisible(false);
			tb.setEnabled(false);
		}
	}

	public int getToolBarCount() {
		return toolBars.size();
	}

	/**
	 * Get list of visible screens.
	 * 
	 * @return List of visible screens.
	 */
	public List<VisScreen2> getScreens() {
		// Returns the live list, which setLytMode clears and refills; establishMainFrameLayout
		// iterates over a copy of it.
		return screens;
	}

	public List<VisScreen2> getAllScreens() {
		return allScreens;
	}

	/**
	 * Displays of visible screens only, in screen order and then in each screen's own display
	 * order.
	 */
	public List<VisDisplay2> getDisplays() {
		List<VisDisplay2> v = new ArrayList<VisDisplay2>();
		for (VisScreen2 vs : screens) {
			v.addAll(vs.getDisplays());
		}
		return v;
	}

	/**
	 * Find the index of a {@link VisDisplay2} over all visible screens
	 * @param display The display to search for
	 * @return 100 * screen index + display index on the screen, or -1 if not found.
	 */
	public int getIndexOfDisplay(VisDisplay2 display) {
		// The index is 100 times the screen position plus the display position: the fourth display
		// on the second visible screen gives 100 + 3 = 103. It stays unique only while a screen
		// has fewer than 100 displays.
		int location = 0;
		for (VisScreen2 vs : screens) {
			int i = vs.getDisplays().indexOf(display);
			if (i >= 0)
				return location+i;
			location += 100;
		}
		return -1;
	}

	/**
	 * Find the index of a {@link VisDisplay2} in a screen
	 * @param display The display to search for
	 * @return The index of the screen and the index of the display on this screen, or null if not found
	 */
	public int[] getDisplayIndexOfScreen(VisDisplay2 display) {
		// Returns {screen position, display position} among visible screens, for example {1, 3}
		// for the case above, or null when the display is not on a visible screen.
		for (int i=0; i<screens.size(); i++) {
			int index = screens.get(i).getDisplays().indexOf(display);
			if (index >= 0)
				return new int[] {i, index};
		}
		return null;
	}

	/**
	 * Unlike getDisplays, this walks allScreens and each screen's getAllDisplays, so hidden
	 * screens and displays are included.
	 */
	public List<VisDisplay2> getAllDisplays() {
		List<VisDisplay2> v = new ArrayList<VisDisplay2>();
		for (VisScreen2 vs : allScreens) {
			v.addAll(vs.getAllDisplays());
		}
		return v;
	}

	/**
	 * Collects the views of every display, hidden ones included.
	 */
	public List<Vis2> getAllVis() {
		List<Vis2> v = new ArrayList<Vis2>();
		for (VisDisplay2 vd : getAllDisplays()) {
			v.addAll(vd.getVisViews());
		}
		return v;
	}

	/**
	 * Only visible displays contribute; each adds the VisData list held by its data.
	 */
	public List<VisData> getAllVisDatas() {
		List<VisData> v = new ArrayList<VisData>();
		for (VisDisplay2 vd : getDisplays()) {
			v.addAll(vd.getData().getVis());
		}
		return v;
	}

	public List<VisDisplay2> getFilledDisplays() {
		List<VisDisplay2> v = new ArrayList<VisDisplay2>();
		for (VisDisplay2 vd : getDisplays()) {
			if (vd.hasData())
				v.add(vd);
		}
		return v;
	}

	/**
	 * Null when there is no visible screen or the first one has no displays.
	 */
	public VisDisplay2 getFirstDisplay() {
		return (screens.isEmpty() || screens.get(0).getDisplays().size() <= 0) ? null
				: screens.get(0).getDisplays().get(0);
	}

	/**
	 * The first display with data, searched screen by screen in visible order; null if all are
	 * empty.
	 */
	public VisDisplay2 getFirstFilledDisplay() {
		for (VisScreen2 vs : screens) {
			for (VisDisplay2 vd : vs.getDisplays()) {
				if (vd.hasData())
					return vd;
			}
		}
		return null;
	}

	/**
	 * The mirror of getFirstFilledDisplay: the first display without data, or null if every
	 * display has data.
	 */
	public VisDisplay2 getFirstEmptyDisplay() {
		for (VisScreen2 vs : screens) {
			for (VisDisplay2 vd : vs.getDisplays()) {
				if (!vd.hasData())
					return vd;
			}
		}
		return null;
	}

	/**
	 * Derived from the global last-modified VisData through its parent's display; null when
	 * nothing is marked last-modified.
	 */
	public VisDisplay2 getLastModifiedDisplay() {
		VisData lastMod = VisData.getLastModified();
		if (lastMod == null)
			return null;

		VisDisplay2 returnValue = lastMod.getParent().getVisDisplay();

		return returnValue;
	}

	/**
	 * A negative index is treated as 0. An index past the active list reads the same index from
	 * allToolBars, so getToolBar(1) with one active toolbar returns allToolBars.get(1), and the
	 * List throws if that list is short too.
	 */
	public MainToolBar2 getToolBar(int index) {
		if (index < 0)
			index = 0;
		if (index >= toolBars.size())
			return allToolBars.get(index);
		else
			return toolBars.get(index);
	}

	public DisplaySetPanel getSeqPanel(int index) {
		return getToolBar(index).getSeqPanel();
	}

	public LytMain getLyt() {
		return lyt;
	}

	// ------------------------
	// for layout switching
	// ------------------------
	public MainLayoutType getLytMode() {
		return lytMode;
	}

	/**
	 * Sets the layout type with a 1x1 grid, without repaint, but with per-screen layout changes.
	 */
	public void setLytMode(MainLayoutType lytMode) {
		setLytMode(lytMode, 1, 1, false); // to set initial layout without resetting
	}

	/**
	 * Same as the five-argument form with setVisScreenLayout true.
	 */
	public void setLytMode(MainLayoutType lytMode, int nCols, int nRows,
			boolean bRepaint) {
		setLytMode(lytMode, nCols, nRows, bRepaint, true);
	}

	/**
	 * Changes layout for main frame and for visscreens, if desired.
	 * 
	 * @param lytMode -
	 *            one of variable, stripe, or film.
	 * @param nCols -
	 *            horizontal number of displays in one visscreen, if
	 *            layout-state is fixed.
	 * @param nRows -
	 *            vertical number of displays in one visscreen, if
	 *            layout-state is fixed.
	 * @param bRepaint -
	 *            set to true if this method should repaint the layout
	 * @param setVisScreenLayout -
	 *            set to false if this method should not set any visscreen
	 *            layout
	 */
	public void setLytMode(MainLayoutType lytMode, int nCols, int nRows,
			boolean bRepaint, boolean setVisScreenLayout) {
		// The wait cursor stays on until setDefaultCursor at the end of the method.
		setWaitCursor();

		// The layout manager is swapped only when the type changes, but screens and toolbars are
		// rebuilt on every call, including one with an unchanged type.
		boolean modified = lytMode != this.lytMode;
		this.lytMode = lytMode;

		if (modified) {
			switch (lytMode) {
			case variable:
				if (lytVariable == null)
					lytVariable = new LytMainVariable();
				lyt = lytVariable;
				break;
			case stripe:
				if (lytStripe == null)
					lytStripe = new LytMainStripe();
				lyt = lytStripe;
				break;
			case film:
				if (lytFilm == null)
					lytFilm = new LytMainFilm();
				lyt = lytFilm;
				break;
			default:
				// Any other enum value falls back to the variable layout, and both the field and
				// the local variable are changed so the later screen layout calls use variable
				// too.
				this.lytMode = lytMode = MainLayoutType.variable;
				if (lytVariable == null)
					lytVariable = new LytMainVariable();
				lyt = lytVariable;
				break;
			}
		}
		// Installed on every call, so the pane uses the chosen manager even if its layout was
		// replaced in the meantime.
		getJVisionContentPane().setLayout(lyt);

		// save screens to allow change layout
		VisScreen2[] visScreens = new VisScreen2[allScreens.size()];
		// The snapshot of allScreens is taken and every screen is marked active, so the selection
		// below starts from all screens active.
		for (int i = 0; i < visScreens.length; i++) {
			visScreens[i] = allScreens.get(i);
			visScreens[i].setActive(true);
		}

		// clear screen list
		toolBars.clear();
		// Both visible lists are emptied; addScreen and addToolBar refill them below according to
		// the layout.
		screens.clear();
		LOGGER.debug("Set layout mode. Cleared all screens.");

		// Every screen, its toolbar and any loose main toolbar are taken off the pane. Removing a
		// component that is not a direct child does nothing, so the screen-toolbar removal is
		// harmless either way.
		Component[] comps = getJVisionContentPane().getComponents();
		for (int i = 0; i < comps.length; i++) {
			if (comps[i] instanceof VisScreen2) {
				VisScreen2 vs = (VisScreen2) comps[i];
				getJVisionContentPane().remove(vs.getToolBar());
				getJVisionContentPane().remove(vs);
			}
			if (comps[i] instanceof MainToolBar2)
				getJVisionContentPane().remove(comps[i]);
		}

		// ------------------------------------------------------
		// calculate what's to do
		// what has data: visScreens[i].hasData()
		// ------------------------------------------------------

		// count required screens:
		int nRequired = lyt.getMissingScreenCount(getJVisionContentPane());

		// count active screens:
		int nAct = 0;
		// Because every screen was just marked active, nAct equals the number of known screens
		// here.
		for (int i = 0; i < visScreens.length; i++) {
			if (visScreens[i].isActive())
				nAct++;
		}

		// indices of first active visscreen and possibly last
		// modified visscreen
		int firstActInd = -1;
		int lastModInd = -1;
		VisData lastModVis = VisData.getLastModified();
		VisScreen2 lastModScreen = null;
		// The last-modified view's parent display leads to the screen that holds it, which gets
		// priority below.
		if (lastModVis != null && lastModVis.getVisual() != null) {
			VisDisplay2 lastModDisp = (VisDisplay2) lastModVis.getVisual().getParent();
			lastModScreen = lastModDisp.getScreen();
		}

		// With more screens than the layout needs, every screen without data is deactivated.
		// lastModInd is found only in this branch and stays -1 otherwise. Example: four screens,
		// two needed, screens 1 and 3 empty, so both are deactivated and nAct drops to 2.
		if (nAct > nRequired) {
			// we have too much visible see how much don't have data and
			// set them inactive
			for (int i = 0; i < visScreens.length; i++) {
				if (visScreens[i] == lastModScreen)
					lastModInd = i;
				if (visScreens[i].isActive() && !visScreens[i].hasData()) {
					visScreens[i].setActive(false);
					nAct--;
				}
			}
		}

		// determine the first active screen
		for (int i = 0; i < visScreens.length; i++) {
			if (visScreens[i].isActive() && firstActInd == -1)
				firstActInd = i;
		}

		// add the last modified screen first
		if (nRequired > 0 && lastModInd >= 0 && visScreens[lastModInd].isActive()) {
			// The screen with the last-modified view is placed first so it gets the first slot of
			// the new layout.
			addScreen(visScreens[lastModInd]);
			nRequired--;
		}

		// now add all other active screens that are still required:
		if (nRequired > 0) {
			// The remaining active screens follow in their original order until the layout's
			// demand is met.
			for (int i = 0; i < visScreens.length; i++) {
				if (i != lastModInd && visScreens[i].isActive()) {
					addScreen(visScreens[i]);
					if (--nRequired < 1)
						break;
				}
			}
		}

		// now add also inactive screens, if we have to.
		nRequired = lyt.getMissingScreenCount(getJVisionContentPane());
		// The demand is recounted from the pane; inactive screens are then offered, and addScreen
		// decides through allowsOneMoreScreen whether each one is actually shown.
		for (int i = 0; i < visScreens.length; i++) {
			if (!visScreens[i].isActive()) {
				addScreen(visScreens[i]);
				if (--nRequired < 1)
					break;
			}
		}

		// now possibly add new ones
		for (nRequired = lyt.getMissingScreenCount(getJVisionContentPane()); nRequired > 0; nRequired--) {
			// Screens still missing after reuse are created new, each with its own FrameBar.
			addScreen();
		}

		// same game for toolbars:
		visScreens = new VisScreen2[allScreens.size()];
		// Toolbars are handled the same way, but only the first and last screens' main toolbars
		// are candidates: with three screens, those of screens 0 and 2. Active candidates come
		// first, then inactive ones, then new toolbars.
		for (int i = 0; i < visScreens.length; i++) {
			visScreens[i] = allScreens.get(i);
		}

		// How many toolbars the layout still needs.
		nRequired = lyt.getMissingToolBarCount(getJVisionContentPane());
		for (int i = 0; i < visScreens.length; i++) {
			if (visScreens[i].isActive() && (i == 0 || i == visScreens.length - 1)) {
				addToolBar(visScreens[i].getMainToolBar());
				if (--nRequired < 1)
					break;
			}
		}
		for (int i = 0; i < visScreens.length; i++) {
			if (!visScreens[i].isActive() && (i == 0 || i == visScreens.length - 1)) {
				addToolBar(visScreens[i].getMainToolBar());
				if (--nRequired < 1)
					break;
			}
		}

		// finally create new toolbars if still some are missing:
		while (nRequired > 0) {
			// Fresh screen-less toolbars cover any remaining demand.
			addToolBar();
			nRequired--;
		}

		// (de)activated screens:
		if (setVisScreenLayout) {
			// Only active screens receive the per-screen layout and grid; inactive ones keep their
			// previous layout.
			for (int i = 0; i < allScreens.size(); i++) {
				VisScreen2 vs = allScreens.get(i);
				if (vs.isActive())
					vs.setLytMode(lytMode, nCols, nRows, bRepaint);
			}
		}

		// Listeners are told only when the layout type actually changed.
		if (modified)
			LayoutChangeAction.notifyMainLayoutChanged();

		// Layout and repaint happen only on request; callers that pass false handle the refresh
		// themselves.
		if (bRepaint) {
			getJVisionContentPane().doLayout();
			getJVisionContentPane().repaint();
		}
		setDefaultCursor();
	}

	public void setWaitCursor() {
		CursorUtil.setWaitCursor(this);
	}

	public void setDefaultCursor() {
		CursorUtil.resetWaitCursor(this);
	}

	/**
	 * Starts at the content pane and invalidates every nested component depth-first.
	 */
	public void invalidateAll() {
		invalidateAll(getContentPane());
	}

	public void invalidateAll(Container parent) {
		parent.invalidate();
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c instanceof Container)
				invalidateAll((Container) c);
			else
				c.invalidate();
		}
	}

	/**
	 * Get the current MainToolBar mode
	 * 
	 * @return The current MainToolBar mode
	 */
	public int getToolBarMode() {
		return toolBarMode;
	}

	/**
	 * DEFAULT and POPUP modes allow several active toolbars; addToolBar caps every other mode at
	 * one.
	 */
	public boolean possiblyMoreThanOneToolbar() {
		int toolbarMode = getToolBarMode();
		return toolbarMode == Modes.TOOLBAR_DEFAULT
				|| toolbarMode == Modes.TOOLBAR_POPUP;
	}

	/**
	 * Each view gets the cursor that its display's plugin reports for the current mouse mode; only
	 * visible screens are updated.
	 */
	public void updateMouseModeCursor() {
		for (VisScreen2 vs : getScreens()) {
			for (VisDisplay2 vd : vs.getDisplays()) {
				for (int vi=0; vi<vd.getVisViewCount(); vi++) {
					Vis2 v = vd.getVisView(vi);
					v.getMouseHandler().setCursor(vd.getData().getDisplayPlugin().getMouseModeInfo().getCursor(v));
				}
			}
		}
	}

	/**
	 * Forwards to every FrameBar, including those of screens that are currently hidden.
	 */
	public void updateLytHRs() {
		for (FrameBar fb : frameBars) {
			fb.updateLytHRs();
		}
	}

	/**
	 * Moves displays with data forward into empty displays, so the empty
	 * displays end up at the back.
	 */
	public void removeEmptyDisplays() {
		// remove empty displays
		LOGGER.info("Removing empty displays");
		// Scans displays in screen order. At each empty slot it searches forward, first through
		// the rest of that screen and then through later screens, for the first filled display and
		// swaps the two. Example with [empty, A, empty, B]: slot 0 swaps with A, giving [A, empty,
		// empty, B]; slot 1 swaps with B, giving [A, B, empty, empty]; at slot 2 nothing filled
		// remains, so the scan stops.
		int scrIndexSrc = 0; // source screen index
		int scrIndexTgt = 0; // target screen index
		int dspIndexSrc = 0; // source display index
		int dspIndexTgt = 0; // target display index
		int scrCnt = getScreens().size(); // screen count
		int dspCntSrc = 0; // display count, source screen
		int dspCntTgt = 0; // display count, target screen
		VisScreen2 scrSrc, scrTgt; // screen object
		VisDisplay2 dspSrc, dspTgt; // display object
		boolean doBreak = false; // no filled display left to move
		boolean changed = false; // are vis display modified

		for (scrIndexSrc = 0; scrIndexSrc < scrCnt; scrIndexSrc++) {

			// get and init screen
			scrSrc = getScreens().get(scrIndexSrc);
			dspCntSrc = scrSrc.getDisplays().size();

			// next source screen
			for (dspIndexSrc = 0; dspIndexSrc < dspCntSrc; dspIndexSrc++) {

				dspSrc = scrSrc.getDisplays().get(dspIndexSrc);

				// -----------------------------------
				// check if dispSrc has data.
				// if yes this display was not empty
				// continue with next dispSrc
				// -----------------------------------
				if (dspSrc.hasData())
					continue;

				// Set once a filled display has been swapped into the current empty slot.
				boolean breakInner = false;

				// -----------------------------------
				// we became here, because dispSrc was
				// empty, now search for first none
				// empty display to replace
				// -----------------------------------
				for (scrIndexTgt = scrIndexSrc; scrIndexTgt < scrCnt; scrIndexTgt++) {

					// init target screen
					scrTgt = getScreens().get(scrIndexTgt);
					dspCntTgt = scrTgt.getDisplays().size();

					// search for the first display
					// that does have data
					for (dspIndexTgt = (scrIndexTgt != scrIndexSrc ? 0
							: dspIndexSrc + 1) // need case only first
																// time
							; dspIndexTgt < dspCntTgt; dspIndexTgt++) {

						// init target display
						dspTgt = scrTgt.getDisplays().get(dspIndexTgt);

						// does dispTgt have data?
						if (dspTgt.hasData()) {

							// mark that we did work and that there's
							// nothing to break
							changed = true;
							breakInner = true;

							// After the swap the former target position is empty, and the outer
							// scan deals with it when it reaches that position.
							VisDisplayUtils.swapDisplays(scrSrc, dspIndexSrc, scrTgt, dspIndexTgt);

							break;
						}

					} // next target display

					// found a display to swap with
					if (breakInner)
						break;

				} // next targetScreen

				// ---------------------------------------------
				// no filled display left: nothing more to do
				// ---------------------------------------------
				if (!breakInner)
					doBreak = true;

				// When no filled display remains after an empty slot, every later slot is empty as
				// well, so both loops end.
				if (doBreak)
					break;

			} // next source display

			if (doBreak)
				break;

		} // next source screen

		// something changed?
		if (changed) {
			// Layout and repaint run only when at least one swap happened.
			getJVisionContentPane().validate();
			getJVisionContentPane().repaint();
		}
	}

	/**
	 * The display-quality check runs only while the frame is showing. When bounds are locked, any
	 * other size is put back; the resulting event then sees the saved bounds and does nothing.
	 */
	public void componentResized(ComponentEvent e) {
		Component c = e.getComponent();
		Rectangle r = c.getBounds();
		LOGGER.debug("Resized to: x={}, y={}, width={}, height={}", r.x, r.y, r.width, r.height);
		
		if (isShowing()) {
			checkDisplayRequirements();
		}
		
		if (! JVision2.showTitleBar() && savedBounds != null) {
			// keep window at its saved bounds
			if (! e.getComponent().getBounds().equals(savedBounds)) {
				setBounds(savedBounds);
			}
		}
	}

	/**
	 * With no title bar and locked bounds, every move is undone by restoring the saved bounds.
	 */
	public void componentMoved(ComponentEvent e) {
		if (! JVision2.showTitleBar() && savedBounds != null) {
			// lock window to screen
			if (! e.getComponent().getBounds().equals(savedBounds)) {
				setBounds(savedBounds);
			}
		}
	}

	/**
	 * No action is needed on show or hide.
	 */
	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	/**
	 * Check if the display meets certain minimum requirements.
	 * <p>
	 * The current requirements are:
	 * <dl>
	 * <li>Minimum frame size, see
	 * {@link #QA_MINIMUM_FRAME_WIDTH} and {@link #QA_MINIMUM_FRAME_HEIGHT}.
	 * <li>Minimum bitdepth of 8 bpp for gray and indexed color models, three
	 * times as much for other color models. See
	 * {@link #QA_MINIMUM_BITS_PER_GRAY_PIXEL}.
	 * <dl>
	 * <p>
	 * This method checks at startup but then also every time the size of the
	 * components changes.
	 */
	public void checkDisplayRequirements() {
		// The check reads the default screen device, which is not necessarily the device showing
		// this frame.
		final GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		final GraphicsDevice defaultScreenDevice = graphicsEnvironment
				.getDefaultScreenDevice();
		final GraphicsConfiguration graphicsConfiguration = defaultScreenDevice
				.getDefaultConfiguration();

		final ColorModel colorModel = graphicsConfiguration.getColorModel();
		final ColorSpace colorSpace = colorModel.getColorSpace();

		// Gray and indexed color models need 8 bits per pixel, other color models three times
		// that; a typical RGB model therefore needs 24.
		int minimumBitsPerPixel = QA_MINIMUM_BITS_PER_GRAY_PIXEL;
		// non-gray, non-indexed color models have three bands, so we need to
		// multiply the minimum bit depth with the number of bands
		if (colorSpace.getType() != ColorSpace.TYPE_GRAY
				&& !(colorModel instanceof IndexColorModel))
			minimumBitsPerPixel *= 3;

		final DisplayMode displayMode = defaultScreenDevice.getDisplayMode();
		final Dimension currentSize = getSize();

		StringBuilder detailMessage = new StringBuilder();
		boolean showMessage = false;
		if (currentSize.width < QA_MINIMUM_FRAME_WIDTH
				|| currentSize.height < QA_MINIMUM_FRAME_HEIGHT) {
			detailMessage.append('\n');
			detailMessage
					.append(MessageFormat
							.format(
									Messages
											.getString("INSUFFICIENT_DISPLAY_QUALITY.Resolution"),
									currentSize.width, currentSize.height,
									QA_MINIMUM_FRAME_WIDTH,
									QA_MINIMUM_FRAME_HEIGHT));
			showMessage = true;
		}
		// BIT_DEPTH_MULTI means the mode supports several depths, and it is accepted.
		if (displayMode.getBitDepth() < minimumBitsPerPixel
				&& displayMode.getBitDepth() != DisplayMode.BIT_DEPTH_MULTI) {
			detailMessage.append('\n');
			detailMessage
					.append(MessageFormat
							.format(
									Messages
											.getString("INSUFFICIENT_DISPLAY_QUALITY.BitDepth"),
									displayMode.getBitDepth(),
									minimumBitsPerPixel));
			showMessage = true;
		}
		// The warning appears once for each failing stretch: the flag is then set to the outcome
		// of this check, so a passing check re-arms it. Example: shrink below 1020x760 and a
		// warning shows, resize while still small and none shows, enlarge and the flag resets,
		// shrink again and it shows again.
		if (showMessage && !QAwarningDisplayed) {
			QAwarningDisplayed = true;
			String msg = Messages.getString("INSUFFICIENT_DISPLAY_QUALITY")
					+ detailMessage;
			LOGGER.warn("Show user notification: {}", msg);
			Message.warning(Messages.getString("WARNING"), msg);
		}
		QAwarningDisplayed = showMessage;
	}

	/**
	 * Configuration values are logged at info level; per-device details are logged only with debug
	 * enabled, although the display mode line inside that block uses info.
	 */
	void logMonitorData() {
		if (LOGGER.isInfoEnabled()) {
			LOGGER.info("MainFrame size={}, location={}", getSize(), getLocation());
			LOGGER.info(
					"workstation->MONITORS, NumberOfMonitorsInUse="
							+ Config.impaxee.local.MONITORS.NumberOfMonitorsInUse.get()
							+ ", UseDynamicMonitorDetection="
							+ Config.impaxee.workstation.MONITORS.UseDynamicMonitorDetection.get()
							+ ", ScreenSizeX="
							+ Config.impaxee.workstation.MONITORS.ScreenSizeX.get()
							+ ", ScreenSizeY="
							+ Config.impaxee.workstation.MONITORS.ScreenPixelSizeY.get()
							+ ", ScreenOffsetX="
							+ Config.impaxee.workstation.MONITORS.ScreenOffsetX.get()
							+ ", ScreenOffsetY="
							+ Config.impaxee.workstation.MONITORS.ScreenOffsetY.get());
		}
		LOGGER.info("{}", LayoutConfig.getInstance());

		final GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		final GraphicsDevice defaultGraphicsDevice = ge
				.getDefaultScreenDevice();
		final GraphicsDevice[] graphicsDevices = ge.getScreenDevices();
		// -1 marks a null device array in the log.
		final int graphicDevicesCount = graphicsDevices != null ? graphicsDevices.length
				: -1;
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Number of GraphicsDevice objects: {}", graphicDevicesCount);
			for (int i = 0; graphicsDevices != null && i < graphicsDevices.length; i++) {
				LOGGER.debug("\tGraphicsDevice["
								+ i
								+ "] (default "
								+ (graphicsDevices[i] == defaultGraphicsDevice)
								+ "): "
								+ "id="
								+ graphicsDevices[i].getIDstring()
								+ ", type="
								+ (graphicsDevices[i].getType() == GraphicsDevice.TYPE_IMAGE_BUFFER ? "TYPE_IMAGE_BUFFER"
										: graphicsDevices[i].getType() == GraphicsDevice.TYPE_PRINTER ? "TYPE_PRINTER"
												: graphicsDevices[i].getType() == GraphicsDevice.TYPE_RASTER_SCREEN ? "TYPE_RASTER_SCREEN"
														: "(unknown type)")
								+ ", displayChangeSupported="
								+ graphicsDevices[i].isDisplayChangeSupported()
								+ ", fullScreenSupported="
								+ graphicsDevices[i].isFullScreenSupported());
				LOGGER.debug("\t\tAWT Toolkit insets "
						+ Toolkit.getDefaultToolkit().getScreenInsets(
								graphicsDevices[i].getDefaultConfiguration()));

				GraphicsConfiguration graphicsConfiguration = graphicsDevices[i]
						.getDefaultConfiguration();
				LOGGER.debug("\t\tdefault GraphicsConfiguration: bounds=" + graphicsConfiguration.getBounds()
						+ ", accelerated="
						+ graphicsConfiguration.getImageCapabilities()
								.isAccelerated() + ", trueVolatile="
						+ graphicsConfiguration.getImageCapabilities()
								.isTrueVolatile());

				DisplayMode displayMode = graphicsDevices[i].getDisplayMode();
				LOGGER.info("\t\tDisplayMode: height="
						+ displayMode.getHeight() + ", width="
						+ displayMode.getWidth() + ", bitDepth="
						+ displayMode.getBitDepth() + ", refreshRate="
						+ displayMode.getRefreshRate());

				ColorModel colorModel = graphicsConfiguration.getColorModel();
				LOGGER.debug(
						"\t\tColorModel: bitsPerPixel="
						+ colorModel.getPixelSize()
						+ ", transparency="
						+ (colorModel.getTransparency() == Transparency.TRANSLUCENT ? "TRANSLUCENT"
								: colorModel.getTransparency() == Transparency.OPAQUE ? "OPAQUE"
										: colorModel.getTransparency() == Transparency.BITMASK ? "BITMASK"
												: "(unknown)")
						+ ", transferType="
						+ colorModel.getTransferType() + ", hasAlpha="
						+ colorModel.hasAlpha() + ", alphaPremultiplied="
						+ colorModel.isAlphaPremultiplied());

				ColorSpace colorSpace = colorModel.getColorSpace();
				LOGGER.debug("\t\tColorSpace: type=" + colorSpace.getType());
			}
		}
	}

	/**
	 * Writes the top toolbar mode, series palette mode and dialog bounds, and the toolbox position
	 * to configuration, then lets the plugin of every display with data clean up, including
	 * displays on hidden screens.
	 */
	void shutdownPending() {
		// store top toolbar behaviour
		Integer behaviourTTCurrent = topToolbar != null ? Integer.valueOf(topToolbar.getBehaviour()) : null;
		// Only popup is kept for the top toolbar; every other state, or a missing toolbar, is
		// stored as docked.
		int behaviourTTStore = FlexiblePanel.DOCKED;
		if (behaviourTTCurrent != null && behaviourTTCurrent.intValue() == FlexiblePanel.MOUSE_KNOCK_POPUP) {
			behaviourTTStore = FlexiblePanel.MOUSE_KNOCK_POPUP;
		}
		Config.impaxee.jvision.STARTUP.TopToolbarMode.set(behaviourTTStore);

		// store series palette behaviour and dialog bounds
		Integer behaviourLeftSP = leftSeriesPalette != null ? Integer.valueOf(leftSeriesPalette.getBehaviour()) : null;
		Integer behaviourRightSP = rightSeriesPalette != null ? Integer.valueOf(rightSeriesPalette.getBehaviour()) : null;
		// Priority for the stored palette mode: left dialog, then right dialog, then the left
		// palette's behaviour; invisible when no palette exists.
		int behaviourSP = FlexiblePanel.INVISIBLE;
		Rectangle seriesPaletteBounds = null;
		if (behaviourLeftSP != null && behaviourLeftSP.intValue() == FlexiblePanel.DIALOG) {
			behaviourSP = FlexiblePanel.DIALOG;
			seriesPaletteBounds = leftSeriesPalette.getDialogBounds();
		} else if (behaviourRightSP != null && behaviourRightSP.intValue() == FlexiblePanel.DIALOG) {
			behaviourSP = FlexiblePanel.DIALOG;
			seriesPaletteBounds = rightSeriesPalette.getDialogBounds();
		} else if (behaviourLeftSP != null) {
			behaviourSP = behaviourLeftSP;
		}
		// Without dialog bounds from a dialog palette, the left palette's dialog bounds are used,
		// or the right one's when the left has none or has both coordinates at -1.
		if (seriesPaletteBounds == null && leftSeriesPalette != null) {
			seriesPaletteBounds = leftSeriesPalette.getDialogBounds();
			if ((seriesPaletteBounds == null || seriesPaletteBounds.x == -1 && seriesPaletteBounds.y == -1)
					&& rightSeriesPalette != null) {
				seriesPaletteBounds = rightSeriesPalette.getDialogBounds();
			}
		}
		// Encodes the behaviour as installTopToolbar decodes it: invisible 1, dialog 2, docked 0,
		// anything else 3.
		Config.impaxee.jvision.STARTUP.CommanderMode.set(behaviourSP == FlexiblePanel.INVISIBLE ? 1L
				: behaviourSP == FlexiblePanel.DIALOG ? 2L : behaviourSP == FlexiblePanel.DOCKED ? 0L : 3L);
		if (seriesPaletteBounds != null) {
			Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.x.set(seriesPaletteBounds.x);
			Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.y.set(seriesPaletteBounds.y);
			Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.width.set(seriesPaletteBounds.width);
			Config.impaxee.jvision.STARTUP.SeriesPalette.dialog.height.set(seriesPaletteBounds.height);
		}

		// store toolbox position
		if (Config.impaxee.jvision.STARTUP.Toolbox.StorePosition.get()) {
			Point toolboxPosition = PluginToolbox.getPosition();
			if (toolboxPosition != null) {
				Config.impaxee.local.Toolbox.storedPosition.x.set(toolboxPosition.x);
				Config.impaxee.local.Toolbox.storedPosition.y.set(toolboxPosition.y);
			}
		}

		// let the display plugins clean up
		for (VisDisplay2 display : getAllDisplays()) {
			if (display.getData() != null && display.getData().hasData()) {
				IDisplayPlugin plugin = display.getData().getDisplayPlugin();
				if (plugin != null) {
					plugin.cleanUp();
				}
			}
		}
	}
	
	/**
	 * Replacement event queue that remembers the event being dispatched and the thread dispatching
	 * it. A timer compares that event every 10 seconds, and the same event seen on two consecutive
	 * checks is reported as a freeze. The timer is not started in debug mode or during automated
	 * tests.
	 */
	protected static class MainEventQueue extends EventQueue {

		private static final long FREEZE_TIMER_PERIOD = 10000; // 10 secs period for detection timer
		private volatile AWTEvent currentEvent;
		private volatile Thread eventDispatchThread;
		
		public MainEventQueue() {
			if(!ConfigUtilities.isDebug() && ! Product.isRunningAutoTests()) {
				// A daemon timer thread does not keep the JVM alive at shutdown.
				Timer timer = new Timer("Freeze Detector", true);
				timer.schedule(new FreezeTimerTask(), FREEZE_TIMER_PERIOD, FREEZE_TIMER_PERIOD);
			}
		}

		private class FreezeTimerTask extends TimerTask {

			private AWTEvent lastEvent;

			@Override
			public void run() {
				// A freeze is reported only when the same non-null event is seen on two
				// consecutive checks and no jdwp debug agent is in the JVM arguments. An event
				// still running at both the 10- and 20-second checks is therefore reported.
				if (lastEvent != null && lastEvent == currentEvent
						&& ManagementFactory.getRuntimeMXBean().getInputArguments().toString().indexOf("-agentlib:jdwp") < 0) {
					printStack();
				}
				// Remembers the event for the next check; a null event after dispatch means the
				// next check cannot match.
				lastEvent = currentEvent;
			}

			private void printStack() {
				// eventDispatchThread is written in dispatchEvent before currentEvent, so it is
				// set whenever a matching event is found.
				StackTraceElement[] stackTrace = eventDispatchThread.getStackTrace();
				StringBuilder sb = new StringBuilder();
				sb.append("Freeze detected on EDT:");
				for (StackTraceElement stackElement : stackTrace) {
					sb.append(stackElement.toString()).append('\n');
				}
				LOGGER.error(sb.toString());
			}
		}

		@Override
		protected void dispatchEvent(AWTEvent e) {
			// The thread is recorded on every dispatch so the freeze report reads the stack of the
			// thread that is actually dispatching.
			eventDispatchThread = Thread.currentThread();
			currentEvent = e;
			// Activation of a frame or a modal dialog makes that window the parent for messages
			// shown by GUIMessageHandler.
			if (e instanceof WindowEvent
					&& (e.getSource() instanceof Frame || (e.getSource() instanceof Dialog && ((Dialog) e.getSource()).isModal()))) {
				Window w = (Window) e.getSource();
				if (e.getID() == WindowEvent.WINDOW_ACTIVATED)
					GUIMessageHandler.setParentWindow(w);
			}
			// Exceptions thrown while dispatching are logged and swallowed, so the event thread
			// keeps running; the finally block clears currentEvent so an idle queue is never taken
			// for a freeze.
			try {
				super.dispatchEvent(e);
			} catch (Exception ex) {
				LOGGER.error("Exception during dispatchEvent: ", ex);
			} finally {
				currentEvent = null;
			}
		}
	}

	/**
	 * Main pane of the screens: its background comes from configuration, repaints are skipped
	 * until a layout is installed, and key events are passed on to the frame's processKeyEvent.
	 */
	public class MainContentPane extends JPanel implements KeyListener {

		public MainContentPane() {
			if (Config.impaxee.jvision.DISPLAY.whiteBackground.get()) {
				setBackground(Color.white);
			} else {
				setBackground(Color.black);
			}
		}

		@Override
		public void repaint() {
			// getLyt is null until the first setLytMode, so repaints before that are dropped.
			if (getLyt() == null) {
				return;
			}
			super.repaint();
		}

		/**
		 * All three key callbacks forward unchanged to the enclosing frame.
		 */
		public void keyPressed(KeyEvent e) {
			MainFrame2.this.processKeyEvent(e);
		}

		public void keyReleased(KeyEvent e) {
			MainFrame2.this.processKeyEvent(e);
		}

		public void keyTyped(KeyEvent e) {
			MainFrame2.this.processKeyEvent(e);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.renvorio.pacs.config.IConfigurationChangeListener#configurationChanged(java.lang.String)
	 */
	@Override
	public final void configurationChanged(final String path) {
			// The path is not checked because the frame is registered for this single key only.
			isJumpToFirstKeyImageEnabled = Config.impaxee.jvision.DISPLAY.jumpToFirstKeyImage.get();
	}

	/**
	 * @return the isJumpToFirstKeyImageEnabled
	 */
	public boolean isJumpToFirstKeyImageEnabled() {
		return isJumpToFirstKeyImageEnabled;
	}	
	
	/**
	 * Hangs up the Hanging State. Depending on the Layout, the snapshot or Patient Session the Images are put into the Mainframe.
	 * 
	 * @param hangingState
	 *            Hanging Snapshot to hang up.
	 * @param snapShotName
	 */
	public void hangup(IHanging hangingState, String snapShotName, boolean isNewSessionOrSessionSnapshot) {
		// Protocol runtimes first switch off only-one-study mode on all screens and then hang up
		// the named snapshot; sessions hang up their snapshot directly. Afterwards the plugin of
		// each visible filled display is told that the hangup is complete. The finally block runs
		// even on failure: it unblocks last-modified tracking, chooses the active display and
		// starts automatic synchronisation if it is enabled.
		if (PerformanceProfiler.active) {
			Vis2.countFirstImage = true;
		}

		// prevent overwriting last modified
		// (reset and end of this operation) - however lastModified may be set
		VisData.blockLastModifiedChange(true);
		// The block was set just before this try, and the finally releases it, so the two always
		// stay paired.
		try {
			
			if (hangingState instanceof HangingProtocolRuntime) {
				HangingProtocolRuntime hangingCase = (HangingProtocolRuntime) hangingState;
				OnlyOneStudyManager.get().deactivateOnAllScreens();
				hangupHangingCaseSnapshot(hangingCase, snapShotName, null);
			} else if (hangingState instanceof Session) {
				hangupSessionSnapshot((Session) hangingState, snapShotName, isNewSessionOrSessionSnapshot);
			}
	
			HangingCaseDisplay.setHPPrepareFinished(); // reset HP Prepare
														// state

			for (VisDisplay2 vd : getDisplays()) {
				if (vd.hasData()) {
					vd.getData().getDisplayPlugin().notifyHangupCompleted();
				}
			}

		} finally {
			// allow changing last modified again
			VisData.blockLastModifiedChange(false);
			// The active display is chosen only after unblocking, because making a view
			// last-modified requires changes to be allowed again.
			handleLastModifiedAfterHangup(hangingState);
			SynchronizationManager.getInstance().startAutomaticSynchronizationIfEnabled();
		}
	}

	/**
	 * Refreshes the complete actual hangup on the given Screen.
	 * 
	 * @param screen
	 *            Screen to be refreshed
	 */
	public void refreshCurrentHangupOnScreen(VisScreen2 screen) {
		// The screen and position of the last-modified display are saved first so they can be
		// restored after the screen has been cleared and refilled.
		DataSelectionManager selManager = DataSelectionManager.getInstance();
		IHanging hanging = selManager.getActiveHanging();
		
		VisData lastModified = VisData.getLastModified();
		VisScreen2 lastModifiedScreen = null;
		int indexOfLastModified = 0;
		
		if (lastModified != null) {
			try {
			// If any link in the chain is null the exception is swallowed; the screen may then
			// already be assigned while the index keeps its default of 0.
			lastModifiedScreen = lastModified.getVisual().getVisDisplay().getScreen();
			indexOfLastModified = lastModifiedScreen.getVisDisplays().indexOf(lastModified.getVisual().getVisDisplay());
			} catch (NullPointerException e) {
				// don't do anything
			}
		}

		// Without an active hanging nothing is cleared or refilled.
		if (hanging != null) {
			VisData.blockLastModifiedChange(true);
			try {

				// remove all old details from selected screen
				for (VisDisplay2 display : screen.getDisplays()) {
					// Only filled displays on the given screen are cleared; other screens keep
					// their content.
					if (display.hasData()) {
						display.clear(false, false);
					}
				}

				// The snapshot currently active for this hanging is hung up again.
				String activeSnapshotName = selManager
						.getActiveSnapshot(hanging).getName();

				if (hanging instanceof HangingProtocolRuntime) {
					HangingProtocolRuntime hpRuntime = (HangingProtocolRuntime) hanging;

					HangingDefinitionRuntime hangingDefinition = hpRuntime.getHangingDefinition();
					if (hangingDefinition != null) {
						HangingProtocolSnapshotRuntime snapshot = hangingDefinition.snapshotForName(activeSnapshotName);
						// Clearing the applied flag makes hangupHangingCaseSnapshot take the full
						// application path, limited to this screen, instead of reusing cached
						// display sets.
						snapshot.setHangingApplied(false);
						hangupHangingCaseSnapshot(hpRuntime, activeSnapshotName, screen);
					} else {
						LOGGER.error("No definition");
					}
				} else if (hanging instanceof Session) {
					// A session is hung up again as a whole: hangupSessionSnapshot takes no screen
					// and clears all displays, not just this screen's.
					hangupSessionSnapshot((Session) hanging, activeSnapshotName, false);
				}

				// notify surely
				for (VisDisplay2 vd : screen.getDisplays()) {
					if (vd.hasData()) {
						vd.getData().getDisplayPlugin().notifyHangupCompleted();
					}
				}
				
			} finally {
				// allow changing last modified again
				VisData.blockLastModifiedChange(false);
				
				// Restores the last-modified view only if it was on this screen: first the display
				// at the same position if it has data, then the first filled display on the
				// screen, and if there is none, the general rule in handleLastModifiedAfterHangup.
				if (lastModifiedScreen == screen && screen != null) {
					boolean lastModifiedSet = false;
					
					if (indexOfLastModified >= 0 && indexOfLastModified < screen.getVisDisplays().size()) {
						VisDisplay2 newVisDisplay = screen.getVisDisplays().get(indexOfLastModified);
						if (newVisDisplay.hasData()) {
							newVisDisplay.getVisView(0).getView().getVis().makeTheLastModified();
							lastModifiedSet = true;
						}
					}

					if (! lastModifiedSet) {
						VisDisplay2 activeDisplay = makeFirstNonEmptyDisplayActive(screen.getDisplays());
						
						if (activeDisplay == null) {
							handleLastModifiedAfterHangup(hanging);
						} 
					}					
				}
			}
		}
	}
	
	 /**
	  * The display's first view becomes last-modified and the action context switches to the
	  * display's data; a display without a first view is left alone.
	  */
	 private void makeDisplayActive(VisDisplay2 display) {
		 Vis2 firstVis = display.getVisView(0);
		 if (firstVis != null) {
			 firstVis.makeTheLastModified();
			 ActionContextManager.singleton.contextChanged(display.getData());
		 }
	}

	/**
	 * For multi-patient hangings the first filled visible display becomes active and is repainted.
	 */
	private void handleLastModifiedAfterMultiPatientHangup() {
		VisDisplay2 activeDisplay = makeFirstNonEmptyDisplayActive();
		
		if (activeDisplay != null) {
			activeDisplay.repaint();
		}
	}

	/**
	 * A hanging with a study container activates a display showing its base study; a multi-patient
	 * hanging activates the first filled display; anything else, including null, resets
	 * last-modified.
	 */
	private void handleLastModifiedAfterHangup(IHanging hangingState) {
		if (hangingState != null && hangingState.getStudyContainer() != null) {
			handleLastModifiedAfterHangup(hangingState.getStudyContainer().getBaseStudy());
		} else if (hangingState instanceof IMultiplePatientHanging) {
			handleLastModifiedAfterMultiPatientHangup();
		} else {
			VisData.resetLastModified();
		}
	
	}
	
	/**
	 * The first visible display whose study group is the same object as the base study becomes
	 * active; otherwise the first filled display does, and if there is none last-modified is
	 * reset.
	 */
	private void handleLastModifiedAfterHangup(IStudyDataGroup baseStudy) {
		for (Iterator<VisDisplay2> it = getDisplays().iterator(); it.hasNext();) {
			VisDisplay2 display = it.next();
			
			if (display.hasData() && display.getData().getDisplaySet().getStudyGroup() == baseStudy) {
				makeDisplayActive(display);
				return;
			}
		}
		makeFirstNonEmptyDisplayActive();
	}
	
	private VisDisplay2 makeFirstNonEmptyDisplayActive() {
		return makeFirstNonEmptyDisplayActive(getDisplays());
	}
	
	/**
	 * Returns the display made active, or null after resetting last-modified when every display in
	 * the list is empty.
	 */
	private VisDisplay2 makeFirstNonEmptyDisplayActive(List<VisDisplay2> displays) {
		for (Iterator<VisDisplay2> it = displays.iterator(); it.hasNext();) {
			VisDisplay2 display = it.next();
			
			if (display.hasData()) {
				makeDisplayActive(display);
				return display;
			}
		}
		
		VisData.resetLastModified();
		return null;
	}

	/**
	 * Last-modified is reset and then blocked while displays are cleared, so clearing cannot mark
	 * a new view; hidden displays are cleared too, and frames of reference are cleared at the end.
	 */
	public void clearAllDisplays() {
		VisData.resetLastModified();
		VisData.blockLastModifiedChange(true);
		try {
			for (VisDisplay2 vd : getAllDisplays()) {
				if (vd.hasData()) {
					vd.clear(false,false);
				}
			}
		} finally {
			VisData.blockLastModifiedChange(false);
		}
		
		FrameOfReferenceManager.clearAllFrames();
	}

	/**
	 * Hangs up a Session Snapshot onto the given Displays
	 * 
	 * @param patSess
	 *            the Session
	 * @param snapShotName
	 *            the snapshotName
	 */
	private void hangupSessionSnapshot(IHangingSession patSess, String snapShotName, boolean isNewSessionOrSessionSnapshot) {
		// Sets the layout, binds session displays to displays by position, collects presentation
		// states per session display keyed by referenced SOP Instance UID, clears every display,
		// and then initialises each bound display with its display set, states, synchronisation
		// and optional SetLive.
		SessionSnapshotRuntime snapshot = (SessionSnapshotRuntime) patSess.getSnapshotModel().get(snapShotName);
		
		if (snapshot != null) {
			establishMainFrameLayout(snapshot, null);
			
			List<VisDisplay2> displays = getDisplays();

			// Binding stops at the shorter of the two lists; session displays beyond that are not
			// bound here and keep their previous value.
			int dispCount = Math.min(getDisplays().size(), snapshot.displays().size());
			for (int i = 0; i < dispCount; i++) {
				SessionDisplay sd = snapshot.displays().get(i);
				if (sd.getSessionDisplaySet() == null) {
					sd.setVisDisplay(null); // no data in place - so no Visible Display
				} else {
					VisDisplay2 vd = displays.get(i);
					sd.setVisDisplay(vd);
				}
			}
			// before clear()ing all - hang up the Presentation States
			Map<SessionDisplay, Map<String, IPresentationStateInfo>> sessionDisplayPresStateMapping = new HashMap<SessionDisplay, Map<String, IPresentationStateInfo>>();
			// Presentation states are resolved and mapped before clearAllDisplays runs.
			for (SessionDisplay sd : snapshot.displays()) {
				Map<String, IPresentationStateInfo> imagePresStateMapping = new HashMap<String, IPresentationStateInfo>();
				List<Attributes> psos = sd.getPresentationStates();
				for (Attributes pso : psos) {
					SoftcopyPresentationStateInformationObject spsio = SoftcopyPresentationStateInformationObject.createInstance(pso);
					
					// A presentation state whose study is not loaded is skipped.
					IStudyData std = DataManager.getInstance().getStudyByStudyInstanceUID(spsio.getStudyIdentifier().getStudyInstanceUID());
					if (std == null) {
						continue;
					}
					
					// The state is registered with its study, and every image it references maps
					// to it; a later state referencing the same image replaces the earlier
					// mapping.
					IPresentationStateInfo psi = std.getFramePresentationStateProviderContainer().add(spsio, false);
					// map the presentation state to all SOP instances it references
					PresentationStateRelationshipModule psrm = spsio.getModule(PresentationStateRelationshipModule.class);
					PresentationStateRelationship psr = psrm.getPresentationStateRelationship();
					for (ReferencedSeries rs : psr.referencedSeries()) {
						for (ReferencedImage ri : rs.referencedImages().values()) {
							imagePresStateMapping.put(ri.getSOPInstanceUID(), psi);
						}
						
					}
				}
				
				sessionDisplayPresStateMapping.put(sd, imagePresStateMapping);
			}
			
			// Clearing happens only after binding and mapping, so the new content starts on empty
			// displays.
			clearAllDisplays();

			for (SessionDisplay sd : snapshot.displays()) {
				if (sd.getSessionDisplaySet() == null)
					continue;
				
				IDisplaySet displaySet = sd.getSessionDisplaySet();
				VisDisplay2 vd2 = sd.getVisDisplay();
				if (vd2 != null) {
					VisScreen2 screen = vd2.getVisScreen();
					// A display set that only-one-study mode would reject switches that mode off
					// for the whole screen before the display is initialised.
					if (! OnlyOneStudyManager.get().isAllowedOnDisplay(vd2, displaySet)) {
						OnlyOneStudyManager.get().deactivateOnScreen(screen);
					}
					
					vd2.initVisDisplay(displaySet, Integer.valueOf(sd.getNavigPos()), null, null, true, ActivationMode.HANGUP);				
					
					// Synchronisation takes the just-restored navigation position as its
					// reference.
					if (sd.isSynced()) {
						vd2.getSynchronizationManager().enableSynchronizationWithCurrentNavigationPositionAsReferencePosition();
					}
					
					List<VisData> visData = vd2.getVis();
					for (VisData vd : visData) {
						View v = vd.getView();
						//apply presentation state to image
						Map<String, IPresentationStateInfo> imagePresStateMapping = sessionDisplayPresStateMapping.get(sd);
						// Each view looks up a presentation state by its frame's SOP Instance UID
						// and applies it when one exists.
						IPresentationStateInfo presState = imagePresStateMapping.get(v.getFrameData().getSOPInstanceUID());
						if(presState != null){
							v.applySessionPresentationState(presState);
						}
					}
					
					// SetLive is queued on the event thread and so runs after this hangup has
					// returned.
					if (Config.impaxee.jvision.PLUGINS.AutoSetLive.get() && SetLiveUtil.isSetLiveCapable(vd2))
						EventQueue.invokeLater(new SetLive(vd2));
				}
			}

			doLayout();

		} else {
			LOGGER.warn("No snapshot available for session '" + patSess.getVisibleName() + "', no hangup!");
		}
	}

	/**
	 * A snapshot already marked as applied is hung up again from its cached display sets;
	 * otherwise the hanging is applied in full while the DICOM data requester is held out of its
	 * idle state. Exceptions from applying are logged, not passed on, and the idle state is
	 * restored in finally.
	 */
	private void hangupHangingCaseSnapshot(HangingProtocolRuntime hangingCase, String snapShotName, VisScreen2 screen) {
		if (hangingCase != null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(
						"Going to hang up snapshot \"{}\" from hanging case: {}",
						snapShotName, hangingCase.getVisibleName());
			}
	
			HangingDefinitionRuntime hangingDefinition = hangingCase.getHangingDefinition();
			if (hangingDefinition != null) {
				HangingProtocolSnapshotRuntime snapshot = hangingDefinition.snapshotForName(snapShotName);
	
				// With ClearCachedDSAfterFirstUse set, the cache serves this one hangup and both
				// flags are reset, so the next hangup takes the full path.
				if (snapshot.isHangingApplied()) {
					hangupSnapshotRuntime(snapshot);
					if (snapshot.getClearCachedDSAfterFirstUse()) {
						snapshot.setHangingApplied(false);
						snapshot.setClearCachedDSAfterFirstUse(false);
					}
				} else {
					IDicomDataRequester ddm3 = DicomDataRequester.getInstance();
					try {
						ddm3.setIdleState(false);
	
						applyHangingForSnapshot(hangingCase, snapshot, screen);
					} catch (Exception e) {
						LOGGER.error("Error hanging up", e);
					} finally {
						ddm3.setIdleState(true);
					}
				}
			} else {
				LOGGER.warn("No hanging definition present for hanging case {}", hangingCase.getVisibleName());
			}
		}
	}

	/**
	 * Screen layouts are paired in order with the HangingCaseScreens from
	 * establishMainFrameLayout, and display layouts with their HangingCaseDisplays; each pairing
	 * stops at the shorter side.
	 */
	private void hangupSnapshotRuntime(HangingProtocolSnapshotRuntime snapshot) {

		LayoutRuntime layoutRuntime = snapshot.getLayout();
		if (layoutRuntime != null) {
			List<HangingCaseScreen> hangingCaseScreens = establishMainFrameLayout(snapshot, null);

			Iterator<HangingCaseScreen> hcsIt = hangingCaseScreens.iterator();

			ScreenLayoutRuntime[] screenLayouts = layoutRuntime.screenLayouts();
			int screenlayoutCount = screenLayouts.length;
			// going through screen layouts
			for (int screen = 0; screen < screenlayoutCount && hcsIt.hasNext(); screen++) {

				HangingCaseScreen hangingCaseScreen = hcsIt.next();
				Iterator<HangingCaseDisplay> dsIt = hangingCaseScreen.iterator();
				// going through display layouts
				ScreenLayoutRuntime screenLayoutRuntime = screenLayouts[screen];
				DisplayLayoutRuntime[] displayLayoutRuntimes = screenLayoutRuntime
						.displayLayouts();
				int displayLayoutCount = displayLayoutRuntimes.length;
				// The warn-once flag for mixed patients is set for the displays of one screen and
				// cleared after them.
				VisDisplay2.setWarnOnlyOnceOnNextPatientMixture(true);
				for (int display = 0; dsIt.hasNext()
						&& display < displayLayoutCount; display++) {

					DisplayLayoutRuntime displayLayoutRuntime = displayLayoutRuntimes[display];
					IDisplaySet displaySet = displayLayoutRuntime
							.getDisplaySet();
					HangingCaseDisplay hcd = dsIt.next();
					// A display layout without a display set may be a key-image overview: index 0
					// uses the base study, index n>0 loads relevant prior n-1, so index 2 gives
					// prior 1; a negative or null index means no display set.
					if (displaySet == null) {
						// check if it is a KO Display
						Integer keyImageOverviewStudyIndex = displayLayoutRuntime
								.getDisplayState()
								.getKeyImageOverviewStudyIndex();
						if (keyImageOverviewStudyIndex != null && keyImageOverviewStudyIndex.intValue() >= 0) {
							HangingProtocolRuntime hpRuntime = snapshot.getHangingDefinitionRuntime()
									.getHangingProtocolRuntime();
							IStudyContainer sc = hpRuntime.getStudyContainer();
							IStudyDataGroup studyDataGroup = keyImageOverviewStudyIndex.intValue() == 0 ? sc.getBaseStudy()
									: sc.loadRelevantPrior(keyImageOverviewStudyIndex.intValue() - 1);
							if (studyDataGroup != null) {
								displaySet = hpRuntime.getSplitAndSortRuntime()
										.getKeyImageDisplaySet(studyDataGroup);
							}
						}
					}
					if (displaySet != null) {
						HPUtils.hangDisplaySetIntoHangingCaseDisplay(displaySet, hcd);
					}
				}
				VisDisplay2.setWarnOnlyOnceOnNextPatientMixture(false);
			}
		} else {
			LOGGER.warn( "Cannot hangup snapshot runtime since there is no layout runtime: {}", snapshot.getName() );
		}
	}
	
	/**
	 * Hangs up a HangingProtocolSnapshot onto the Mainframe
	 * 
	 * @param hangingCase
	 *            the hanging case the snapshot belongs to
	 * @param snapshot
	 *            The Snapshot to be loaded on the Mainframe. If null, nothing
	 *            is hung up
	 * @param justOnScreen
	 *            visScreen which will be the only one filled.
	 */
	private void applyHangingForSnapshot(HangingProtocolRuntime hangingCase, HangingProtocolSnapshotRuntime snapshot, VisScreen2 justOnScreen) {
	
		// Priors are loaded before the snapshot is checked, so this happens even when the snapshot
		// is null.
		hangingCase.ensurePriorsLoaded();
		
		if (snapshot != null) {
	
			if (LOGGER.isTraceEnabled()) {
				LOGGER.trace("Hanging up snapshot:\n"
								+ XmlUtil.getObjectAsXML(snapshot
										.getDelegate()));
			}
	
			assert (snapshot.getLayout() != null) : "Every snapshot must contain the layout!";
	
			List<HangingCaseScreen> hangingCaseScreens = establishMainFrameLayout(snapshot, justOnScreen);           
	
			// With a target screen, hanging is restricted to the study group allowed on that
			// screen and its load order in the study container; without one the values are null
			// and -1.
			String targetGroupIdentifier = (justOnScreen == null) ? null : OnlyOneStudyManager.get().getAllowedStudyGroupIdentifierOnScreen(justOnScreen);
			int targetStudyLoadOrder = justOnScreen == null ? -1 : hangingCase.getStudyContainer().getIndexOfStudyGroupByIdentifier(targetGroupIdentifier);
			// Order hanging takes precedence over conditional hanging, and only the order path is
			// followed by doLayout.
			if (snapshot.getOrderHanging() != null) {
				HPUtils.applyOrderHanging(hangingCase, snapshot, hangingCaseScreens, targetGroupIdentifier);
				doLayout();
			} else if (snapshot.getConditionalHanging() != null) {
				HPUtils.applyCondititionalHanging( hangingCase, snapshot, hangingCaseScreens, justOnScreen, targetStudyLoadOrder);
			}
			
			// With caching enabled, the snapshot is marked as applied and captures the resulting
			// displays, so the next hangup takes the hangupSnapshotRuntime path.
			if (snapshot.getCacheDisplaySets()) {
				snapshot.setHangingApplied(true);
				// collect the displays and store them in the snapshot, so they
				// can be reused if needed
				snapshot.captureAfterHangup();
			}
		} else {
			LOGGER.warn("No snapshot available for Hanging State '" + hangingCase.getVisibleName() + "', no hangup!");
		}
	}

	/**
	 * Warns when the snapshot has more screen layouts than configured screens, quietly for
	 * protocol snapshots and with a dismissable dialog otherwise. It switches the main layout type
	 * if needed, applies screen and display layouts in order to a copy of the visible screens, and
	 * resets leftover screens to 1x1. The returned list holds one HangingCaseScreen per targeted
	 * screen.
	 */
	private List<HangingCaseScreen> establishMainFrameLayout(AbstractSnapshotRuntime snapshot, VisScreen2 justOnScreen) {
		LayoutRuntime layout = snapshot.getLayout();
		
		ScreenLayoutRuntime[] screenLayouts = layout.screenLayouts();
	
		List<HangingCaseScreen> hangingCaseScreens = new ArrayList<HangingCaseScreen>();
	
		if (LayoutConfig.getInstance().getScreenCount() < screenLayouts.length) {
			if (snapshot instanceof HangingProtocolSnapshotRuntime) {
				snapshot.setScreencountMismatch();
				LOGGER.warn("Hanging monitor count mismatch");
			} else {
				HideableDialogFactory.showWarningDialog(JVision2.getMainFrame(),
						Messages.getString("Mainframe2.ScreencountDoesNotMatch"),
						Config.impaxee.jvision.DIALOGS.ScreencountMismatch.getKey());
			}
		}
	
		// setLytMode(type) rebuilds screens with a 1x1 grid; the per-screen layouts are applied
		// right below.
		if (layout.getType() != null && getLytMode() != layout.getType()) {
			setLytMode(layout.getType());
		}
	
		Iterator<VisScreen2> screensIt = new ArrayList<VisScreen2>(getScreens()).iterator(); // use a copy to work with
	
		for (int i = 0; i < screenLayouts.length && screensIt.hasNext(); i++) {
			
			// A HangingCaseScreen is created on each pass but added only for the targeted screen,
			// so with justOnScreen set the result has a single entry.
			HangingCaseScreen hangingCaseScreen = new HangingCaseScreen();
	
			ScreenLayoutRuntime screenLayoutRT = screenLayouts[i]; 
			
			// Parsed before the screen check, so it is computed for skipped screens as well.
			IStateLytScreen screenLayout = getScreenLayoutState(layout.getType(), screenLayoutRT);
			
			VisScreen2 screen = screensIt.next();
			if (justOnScreen == null || screen == justOnScreen) {
				if (screenLayout != null) {
					screen.setLytMode(layout.getType(), screenLayout, true);
				}
				
				// On a screen in only-one-study mode, filled displays are cleared before they
				// receive new content.
				boolean onlyOneStudy = OnlyOneStudyManager.get().isActivatedOnScreen(screen);
				int displayCount = (screen).getDisplays().size();
				DisplayLayoutRuntime[] displayLayouts =  screenLayouts[i].displayLayouts();
	
				for (int j = 0; j < displayLayouts.length && j < displayCount; j++) {
	
					// The display grid comes from the layout's horizontal-by-vertical string;
					// unreadable strings become 1x1.
					Dimension d = toDimension(displayLayouts[j].getHorizontalXVertical());
					VisDisplay2 display = screen.getDisplays().get(j);

					if (onlyOneStudy && display.hasData()) {
						// clear display
						display.clear(false, false); 
					}
				
					HangingCaseDisplay hcd = new HangingCaseDisplay(display, displayLayouts[j]);
					hangingCaseScreen.add(hcd);
					
					// The grid is applied without repaint; the final validate refreshes the whole
					// layout.
					display.setLytMode(
							layout.getType().getNewLytDisplay(), 
							d.width, d.height, false);
					
					IPlugin plugin = null;
					String pluginName = displayLayouts[j].getPluginName();
					// A null or default plugin name leaves plugin null so the default plugin is
					// used; an unknown name logs an error and also leaves it null.
					if (!Objects.equals(pluginName, DefaultPlugin.defaultPluginName) && pluginName != null) {
						// use the plugin if it is not the Default
						plugin = PluginManager.getPlugin(pluginName);
						if (plugin == null) {
							LOGGER.error("Instantiating plugin {} defined by hanging failed", pluginName);
						}
					} // Use the default plugin for this
					
					// Plugin, SetLive data and display state take effect when the display next
					// receives data.
					display.setDisplayTypeAfterNextReceive( plugin, displayLayouts[j].getSetLiveData(), displayLayouts[j].getDisplayState());
				}
				hangingCaseScreens.add(hangingCaseScreen);
			}
		}
		
		// if there are more screens in main frame than in the snapshot layout,
		// empty the screens
		while (screensIt.hasNext()) {
			
			// Screens beyond the snapshot's screen layouts are reset to a 1x1 grid, their displays
			// lose any pending type, and they are wrapped with null display layouts.
			HangingCaseScreen hangingCaseScreen = new HangingCaseScreen();
			
			VisScreen2 screen = screensIt.next();
			if (justOnScreen == null || screen.equals(justOnScreen)) {
			
				screen.setLytMode(layout.getType(), 1, 1, true);
			
				for (VisDisplay2 display : (screen).getDisplays()) {
					display.setDisplayTypeAfterNextReceive(null, null, null);
	
					HangingCaseDisplay hdisplay = new HangingCaseDisplay(display, null);
					hangingCaseScreen.add(hdisplay);
				}
				hangingCaseScreens.add(hangingCaseScreen);
			}
		}
	
		// refresh the outer layout
		validate();
	
		// Returned in the order the screens were paired, which the callers rely on when matching
		// screen layouts by position.
		return hangingCaseScreens;
	}

	/**
	 * The variable layout uses only the screen's own horizontal-by-vertical string; other types
	 * also pass the first display layout's string, and a warning is logged when there is none.
	 */
	private IStateLytScreen getScreenLayoutState( MainLayoutType layoutType, ScreenLayoutRuntime sl ) {
		String displayHorizontalXVertical = null;
		if( layoutType != MainLayoutType.variable ) {
			if( sl.getDisplayLayoutCount() > 0 ) {
				displayHorizontalXVertical = sl.getDisplayLayout( 0 ).getHorizontalXVertical();
			} else {
				LOGGER.warn( "No display layout defined" );
			}
		}
		return StateLytScreen.parse( layoutType, sl.getHorizontalXVertical(), displayHorizontalXVertical );
	}
	
	/**
	 * Falls back to a 1x1 grid and logs a warning when the string cannot be parsed, for example
	 * "abc".
	 */
	private Dimension toDimension(String s) {
		Dimension ret = ImpaxEEUtils.horizontalXVertical2Dimension(s);
		if (ret == null) {
			LOGGER.warn("Could not parse dimension: {}", s);
			ret = new Dimension(1, 1);
		}
		return ret;
	}
	
	/**
	 * Applies the same behaviour to whichever palettes exist.
	 */
	public void setSeriesPalettesBehaviour(int behaviour) {
		if (leftSeriesPalette != null) {
			leftSeriesPalette.setBehaviour(behaviour);
		}
		if (rightSeriesPalette != null) {
			rightSeriesPalette.setBehaviour(behaviour);
		}
	}
	
	/**
	 * Reports the left palette's behaviour only.
	 */
	public int getSeriesPalettesBehaviour() {
		return leftSeriesPalette.getBehaviour();
	}
	
	/**
	 * When a palette is not a dialog, every docked window registered with FocusUtil is cleared;
	 * when it is a dialog, its real dialog window is registered, if it has one.
	 */
	private static class SeriesPaletteStateListener implements ChangeListener {

		public void init( FlexiblePanel flexPanel ) {
			if( flexPanel.getBehaviour() != FlexiblePanel.DIALOG  ) {
				FocusUtil.clearLTADockedWindows();
			} else {
				final Window w = flexPanel.getRealDialog();
				if( w != null ) {
					FocusUtil.addLTADockedWindow( w );
				}
			}
		}
		
		@Override
		public void stateChanged( ChangeEvent e) {
			FlexiblePanel flexPanel = (FlexiblePanel) e.getSource();
			init( flexPanel );
		}
	}

	/**
	 * Determines the initial position for the plugin toolbox.
	 * <p>The location is determined as follows: 
	 * <ol>
	 * <li>It will be set to the stored position, if the user wants to store the position and a position is stored.</li>
	 * <li>If both series palettes are docked, the toolbox is placed at the left series palette on the first
	 * screen, at the right series palette on the last screen and at the display otherwise.</li>
	 * <li>Otherwise the toolbox is placed at the display.</li>
	 * </ol>
	 * 
	 * @param display the display that triggered showing the plugin toolbox.
	 * @return the inital position for the plugin toolbox
	 */
	public Point determineInitialPluginToolboxPosition(final VisDisplay2 display) {
		// Order of choice: a stored toolbox position if storing is enabled and both coordinates
		// are set; otherwise, when both palettes exist and are docked, the left palette's origin
		// on the first screen, the right palette's origin on the last screen, or the display's
		// origin on any other screen; in every other case the display's top-left corner in screen
		// coordinates.
		final VisScreen2 screen = display.getVisScreen();
		Point initialToolboxPosition = null;

		// default: top left corner of the display
		Point defaultPosition = new Point(0, 0); 
		// The display's top-left corner is converted to screen coordinates and used whenever no
		// rule below applies.
		SwingUtilities.convertPointToScreen(defaultPosition, display);
		initialToolboxPosition = defaultPosition;
		
		// whenever the user wants to store the position and a position is stored, return to the old position
		if (Config.impaxee.jvision.STARTUP.Toolbox.StorePosition.get()) {
			int stored_x = (int) Config.impaxee.local.Toolbox.storedPosition.x.get();
			int stored_y = (int) Config.impaxee.local.Toolbox.storedPosition.y.get();
			// A coordinate of -1 means no position is stored, and the stored value is ignored
			// unless both coordinates are set.
			if (stored_x != -1 && stored_y != -1) {
				initialToolboxPosition = new Point(stored_x, stored_y);
				return initialToolboxPosition;
			}
		}

		// A missing palette gives null and rules out the palette-based placement.
		Integer behaviourLeftSP = leftSeriesPalette != null ? Integer.valueOf(leftSeriesPalette.getBehaviour()) : null;
		Integer behaviourRightSP = rightSeriesPalette != null ? Integer.valueOf(rightSeriesPalette.getBehaviour()) : null;
		
		// both series palettes exist and are neither dialog, hidden nor autohide
		if (((behaviourLeftSP != null) && (behaviourLeftSP != FlexiblePanel.DIALOG) && (behaviourLeftSP != FlexiblePanel.MOUSE_KNOCK_POPUP) && (behaviourLeftSP != FlexiblePanel.INVISIBLE))
				&& ((behaviourRightSP != null) && (behaviourRightSP != FlexiblePanel.DIALOG) && (behaviourRightSP != FlexiblePanel.MOUSE_KNOCK_POPUP) && (behaviourRightSP != FlexiblePanel.INVISIBLE))) {
			
			// first screen: left series palette, last screen: right series palette, otherwise the display
			if (screen == this.allScreens.get(0)) {
				// First and last screen are taken from allScreens, not from the visible list; with
				// one known screen the first-screen branch applies.
				Point p = new Point(0, 0);
				SwingUtilities.convertPointToScreen(p, this.leftSeriesPalette);
				
				initialToolboxPosition = p;
			} else if (screen == this.allScreens.get(this.allScreens.size()-1)) {
				Point p = new Point(0, 0);
				SwingUtilities.convertPointToScreen(p, this.rightSeriesPalette);
				
				initialToolboxPosition = p;
			} else {
				Point displayPosition = new Point(0, 0);
				SwingUtilities.convertPointToScreen(displayPosition, display);
				
				initialToolboxPosition = displayPosition;
			}
		}
		
		
		return initialToolboxPosition;
	}
}
