/*
 * Holds the state of one image display: the display set it shows, the VisData stack built from
 * that set, the active plugin with its per-display plugin instance, the zoom mode, cached
 * localizer info and loose string properties. initVisDisplayData attaches a display set, may
 * autostart a plugin, and builds the views through initDisplayMode. setType switches plugins
 * later: it checks permission, license and lossy prefetch, then reinitializes through
 * initializePlugin, which also ends in initDisplayMode. The grid saved when leaving the default
 * plugin, and any screen layout stored by a full-screen switch, are restored on a manual return to
 * the default plugin. clear tears the data down and releases the display set unless only the
 * plugin is being replaced.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.User;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.config.ConfigUtils;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.impl.HangingCaseDisplay;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeInfoGlobal;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.IPluginActivationListener;
import com.renvorio.pacs.impaxee.plugin.PluginActivationListenerFactory;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStatePoolCollector;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateType;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.ISynchronizableImageFrames;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.CrossSliceAngleMeasurement;
import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;
import com.dordarex.jvision.plugin.DefaultDisplayPlugin;
import com.dordarex.jvision.plugin.DefaultPlugin;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.layout.LytDisplay;
import com.dordarex.jvision.vis.layout.StateLytScreen;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.message.Message;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

/**
 * Central location for data of a dordarex front end display instance. This includes
 * all current VisData objects of this display, the current dordarex plugin, and
 * other use specific properties.
 */
public class VisDisplayData {
    /**
     * Shared by all instances; each message is tagged with this class.
     */
    private static final ALogger log = ALogger.getLogger(VisDisplayData.class);

    /**
     * Source of per-instance ids; the atomic increment keeps them distinct even when displays are
     * created on different threads, starting at 1.
     */
    private static final AtomicInteger COUNTER = new AtomicInteger();
    
    /**
     * Fixed value, independent of any display state.
     */
    static int getNumberOfImagesNearToScrollPos() {
    	return 8;
    }
    
    /**
     * Returns 20 whatever displaySetLength is passed.
     */
    public static int getKeyFrameDistance(int displaySetLength) {
    	return 20;
    }
    
    /**
	 * The parent display. A dordarex front end display is assigned to exactly one
	 * display.
	 */
    private final VisDisplay2 parent;

    /** The zoom mode. Defines how images are auto fitted to windows. */
    private ZoomMode zoomMode= ZoomMode.NORMAL;

    /** The current plugin. The plugin defines tools and overlays used. */
    private IPlugin plugin;
    
    /**
     * Per-display instance produced by plugin.createDisplayPlugin; it supplies views, layout
     * wishes, toolbar restrictions and the mouse-mode info used by this display.
     */
    private IDisplayPlugin displayPlugin;

    /**
     * Fallback plugin used whenever a requested plugin is null, refused or fails to create its
     * display plugin; identity comparison against it decides wasDefaultPlugin and resetType.
     */
    private IPlugin defaultPlugin= new DefaultPlugin();

    /** Current image data series adapter */
    private IDisplaySet displaySet;

    /**
     * Assigned once at construction from COUNTER; getID returns it.
     */
    private final int id= COUNTER.incrementAndGet();
    
    /**
     * Set by setType when the plugin being replaced was the default one; initializePlugin restores
     * the saved grid only when this is false.
     */
    private boolean wasDefaultPlugin;

    /**
	 * VisData objects currently shown in this display. Each VisData on its
	 * own encapsulates the actually shown image data, a reference to the Vis
	 * object to be displayed and additional image information.
	 */
    private VisDataHolder visDatas= new VisDataHolder(this);

    /**
     * Column count of the display grid saved when leaving the default plugin; -1 means nothing is
     * saved, and it is set back to -1 after restoring.
     */
    private int nColsBeforeTypeSwitch= -1;

    /**
     * Row counterpart of nColsBeforeTypeSwitch, with the same -1 sentinel.
     */
    private int nRowsBeforeTypeSwitch= -1;

    /**
     * Lazily built by getLocalizerInfo; volatile so the unsynchronized first null check sees a
     * fully published object. Reset to null whenever the stack changes.
     */
    private volatile DisplayLocalizerInfo localizerInfo= null;
    
    /**
     * True after initDisplayMode forced the screen to a 1x1 layout for a plugin;
     * storedScreenLayout then holds the layout to return to.
     */
    private boolean switchedLastPluginToFull = false;
    
    /**
     * Screen layout captured before the full-screen switch; cleared together with
     * switchedLastPluginToFull.
     */
    private StateLytScreen storedScreenLayout;
    
    /**
     * Filled by copyAngleMeasurements and read by pasteAngleMeasurements; dropped by clear.
     */
    private CrossSliceAngleMeasurement crossSliceAngleMeasurement;

    /** Data set specific properties */
    private Properties properties;

    /**
     * Package-private; VisDisplay2 creates one instance per display.
     */
    VisDisplayData(VisDisplay2 parent) {
        this.parent= parent;
        // Field initializers have already run, so defaultPlugin and visDatas exist here. With
        // displaySet still null, initializePlugin only stores the display plugin and returns
        // before any layout or view work.
        setType(this.defaultPlugin, ActivationMode.DEFAULT, null);
    }

    public IPlugin getPlugin() {
        return this.plugin;
    }

    public VisDisplay2 getVisDisplay() {
        return this.parent;
    }

    /**
     * Covers every VisData the holder iterates, not only the current stack; compare
     * getCurrentFrameData.
     */
    public List<IFrameObjectData> getFrameData() {
        List<IFrameObjectData> l= new ArrayList<IFrameObjectData>();
        for (VisData vd : this.visDatas) {
            l.add(vd.getFrameData());
        }
        return l;
    }

    /**
     * Pre-sized to the current stack so the copy never grows.
     */
    public List<IFrameObjectData> getCurrentFrameData() {
        List<VisData> currentStack= this.visDatas.getCurrentStack();
        List<IFrameObjectData> result= new ArrayList<IFrameObjectData>(currentStack.size());
        for (VisData vd : currentStack) {
            result.add(vd.getFrameData());
        }
        return result;
    }

