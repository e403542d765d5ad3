/*
 * Starts the desktop viewer and later tears it down. initInstance builds the singleton, which
 * registers for application-management events, pushes a custom event queue and builds the main
 * frame on the event thread, then blocks until termination. After the frame is up, a low-priority
 * daemon thread loads registries and works out which DICOM tags the hanging protocols, split/sort
 * rules and series demographics need, splitting them into instance and series sets for the C-FIND
 * constants. exit() delegates to ShutdownUtil. When an APP_PREPARE_SHUTDOWN event arrives,
 * handleEvent runs exitInternal, which waits for pending stores, notifies lifecycle listeners,
 * saves registries and hides or disposes the frame on the AWT thread. Static fields carry the
 * instance, frame and event wiring between these steps.
 */
package com.dordarex.jvision.main;

import com.renvorio.integration.IntegrationFrameworkFactory;
import com.renvorio.pacs.base.swing.StartupLFCheckpoint;
import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.core.IApplicationManagement;
import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.hw.manager.InputStreamDicomDataReader;
import com.renvorio.pacs.data.shared.pixel.decoder.PixelDataDecoderFactory;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronizationFactory;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.PerformanceProfiler;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.PActionUsageTracker;
import com.renvorio.pacs.impaxee.attributefilter.AttributeFilterRegistry;
import com.renvorio.pacs.impaxee.attributefilter.NestedAttributeFilter;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.grouping.StudyGroupingDefinitionRegistry;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetConditionRule;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.renvorio.pacs.impaxee.sortorders.registry.CustomSortOrderRegistry;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSortDisplaySetsCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSortImagesCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSplitCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitField;
import com.renvorio.pacs.impaxee.splitsort.registry.SplitSortRegistry;
import com.renvorio.pacs.impaxee.tagdictionary.PrivateTagMapper;
import com.renvorio.pacs.listtext.lta.base.LTAMessage;
import com.renvorio.pacs.listtext.lta.base.shutdown.ShutdownType;
import com.renvorio.pacs.listtext.lta.base.shutdown.ShutdownUtil;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.listtext.lta.store.StoreUtils;
import com.renvorio.pacs.listtext.setaside.SetAsideManager;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.config.LayoutConfig;
import com.dordarex.gui.controls.hotregion.PopupHotRegion;
import com.dordarex.gui.dialog.GUIMessageHandler;
import com.dordarex.jvision.keypress.KeypressRegistry;
import com.dordarex.jvision.overlay.demographics.Demographics;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.overlay.demographics.QuadMapping;
import com.dordarex.jvision.patinfo.SeqLabelMapping;
import com.dordarex.jvision.vis.VisHRSetDefault;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.util.message.Message;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.swing.WindowConstants;

import org.dcm4che3.util.TagUtils;

/**
 * The main application class for JVision.<br>
 */

public class JVision2 implements IEventListener {

    private final static ALogger logger = ALogger.getLogger(JVision2.class);
    /**
     * Captured when the class loads, so the startup time logged in initInstance includes the
     * look-and-feel wait and the constructor.
     */
    private final static long start = System.currentTimeMillis();
    /**
     * Null until the constructor runs; both the constructor and initInstance assign it.
     */
    private static JVision2 instance = null;
    /**
     * Assigned only in createGUI, which runs only when the product is not headless, so in headless
     * mode this stays null.
     */
    private static MainFrame2 mainFrame = null;

    /**
     * Assigned in initInstance before the instance is constructed; initInstance uses it to block
     * until termination.
     */
    private static IApplicationManagement applicationManagement;
    /**
     * Created in the constructor with this object as the listener, so handleEvent receives the
     * events it is registered for.
     */
    private static IEventListenerProvider<IEventListener> prov = null;
    /**
     * Initialised when the class loads and assigned again from the factory in the constructor.
     */
    private static IEventEngine eEngine = EventEngineFactory.getInstance();

    // BEGIN OF APPLICATION LIFECYCLE

    // BEGIN OF MAINFRAME ACCESS

    public static MainFrame2 getMainFrame() {
        // Null until createGUI has run on the event thread, and always null in headless mode.
        return mainFrame;
    }

    // END OF MAINFRAME ACCESS

    /**
     * Returns JVisions Product Identifier String
     */
    public static String getProductIDString() {
        return "ImpaxEE v20";
    }

