package com.renvorio.pacs.impaxee.toptoolbar;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.toolbar.ToolbarAction;
import com.renvorio.pacs.impaxee.toolbar.ToolbarModel;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Responsible for monitor enablement: {@link #isMultiScreenEnabled()}
 * <p>
 * Top-toolbars can be set to be default or touch toolbars.<br>
 * Providing a configuration for each top-toolbar type enables the switch between both toolbar models.<br>
 * Each type has its own configuration key and default key below
 * <code>Config.impaxee.jvision.TOPTOOLBAR</code>; if the configuration key does not exist, the
 * default key is read.
 * <p>
 * Following utility methods help in maintaining the toolbars:<br>
 * <li>equalsRuntimeInstance(): indicates whether the model uses the runtime config provider
 * <li>modified(): indicates whether changes to the model or one of the top-toolbars occured
 * <li>isTouchTopToolbar(): indicates wheter the model handles default or touch toolbars
 * <li>save(): persists the model if it was {@linkplain #modified() modified} to the
 * {@linkplain #rootCp root config provider}<br>
 * <li>getRuntimeInstanceDefaultToolbar() / getRuntimeInstanceTouchToolbar(): provides the actually
 * used top-toolbars<br>
 * <li>resetToDefault(): resets all toolbars to the default configuration and saves them.
 * <li>resetToRole(): removes the own configuration and reloads the toolbars:
 * {@linkplain #readConfiguredToolbars()}.
 * <li>{@link #init(Document)} reads the toolbars from a document.<br>
 * <li>{@link #createInstance(IConfigurationProvider, boolean)}: creates a model for a given config
 * provider.
 */
public class TopToolbarPaneModel {

	private static final ALogger log = ALogger.getLogger(TopToolbarPaneModel.class);

	private static final String MULTISCREEN_CONFIG_KEY = Config.impaxee.jvision.TOPTOOLBAR.MultiScreen.getKey();
	private static final String DEFAULT_TOOLBARS_DEFAULT_KEY = Config.impaxee.jvision.TOPTOOLBAR.DefaultToolbars.getKey();
	private static final String DEFAULT_TOOLBARS_CONFIG_KEY = Config.impaxee.jvision.TOPTOOLBAR.getKey() + ".Toolbars";

	private static final String TOUCH_TOOLBARS_DEFAULT_KEY = Config.impaxee.jvision.TOPTOOLBAR.TouchToolbars.getKey();
	private static final String TOUCH_TOOLBARS_CONFIG_KEY = Config.impaxee.jvision.TOPTOOLBAR.getKey() + ".ToolbarsTouch";

	private static final String TOOLBARS_XML_ELEMENT_NAME = "top-toolbars";

	private static TopToolbarPaneModel runtimeInstanceDefaultToolbar;
	private static TopToolbarPaneModel runtimeInstanceTouchToolbar;

	private IConfigurationProvider rootCp;

	private Collection<ToolbarModel> toolbars;
	private Collection<ModelListener> listeners;
	private ToolbarModelListener toolbarListener;

	private boolean multiscreen;
	private boolean modified;
	private boolean isTouchTopToolbar;

	private TopToolbarPaneModel(IConfigurationProvider rootCp, boolean isTouch) {
		// A null provider falls back to the runtime configuration provider, so
		// equalsRuntimeInstance() is then true.
		this.rootCp = rootCp != null ? rootCp : ConfigurationProviderFactory.getConfig();
		this.isTouchTopToolbar = isTouch;
		this.toolbarListener = new ToolbarModelListener();

		// The multi-screen flag is shared by the touch and the default model, since both read the
		// same key.
		multiscreen = this.rootCp.getBoolean(MULTISCREEN_CONFIG_KEY);
		toolbars = readConfiguredToolbars();
		for (ToolbarModel toolbar : toolbars) {
			toolbar.addModelListener(toolbarListener);
		}

		// Reading the configuration is not a change; modified is only set by later edits.
		modified = false;
	}

	/**
	 * Lazily created once per process; synchronized so that concurrent callers get the same
	 * instance.
	 */
	public static synchronized TopToolbarPaneModel getRuntimeInstanceTouchToolbar() {
		if (runtimeInstanceTouchToolbar == null) {
			runtimeInstanceTouchToolbar = TopToolbarPaneModel
					.createInstance(ConfigurationProviderFactory.getConfig(), true);
		}
		return runtimeInstanceTouchToolbar;
	}

	public static synchronized TopToolbarPaneModel getRuntimeInstanceDefaultToolbar() {
		if (runtimeInstanceDefaultToolbar == null) {
			runtimeInstanceDefaultToolbar = TopToolbarPaneModel
					.createInstance(ConfigurationProviderFactory.getConfig(), false);
		}
		return runtimeInstanceDefaultToolbar;
	}

	/**
	 * @param cp     the {@link #rootCp}
	 * @param isTouch {@code true} if this top toolbar model handles touch top-toolbars,
	 *               {@code false} for default toolbar handling
	 * @return a new model
	 */
	public static TopToolbarPaneModel createInstance(IConfigurationProvider cp, boolean isTouch) {
		return new TopToolbarPaneModel(cp, isTouch);
	}

	public boolean equalsRuntimeInstance() {
		return rootCp == ConfigurationProviderFactory.getConfig();
	}

	public boolean isMultiScreenEnabled() {
		return multiscreen;
	}

	public boolean isTouchTopToolbar() {
		return isTouchTopToolbar;
	}

	public void setMultiScreenEnabled(boolean enabled) {
		if (multiscreen != enabled) {
			multiscreen = enabled;
			modified = true;

			fireModelChanged();
		}
	}

	public Collection<ToolbarModel> getToolbars() {
		// This is a read-only view; changes must go through addToolbar and removeToolbar so that
		// listeners and the modified flag stay consistent.
		return Collections.unmodifiableCollection(toolbars);
	}

	public void addToolbar(ToolbarModel model) {
		// Duplicates are ignored according to ToolbarModel.equals, and no event is fired for them.
		if (!toolbars.contains(model)) {
			toolbars.add(model);
			model.addModelListener(toolbarListener);

			modified = true;

			fireToolbarAdded(model);
		}
	}

	public void removeToolbar(ToolbarModel model) {
		if (toolbars.remove(model)) {
			model.removeModelListener(toolbarListener);

			modified = true;

			fireToolbarRemoved(model);
		}
	}

	public boolean modified() {
		// The model counts as modified if its own flag is set or if any toolbar reports a change.
		if (toolbars != null) {
			for (ToolbarModel toolbarModel : toolbars) {
				if (toolbarModel.isModified()) {
					return true;
				}
			}
		}
		return modified;
	}

	public void resetToDefault() throws Exception {
		// remove listeners
		for (ToolbarModel toolbar : toolbars) {
			toolbar.removeModelListener(toolbarListener);
		}

		// load the default toolbars
		toolbars = readDefaultToolbars();

		// add listeners
		for (ToolbarModel toolbar : toolbars) {
			toolbar.addModelListener(toolbarListener);
		}

		// This always writes the defaults to the own configuration key, even when nothing was
		// modified.
		saveToolbars(true);

		fireModelChanged();
	}

	public void resetToRole() throws Exception {
		// The own key is removed from the configuration before reloading, so
		// readConfiguredToolbars falls back to the default key.
		updateRootConfigProvider();

		// remove listeners
		for (ToolbarModel toolbar : toolbars) {
			toolbar.removeModelListener(toolbarListener);
		}

		toolbars = readConfiguredToolbars();
		modified = false;

		// add listeners
		for (ToolbarModel toolbar : toolbars) {
			toolbar.addModelListener(toolbarListener);
		}

		fireModelChanged();
	}
	
	private void updateRootConfigProvider() {
		String key = isTouchTopToolbar ? TOUCH_TOOLBARS_CONFIG_KEY : DEFAULT_TOOLBARS_CONFIG_KEY;
		
		if (rootCp.exists(key)) {
			// remove key
			rootCp.removeValue(key);
			// save permanently in preferences
			rootCp.storeAllConfiguration();
			// delete key in cache (to read it from out of the config provider)
			rootCp.updateCache(key);
		}
	}

	public void init(TopToolbarPaneModel model, boolean isTouchTopToolbar) {
		// remove old Toolbars
		for (ToolbarModel toolbar : toolbars) {
			toolbar.removeModelListener(toolbarListener);
		}
		// The collection is reused and cleared in place, so it must be mutable; readToolbarsImpl
		// always returns an ArrayList for this reason.
		toolbars.clear();

		// init model and copy Toolbars!
		this.multiscreen = model.isMultiScreenEnabled();
		this.isTouchTopToolbar = isTouchTopToolbar;
		for (ToolbarModel toolbar : model.getToolbars()) {
			// Toolbars are copied so that edits in this model do not affect the source model.
			ToolbarModel t = toolbar.copy();
			t.addModelListener(toolbarListener);
			toolbars.add(t);
		}
		// Copying counts as a change, so a later save() writes the copied state.
		this.modified = true;

		fireModelChanged();
	}

	public void init(Document doc) throws Exception {
		for (ToolbarModel toolbar : toolbars) {
			toolbar.removeModelListener(toolbarListener);
		}
		toolbars.clear();

		// Every "toolbar" element anywhere in the document is read, regardless of nesting.
		NodeList nodes = doc.getElementsByTagName("toolbar");
		for (int i = 0; i < nodes.getLength(); i++) {
			ToolbarModel model = new ToolbarModel(nodes.item(i));
			model.addModelListener(toolbarListener);
			toolbars.add(model);
		}

		modified = true;

		fireModelChanged();
	}

	public void save(boolean savePositionAndWidth) throws Exception {
		if (modified()) {
			rootCp.setBoolean(MULTISCREEN_CONFIG_KEY, multiscreen);
			saveToolbars(savePositionAndWidth);
		}
	}

	/**
	 * Creates <code>\<{@value #TOOLBARS_XML_ELEMENT_NAME}>\<toolbar>...\</toolbar>&#8230;\</{@value #TOOLBARS_XML_ELEMENT_NAME}></code>
	 * from each {@link #getToolbars() toolbar}.
	 * @param savePositionAndWidth  {@code true} if position and width of the toolbars should be persisted.
	 * @return xml representation of the {@code ToolbarModel}.
	 * @throws Exception
	 */
	public String toXML(boolean savePositionAndWidth) throws Exception {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("<");
		sbuf.append(TOOLBARS_XML_ELEMENT_NAME);
		sbuf.append(">");
		for (ToolbarModel model : toolbars) {
			sbuf.append(model.toXML(savePositionAndWidth));
		}
		sbuf.append("</");
		sbuf.append(TOOLBARS_XML_ELEMENT_NAME);
		sbuf.append(">");
		return sbuf.toString();
	}

	public void addModelListener(ModelListener l) {
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeModelListener(ModelListener l) {
		if (listeners != null) {
			listeners.remove(l);
		}
	}

	private String getConfigKey() {
		return isTouchTopToolbar ? TOUCH_TOOLBARS_CONFIG_KEY : DEFAULT_TOOLBARS_CONFIG_KEY;
	}

	private String getDefaultKey() {
		return isTouchTopToolbar ? TOUCH_TOOLBARS_DEFAULT_KEY : DEFAULT_TOOLBARS_DEFAULT_KEY;
	}

	private void saveToolbars(boolean savePositionAndWidth) throws Exception {
		String configKey = getConfigKey();
		ConfigUtilities.saveToConfigAsXML_UTF16(rootCp, configKey, toXML(savePositionAndWidth));
	}

	private Collection<ToolbarModel> readConfiguredToolbars() {
		return readToolbarsImpl(getConfigKey());
	}

	private Collection<ToolbarModel> readDefaultToolbars() {
		return readToolbarsImpl(getDefaultKey());
	}

	private Collection<ToolbarModel> readToolbarsImpl(String prefConfigKey) {
		try {
			Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(rootCp,
					rootCp.exists(prefConfigKey) ? prefConfigKey : getDefaultKey());
			NodeList nodes = doc.getElementsByTagName("toolbar");
			Collection<ToolbarModel> models = new ArrayList<>();
			for (int i = 0; i < nodes.getLength(); i++) {
				// A single malformed toolbar is skipped, so the rest still load.
				try {
					ToolbarModel model = new ToolbarModel(nodes.item(i));
					models.add(model);
				} catch (Exception e) {
					log.error("Initializing top-toolbar failed! Toolbar is skipped", e);
				}
			}
			return models;
		} catch (Exception e) {
			log.error("Initializing top-toolbars failed!", e);
			// mutable, toolbars may be added later
			return new ArrayList<>();
		}
	}

	/**
	 * Listeners are called in the order they were registered.
	 */
	private void fireModelChanged() {
		if (listeners != null) {
			for (ModelListener l : listeners) {
				l.modelChanged();
			}
		}
	}

	private void fireToolbarChanged(ToolbarModel model) {
		if (listeners != null) {
			for (ModelListener l : listeners) {
				l.toolbarChanged(model);
			}
		}
	}

	private void fireToolbarAdded(ToolbarModel model) {
		if (listeners != null) {
			for (ModelListener l : listeners) {
				l.toolbarAdded(model);
			}
		}
	}

	private void fireToolbarRemoved(ToolbarModel model) {
		if (listeners != null) {
			for (ModelListener l : listeners) {
				l.toolbarRemoved(model);
			}
		}
	}

	public interface ModelListener {
		public void modelChanged();

		public void toolbarChanged(ToolbarModel model);

		public void toolbarAdded(ToolbarModel model);

		public void toolbarRemoved(ToolbarModel model);
	}

	private class ToolbarModelListener implements ToolbarModel.IToolbarModelListener {

		@Override
		public void layoutConstraintChanged(ToolbarModel model) {
			// nothing to do
		}

		@Override
		public void actionsChanged(ToolbarModel model, Collection<ToolbarAction> actions) {
			fireToolbarChanged(model);
		}

		@Override
		public void actionChanged(ToolbarAction action, ToolbarModel model) {
			fireToolbarChanged(model);
		}

		@Override
		public void actionAdded(ToolbarModel model, ToolbarAction action) {
			fireToolbarChanged(model);
		}

		@Override
		public void actionRemoved(ToolbarModel model, ToolbarAction action) {
			fireToolbarChanged(model);
		}

		@Override
		public void actionMoved(ToolbarModel model, ToolbarAction action, int index) {
			fireToolbarChanged(model);
		}

	}

}