    /**
     * Stores every VisData as a temporary presentation state for the current user under the
     * display set's id. Any exception, including a null display set, is logged and swallowed.
     */
    void save() {
        try {
        	// Label and description come from the message bundle, so the stored state is
        	// localized.
        	PresentationStatePoolCollector psc= new PresentationStatePoolCollector(User.getUserNameAsPN(), Messages.getString("TemporaryPresentationStateLabel"),
					Messages.getString("TemporaryPresentationStateDescription"), PresentationStateType.TEMPORARY); //$NON-NLS-1$	
        	
        	for (VisData vd : this.visDatas) {
				psc.addVisData(vd);
			}
        	
        	// Requires a display set; without one, the resulting exception ends in the catch
        	// below.
        	psc.storeInStudies(getDisplaySet().getID());
        } catch (Exception e) {
            log.error("Could not store State", e);
        }
    }

    /**
     * Double-checked locking: the second null check inside the monitor keeps two threads from both
     * building the info. The result stays cached until clear or initVisDisplay resets it to null.
     */
    public DisplayLocalizerInfo getLocalizerInfo(){
        // Fast path without locking once the info exists.
        if (this.localizerInfo == null) {
        	synchronized (this) {
        		if (this.localizerInfo == null) {        			
        			if (!this.visDatas.isEmpty()) {
        				// Samples the first, middle and last entries of the stack. For a stack
        				// length of 5 the indices are 0, 2 and 4; for length 1 all three are 0.
        				this.localizerInfo= new DisplayLocalizerInfo(this.visDatas.get(0).getImageInformation(), this.visDatas.get(this.visDatas.getStackLength()/2).getImageInformation(), this.visDatas.get(this.visDatas.getStackLength()-1).getImageInformation());
        			} else
        				this.localizerInfo= DisplayLocalizerInfo.getEmptyInstance();
        		}
        	}        	
        }

        return this.localizerInfo;
    }

    /**
     * Avoids a full plugin switch, with its relayout and listener calls, when the default plugin
     * is already active.
     */
    void resetType() {
        if (this.plugin != this.defaultPlugin)
            setType(this.defaultPlugin, ActivationMode.DEFAULT, null);
    }


    public IDisplayPlugin getDisplayPlugin() {
        return this.displayPlugin;
    }

    /**
     * Goes through setZoomMode, so the views' zoom handles are re-enabled as well.
     */
    void resetZoomMode()
    {
        setZoomMode(ZoomMode.NORMAL);
    }
    
    /**
     * @return the zoomMode
     */
    public ZoomMode getZoomMode() {
        return this.zoomMode;
    }

   
    /**
     * Scans every display of the main frame except this one; setType calls it to decide whether
     * releasing the old plugin's license would take it from another display.
     */
    private boolean isLicenseInUse(String licenseID) {
    	List<VisDisplay2> allDisp = JVision2.getMainFrame().getAllDisplays();
    	for(VisDisplay2 el : allDisp) {
    		// Skips this display, whose plugin has already been replaced when setType calls this
    		// method.
    		if(el.getData() == this)
    			continue;
    		
    		// Compared with equals, so displays running different plugin objects that share one
    		// license id still count as using it.
    		String otherID = el.getData().getPlugin().getLicensingPluginID();
    		if(otherID != null && otherID.equals(licenseID))
    			return true;
    	}
    	return false;
    }

    /**
     * Installs newPlugin as the display plugin and, when a display set exists, rebuilds the views,
     * restores the default layout if needed, reapplies the presentation state and refreshes the
     * display. setType is the only caller; displayState is not used here.
     */
    private void initializePlugin(IDisplayPlugin newPlugin, ActivationMode activationMode, IDisplayState displayState) {
    	// Temporarily lift the last-modified block while a non-default plugin is initialized
    	boolean needsReenablingBlockLastModifiedChange= false;
    	// Only non-default plugins lift a set last-modified block; the flag records whether to set
    	// it again at the end.
    	if (newPlugin != null && !(newPlugin instanceof DefaultDisplayPlugin)) {
			if (VisData.isBlockLastModifiedChange()) {
				VisData.blockLastModifiedChange(false);
				needsReenablingBlockLastModifiedChange= true;
			}
    	}
    	    	
    	// Kept so initDisplayMode can compare toolbar and scrollbar wishes of the old and new
    	// plugin.
    	IDisplayPlugin previousDisplayPlugin = this.displayPlugin;
        this.displayPlugin= newPlugin;
        
        // Without a display set there is nothing to lay out or refresh; this is the path taken
        // from the constructor.
        if (this.displaySet == null)
            return;
        
        // Tells the display whether the switch comes from hanging or autostart rather than a user
        // action.
        this.parent.clearForNewPlugin(activationMode == ActivationMode.HANGUP || activationMode == ActivationMode.AUTOSTART);

        // Restores the grid saved when the default plugin was left, only on a manual or set-live
        // return to the default plugin from another plugin, in an attached display, and only if a
        // grid was actually saved.
        if (!this.wasDefaultPlugin && !getVisDisplay().isDetached()
        		&& (activationMode == ActivationMode.MANUAL || activationMode == ActivationMode.SET_LIVE)
                && newPlugin instanceof DefaultDisplayPlugin &&
                this.nColsBeforeTypeSwitch != -1 && this.nRowsBeforeTypeSwitch != -1) {
            
        	// If the previous plugin forced full screen and the screen is still a 1x1 variable
        	// layout, the stored screen layout is put back; a layout the user changed since then
        	// is kept.
        	if (this.switchedLastPluginToFull) {
        		// The 1x1 check keeps a layout the user rearranged after the full-screen switch
        		// from being overwritten.
        		if (this.parent.getScreen().getLytMode() == MainLayoutType.variable && this.parent.getScreen().getLyt().getCols() == 1 && this.parent.getScreen().getLyt().getRows() == 1)
        			this.parent.getScreen().setLytMode(MainLayoutType.variable, this.storedScreenLayout, false);

        		this.switchedLastPluginToFull= false;
        		this.storedScreenLayout= null;
        	}
            	
			// Restores cols and rows with a fresh display layout of the current screen mode, then
			// clears the saved values so they are restored only once.
			this.parent.setLytMode(this.parent.getScreen().getLytMode().getNewLytDisplay(), this.nColsBeforeTypeSwitch, this.nRowsBeforeTypeSwitch, true, VisDisplay2.LytModeSwitchType.CONDITIONAL);
            this.nRowsBeforeTypeSwitch= -1;
            this.nColsBeforeTypeSwitch= -1;
        }

        // Passing the holder as oldVis is accepted by initDisplayMode, which does not read that
        // parameter.
        initDisplayMode(this.displaySet, this.visDatas, activationMode, previousDisplayPlugin);

        // Views were just rebuilt, so the newest presentation state is applied again before data,
        // scrollbar and overlays are refreshed.
        this.parent.applyMostRecentPresState(null);
        this.parent.updateData(true);
        this.parent.updateScrollBar();

        this.parent.addAllVisHRs();
        this.parent.updateAllVisHRsOutsideMode();
        this.parent.repaint();

        // Makes the first VisData the single last-modified one; the block lifted above guarantees
        // this takes effect for non-default plugins.
        if (getVis(0) != null) {
        	VisData.resetLastModified();
        	getVis(0).makeTheLastModified();
        }

        //Notify ActionContextManager that objects it is monitoring have changed        
		ActionContextManager.singleton.contextChanged(this);
        // Restores the block only if this method lifted it.
        if (needsReenablingBlockLastModifiedChange)
			VisData.blockLastModifiedChange(true);
			
		// Action states are refreshed here only for the default plugin; setType refreshes
		// layout-related actions itself afterwards.
		if(this.displayPlugin instanceof DefaultDisplayPlugin) {
			getVisDisplay().updateActionStates();
		}
    }

