package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.frameofreference.DefaultWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformer;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeInfoGlobal;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.IDisplaySynchronizationListener;
import com.renvorio.pacs.impaxee.sync.SynchronizationSupport;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.main.TabDefRecord;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayData;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The AbstractDisplayPlugin abstract implements some methods of the IDisplayPlugin interface, especially those that can be implemented in a generic way.
 * 
 */
public abstract class AbstractDisplayPlugin implements IDisplayPlugin {


    // ###############################################################################
    // Member Data
    // ###############################################################################
    private List<TabDefRecord> tabRecords;

    protected VisDisplayData visDisplayData;
    protected IPlugin plugin;


    // ###############################################################################
    // Con/Destructor
    // ###############################################################################
    /**
     * Initializes the plugin instance
     * 
     * @param visDisplayData  holds information about the VisDisplay the IDisplayPlugin is assigned to
     * @param plugin     holds additional generic information about the IDisplayPlugin
     */
    public AbstractDisplayPlugin(VisDisplayData visDisplayData, IPlugin plugin) {
        this.visDisplayData = visDisplayData;
        this.plugin = plugin;

        // Registers with the plugin's own mouse mode info and also with the global one, unless
        // they are the same, so that mode changes arrive exactly once from each distinct source.
        getMouseModeInfo().addMouseModeInfoListener(this);
        if (!(getMouseModeInfo() instanceof MouseModeInfoGlobal)) {
            MouseModeInfoGlobal.getInstance().addMouseModeInfoListener(this);
        }
    }


    // ###############################################################################
    // Life Cycle Methods
    // ###############################################################################
    /**
     * Is called when the plugin instance will be removed (set to null) from the plugin manager reference.
     */
    public void cleanUp() {
        // Removes both registrations made in the constructor; removing from the global instance
        // twice is harmless when both are the same object.
        MouseModeInfoGlobal.getInstance().removeMouseModeInfoListener(this);
        getMouseModeInfo().removeMouseModeInfoListener(this);
    }


    // ###############################################################################
    // Toolbar Handling
    // ###############################################################################
    /**
     * Get the TabDefRecords for the host toolbar<br>
     * Do not override this method! <br>
     * The plugin has to implement {@link #getToolBarComponents()}
     * @return  A list of {@link TabDefRecord} instances
     */
    @Override
    public List<TabDefRecord> getTabRecords() {
        // Built lazily on first request and cached, so toolbar components are created only once
        // per plugin instance; null panels are skipped.
        if (tabRecords == null) {
            tabRecords = new ArrayList<TabDefRecord>();

            IToolBarTabPanel[] panels = getToolBarComponents();
            if (panels != null) {
                for (IToolBarTabPanel panel : panels) {
                    if (panel != null) {
                        tabRecords.add(new TabDefRecord(panel, panel.getTitle()));
                    }
                }
            }
        }
        return tabRecords;
    }

    /**
     * This method will be called if the tab panel selection was changed on the DisplayToolBar
     * 
     * @param selectedIndex  the index of the current selected tab
     */
    @Override
    public void setSelectedTabIndex(int selectedIndex) {
        // Does nothing until getTabRecords has been called; the index that is not found leaves
        // every tab deselected.
        if (tabRecords != null) {
            int tabRecordsCount = tabRecords.size();
            for (int index = 0; index < tabRecordsCount; index++) {
               tabRecords.get(index).setSelected(index == selectedIndex);
            }
        }

    }


    /**
     * A plugin that wants to start in fullscreen should override this method. Usually this is done by MPR and it is prevented by some plugins.
     * But note: The Display toolbar cannot be shown when entering fullscreen immediately
     */
    @Override
    public boolean wantsFullscreenOnStart() {
        return false;
    }


    /**
     * By default, a plugin works on the MouseModeInfoGlobal. But it can override this method to switch to a specific MouseModeInfo.
     */
    @Override
    public IMouseModeInfo getMouseModeInfo() {
        return MouseModeInfoGlobal.getInstance();
    }


    @Override
    public IPluginNavigationHandlers getNavigationHandlers() {
        // Null means the plugin supplies no navigation handlers of its own.
        return null;
    }


    @Override
    public IWorldToWorldTransformer getWorldToWorldTransformer() {
        return DefaultWorldToWorldTransformer.INSTANCE;
    }


    /**
     * Overwrite this by necessity
     */
    @Override
    public boolean isMeasuringAllowed() {
        return true;
    }


    public boolean wantsDisplayToolbar() {
        return true;  // by default always wants a display toolbar! 
    }


    public boolean wantsScrollbar() {
        return true;  // by default always wants a scrollbar! 
    }

    @Override
    public void mouseModeChanged() {
        // update TabComps
        if (tabRecords != null) {
            for (Iterator<?> iter = tabRecords.iterator(); iter.hasNext();) {
                TabDefRecord tr = (TabDefRecord) iter.next();
                // Refreshes each toolbar tab so it reflects the new mouse mode.
                tr.tabComp.updateGUI();
            }
        }

        // set cursor
        if (visDisplayData != null && getMouseModeInfo() != null) {
            IMouseModeInfo mouseMode = getMouseModeInfo();
            VisDisplay2 vd = visDisplayData.getVisDisplay();
            int vi = 0;
            Vis2 v;
            for (; vi < vd.getVisViewCount(); vi++) {
                v = vd.getVisView(vi);
                // The cursor is derived per view from the current mouse mode, followed by
                // invalidate and repaint so the change shows at once.
                v.getMouseHandler().setCursor(mouseMode.getCursor(v));
                v.invalidate();
                v.repaint();
            }
        }
    }

