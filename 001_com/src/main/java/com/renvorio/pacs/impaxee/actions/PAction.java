package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;

import javax.swing.Icon;

/**
 * A user-invocable action that can be placed in menus and groups, bound to a shortcut and enabled
 * per view.
 */
public interface PAction {

	/**
	 * Extension point that PActionFactoryEclipseImpl reads to create actions.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.PAction";
	public static final String EXTENSION_POINT = "com.renvorio.pacs.impaxee.action";
	
	public enum ActionType {
		None, TextLabel, Submenu, SubmenuExclusive, FlatGroup;
		
		/**
		 * Only these three types carry subactions; None and TextLabel are leaf entries.
		 */
		public boolean isGroup() {
			return this == Submenu || this == SubmenuExclusive || this == FlatGroup;
		}
	}

	String getID();

	String getGroupName();

	String getCaption();

	String getName();

	String getToolTipText();

	/**
	 * Gets the description of this action; defaults to the tooltip.
	 */
	default String getDescription() {
		return getToolTipText();
	}

	boolean hasIcon();

	Icon getIcon(boolean askForHires);

	Icon getPopupIcon(boolean askForHires);

	Icon getDisabledIcon(boolean askForHires);

	ActionType getActionType();

	PAction[] getSubactions();

	boolean isAvailable();

	boolean isEnabled();

	void setEnabled(boolean b);

	/** can this action be enabled in the current action context? */
	boolean isEnabled(VisData vd);

	KeyShortcut getDefaultShortcut();

	PluginName[] getScopes();

	boolean isSelectable();

	boolean isSelected();

	void addListener(PActionListener l);

	void removeListener(PActionListener l);

	/** Performs this action synchronous on the calling thread */
	boolean perform(Component uiComponent);

	/** Performs this action synchronous on the AWTEventThread */
	default void performSynchronouslyOnAWT(Component uiComponent) {
		// Blocks the caller until perform has run on the AWT thread; the boolean result is
		// dropped.
		EventUtil.invokeSynchronous(() -> perform(uiComponent));
	}

	/** Performs this action asynchronous on the AWTEventThread */
	default void performAsynchronouslyOnAWT(Component uiComponent) {
		// Returns at once; perform runs later and its result is dropped.
		EventUtil.invoke(() -> perform(uiComponent));
	}

	void fireSelectionChanged();
	void forcedSelectionChanged();

	void fireEnabledChanged();

	boolean isUpdatingListeners();

	/** is this action suitable to be used as hanging protocol action */
	boolean invokableByHangingProtocol();

	// action groups available for extension
	public static final String GENERAL_GROUP = Messages.getString("ACTIONGROUP_MAIN_SYSTEM");
	/**
	 * Group names are localized once, when the interface is first loaded, so they follow the
	 * locale active at that time.
	 */
	public static final String LAYOUT_GROUP = Messages.getString("ScreenSettingsPanel.Layout");
	public static final String WORKFLOW_HANDLING_GROUP = Messages.getString("ACTIONGROUP_MAIN_WORKFLOW");
	public static final String EXPORT_PRINT_GROUP = Messages.getString("ACTIONGROUP_MAIN_EXPORT_PRINT");
	public static final String HANGINGS_GROUP = Messages.getString("ACTIONGROUP_MAIN_HANGINGS");
	public static final String IMAGE_DISPLAY_GROUP = Messages.getString("ACTIONGROUP_MAIN_VIS");
	public static final String MARKUPS_GROUP = Messages.getString("ACTIONGROUP_MAIN_ROIS");
	// special action groups with limited applicability
	public static final String LTA_GROUP = "LTA";
	public static final String INTERNAL_GROUP = "INTERNAL";
	public static final String FILTER_GROUP = Messages.getString("CustomActions1.displayFilters.ToolTip");
	public static final String PLUGINS_GROUP = Messages.getString("DisplaySettingsPanel.Plugin");
	public static final String WINDOW_LEVEL_GROUP = Messages.getString("ACTIONGROUP_MAIN_WINDOWINGVALUES");
	public static final String SCRIPT_GROUP = Messages.getString("ACTIONGROUP_MAIN_SCRIPT");

}