    /**
     * Selects a new plugin used for overlays and tools to be inserted.
     * @param newPlugin could be null, then DefaultPlugin is used.
     */
    public final void setType(IPlugin newPlugin, final ActivationMode activationMode, final IDisplayState displayState) {
    	// Switches the plugin of this display. Refusals, a missing license or lossy prefetching
    	// show an error and return without changes; a MANUAL or SET_LIVE request for the active
    	// plugin is a no-op. Other modes reinitialize even the same plugin.
    	log.info("Setting display plugin: " + newPlugin);
    	LicenseManager licManager= LicenseManager.getInstance();
    	
        // Null is treated as a request for the default plugin.
        if (newPlugin == null) {
            newPlugin= this.defaultPlugin;
        }
        
        // The display can refuse plugins; the refusal is reported with the plugin description.
        if (!this.parent.isPluginAllowed(newPlugin)) {
            Message.error(Messages.getString("VisDisplayData.PluginNotAllowed.Title"), MessageFormat.format(Messages.getString("VisDisplayData.PluginNotAllowed.Message"), newPlugin.getDescription())); //$NON-NLS-1$
        	return;
        }
        
        // A licensed plugin needs a license already held by the license manager; plugins without a
        // license id skip this check.
        if (newPlugin.getLicensingPluginID() != null && licManager.getLicense(newPlugin.getLicensingPluginID()) == null) {
            Message.error(Messages.getString("VisDisplayData.PluginLicenseMissingTitle"), Messages.getString("VisDisplayData.PluginLicenseMissing") + "."); //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        // isDefaultPlugin is tested first, so displaySet is dereferenced only for non-default
        // plugins.
        if (!newPlugin.isDefaultPlugin() && this.displaySet.isBeingLossyPrefetched()) {
        	Message.error( Messages.getString("AbstractLosslessImageFetcher.DownloadLosslessImages.Title"), MessageFormat.format(Messages.getString("PluginStarter.LossyImageWarning.Message"), newPlugin.getDescription()) ); //$NON-NLS-1$ //$NON-NLS-2$
        	return;
        }

        // Captured before any change so listeners, license release and action selection can refer
        // to the previous plugin.
        IPlugin oldPlugin= this.plugin;
        
        // No update if activation mode is MANUAL and plugin does not change.
        if ((activationMode == ActivationMode.MANUAL || activationMode == ActivationMode.SET_LIVE) && oldPlugin == newPlugin)
        	return;

        // Decides later whether the saved grid is restored on a manual return to the default
        // plugin.
        this.wasDefaultPlugin= oldPlugin == this.defaultPlugin;

        // Save layout mode to be able to switch back later
        if (this.wasDefaultPlugin) {
        	// Save current layout
        	LytDisplay parentLyt= this.parent.getLyt();
        	// Grid saved only when the display has a layout; otherwise the -1 sentinels stay.
        	if (parentLyt != null) {
        		this.nColsBeforeTypeSwitch= parentLyt.getCols();
        		this.nRowsBeforeTypeSwitch= parentLyt.getRows();
        	}
        }

        // The old display plugin must undo its toolbar restrictions and clean up before the new
        // one is created.
        IDisplayPlugin oldDisplayPlugin = getDisplayPlugin();
        if (oldDisplayPlugin != null) {
            
            // Re-enables the actions the outgoing display plugin had disabled; the new plugin
            // disables its own set after initialization below.
            for (PAction action : this.displayPlugin.getInvalidDisplayToolbarActions()) {
                action.setEnabled(true);
            }
            
        	// Cleanup happens before createDisplayPlugin so the old and new instances never run
        	// side by side.
        	oldDisplayPlugin.cleanUp();
        }
        
        /* switch active plugin */
        this.plugin= newPlugin;
        
        // The old license is released only if no other display still runs a plugin with the same
        // license id.
        if (oldPlugin != null && oldPlugin.getLicensingPluginID() != null &&  !isLicenseInUse(oldPlugin.getLicensingPluginID())) {
    		licManager.releaseLicense(oldPlugin.getLicensingPluginID());
        }
        
        // Listeners are told before creation, using the plugin name that is about to become
        // active.
        for (final IPluginActivationListener el : PluginActivationListenerFactory.getInstance().getPluginsActivationListeners())
        	el.pluginWillBeActivated(this, this.plugin.getPluginName());
        
        // displayState lets the plugin start from a saved hanging state.
        IDisplayPlugin ndisplayPlugin= newPlugin.createDisplayPlugin(this, displayState);
        
        // Creation failure falls back to the default plugin; listeners are notified again with its
        // name so they see the plugin that actually runs.
        if (ndisplayPlugin == null) {
        	// When plugin could not be initialized, reset plugin
        	this.plugin = this.defaultPlugin;
        	
            for (final IPluginActivationListener el : PluginActivationListenerFactory.getInstance().getPluginsActivationListeners())
        		el.pluginWillBeActivated(this, this.plugin.getPluginName());

        	// The default plugin is created without a display state.
        	ndisplayPlugin= this.plugin.createDisplayPlugin(this);
        }
        
        // Set new plugin
        initializePlugin(ndisplayPlugin, activationMode, displayState);
        
        // Disables the toolbar actions the new display plugin declares invalid; the matching
        // re-enable happens at the next switch.
        for (PAction action: this.displayPlugin.getInvalidDisplayToolbarActions())
        	action.setEnabled(false);


        VisDisplay2 dsp= getVisDisplay();
        // Deselects the old plugin's toggle action, if the display has one, so exactly the active
        // plugin's action appears selected.
        if (oldPlugin != null && dsp.hasAction(oldPlugin.getActionID())) {
            PAction action= dsp.getAction(oldPlugin.getActionID());
            ((PSelectableAction) action).setSelected(false);
        }

        // Selects the toggle of the plugin actually activated, which is the default one after a
        // creation failure.
        if (dsp.hasAction(this.plugin.getActionID())) {
            PAction action= dsp.getAction(this.plugin.getActionID());
            ((PSelectableAction) action).setSelected(true);
        }
        
        // The layout may have changed during initialization, so layout-dependent actions are
        // updated last.
        dsp.updateAllActionsRegardingLayoutChanges();
        
        // Plugins either share the global mouse-mode info or bring their own; the branches below
        // keep the two in step.
        IMouseModeInfo mmi= this.displayPlugin.getMouseModeInfo();
        IMouseModeInfo globalMMI= MouseModeInfoGlobal.getInstance();

        // Drop a measuring sub mode the plugin does not allow, otherwise carry the global mouse mode state over
        if (mmi == globalMMI && (oldPlugin == null || mmi != globalMMI || this.wasDefaultPlugin)) {
        	// Measurement sub modes are reset only for plugins that disallow measuring.
        	if (!this.displayPlugin.isMeasuringAllowed() && globalMMI.getSubMode().isMeasurement()) {
        		globalMMI.resetSubMode();
        	}
        }
        else if (!this.displayPlugin.isMeasuringAllowed() && globalMMI.getSubMode().isMeasurement()) {
        	// Same reset for the remaining cases: a forbidden measurement sub mode on the global
        	// info is dropped instead of being copied.
        	globalMMI.resetSubMode();
        }
        else {
        	// Otherwise the global object-creation status and sub mode are copied into the
        	// plugin's mouse-mode info so the user's current tool survives the switch.
        	mmi.setPresentationObjectCreationStatus(globalMMI.getPresentationObjectCreationStatus());
        	mmi.setSubMode(globalMMI.getSubMode());
        }
    }

    /**
     * Stores the mode and enables the zoom handle of every view except in TRUESIZE.
     */
    public void setZoomMode(final ZoomMode mode) {
        // Same mode returns early, so the views are not touched again.
        if (mode == this.zoomMode)
            return;

        this.zoomMode= mode;
        
        // True size fixes the scale, so the zoom handles are turned off for each view; every other
        // mode turns them on.
        if (getVisDisplay() != null)
        for (int i=0; i < getVisDisplay().getVisViewCount(); i++) 
        	getVisDisplay().getVisView(i).setZoomHREnabled(mode != ZoomMode.TRUESIZE);
    }

    /**
	 * Clears the list of current vis objects. Unless a new plugin is about to
	 * be set, also releases the display set, resets the plugin and drops the
	 * properties.
	 */
    public void clear(boolean newPlugin) {
    	// Localizer data is cleared only when there is data; a failure is logged so the remaining
    	// cleanup still runs.
    	if (!this.visDatas.isEmpty()) {
    		try{
    			// Removes this display's entries from the frame-of-reference localizer data.
    			FrameOfReferenceManager.clearLocalizerDataForDisplay(this.parent);
    		} catch (Exception e) {
    			log.warn("Some damaged display", e);
    		}
    	}
    		
        for (VisData visData: this.visDatas)
	        visData.clear();
        
        clearVisDatas();
        
        // Full clear: the display set and plugin go too. When newPlugin is true, both stay for the
        // plugin that is about to initialize.
        if (!newPlugin) {
            // The load count is decremented only while the display is active, matching the
            // decrement in initVisDisplayData.
            if (this.displaySet != null && isDisplayShownOnScreen())
                this.displaySet.decrementLoadCount();
            
            this.displaySet= null;
            resetType();
        }

        // Cached localizer info and copied angle measurements refer to the old views and are
        // dropped in both cases.
        this.localizerInfo= null;
        this.crossSliceAngleMeasurement= null;
        // Properties survive a plugin change and are dropped only on a full clear.
        if (!newPlugin) {
        	this.properties= null;
        }
    }

    /**
     * @return the displaySet
     */
    public IDisplaySet getDisplaySet() {
        return this.displaySet;
    }

    /**
     * Returns -1 when no display set is attached.
     */
    public int getDisplaySetID() {
        if (this.displaySet == null)
            return -1;

        return this.displaySet.getID();
    }

    public int getID() {
        return this.id;
    }

    public IPatientRepresentation getPatientRepresentation() {
        if (this.displaySet == null)
            return null;

        // Null when no display set is attached.
        return this.displaySet.getSplitAndSortRuntime().getPatientRepresentation();
    }

    /**
     * Replaces the holder instead of emptying it; callers holding the old holder keep its
     * contents.
     */
    private void clearVisDatas() {
    	this.visDatas= new VisDataHolder(this);
    }

    /** Returns the number of representative VisData elements. */
    public int getVisCount() {
    	// Counts the current stack only, the same length getVis(int) checks against.
    	return this.visDatas.getStackLength();
    }

    public boolean hasData() {
        return !this.visDatas.isEmpty();
    }

    /**
     * Delegates to the holder's lookup for the given VisData.
     */
    public int indexOf(VisData vd) {
    	return this.visDatas.getIndex(vd);
    }

    public List<VisData> getSelectedVis() {
        List<VisData> v= new ArrayList<VisData>();
        for (VisData vd : this.visDatas) {
            if (vd.isSelected())
                v.add(vd);
        }
        return v;
    }

    /**
     * Returns the list of representative VisData objects of the current stack.
     */
    public List<VisData> getVis() {
    	return this.visDatas.getCurrentStack();
    }

    /**
     * Returns the i'th representative VisData, or null if there is none.
     */
    public VisData getVis(int i) {
        // Negative indices and an empty holder both give null.
        if (this.visDatas.isEmpty() || i < 0)
            return null;

        // Indices at or beyond the stack length give null instead of an exception.
        if (i < this.visDatas.getStackLength())
            return this.visDatas.get(i);

        return null;
    }

    public VisData getFirstVis()
    {
        if (this.visDatas.isEmpty())
            return null;

        return this.visDatas.get(0);
    }

    public VisData getLastVis()
    {
        if (this.visDatas.isEmpty())
            return null;

        // Last element of the current stack, as counted by getVisCount.
        return this.visDatas.get(this.visDatas.getStackLength()-1);
    }

    public VisData getFirstSelectedVis() {
        for (VisData vd: this.visDatas) {
            if (vd.isSelected())
                return vd;
        }
        return null;
    }

    /**
     * Applies to every VisData the holder iterates, not only the current stack.
     */
    public void setAllVisSelected(boolean b) {
        for (VisData vd: this.visDatas) {
           vd.setSelected(b);
        }
    }
    
    /**
     * Returns the synchronization cutout representation of the currently
     * displayed  image data.
     */
    public ISynchronizableImageFrames getCurrentRun() {
    	// The holder serves as the synchronization view of the shown frames and, below, as 4D
    	// properties and the iteration over all runs.
    	return this.visDatas;
    }

    public I4DProperties get4DProperties() {
    	return this.displayPlugin.get4DProperties();
    }

    public I4DProperties get4DPropertiesBasedOnVisDataHolder() {
    	return this.visDatas;
    }
    
    public Iterable<VisData> getVisInAllRuns() {
    	return this.visDatas;
    }
    
    VisDataHolder getVisDataHolder()
    {
    	return this.visDatas;
    }

    /**
     * Attaches a display set and builds the display for it; returns true when an autostart rule
     * requests inverted display, which the caller applies.
     */
    boolean initVisDisplayData(IDisplaySet ndisplaySet, IPlugin pluginToBeActivated, boolean isPluginReuseAllowed, boolean doingHangup) {
        // Load counts change only when a different set arrives; re-initializing with the same set
        // leaves them alone.
        if (ndisplaySet != this.displaySet) {
            if (this.displaySet != null && isDisplayShownOnScreen())
                this.displaySet.decrementLoadCount();
            
            // The new set is counted whether or not the display is active, while the old one is
            // released only when the display is active.
            ndisplaySet.incrementLoadCount();
        }
        
        // Assigned before initVisDisplay, whose helpers read this.displaySet.
        this.displaySet= ndisplaySet;
        return initVisDisplay(this.displaySet, pluginToBeActivated, isPluginReuseAllowed, doingHangup);
    }

    /**
     * Finds the first configured auto use plugin whose condition matches.
     * @return null if no plugin will be started automatically.
     */
    private static PluginName findPluginWithMatchingAutostartCondition(IEvaluationContext evalCtx)
    {
		// Takes the first entry of the configured autoUsePlugin list whose conditionText matches
		// the display set; later matching entries are ignored.
		IConfigurationProvider matchItem= ConfigUtils.getFirstMatchOfList(evalCtx, Config.impaxee.jvision.PLUGINS.autoUsePlugin.getList(), null, "conditionText"); //$NON-NLS-1$
        if (matchItem != null) {
        	// The configured name is mapped to a PluginName; DEFAULT is treated as no autostart.
        	PluginName pluginName= PluginName.getItemWithName(matchItem.getString("pluginName")); //$NON-NLS-1$
        	// Returning null for DEFAULT lets findCompatibleAutostartPlugin still run.
        	if(pluginName != PluginName.DEFAULT)
        		return pluginName;
        }

        return null;
    }

    private static PluginName findCompatibleAutostartPlugin(IDisplaySet displaySet) {
    	// Walks the PluginName values in declaration order, so an earlier autostart plugin wins
    	// over a later one.
    	for (PluginName pluginName : PluginName.values()) {
    		if (pluginName.isAutostartPlugin()) {
    			IPlugin plugin= PluginManager.getPlugin(pluginName.getPluginName());
    			// The plugin must be registered and accept the display set.
    			if (plugin!=null && plugin.areDataSuitable(displaySet))
    				return pluginName;
    		}
    	}

    	return null;
    }
    
    /**
     * Picks the plugin for a newly attached display set, builds its views, applies non-plugin
     * autostart actions such as zoom or flip, and attaches the plugin toolbox when a non-default
     * plugin is or will be active. Returns true when the INVERT action was chosen.
     */
    private boolean initVisDisplay(IDisplaySet newDisplaySet, IPlugin pluginToBeActivated, boolean isPluginReuseAllowed, boolean doingHangup) {
        IPlugin nplugin;
        this.localizerInfo= null;
        boolean userInversion= false;
        boolean enableLocalizer= false;
        // An explicitly requested plugin suppresses autostart; it is only handed to the toolbox
        // here.
        boolean pluginWillBeActivated= (pluginToBeActivated != null);
        // Kept so initDisplayMode can decide whether the screen needs a relayout.
        IDisplayPlugin previousDisplayPlugin= this.displayPlugin;
        // Autostart runs only if a display plugin exists, no plugin is requested, and the current
        // one may not be reused, either because reuse is disallowed or it is not reusable.
        PluginName action= null;

        // Autostart a plugin
        if (this.displayPlugin != null && (!isPluginReuseAllowed || !this.displayPlugin.isReusable()) && !pluginWillBeActivated)
        {
            // Starting point if no autostart rule or compatible plugin is found.
            nplugin= this.defaultPlugin;
            // Configured conditions take priority over the compatibility scan.
            action= findPluginWithMatchingAutostartCondition(new DisplaySetEvaluable(newDisplaySet));

            // The compatibility scan runs only when no configured condition matched.
            if(action == null)
            	action= findCompatibleAutostartPlugin(newDisplaySet);

            // The chosen name may also be an action such as INVERT or FLIP rather than a plugin;
            // the lookup result decides what is installed.
            if (action != null)
            	nplugin= PluginManager.getPlugin(action.getPluginName());

            // A null lookup skips the block and keeps the current plugin.
            if (nplugin != null) {
            	// Each check below falls back to the default plugin, and later checks also run
            	// against that fallback. Example: a plugin without a license drops to the default,
            	// which is then tested for data suitability and display permission.
            	if (nplugin.getLicensingPluginID() != null && LicenseManager.getInstance().getLicense(nplugin.getLicensingPluginID()) == null) {
            		log.error("Could not start auto use plugin as not valid license found");
            		nplugin = this.defaultPlugin;
            	}
            	// Non-default plugins are not started on data being lossily prefetched.
            	if (!nplugin.isDefaultPlugin() && newDisplaySet.isBeingLossyPrefetched()) {
            		log.error("Plugin start on lossy prefetched data is disallowed.");
            		nplugin = this.defaultPlugin;
            	}
            	// The plugin must support this display set; otherwise the default plugin is used.
            	if (!nplugin.areDataSuitable(newDisplaySet)) {
            		log.error("Plugin {} does not support selected display set.", nplugin.getDescription());
            		nplugin = this.defaultPlugin;
            	}
            	// The display itself may refuse the plugin.
            	if (!this.parent.isPluginAllowed(nplugin)) {
            		log.error("Plugin {} disallowed on current display.", nplugin.getDescription());
            		nplugin = this.defaultPlugin;
            	}

            	// Deselects the old plugin's toggle before the plugin field changes, and selects
            	// the new one's afterwards.
            	if (this.plugin != null && this.parent.hasAction(this.plugin.getActionID())) {
            		PAction paction= this.parent.getAction(this.plugin.getActionID());
            		((PSelectableAction) paction).setSelected(false);
            	}

            	// From here the plugin field holds the final choice.
            	this.plugin= nplugin;

            	if (this.parent.hasAction(this.plugin.getActionID())) {
            		PAction paction= this.parent.getAction(this.plugin.getActionID());
            		((PSelectableAction) paction).setSelected(true);
            	}

            	// The old display plugin is cleaned up before the replacement is created.
            	this.displayPlugin.cleanUp();

            	for (final IPluginActivationListener el : PluginActivationListenerFactory.getInstance().getPluginsActivationListeners())
            		el.pluginWillBeActivated(this, this.plugin.getPluginName());

            	// Created without a display state, unlike in setType.
            	this.displayPlugin= this.plugin.createDisplayPlugin(this);

            	// Creation failure falls back to the default plugin, and listeners hear about it
            	// again.
            	if (this.displayPlugin == null) {
            		// When plugin could not be initialized, reset plugin
            		this.plugin = this.defaultPlugin;

            		for (final IPluginActivationListener el : PluginActivationListenerFactory.getInstance().getPluginsActivationListeners())
            			el.pluginWillBeActivated(this, this.defaultPlugin.getPluginName());

            		this.displayPlugin= this.defaultPlugin.createDisplayPlugin(this);
            	}
            }
        }
    	
        // Hanging takes precedence; AUTOSTART applies only if the chosen name is an actual plugin,
        // and everything else counts as MANUAL.
        ActivationMode currentActivationMode= ActivationMode.MANUAL;
        // Example: doingHangup true with an autostarted plugin still yields HANGUP.
        if (doingHangup)
        	currentActivationMode= ActivationMode.HANGUP;
        else if (action != null && action.isPlugin())
        	currentActivationMode= ActivationMode.AUTOSTART;
        else
        	currentActivationMode= ActivationMode.MANUAL;  
        
        // No old VisData holder is passed; the views are built from newDisplaySet.
        initDisplayMode(newDisplaySet, null, currentActivationMode, previousDisplayPlugin);

        // Non-plugin autostart actions run after the views exist and never during hanging.
        if (action != null && !action.isPlugin() && !doingHangup) {
        	log.info("Autostart will apply:" + action.getPluginName());
        	// Inversion is not applied here; the flag is returned to the caller.
        	if (action == PluginName.INVERT) {
        		userInversion= true;
        	}
        	else if (action == PluginName.TRUESIZE_ZOOM){
        		// TRUESIZE and PIXELIDENTITY are applied with factor 1.0 through the hanging
        		// display helpers.
        		HangingCaseDisplay.applyZoomMode(getVisDisplay(), ZoomMode.TRUESIZE, 1.0);
        	}
        	else if (action == PluginName.PIXELIDENTITY_ZOOM){
        		HangingCaseDisplay.applyZoomMode(getVisDisplay(), ZoomMode.PIXELIDENTITY, 1.0);
        	}
        	else if (action == PluginName.FLIP){
        		HangingCaseDisplay.applyHorizonalFlip(getVisDisplay());
        	}
        	else if(action == PluginName.LOCALIZER){
        		enableLocalizer= true;
        	}
        }

        // The localizer is forced on only when the first view is an image view that can carry one.
        if (enableLocalizer) {
        	VisDisplay2 display= getVisDisplay();
        	// A display without data has no first view to check.
        	if(display.hasData()){
        		View view = display.getVis(0).getView();
        		// Only ImgView2 instances that report localizer support qualify.
        		if(view instanceof ImgView2 && ((ImgView2) view).canHaveLocalizer()){
        			TEvent event = new TEvent(TEvent.EVENTID_LOCALIZER_TOGGLE);
        			// The toggle event is sent to every visual of the display with the
        			// user-forced-on state.
        			TEventDispatch.sendEventToVis(display, event, Localizer.LocalizerState.UserForcedOn, TEventDispatch.ALL_VISUALS);
        		}
        	}
        }

        // The toolbox is attached only when there is data and either a plugin is requested or a
        // non-default display plugin is active.
        if (this.hasData() && (pluginWillBeActivated || this.displayPlugin != null && !(this.displayPlugin instanceof DefaultDisplayPlugin)))
        {
        	// Records the block state so it can be restored after the first VisData is made
        	// last-modified.
        	boolean needsReenablingBlockLastModifiedChange= VisData.isBlockLastModifiedChange();
        	if (VisData.isBlockLastModifiedChange())
				VisData.blockLastModifiedChange(false);
					
        	// hasData guarantees getFirstVis returns a VisData here.
        	getFirstVis().makeTheLastModified();
					
			if (needsReenablingBlockLastModifiedChange)
				VisData.blockLastModifiedChange(true);

            // A requested plugin takes precedence over the active one for the toolbox; MANUAL or
            // SET_LIVE uses the manual-start attachment and other modes the autostart one.
            IPlugin nextPlugin;
            if (pluginWillBeActivated)
                nextPlugin= pluginToBeActivated;
            else
                nextPlugin= this.plugin;

            //we start a plugin
            if (currentActivationMode == ActivationMode.MANUAL || currentActivationMode == ActivationMode.SET_LIVE)
            	JVision2.getMainFrame().getPluginToolbox().attachToDisplayOnPluginStart(getVisDisplay(), nextPlugin);
            else
            	JVision2.getMainFrame().getPluginToolbox().attachToDisplayOnPluginAutoStart(getVisDisplay(), nextPlugin);
        }

        // True only when the INVERT action was chosen outside of hanging.
        return userInversion;
    }

    /**
     * Adds views after the existing ones; the holder wraps each view in VisData for this display.
     */
    public void appendViews(View[] views, Dimension imgSize) {
    	this.visDatas.append(views, this, imgSize);
    }

    /**
     * Replaces the whole holder content; the display set decides whether primary navigation runs
     * through space, so a display set must be attached.
     */
    private void setViews(View[][] views, Dimension imgSize) {
    	this.visDatas.set(views, this, imgSize, this.displaySet.isPrimaryNavigationInSpace());
    }

    /**
     * Builds a fresh VisData for the view and puts it at index in the holder, returning it to the
     * caller.
     */
    VisData replaceView(View view, Dimension imgSize, int index) {
        VisData vd= new VisData(this, view, imgSize);
        // Links the view back to its new VisData before it enters the holder.
        view.setVis(vd);
        this.visDatas.replace(index, vd);
        return vd;
    }

    /**
     * Returns whatever the holder reports for the removed view.
     */
    VisData removeView(View view) {
        return this.visDatas.remove(view);
    }

    public void removeAllVisDatas() {
        clearVisDatas();
    }

    /**
     * Builds the views for the active display plugin: relayouts the screen if toolbar or scrollbar
     * needs differ, may force a 1x1 screen, applies the plugin's preferred grid, then creates
     * plugin views or falls back to plain image views.
     */
    private void initDisplayMode(IDisplaySet newDisplaySet, VisDataHolder oldVis, ActivationMode activationMode, IDisplayPlugin previousDisplayPlugin) {
        // Without a display plugin nothing can be laid out; the error is logged and the views stay
        // unchanged.
        if (this.displayPlugin == null) {
            log.error("Can't init displaymode, no displayplugin loaded");
            return;
        }

        // A relayout is needed only when the toolbar or scrollbar wishes of the old and new
        // display plugin differ.
        if (isScreenRelayoutRequired(previousDisplayPlugin, this.displayPlugin))
			EventUtil.invoke(this.parent.getScreen()::doLayout);
        
        // The current screen layout is stored first so initializePlugin can restore it when the
        // default plugin returns.
        if (isFullScreenSwitchNecessary(activationMode)) {
        	// Snapshot of the layout before the switch.
        	this.storedScreenLayout= new StateLytScreen(this.parent.getScreen().getLyt());
        	
        	this.switchedLastPluginToFull = true;
            // The 1x1 switch is queued on the event thread and runs after this method returns.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
        			// Keeps the current layout mode and only reduces it to one column and one row.
        			VisDisplayData.this.parent.getScreen().setLytMode(VisDisplayData.this.parent.getScreen().getLytMode(), 1, 1, true);
                }
            });
        }

        // A preferred grid is applied only when the plugin names one; a special layout then
        // replaces the screen's default layout type.
        Dimension preferredVisLayout= this.displayPlugin.getPreferredVisLayout();
        LytDisplay mandatorySpecialLayout = this.displayPlugin.getSpecialLayout();

        
        if (preferredVisLayout != null) {
        	LytDisplay appliedLayout;
        	if (mandatorySpecialLayout != null)
        		appliedLayout = mandatorySpecialLayout;
        	else
        		appliedLayout = this.parent.getScreen().getLytMode().getNewLytDisplay();
        	
        	// The grid is applied through EventUtil so the layout change happens on the event
        	// thread.
        	EventUtil.invoke( () -> this.parent.setLytMode( appliedLayout, preferredVisLayout.width, preferredVisLayout.height , true, VisDisplay2.LytModeSwitchType.CONDITIONAL) );
        }

	    // A view's size is read before and after creation because creation may change the layout.
	    View[][] views;
	    Dimension imgSize = null;
		// imgSize stays null when the display has no first view.
		if (getVisDisplay().getVisView(0) != null)
		    imgSize = getVisDisplay().getVisView(0).getSize();
		
		// Try to create Plugin-Specific Views for this plugin
		try {
			// The plugin needs the current view size to build its views.
			views= this.displayPlugin.createDisplayViews(newDisplaySet, imgSize, activationMode); // imgSize is needed!
        } catch (RuntimeException e) {
            // A failing plugin is logged with its name and display set; the warning dialog is
            // queued so it does not block this thread.
            log.error("Creating {} views failed for {}", this.plugin.getPluginName(), newDisplaySet, e);
		    // The message names the plugin description; views is set to null so the default views
		    // are built below.
		    EventQueue.invokeLater(() -> Message.warning(Messages.getString("VisDisplayData.PluginStartFailed.Title"), MessageFormat.format(Messages.getString("VisDisplayData.PluginStartFailed.Message"), this.plugin.getDescription())) ); //$NON-NLS-1$ //$NON-NLS-2$
		    views= null;
		}
		
        // Creation or the layout switch may have produced new views, so the size is read again.
        if (getVisDisplay().getVisView(0) != null) // layout may has changed and produced new views, so get the new size.
        	imgSize= getVisDisplay().getVisView(0).getSize();
        
		// Plugin views are used when available; otherwise each frame gets its own image view.
		if (views != null)
			setViews(views, imgSize); // sets the plugin specific views
		else {
			// set default views
	        final IFrameObjectData[][] frames= newDisplaySet.getFrames();
			// Mirrors the frame grid row by row, so ragged rows are kept: frames with rows of 3
			// and 4 give views rows of length 3 and 4.
			views= new View[frames.length][];
	        // One ImgView2 is built per frame, each bound to this display's display set.
	        for (int i= 0; i < frames.length; i++) {
	        	// Each row is sized to match its frame row.
	        	views[i]= new View[frames[i].length];
	        	for (int j= 0; j < frames[i].length; j++)
	        		views[i][j]= new ImgView2(frames[i][j], this.displaySet);
	        }

			// After the fallback views are in place, the plugin-off action is queued so the
			// display returns to the default plugin.
			setViews(views, imgSize); // sets the default imgViews

			
			// this call has to be asynchronous because above method
			// can be called from either inside or outside the EDT
	        EventQueue.invokeLater( () -> getVisDisplay().getAction(PluginActions.PLUGIN_OFF).perform(null) );
		}
		
	}

    /**
     * Decides whether the screen must lay itself out again after a display-plugin change.
     */
    private static boolean isScreenRelayoutRequired(IDisplayPlugin plugin1, IDisplayPlugin plugin2) {
    	// Same instance or a missing side means no change in toolbar or scrollbar needs.
    	if (plugin1==plugin2 || plugin1==null || plugin2==null) // normaler Display Wechsel => kein relayout notwendig
    		return false;

    	// Example: the old plugin wants a scrollbar and the new one does not, so the screen relays
    	// out.
    	return plugin1.wantsDisplayToolbar() != plugin2.wantsDisplayToolbar() || plugin1.wantsScrollbar() != plugin2.wantsScrollbar();
    }

	/**
	 * A switch is needed only if it is enabled and the screen layout is not already 1x1.
	 */
	private boolean isFullScreenSwitchNecessary(ActivationMode activationMode) {
		return isFullScreenSwitchEnabled(activationMode) && !this.parent.getScreen().getLyt().hasDimension(1, 1);
	}

	/**
	 * Enabled only for plugins that want full screen, on a variable screen layout, on manual
	 * activation and in an attached display.
	 */
	private boolean isFullScreenSwitchEnabled(ActivationMode activationMode) {
		return this.displayPlugin.wantsFullscreenOnStart() && this.parent.getScreen().getLytMode() == MainLayoutType.variable
				&& activationMode==ActivationMode.MANUAL && !getVisDisplay().isDetached();
	}
    
    /**
     * Sets the display set directly, without load-count changes or view rebuilding.
     */
    public void setSequenceData(IDisplaySet displaySet) {
        this.displaySet= displaySet;
    }

    /**
     * Used to decide whether the display set's load count may be decremented.
     */
    private boolean isDisplayShownOnScreen() {
        return this.parent.isActive();
    }

    /**
     * Tests the type, so any DefaultPlugin instance counts, not only this display's defaultPlugin.
     */
    public boolean isDefaultPluginActive() {
    	return getPlugin() instanceof DefaultPlugin;
    }

    /**
     * Keeps a copy of the view's cross-slice angle measurements until clear or the next copy.
     */
    public void copyAngleMeasurements(View view) {
        this.crossSliceAngleMeasurement= CrossSliceAngleMeasurement.newInstance(view);
    }

    /**
     * Without a prior copy, a warning dialog is shown instead of pasting.
     */
    public void pasteAngleMeasurements(View view) {
        if (this.crossSliceAngleMeasurement == null) {
            CrossSliceAngleMeasurement.showPasteWarningDialog(Messages.getString("CrossSliceAngleMeasurement.PasteFailure.NoData")); //$NON-NLS-1$
        } else {
            this.crossSliceAngleMeasurement.paste(view);
        }
    }
    
    /**
     * Returns null when no property was ever set or the key is unknown.
     */
    public String getProperty(String key) {
    	if (this.properties==null)
    		return null;

    	return this.properties.getProperty(key);
    }

    /**
     * Creates the property table lazily, and a null value removes the key.
     */
    public void setProperty(String key, String value) {
    	// Removing from a missing table needs no table, so a null value returns early.
    	if (this.properties==null) {
    		if (value == null)
    			return;
    		
    		this.properties= new Properties();
    	}
    	
    	// Properties cannot store null, so null means removal.
    	if (value==null)
    		this.properties.remove(key);
    	else
    		this.properties.setProperty(key, value);
    }

}
