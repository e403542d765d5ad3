package com.dordarex.jvision.actioncontext;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.dordarex.jvision.vis.VisDisplayData;

/**
 * <p>
 * Fires context events to the plugins when the displayed data changes.
 * </p><p>
 * Implemented as a singleton. This makes the whole 
 * event model the responsibility of one central entity. 
 * To get a reference, use <code>ActionContextManager.singleton</code>.
 * </p>
 */
public class ActionContextManager {

	public static final ActionContextManager singleton = new ActionContextManager();

	/**
	 * This flag is never read here, so changing it has no effect on the switching logic below.
	 */
	public static final boolean discardContextChanges = true;

	private IPlugin currentPlugin;
	
	private IDisplayPlugin currentDisplayPlugin;
	
	private VisDisplayData currentData;

	private ActionContextManager() {
		currentPlugin = null;
		currentDisplayPlugin = null;
		currentData = null;
	}
	
	/* 
	 * calls contextLost() and/or contextGained on the plugins if the selected
	 * display changes
	 */
	public void contextChanged(VisDisplayData newDisplayData) {
		// check if we need to change the active plugin
		if (isPluginContextSwitch(newDisplayData)) {
			// Teardown happens before the new plugin is informed, so the old plugin's disabled
			// actions are re-enabled first and the new plugin's disabling wins when both name the
			// same action.
			if (currentPlugin != null) {
				// re-enable the global actions the old display plugin had disabled
				if (currentDisplayPlugin != null)
					enableActions(currentDisplayPlugin, currentData, true);
				// inform the old plugin
				currentPlugin.contextLost(currentDisplayPlugin);
				// When the new data has no plugin, nothing is stored below, so currentData and
				// currentDisplayPlugin keep the old values while currentPlugin stays null.
				currentPlugin = null;
			}
			// A null display data means "no display selected": the old plugin loses context and no
			// plugin gains it.
			IPlugin newPlugin = (newDisplayData != null) ? newDisplayData.getPlugin() : null;
			IDisplayPlugin newDisplayPlugin = (newDisplayData != null) ? newDisplayData.getDisplayPlugin() : null;
			if (newPlugin != null) {
				// inform new plugin
				newPlugin.contextGained();
				// disable the global actions invalid for the new display plugin
				if (newDisplayPlugin != null)
					enableActions(newDisplayPlugin, newDisplayData, false);
				// store new plugin
				currentPlugin = newPlugin;
				currentDisplayPlugin = newDisplayPlugin;
				currentData = newDisplayData;
			}
		}
	}

	/** Returns true if the passed VisDisplay leads to a change in the active
	 * plugin.
	 *
	 * @param nextDisplayData the new display.
	 * @return true if <code>nextDisplayData</code> leads to a plugin switch.
	 */
	private boolean isPluginContextSwitch(VisDisplayData nextDisplayData) {
		// if the plugins differ, it's a switch
		IPlugin nextPlugin = (nextDisplayData != null) ? nextDisplayData.getPlugin() : null;
		// Plugins are compared by identity, not equals, so two distinct instances of the same
		// plugin count as a switch.
		if (currentPlugin != nextPlugin)
			return true;
		// if the display plugins of the current and the next display do not
		// match, it's a switch, as well
		IDisplayPlugin currentDisplay = (currentData != null) ? currentData.getDisplayPlugin() : null;
		IDisplayPlugin nextDisplay = (nextDisplayData != null) ? nextDisplayData.getDisplayPlugin() : null;
		// Same plugin but a different display plugin is still a switch, so the invalid global
		// actions are swapped.
		return (currentDisplay != nextDisplay);
	}
	
	/**
	 * Toggles every global action the display plugin declares invalid; true restores them, false
	 * disables them.
	 */
	private void enableActions(IDisplayPlugin displayPlugin, VisDisplayData displayData, boolean enable) {
		for (PAction action : displayPlugin.getInvalidGlobalActions()) {
			action.setEnabled(enable);
		}
	}
}