    /**
     * Main method for initialization. <br>
     */
    public static void initInstance(String baseDir) {
        // The management object is fetched and the look-and-feel checkpoint awaited before
        // construction, so createGUI builds Swing components after that checkpoint has passed.
        applicationManagement = ApplicationManagement.getInstance();
        StartupLFCheckpoint.waitForLF();
        // The constructor also stores itself in instance; this assignment repeats that with the
        // same object.
        instance = new JVision2(baseDir);

        logger.info("Started in " + (System.currentTimeMillis() - start) + " millis.");
        logSystemProperties();
        DeprecatedConfigKeyWatcher.logDeprecatedConfigKeys();
        // Last step, after all startup logging; nothing in initInstance runs after this call.
        applicationManagement.waitForTermination();
    }

    public static boolean showTitleBar() {
        // True when the config flag asks for it or the product is a reduced version; createGUI
        // uses the negation to make the frame undecorated and inset it by one pixel.
        return Config.impaxee.jvision.MAIN.ShowTitlebar.get() || Product.isReducedVersion();
    }

    private static void logSystemProperties() {
        Properties p = System.getProperties();
        Enumeration<?> e = p.propertyNames();
        StringBuilder str = new StringBuilder();
        while (e.hasMoreElements()) {
            String propertyName = (String) e.nextElement();
            // Only Java2D and AWT properties are kept, each written as "name = value,"; the
            // trailing comma is left in, and an empty line is logged when none match.
            if (propertyName.startsWith("sun.java2d.") || propertyName.startsWith("sun.awt.")) { //$NON-NLS-1$ //$NON-NLS-2$
                str.append(propertyName + " = " + p.getProperty(propertyName)); //$NON-NLS-1$
                str.append(',');
            }
        }
        logger.info(str.toString());
    }

    /**
     * Returns the running jvision instance
     */
    public static JVision2 getInstance() {
        return instance;
    }

    /**
     * Package-private setter; exitInternal reads this field, and while it is null no store
     * handlers are passed to awaitStore.
     */
    void setUnsavedData(UnsavedDataManager unsavedData) {
        this.unsavedData = unsavedData;
    }

    /**
     * Shutdown called method to cleanup resources register etc. used by jvision.
     */
    private void exitInternal() {
        // The profiler file is closed first, before any waiting on stores or listener callbacks.
        PerformanceProfiler.getInstance().closeFile();
        List<IStoreHandler> storeHandlers;
        // With no manager set, awaitStore receives null instead of a handler list.
        if (unsavedData == null) {
            storeHandlers = null; // no unsaved data manager has been set
        } else {
            storeHandlers = unsavedData.getStoreHandlers();
        }
        // Pending stores are awaited before listeners are told of shutdown and before registries
        // are saved.
        StoreUtils.awaitStore(storeHandlers);

        // Shut down all registered application lifecycle listeners
        for (IApplicationLifecycleListener el : lifeCycleListeners) {
            // Each listener is wrapped on its own, so one throwing does not stop the rest;
            // exceptions are only logged.
            try {
                el.applicationShutdown();
            } catch (Exception e) {
                logger.error("Shutdown hook error", e);
            }
        }

        // Headless runs skip keypress saving, registry saves, statistics and the AWT teardown.
        if (!Product.isHeadless()) {
            KeypressRegistry.getInstance().save();

            // The if has no braces and governs the whole try block: registries are saved only with
            // either permission. If one save throws, the saves after it are skipped and the error
            // is logged.
            if (Permissions.getInstance().isAllowed("ImageArea/AllowedToEditHangingProtocols") //$NON-NLS-1$
                    || Permissions.getInstance().isAllowed("Configuration/ImageArea/HangingProtocols")) //$NON-NLS-1$
                try {
                    HPRegistry.getInstance().save();
                    SplitSortRegistry.getInstance().save();
                    DescriptorRegistry.getInstance().save();
                    CustomSortOrderRegistry.saveIfExists();
                    StudyGroupingDefinitionRegistry.getInstance().saveIfModified();
                } catch (Exception e) {
                    ALogger.getLogger(JVision2.class).error("Error on saving HP/Split/Sorts", e);
                }

            // Usage statistics are exported whatever the permissions are.
            PActionUsageTracker.exportUsageStatistics();
            PerformanceProfiler.getInstance().sendStatisticsToServer();

            // exitAWT runs on the event dispatch thread and is waited for, so exitInternal returns
            // only after the frame is hidden or disposed.
            EventUtil.invokeSynchronous(JVision2::exitAWT);
        }
    }

