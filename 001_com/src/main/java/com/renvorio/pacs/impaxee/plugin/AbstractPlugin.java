/*
 * Provides shared default behaviour for plugins. It lazily builds and caches the plugin icon from
 * the subclass's icon definition, loads images from icon resources, and derives the name,
 * description and action ID from the subclass's plugin name. On contextGained it collects the tab
 * records of the display plugin behind the last modified VisData, wraps their panels in one tabbed
 * pane and installs it in the main frame's plugin toolbox. contextLost writes the selected tab
 * index back into the given display plugin, saves the toolbox dialog state and empties the
 * toolbox. The hasContext flag makes repeated gains or losses do nothing.
 */
package com.renvorio.pacs.impaxee.plugin;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.utils.IconFactory;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.icon.PIconFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.main.AbstractToolBarTabPanel;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.TabDefRecord;
import com.dordarex.jvision.toolbox.PluginToolbox;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.net.URL;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public abstract class AbstractPlugin implements IPlugin {

	/**
	 * Built from the runtime class, so log messages carry the concrete subclass name.
	 */
	protected final ALogger log = ALogger.getLogger(this.getClass());

	private IconFactory iconFactory = new IconFactory(new String[] { "/icons" });

	private PIcon icon;

	private List<TabDefRecord> pluginPanelDefinitions;

	/**
	 * Only a non-null result is kept, so if loading the icon yields null, the next call tries to
	 * load it again.
	 */
	public PIcon getIcon() {
		if (this.icon == null) {
			IconDefinition iconDef = this.getIconDefinition();
			this.icon = iconDef.loadIcon();
		}
		return this.icon;
	}

	/**
	 * Load Icon from path.
	 * 
	 * @param path
	 *            String to Icon
	 * @return the icon, or <code>null</code> if the image could not be loaded
	 */
	public TIcon loadIcon(String path) {

		Image image = loadImage(path);
		// The path doubles as the TIcon's second argument; a failed load gives null rather than an
		// empty icon.
		return image != null ? new TIcon(image, path) : null;

	}

	public PIcon loadPIcon(String name, int iconHeight) {
		// A new factory is created on each call, and the icon is looked up relative to the
		// concrete subclass.
		PIconFactory pif = new IAIconFactory(iconHeight);
		return pif.loadIcon(this.getClass(), name);
	}

	/**
	 * Loads an image from the icon resources.
	 * 
	 * @param path
	 *            Path to loadable Image
	 * 
	 * @return Image for the Icon, or <code>null</code> on failure.
	 */
	private Image loadImage(String path) {
		try {
			URL url = iconFactory.getResource(path, this.getClass());
			// Any exception thrown while resolving the URL or reading its content as an
			// ImageProducer is caught below, logged with the path, and turned into null.
			return Toolkit.getDefaultToolkit().createImage((ImageProducer) url.getContent());
		}
		catch (Exception e) {
			log.error("Cannot load icon " + path, e);
			return null;
		}
	}

	@Override
	public String getRequiredHardwareID() {
		return null;
	}

	@Override
	public boolean isForDiagnosticWorkstation() {
		return true;
	}

	@Override
	public String getVersion() {
		return Product.getVersionString();
	}

	@Override
	public boolean isSelectionMaster() {
		return false;
	}

	@Override
	public boolean noDisplayPlugin() {
		return false;
	}

	@Override
	public boolean toolboxMandatory() {
		return false;
	}

	@Override
	public boolean showToolboxAtStart() {
		return true;
	}

	/**
	 * Becomes true only after contextGained has installed the tool panels, and is cleared by
	 * contextLost.
	 */
	private boolean hasContext = false;

	@Override
	public void contextGained() {
		if (hasContext)
			return;
		// Without a last modified VisData there is no display plugin to take tabs from; hasContext
		// stays false, so a later call can try again.
		if (VisData.getLastModified() == null)
			return;
		IDisplayPlugin dplugin = VisData.getLastModified().getParent().getDisplayPlugin();
		// Stored in a field because getPluginPanels iterates it rather than taking a parameter.
		this.pluginPanelDefinitions = dplugin.getTabRecords();
		if (this.pluginPanelDefinitions == null)
			return;
		// Null when no record carries a component; manageToolboxOnContextGained then hides the
		// toolbox dialog.
		JComponent pluginPane = getPluginPanels();
		manageToolboxOnContextGained(pluginPane);
		// The toolbox dialog may be hidden by the user only when the plugin does not declare it
		// mandatory.
		JVision2.getMainFrame().getPluginToolbox().setDialogHideable(!toolboxMandatory());
		hasContext = true;
	}

	@Override
	public void contextLost(IDisplayPlugin displayPlugin) {
		if (!hasContext)
			return;
		hasContext = false;
		manageToolboxOnContextLost(displayPlugin);
	}

	/**
	 * The tabbed pane is created only for the first record with a component, so all-empty records
	 * yield null. Example: records A (selected), B (no component), C (selected) give tabs A and C,
	 * with C selected, because the last selected record wins.
	 */
	private JComponent getPluginPanels() {
		JTabbedPane pluginPane = null;
		JComponent selectedComponent = null;
		for (TabDefRecord tabDefRecord : this.pluginPanelDefinitions) {
			JComponent panel = (JComponent) tabDefRecord.tabComp;
			if (panel == null) {
				continue;
			}
			if (pluginPane == null) {
				pluginPane = com.renvorio.pacs.impaxee.gui.ComponentFactory.instance.createTabbedPane();
			}
			pluginPane.addTab(tabDefRecord.tabTitle, panel);
			if (tabDefRecord.isSelected()) {
				selectedComponent = panel;
			}
		}
		if (pluginPane != null && selectedComponent != null) {
			pluginPane.setSelectedComponent(selectedComponent);
		}
		return pluginPane;
	}

	private void manageToolboxOnContextGained(JComponent newPluginPanels) {
		PluginToolbox toolbox = JVision2.getMainFrame().getPluginToolbox();
		Container toolboxPanel = toolbox.getPluginContainer();
		// Clearing first keeps only one pane in the container, which contextLost relies on when it
		// reads component 0.
		toolboxPanel.removeAll();
		if (newPluginPanels != null) {
			toolboxPanel.add(newPluginPanels);
			toolboxPanel.revalidate();
			VisDisplay2 display = JVision2.getMainFrame().getLastModifiedDisplay();
			if (display != null) {
				toolbox.attachToDisplayOnContextGained(display);
			}
		}
		else {
			toolbox.setDialogVisible(false);
		}
	}

	private void manageToolboxOnContextLost(IDisplayPlugin displayPlugin) {
		PluginToolbox toolbox = JVision2.getMainFrame().getPluginToolbox();
		Container toolboxPanel = toolbox.getPluginContainer();
		if (toolboxPanel.getComponentCount() > 0) {
			// This is the pane added in contextGained; its selected index must be read before
			// removeAll below discards it, so the display plugin can restore the tab later.
			Component pane = toolboxPanel.getComponent(0);
			if (pane instanceof JTabbedPane) {
				displayPlugin.setSelectedTabIndex(((JTabbedPane) pane).getSelectedIndex());
			}
		}
		// Saved before the dialog is hidden, so the state reflects the dialog as it was shown.
		toolbox.saveDialogState();
		toolboxPanel.removeAll();
		toolbox.setDialogVisible(false);
	}

	@Override
	public AbstractToolBarTabPanel[] getTopToolBarComponents() {
		return null;
	}

	@Override
	public String[] getTopToolBarComponentTitles() {
		return null;
	}

	@Override
	public String getActionID() {
		// The ID comes from getPluginName, so subclasses only need to supply that name.
		return PluginActions.getPluginActionID(getPluginName());
	}

	@Override
	public String getName() {
		return getPluginName().getPluginName();
	}

	@Override
	public String getDescription() {
		return getPluginName().getCaption();
	}

	@Override
	public String toString() {
		// Lists and combo boxes showing plugins therefore display the caption.
		return getDescription();
	}

}
