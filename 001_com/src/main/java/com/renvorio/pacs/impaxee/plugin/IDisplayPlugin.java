package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformerProvider;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfoListener;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.IDisplaySynchronizationListener;
import com.renvorio.pacs.impaxee.sync.SynchronizationSupport;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.main.TabDefRecord;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.layout.LytDisplay;

import java.awt.Dimension;
import java.util.List;

/**
 * Plugin attached to a single display, created by IPlugin.createDisplayPlugin.
 */
public interface IDisplayPlugin extends IMouseModeInfoListener, IWorldToWorldTransformerProvider
{
	/**
	 * @param displaySet
	 *            {@link IDisplaySet} for which the {@link View}s have to be created.
	 * @param displaySize
	 *            {@link Dimension} of the {@link IDisplaySet} as it is inside the layout. Note that for legacy reasons this is exactly one
	 *            less than the actual {@link Dimension} of the {@link IDisplaySet} as it is shown to the user.
	 * @param mode
	 *            {@link ActivationMode} for the display.
	 * @return 2D Array of {@link View}s for the given {@link IDisplaySet}. The order is: [layer][frame].
	 */
	public View[][] createDisplayViews(IDisplaySet displaySet, Dimension displaySize, ActivationMode mode);

	public boolean isLayerable();

	public boolean isReusable();

	/**
	 * Determines whether given {@link IDisplaySet} can be shown in display, which has been used with this {@link IDisplayPlugin} and whether
	 * the user has the license to do so.
	 */
	public PluginReusability checkReusability(IDisplaySet displaySet, ActivationMode mode);

	public void cleanUp();

	/**
	 * AbstractPlugin.contextGained treats null here as "no toolbox panels" and skips gaining the
	 * context.
	 */
	public List<TabDefRecord> getTabRecords();

	/**
	 * Called on context loss with the index of the tab selected in the toolbox.
	 */
	public void setSelectedTabIndex(int selectedTabIndex);

	/**
	 * Returns an array of components that will be displayed inside the top toolbar if this plugin is active for a certain VisDisplay.
	 */
	public IToolBarTabPanel[] getToolBarComponents();

	public boolean wantsFullscreenOnStart();

	public IMouseModeInfo getMouseModeInfo();

	public IPluginNavigationHandlers getNavigationHandlers();

	public List<PAction> getInvalidGlobalActions();

	public List<PAction> getInvalidDisplayToolbarActions();

	/**
	 * 
	 * @return true, if measuring value information is allowed for this plug-in; false otherwise. Call is not checked on each request for
	 *         permission, this should be done by a preconfigured listener.
	 */
	public boolean isMeasuringAllowed();

	public boolean isAbleToHandleLayoutChanges();

	public boolean wantsDisplayToolbar();

	public boolean wantsScrollbar();

	public void handleTEvent(TEvent event, Object param);

	public boolean isAggregating();

	public Dimension getPreferredVisLayout();

	public LytDisplay getSpecialLayout();

	public List<PAction> getPluginContextMenuButtonActions(View view);

	public List<PAction> getPluginContextMenuTextActions(View view);

	public List<VisData> getSecondaryCaptureVisDatas(PDataScope scope);

	public boolean simpleAnimate();

	public SynchronizationSupport getSynchronizationSupport();

	public IDisplaySynchronizationListener getSynchronizationListener();

	public void notifyHangupCompleted();

	public PIcon getStatusIcon();

	public boolean support4D();

	/**
	 * May return <code>null</code> if <code>support4D</code> is <code>false</code>.
	 */
	public I4DProperties get4DProperties();

}