    private static void exitAWT() {
        // The frame is told shutdown is underway before the choice between hiding and disposing
        // it.
        getMainFrame().shutdownPending();
        boolean isJumpstart = false;
        try {
            // Boolean.parseBoolean gives false for null or any text other than "true" ignoring
            // case, so an unset property leads to disposal.
            isJumpstart = Boolean.parseBoolean(System.getProperty("jumpstart")); //$NON-NLS-1$
        }
        catch (Exception e) {
            // ignored, not a jumpstart
        }
        // In jumpstart mode the frame is only hidden, not disposed, so it can be shown again;
        // screens are cleared first only when ClearMainFrameOnHide is set.
        if (mainFrame != null && isJumpstart) {
            // Cleaning the images to reduce memory.
            if (Config.impaxee.jvision.DISPLAY.ClearMainFrameOnHide.get()) {
                // Null screen entries are skipped.
                for (VisScreen2 vs : getMainFrame().getScreens()) {
                    if (vs != null) {
                        vs.clear();
                    }
                }
            }
            mainFrame.setVisible(false);
        } else if (mainFrame != null) {
            // Disposing the frame also disposes the dialogs it owns, so a launcher still waiting
            // on one (the CD viewer's study chooser) returns.
            mainFrame.dispose();
        }
    }

    // END OF APPLICATION LIFECYCLE

    /**
     * synchronization used for synchronous and asynchronous execution of runners
     */
    private IListenerSynchronization sync = ListenerSynchronizationFactory.getInstance();
    /**
     * Null until setUnsavedData is called.
     */
    private UnsavedDataManager unsavedData;

    // List of the plugins listening to application lifecycle events
    private static Vector<IApplicationLifecycleListener> lifeCycleListeners = new Vector<IApplicationLifecycleListener>();