    @Override
    public void hotregionOutsideModeChanged(boolean inside) {
        // set cursor
        if (visDisplayData != null && getMouseModeInfo() != null) {
            IMouseModeInfo mouseMode = getMouseModeInfo();

            // inform vis's
            boolean areHRsInside = mouseMode.areHotRegionsInside();
            boolean areHRsEnabled = mouseMode.areHotRegionsEnabled();
            VisDisplay2 vd = visDisplayData.getVisDisplay();
            // Every visible view gets the new inside/outside setting and has its hot regions added
            // or removed to match the enabled flag.
            for (int vi = 0; vi < vd.getVisViewCount(); vi++) {
                Vis2 v = vd.getVisView(vi);
                v.updateHROutsideMode(areHRsInside);
                if (areHRsEnabled) {
                    v.addHRs();
                } else {
                    v.removeHRs();
                }
                v.invalidate();
                v.repaint();
            }
        }
    }

    /**
     * Plugins should return a list of actions that are not allowed to be used when this plugin is active.
     * For example: disable all actions that are not reload and next/prev page.
     * When entering fullscreen, enabled actions will be selected depending on the items of this list.
     * @return List of disabled (invalid) actions, empty list means that all actions can be used
     */
    public List<PAction> getInvalidGlobalActions() {
        return new ArrayList<PAction>();
    }
    
    /**
     * Plugins should return a list of actions that are not allowed to be used when this plugin is active and the display toolbar is shown.
     * For example: disable all activated splitsort actions.
     * @return List of disabled (invalid) actions, empty list means that all actions can be used
     */
    public List<PAction> getInvalidDisplayToolbarActions() {
        return new ArrayList<PAction>();
    }

    

    public boolean isAbleToHandleLayoutChanges() {
        return true; // most plugins are agnostic
    }


    public boolean isAggregating() {
        return true; // most plugins are aggregating
    }


    /**
     * Both flags derive from getMultiSeriesSupport and are final so subclasses change that one
     * value instead.
     */
    public final boolean isLayerable() {
        return getMultiSeriesSupport() == MultiSeriesSupport.LAYERABLE;
    }


    public final boolean isReusable() {
        return getMultiSeriesSupport() != MultiSeriesSupport.NONE;
    }


    public PluginReusability checkReusability(IDisplaySet displaySet, ActivationMode mode) {
        return PluginReusability.REUSE_ALLOWED;
    }


    /**
     * Convenience helper for implementing getVisViews correctly 
     */
    public View[][] wrapViews(View... views) {
        // Returns null for no views or a single null view, otherwise a one-row grid; e.g.
        // wrapViews(a, b) gives {{a, b}}.
        if(ArrayUtils.isEmpty(views) || (views.length == 1 && views[0] == null)) {
            return null;
        }
        else {
            return new View[][] {views};
        }
    }
    
    public LytDisplay getSpecialLayout(){
        return null;
    }

    
    protected abstract MultiSeriesSupport getMultiSeriesSupport();
    @Override
    public List<PAction> getPluginContextMenuButtonActions(View view) {
        // A fresh mutable list each call so callers may add to it; the capacity is only a sizing
        // hint.
        return new ArrayList<PAction>(3);
    }
    
    @Override
    public List<PAction> getPluginContextMenuTextActions(View view) {
        return new ArrayList<PAction>(1);

    }
    
    @Override
    public List<VisData> getSecondaryCaptureVisDatas(PDataScope scope) {
        // By default secondary capture uses the VisData of the given scope.
        return AbstractPDataAction.getVisDatas(scope);
    }
    
    public boolean simpleAnimate() {
    	return false;
    }
    
    /**
     * @see com.renvorio.pacs.impaxee.plugin.IDisplayPlugin#getSynchronizationSupport()
     */
    @Override
    public SynchronizationSupport getSynchronizationSupport() {
    	return SynchronizationSupport.MANUAL_SYNCHRONIZATION_ONLY;
    }

    /***
     * Overwrite this method when there are any additional tasks that should be done when the synchronization process (SynchronizationController.executeSynchronization) is finished
     * 
     * <p>Note that all necessary synchronizations will already be done. Also the images are drawn.</p>
     */
	@Override
	public void notifyHangupCompleted() {
		//default implementation does nothing
		
	}

    /* (non-Javadoc)
     * @see com.renvorio.pacs.impaxee.plugin.IDisplayPlugin#getSynchronizationListener()
     */
    @Override
	public IDisplaySynchronizationListener getSynchronizationListener() {
		// we return null here because the standard behaviour should be to handle nothing
		return null;
	}
    
    /* (non-Javadoc)
     * @see com.renvorio.pacs.impaxee.plugin.IDisplayPlugin#handleTEvent(com.dordarex.jvision.event.TEvent, java.lang.Object)
     */
    @Override
	public void handleTEvent(TEvent event, Object obj) {
	}

    @Override
	public boolean support4D() {
		return false;
	}

	@Override
	public I4DProperties get4DProperties() {
		// Depends on visDisplayData being set; a null value passed to the constructor fails here.
		return visDisplayData.get4DPropertiesBasedOnVisDataHolder();
	}

    @Override
    public PIcon getStatusIcon() {
        return null;
    }
}
