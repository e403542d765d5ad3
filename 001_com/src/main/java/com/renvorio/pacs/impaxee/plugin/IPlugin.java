package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.main.AbstractToolBarTabPanel;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplayData;

public interface IPlugin {

	/**
	 * Identifier for plugin point definition of type {@value}
	 * <p>
	 * This is of particular importance for registering a plugin in
	 * </p>
	 * <pre>
	 * 	<extension
	 * 		point="com.renvorio.pacs.impaxee.Plugin">
	 * 	</pre>
	 */
	public static final String EXT_PT = "com.renvorio.pacs.impaxee.Plugin"; //$NON-NLS-1$

	/**
	 * Loads and returns icon from the path or null, if the icon can not be loaded
	 * 
	 * You should use the <code>getIcon()</code> and <code>loadPIcon()</code> of the plugin
	 */
	public TIcon loadIcon(String path);

	/**
	 * Loads a <code>PIcon</code> for this plugin. the icon searched for is in the packet of the plugin.
	 * 
	 * 
	 * @param name
	 *            name of the icon
	 * @param iconHeight
	 *            with the height of the icon the variant with the best matching size.
	 */
	public PIcon loadPIcon(String name, int iconHeight);

	String getVersion();

	/* Replaced by PluginName */
	public String getName();

	/**
	 * AbstractPlugin derives the name, description, action id and toString from this value, so it
	 * must not be null.
	 */
	public PluginName getPluginName();

	/* Replaced by PluginName */
	public String getDescription();

	public PIcon getIcon();

	public boolean noDisplayPlugin();

	public IconDefinition getIconDefinition();

	public boolean isSelectionMaster();

	/**
	 * AbstractPlugin does not implement this; each concrete plugin must.
	 */
	public IDisplayPlugin createDisplayPlugin(VisDisplayData displayData);

	/**
	 * Returns a plugin to handle the specified display data. If state is supplied, then the state-related information is used to initialize the
	 * display plugin and {@link #createDisplayPlugin(VisDisplayData)} is not called again.
	 * 
	 * Default implementation only calls {@link #createDisplayPlugin(VisDisplayData)}.
	 * 
	 * @param displayData
	 *            contains the VisData that should be handled
	 * @param state
	 *            contains specific information that should be used to initialize the plugin state
	 */
	public default IDisplayPlugin createDisplayPlugin(VisDisplayData displayData, IDisplayState state) {
		// The state is ignored here; implementations that restore state must override this.
		return createDisplayPlugin(displayData);
	}

	public boolean areDataSuitable(IDisplaySet displaySet);

	public boolean showToolboxAtStart();

	public boolean toolboxMandatory();

	/**
	 * A new display context for this plugin has been gained. State does not need to be restored here.
	 */
	public void contextGained();

	/**
	 * This plugin is no longer in a display context. Here, data can be saved.
	 */
	public void contextLost(IDisplayPlugin displayPlugin);

	public String getLicensingPluginID();

	public default boolean isDefaultPlugin() {
		// Compares by identity against PluginName.DEFAULT.
		return getPluginName() == PluginName.DEFAULT;
	}

	/**
	 * @return whether the plugin may be used for diagnosic workstations, resources the plugin uses might only be supported on diagnostic
	 *         detections
	 */
	public boolean isForDiagnosticWorkstation();

	/**
	 * @return hardware ID, required for the use of the plugin, may be <code>null</code><br>
	 *         if provided Hardware ID, {@link #isForDiagnosticWorkstation} is ignored
	 */
	public String getRequiredHardwareID();

	/**
	 * AbstractPlugin returns null here, meaning no top toolbar components.
	 */
	public AbstractToolBarTabPanel[] getTopToolBarComponents();

	public String[] getTopToolBarComponentTitles();

	public String getActionID();

}