    /**
     * Constructor. Creates the mainframe and displays it. <br>
     */
    public JVision2(String baseDir) {
        // Logs working directory, locale and user name before any event or GUI setup.
        logger.info("Working directory: " + System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
        logger.info("Locale: " + Locale.getDefault()); //$NON-NLS-1$
        logger.info("Welcome " + User.getUserName()); //$NON-NLS-1$


        eEngine = EventEngineFactory.getInstance();
        // The provider wraps this object; the registration below limits it to the
        // application-management topic, which is where APP_PREPARE_SHUTDOWN is expected.
        prov = eEngine.createListenerProvider(this);
        // register for the preparation of application shutdown only
        eEngine.register(prov, "application.management");

        // creates the performance profiler instance
        PerformanceProfiler.getInstance();

        // In headless mode no event queue is pushed and no GUI is built, so mainFrame stays null.
        if (!Product.isHeadless()) {
            // The custom queue is pushed before createGUI so events for the new frame pass through
            // it.
            EventUtil.invoke(new Runnable() {
                @Override
                public void run() {
                    //creates the custom eventQueue instance
                    java.awt.Toolkit.getDefaultToolkit().getSystemEventQueue().push(new MainFrame2.MainEventQueue());
                    createGUI();
                }
            });
        }

        // Set at the end of construction, after GUI creation has been handed to the event thread.
        instance = this;
    }

    /**
     * Returns true only when not headless and the layout reports a non-zero screen width and
     * height; for example a height of 0 returns false and no scaling factor is computed.
     */
    public static boolean computeScaling() {
        if (!Product.isHeadless()) {
            LayoutConfig layout = LayoutConfig.getInstance();
            Dimension oneMonitor = new Dimension(layout.getScreenWidth(), layout.getScreenHeight());
            if (oneMonitor.height != 0 && oneMonitor.width != 0) {
                // The single-monitor size is passed with the configured enabled flag and factor.
                GUI.computeDiagnosticScalingFactor(oneMonitor, Config.impaxee.workstation.MONITORS.ScalingEnabled.get(),
                        Config.impaxee.workstation.MONITORS.ScalingFactor.get());
                return true;
            }
        }
        return false;
    }

    private void createGUI() {
        // Message handlers are pushed first so messages raised during the rest of the GUI setup go
        // to GUI dialogs.
        Message.pushMessageHandler(GUIMessageHandler.getInstance());
        LTAMessage.pushMessageHandler(GUIMessageHandler.getInstance());

        boolean undecorated = !showTitleBar();

        // For an undecorated frame the bounds are inset by one pixel on each side: image area x=0,
        // y=0, 1920 by 1080 gives location (1,1) and size 1918 by 1078. A decorated frame uses the
        // area exactly.
        int OFFSET_X = undecorated ? 1 : 0;
        int OFFSET_Y = undecorated ? 1 : 0;

        LayoutConfig layout = LayoutConfig.getInstance();
        mainFrame = new MainFrame2(layout);
        mainFrame.setStartSettingLocationX(layout.getImageAreaX() + OFFSET_X);
        mainFrame.setStartSettingLocationY(layout.getImageAreaY() + OFFSET_Y);
        mainFrame.setStartSettingSizeW(layout.getImageAreaWidth() - 2 * OFFSET_X);
        mainFrame.setStartSettingSizeH(layout.getImageAreaHeight() - 2 * OFFSET_Y);
        // Bounds come from the start settings just stored, so the frame keeps those values for
        // later use.
        mainFrame.setBounds(mainFrame.getStartSettingLocationX(), mainFrame.getStartSettingLocationY(), mainFrame.getStartSettingSizeWidth(),
                mainFrame.getStartSettingSizeHeight());

        // Should be done early, display properties are logged afterwards
        JVision2.computeScaling();

        // The integration framework is not started when isCDViewer() is true; the offline flag is
        // passed through.
        if (!Product.isCDViewer()) {
            IntegrationFrameworkFactory.getInstance().start(Product.isInOfflineModus());
        }

        KeypressRegistry.getInstance().init();

        QuadMapping.registerMappings();

        // Popup size is limited to half the screen width minus 50 and the image-area height minus
        // 50; a 3840 wide screen and a 1080 high area give 1870 by 1030.
        PopupHotRegion.setGlobalMaxSize((layout.getScreenWidth() / 2) - 50, layout.getImageAreaHeight() - 50);

        // Closing the window calls exit(), and DO_NOTHING_ON_CLOSE below stops Swing from hiding
        // or disposing the frame itself, so every close goes through ShutdownUtil.
        mainFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit();
            }
        });
        mainFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Startup column and row counts are read from config and cast to int for a variable
        // layout.
        mainFrame.setLytMode(MainLayoutType.variable, (int) Config.impaxee.jvision.STARTUP.MainLayoutCols.get(),
                (int) Config.impaxee.jvision.STARTUP.MainLayoutRows.get(), false);

        // Set Top toolbar
        mainFrame.installTopToolbar();

        if (!Product.isHeadless()) {

            // The frame is shown before display requirements are checked and monitor data is
            // logged.
            mainFrame.setVisible(true);
            mainFrame.checkDisplayRequirements();
            mainFrame.logMonitorData();
        }

        // initDone is called after the frame is set up and shown.
        mainFrame.initDone();

        ImpaxEEUtils.showFolder();
        // The background preparation thread starts before set-aside handling, which may ask the
        // user questions, and before the start action is reported.
        prepareLoading();
        initSetAside();
        AbstractPAction.notifyNonPActionPerformed("IMPAXEE_START");
    }

    /**
     * Checks for a stored set-aside status at startup and either deletes an outdated one quietly
     * or schedules a restore or delete on the event thread, after asking the user.
     */
    private void initSetAside() {
        // Initialize set aside status from file
        final SetAsideManager manager = SetAsideManager.getInstance();
        // The dialog visualizer is set before any manager call that could show a message.
        manager.setMessageDialogVisualizer(GUIMessageHandler.getInstance());
        // Nothing happens unless the manager is both enabled and serviceable.
        if (manager.enabled() && manager.serviceable()) {
            try {
                final SetAsideManager.SetAsideContext ctx = SetAsideManager.SetAsideContext.createInstance(mainFrame);

                // When no status is available the method does nothing further.
                boolean available = manager.available(ctx);
                if (available) {
                    if (manager.isOutdated(ctx)) {
                        try {
                            logger.info("Set-aside status outdated!");
                            // An outdated status is deleted without asking; failure is logged as a
                            // warning without the stack trace.
                            manager.delete(ctx, false, false);
                        } catch (Exception e) {
                            logger.warn("Deleting outdated set-aside status failed!");
                        }
                    } else {
                        // Restore or delete waits until the manager reports it is ready and then
                        // runs on the event thread.
                        manager.invokeOnEDTWhenReady(new Runnable() {
                            // The wait cursor is reset in finally, so a failed restore does not
                            // leave the frame busy.
                            private void restore() {
                                try {
                                    CursorUtil.setWaitCursor(mainFrame);
                                    manager.restore(ctx);
                                } catch (Exception e) {
                                    logger.error("Restoring available set-aside status failed! Skipped", e);
                                } finally {
                                    CursorUtil.resetWaitCursor(mainFrame);
                                }
                            }

                            private void delete() {
                                try {
                                    CursorUtil.setWaitCursor(mainFrame);
                                    // Called with a different last flag than the outdated-status
                                    // delete above.
                                    manager.delete(ctx, false, true);
                                } catch (Exception e) {
                                    logger.error("Deleting set-aside status failed! Skipped", e);
                                } finally {
                                    CursorUtil.resetWaitCursor(mainFrame);
                                }
                            }

                            @Override
                            public void run() {
                                // With LoadState on, the user is asked to load and, on refusal,
                                // asked to delete; DeleteState is not consulted. With LoadState
                                // off, a delete happens only if DeleteState is on and the user
                                // confirms.
                                if (Config.impaxee.jvision.STARTUP.SetAside.LoadState.get()) {
                                    if (isSetAsideEnabled("Load")) {
                                        restore();
                                    } else if (isSetAsideEnabled("Delete")) {
                                        delete();
                                    }
                                } else if (Config.impaxee.jvision.STARTUP.SetAside.DeleteState.get() && isSetAsideEnabled("Delete")) {
                                    delete();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure in creating the context or checking availability is logged and
                // startup carries on.
                logger.error("Restoring available set-aside status failed! Skipped", e);
            }
        }
    }

    /**
     * Short-circuit: the dialog is only shown when LoadState is on, and each call asks again.
     */
    boolean isSetAsideLoadEnabled() {
        return Config.impaxee.jvision.STARTUP.SetAside.LoadState.get() && isSetAsideEnabled("Load");
    }

    /**
     * As above for deletion: the dialog is only shown when DeleteState is on.
     */
    boolean isSetAsideDeleteEnabled() {
        return Config.impaxee.jvision.STARTUP.SetAside.DeleteState.get() && isSetAsideEnabled("Delete");
    }

    /**
     * Under automatic tests the answer comes from a system property instead of a dialog: type
     * "Load" reads test.setaside.autoload.enabled, and an unset property means false.
     */
    private static boolean isSetAsideEnabled(String type) {
        if (Product.isRunningAutoTests()) {
            return Boolean.getBoolean("test.setaside.auto" + type.toLowerCase(Locale.ENGLISH) + ".enabled");
        }
        // Dialog title and text keys are built from the type; only a result of 0 counts as yes.
        return Message.yesNo(Messages.getString("SetAsideDialog.Title." + type), Messages.getString("SetAsideDialog.Message." + type)) == 0;
    }

    private void prepareLoading() {
        // Each call starts a new thread.
        new PrepareLoadingThread().start();
    }

    /**
     * Daemon thread at minimum priority, so it does not keep the JVM alive or compete with the
     * GUI.
     */
    private static class PrepareLoadingThread extends Thread {

        public PrepareLoadingThread() {
            super("Prepare loading");
            this.setDaemon(true);
            this.setPriority(Thread.MIN_PRIORITY);
        }

        @Override
        public void run() {
            // Each getInstance is called up front so these singletons are obtained on this thread
            // rather than at first use.
            TagDictionary.getInstance();
            HPRegistry.getInstance();
            DescriptorRegistry.getInstance();
            SplitSortRegistry.getInstance();
            AttributeFilterRegistry.getInstance();
            PixelDataDecoderFactory.getInstance();
            PrivateTagMapper.getInstance();

            // Runs after the registries above, since it reads the hanging-protocol and split/sort
            // registries.
            findRequiredTags();

            VisHRSetDefault.preloadIcons();
            // The frame exists here because this thread is started only from createGUI after the
            // frame was built.
            JVision2.getMainFrame().getPluginToolbox();

            logger.info("Maximum number of cursor colors:" + java.awt.Toolkit.getDefaultToolkit().getMaximumCursorColors());

            logger.info("Finished loading preparation");
        }

        /**
         * Gathers descriptors and tags from the active hanging protocols and split/sort criteria,
         * expands descriptor conditions and demographics tags, then divides the result into
         * instance and series tags; leftovers are reported.
         */
        private void findRequiredTags() {
            Set<Descriptor> desc = new HashSet<Descriptor>();
            Set<Integer> tags = new HashSet<Integer>();
            for (HangingProtocol el : HPRegistry.getInstance().getActiveHangingProtocolsForCurrentRole())
            {
                for (HangingCondition el1 : el.getHangingApplicability().hangingConditions()) {
                    for (ReferencedDescriptor el2 : el1.referencedDescriptors()) {
                        desc.add(el2.referencedDescriptor());
                    }
                }
                for (Snapshot el1 : el.getHangingDefinition().snapshots()) {
                    ConditionalHanging ch = el1.getConditionalHanging();
                    // Snapshots without conditional hanging add no descriptors.
                    if (ch != null) {
                        for (ConditionalHangingScreen chs : ch.screens()) {
                            for (DisplaySetCondition dsc : chs.displaySetConditions()) {
                                for (DisplaySetConditionRule rule : dsc.rules()) {
                                    for (ReferencedDescriptor el2 : rule.referencedDescriptors()) {
                                        desc.add(el2.referencedDescriptor());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Split fields from both the main and the else branch are required.
            for (ConditionalSplitCriterion el : SplitSortRegistry.getInstance().getSplitAndSort().conditionalSplitCriteria()) {
                for (ReferencedDescriptor el1 : el.referencedDescriptors()) {
                    desc.add(el1.referencedDescriptor());
                }
                for (SplitField el1 : el.splitFields()) {
                    tags.add(el1.getTag());
                }
                for (SplitField el1 : el.elseSplitFields()) {
                    tags.add(el1.getTag());
                }
            }

            for (ConditionalSortDisplaySetsCriterion el : SplitSortRegistry.getInstance().getSplitAndSort().conditionalSortDisplaySetsCriteria()) {
                for (ReferencedDescriptor el1 : el.referencedDescriptors()) {
                    desc.add(el1.referencedDescriptor());
                }
                for (SortField el1 : el.sortFields()) {
                    tags.add(el1.getTag());
                }
                for (SortField el1 : el.elseSortFields()) {
                    tags.add(el1.getTag());
                }
            }

            for (ConditionalSortImagesCriterion el : SplitSortRegistry.getInstance().getSplitAndSort().conditionalSortImagesCriteria()) {
                for (ReferencedDescriptor el1 : el.referencedDescriptors()) {
                    desc.add(el1.referencedDescriptor());
                }
                for (SortField el1 : el.sortFields()) {
                    tags.add(el1.getTag());
                }
                for (SortField el1 : el.elseSortFields()) {
                    tags.add(el1.getTag());
                }
            }

            // Descriptor conditions are expanded only after every descriptor is collected; the
            // sets remove duplicates.
            for (Descriptor el : desc) {
                for (Condition el1 : el.conditions()) {
                    tags.add(el1.getTag());
                }
            }

            // also add the series demographics tags
            for (Demographics d : SeqLabelMapping.getDemographics()) {
                for (Mapping.ITagEntry e : d.getTagEntriesAtTopLeft()) {
                    Integer tag = e.getTag();
                    // Entries without a tag are skipped.
                    if (tag != null) {
                        tags.add(tag);
                    }
                }
            }

            // Private tags are dropped through the iterator, which allows removal while iterating.
            Iterator<Integer> it = tags.iterator();
            while (it.hasNext()) {
                if (PrivateTagDictionary.isPrivateTag(it.next())) {
                    it.remove();
                }
            }

            AttributeFilterRegistry attrib = AttributeFilterRegistry.getInstance();
            // Optimization: Instance content will be considered for separate load
            final Set<Integer> instanceTags = new HashSet<Integer>();
            final Set<Integer> seriesTags = new HashSet<Integer>();
            // A matching instance tag moves from tags to instanceTags; private-group ones are also
            // registered with the stream reader.
            for (DicomTag el : attrib.getInstanceDicomTags()) {
                if (tags.contains(el.getNumber())) {
                    if (TagUtils.isPrivateGroup(el.getNumber())) {
                        InputStreamDicomDataReader.addRequiredPrivateTag(el.getNumber());
                    }
                    instanceTags.add(el.getNumber());
                    tags.remove(el.getNumber());
                }

                // If this attribute is a nested root, all its nested tags are removed from the
                // leftovers, whether or not the root itself was required.
                if (NestedAttributeFilter.containsRootTag(el.getNumber())) {
                    tags.removeAll(NestedAttributeFilter.getNestedTags(el.getNumber()));
                }
            }
            // Series tags are matched the same way, without nested-tag handling.
            for (DicomTag el : attrib.getSeriesDicomTags()) {
                if (tags.contains(el.getNumber())) {
                    if (TagUtils.isPrivateGroup(el.getNumber())) {
                        InputStreamDicomDataReader.addRequiredPrivateTag(el.getNumber());
                    }
                    seriesTags.add(el.getNumber());
                    tags.remove(el.getNumber());
                }
            }
            // Study and patient tags are dropped: they are neither passed on nor reported.
            for (DicomTag el : attrib.getStudyDicomTags()) {
                tags.remove(el.getNumber());
            }
            for (DicomTag el : attrib.getPatientDicomTags()) {
                tags.remove(el.getNumber());
            }
            // When isCDViewer() is true, every leftover tag is treated as an instance tag, so
            // nothing is reported below.
            if (Product.isCDViewer()) {
                instanceTags.addAll(tags);
                tags.clear();
            }
            // Optimization: Instance content will be considered for separate load
            DicomCFindConst.setRequiredTags(instanceTags, seriesTags);

            // Leftovers are joined as hex strings with commas; the list is not empty here, so
            // deleting the last character always removes a trailing comma.
            if (!tags.isEmpty()) {
                StringBuffer buffer = new StringBuffer();
                for (Integer el : tags) {
                    buffer.append(TagUtils.toHexString(el)).append(','); // $NON-NLS-1$
                }
                buffer.deleteCharAt(buffer.length() - 1);
                String role = URLProviderFactory.getProvider().getLoginInformation().getRole();
                JVision2.logger.error("Hanging Protocols,Split and Sort and Series Demographics contains invalid tag (not contained in Blob!):" + buffer.toString());
                // The dialog is shown only when the role is null or contains ADMIN in any case;
                // other users get just the log entry.
                if (role == null || role.toUpperCase(Locale.ENGLISH).contains("ADMIN")) {
                    Message.error("Not recognized dicom tags in configuration", "HP Configuration, Split & Sort or Series Demographics contains invalid tags:" + buffer.toString());
                }
            }
        }
    }

    /**
     * Shuts down everything
     */
    public void exit() {
        // Delegates to ShutdownUtil with the component factory, the main frame, false and a
        // regular shutdown type.
        ShutdownUtil.exit(
                ComponentFactory.instance,
                getMainFrame(),
                false,
                ShutdownType.REGULAR);
    }

    // BEGIN OF RUNNABLE SUPPORT

    /**
     * Returns the current IListenerSynchronization.
     */
    public IListenerSynchronization getSync() {
        // Returns the synchronization obtained from the factory when this object was constructed.
        return sync;
    }

    // END OF RUNNABLE SUPPORT

    // BEGIN OF EVENT SUPPORT

    @Override
    @SuppressWarnings("deprecation")
    public boolean handleEvent(IEvent event) {
        // Only APP_PREPARE_SHUTDOWN triggers exitInternal; false is returned for every event.
        if (event.getEventID() == ApplicationManagement.APP_PREPARE_SHUTDOWN) {
            exitInternal();
        }
        return false;
    }

    public static void addLifecycleListener(IApplicationLifecycleListener listener) {
        // Listeners are kept in a static Vector with no duplicate check, so one added twice is
        // notified twice at shutdown.
        lifeCycleListeners.add(listener);
    }

    // END OF EVENT SUPPORT

}
