/*
 * Keeps the live shortcut tables: one large global ShortcutBlock plus one block per allowed plugin
 * scope. startInitialization fills them from persisted user entries first and from action default
 * shortcuts second. Key and mouse handlers ask the active plugin's block first and fall back to
 * the global block. Editors work on clones and return them through modifyShortcuts, which marks
 * the state modified so that save rewrites the persistence container and the gestures flag. An
 * init variant must run before any handler, since plugin blocks exist only after it.
 */
package com.dordarex.jvision.keypress;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceContainer;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class KeypressRegistry {

    private static final ALogger log = ALogger.getLogger(KeypressRegistry.class);

    /**
     * Computed once from the enum values, so it holds LTA and every plugin name but never null;
     * each of these gets its own block at init.
     */
    private static final List<PluginName> ALLOWED_SCOPES = Arrays.stream(PluginName.values()).filter(KeypressRegistry::isAllowedScope).collect(Collectors.toList());

    /**
     * Eagerly built with the factory configuration; its blocks stay empty until init is called.
     */
    private static KeypressRegistry instance = new KeypressRegistry();

    private static final String configKeyUseGestures = Config.impaxee.jvision.Gestures.isEnabled.getKey();

    public static KeypressRegistry getInstance() {
        return instance;
    }

    private ShortcutBlock globalShortCuts = new ShortcutBlock(true);
    private Map<PluginName, ShortcutBlock> shortCuts = new EnumMap<>(PluginName.class);
    private boolean useGestures;
    /**
     * Gates save; modifyShortcuts, init(doc) and reset set it, and resetToRole clears it.
     */
    private boolean modified = false;

    private PActionPersistenceContainer<ShortcutAction> container;

    public KeypressRegistry(IConfigurationProvider cp) {
        container = new ShortcutActionPersistenceContainer(cp);
    }

    private KeypressRegistry() {
        container = new ShortcutActionPersistenceContainer(ConfigurationProviderFactory.getConfig());
    }

    public static boolean isAllowedScope(PluginName scope) {
        // Null, which the HTML export shows as Global, is accepted, as are LTA and every name for
        // which isPlugin is true.
        return scope == null || scope == PluginName.LTA || scope.isPlugin();
    }

    /**
     * Edits to the clone do not reach dispatch until it is passed back to modifyShortcuts.
     */
    public ShortcutBlock getCopyOfGlobalShortcuts() {
        return globalShortCuts.clone();
    }

    public boolean handleMouse(KeyShortcut key, Component component, PluginName plugin) {
        boolean processed = false;
        // DEFAULT has no block, so only the global block is asked; any other plugin must be a key
        // that init put into the map. A false result from the plugin block, whether from no match
        // or from a disabled action, lets the global block try the same key.
        if (plugin != PluginName.DEFAULT) {
            processed = shortCuts.get(plugin).handleMouse(key, component);
        }
        if (!processed) {
            processed = globalShortCuts.handleMouse(key, component);
        }
        return processed;
    }

    public Map<PluginName, ShortcutBlock> getCopyOfPluginShortcuts() {
        Map<PluginName, ShortcutBlock> copy = new EnumMap<>(PluginName.class);
        for (Map.Entry<PluginName, ShortcutBlock> el : shortCuts.entrySet()) {
            copy.put(el.getKey(), el.getValue().clone());
        }
        return copy;
    }

    public void modifyShortcuts(ShortcutBlock global, Map<PluginName, ShortcutBlock> plugins, boolean isGesturesEnabled) {
        // The passed objects are stored as given, not copied, so later edits by the caller change
        // live dispatch.
        globalShortCuts = global;
        shortCuts = plugins;
        useGestures = isGesturesEnabled;
        modified = true;
    }

    public boolean handleLTAKeyEvent(KeyEvent e) {
        // Only the LTA block is consulted; unlike getAction, there is no global fallback.
        return performActionForKeyEvent(e, shortCuts.get(PluginName.LTA).getAction(e));
    }

    public void save() {
        if (!modified) {
            return;
        }
        log.info("Writing modified shortcuts");
        // The container is rebuilt from scratch, global entries first. getShortcuts also adds
        // SHORTCUT_DELETED markers for actions whose default key was removed, and
        // startInitialization later uses these markers to suppress those defaults.
        container.removeAll();
        for (ShortcutAction shorcutAction : globalShortCuts.getShortcuts()) {
            container.addActionRef(shorcutAction);
        }
        for (ShortcutBlock shortcutBlock : shortCuts.values()) {
            for (ShortcutAction shortcutAction : shortcutBlock.getShortcuts()) {
                container.addActionRef(shortcutAction);
            }
        }
        try {
            // The gestures flag goes to the provider before the container is saved. An exception
            // from either step is logged, not thrown.
            container.getConfigurationProvider().setBoolean(configKeyUseGestures, useGestures);
            container.save(true);
        } catch (Exception e) {
            log.error("Could not store user shortcuts", e);
        }
    }

    public String toXML() {
        return container.toXML();
    }

    public boolean useGestures() {
        return useGestures;
    }

    public List<GestureBinding> getGestureBindings() {
        return GestureBinding.createList(container.getConfigurationProvider());
    }

    public void init() {
        init(false);
    }

    /**
     * Loads from the given document and sets modified, so the imported set is written by the next
     * save. Unlike init(boolean), it neither reads the gestures flag nor exports HTML.
     */
    public void init(Document doc) {
        globalShortCuts = new ShortcutBlock(true);
        modified = true;
        startInitialization(false, doc);
    }

    /**
     * Reloads all shortcuts from configuration.
     * All user specified shortcuts will be overriden by configuration.
     * All changes by the user in this session will be discarded.
     */
    public void reset() {
        // Setting modified makes save replace the stored user shortcuts with the defaults-only
        // set.
        modified = true;
        globalShortCuts = new ShortcutBlock(true);
        init(true);
    }

    /**
     * Resets the xml-file to the role-xml-file, reloads all shortcuts from configuration.
     * All user specified shortcuts will be overridden by configuration.
     * All changes by the user in this session will be discarded.
     */
    public void resetToRole() {
        // The global block is rebuilt here because startInitialization replaces only the plugin
        // blocks. The cache update makes init read the role data that was just restored. Clearing
        // modified means a save right after this writes nothing.
        globalShortCuts = new ShortcutBlock(true);
        container.resetToRole();
        container.getConfigurationProvider().updateCache(container.getConfigurationKey());
        init(false);
        modified = false;
    }

    /**
     * The gestures flag is read only when its key exists; otherwise the previous value is kept.
     * When the shortCutsHTML.directory property is set, the freshly loaded tables are also
     * exported.
     */
    private void init(boolean ignoreUserSpecified) {
        startInitialization(ignoreUserSpecified, null);
        String exportDirectory = System.getProperty("shortCutsHTML.directory");
        if (exportDirectory != null) {
            printShortcutsHTML(exportDirectory);
        }
        if (container.getConfigurationProvider().exists(configKeyUseGestures)) {
            useGestures = container.getConfigurationProvider().getBoolean(configKeyUseGestures);
        }
    }

    /**
     * Only plugin blocks are recreated here, so the public reloads swap in a new global block
     * first. User entries are added before defaults, so a default whose key is already taken is
     * rejected by the block with a warning. Actions with no default key stay unbound.
     */
    private void startInitialization(boolean ignoreUserSpecified, Document doc) {
        // Create shortcut blocks for allowed scopes
        for (PluginName scope : ALLOWED_SCOPES) {
            shortCuts.put(scope, new ShortcutBlock());
        }
        List<PAction> configurableActions = PActionRegistry.getShortcutActions();
        // Init persistence component
        if (doc != null) {
            container.init(doc);
        } else {
            container.init();
        }
        // Remember all action IDs that have user specified shortcuts or already default shortcuts to not load their (potentially) default ones later
        Set<String> configuredActions = new HashSet<>(32);
        if(!ignoreUserSpecified) {
            // Load all
            for (ShortcutAction ref : container.getActionRefs()) {
                // If shortcut is deleted, do not load
                if (ref.getKeyCode() != ShortcutAction.SHORTCUT_DELETED && ref.getModifier() != ShortcutAction.SHORTCUT_DELETED) {
                    try {
                        // A failed lookup or add is logged only at debug level.
                        PAction action = PActionRegistry.getAction(ref.getActionId());
                        // only plain actions perform on a key, groups and submenus are not shortcut actions
                        if (action.getActionType() == PAction.ActionType.None) {
                            addShortCut(action, ref.getAsKeyShortcut());
                        }
                    } catch (Exception e) {
                        // Occurs when the PAction cannot be found or added
                        log.debug("Configured Shortcut action not found:" + ref.getActionId());
                    }
                }
                configuredActions.add(ref.getActionId());
            }
        }
        // add default shortcuts
        for (PAction action : configurableActions) {
            if (configuredActions.contains(action.getID())) {
                continue;
            }
            KeyShortcut key = action.getDefaultShortcut();
            if (key != null) {
                addShortCut(action, key);
            }
        }
    }

    /**
     * This method is used only during initialization for inserting new actions and during shortcut manager for setting new shortcuts
     * @param action The PAction the shortcut should be added for
     * @param key KeyShortcut that should be added for the given PAction
     */
    public void addShortCut(PAction action, KeyShortcut key) {
        // A plain space is refused; ShortcutBlock.getAction treats a held space as an extra
        // modifier flag on other keys.
        if (key.keyCode == KeyEvent.VK_SPACE && key.modifiers == 0) {
            log.info("Pure space cannot be used as shortcut anymore");
            return;
        }
        // Null scopes send the shortcut to the global block; otherwise each listed scope gets it.
        // A scope without a block, such as a null entry, falls back to global. Example: scopes
        // {null, LTA} add it to the global and LTA blocks. The block's result is ignored, so an
        // occupied key is dropped with only a warning.
        PluginName[] plugins = action.getScopes();
        if (plugins == null) {
            globalShortCuts.addShortCut(key, action);
        } else {
            for (PluginName plugin : plugins) {
                ShortcutBlock block = shortCuts.get(plugin);
                if (block == null) {
                    block = globalShortCuts;
                }
                block.addShortCut(key, action);
            }
        }
    }


    public boolean handleMainFrameKeyEvent(KeyEvent e) {
        return performActionForKeyEvent(e, getAction(e));
    }

    public PAction getAction(KeyEvent e) {
        // The plugin comes from the most recently modified VisData; with none, or with DEFAULT,
        // only the global block is asked. A null from the plugin block, meaning no match or an
        // unusable action, falls through to the global block.
        VisData vis = VisData.getLastModified();
        PAction action = null;
        if (vis != null) {
            PluginName plugin = vis.getParent().getPlugin().getPluginName();
            if (plugin != PluginName.DEFAULT) {
                action = shortCuts.get(plugin).getAction(e);
            }
        }
        if (action == null) {
            action = globalShortCuts.getAction(e);
        }
        return action;
    }

    private static boolean performActionForKeyEvent(KeyEvent e, PAction action) {
        // True only when an action was found and its perform call reported success.
        return action != null && action.perform(e.getComponent());
    }


    private void printShortcutsHTML(String directory) {
        // Replaces any existing keyboard-shortcuts.html; global rows come first, then each plugin
        // block in enum order. A failure is only logged.
        Path output = Paths.get(directory, "keyboard-shortcuts.html");
        try (BufferedWriter w = new BufferedWriter(new OutputStreamWriter(Files.newOutputStream(output)))) {
            String newline = System.getProperty("line.separator");
            Iterator<ShortCut> it;
            w.write("<html><head><title>Shortcuts</title></head><body>");
            w.write(newline);
            w.write("<center><h1>Shortcuts</h1></center>");
            w.write(newline);
            w.write(newline);
            w.write("<table border='1'>");
            w.write(newline);
            w.write("<tr><th>Keystroke</th><th>Scope</th><th>ActionGroup</th><th>Action-ID</th><th>Action</th><th>Description</th></tr>");
            it = globalShortCuts.getIterator();
            while (it.hasNext()) {
                ShortCut sc = it.next();
                writeTableRow(w, newline, sc, "tr", "td");
            }
            for (ShortcutBlock block : shortCuts.values()) {
                it = block.getIterator();
                while (it.hasNext()) {
                    ShortCut sc = it.next();
                    writeTableRow(w, newline, sc, "tr", "td");
                }
            }
            w.write("</table>");
            w.write(newline);
            w.write("</body></html>");
        } catch (Exception e) {
            log.error("Error on writing shortcuts", e);
        }
    }

    /**
     * Binds the container to the fixed Shortcuts key and turns each stored node into a
     * ShortcutAction.
     */
    private static class ShortcutActionPersistenceContainer extends PActionPersistenceContainer<ShortcutAction> {
        public ShortcutActionPersistenceContainer(IConfigurationProvider cp) {
            super(cp, "impaxee.jvision.Shortcuts", null);
        }

        @Override
        protected ShortcutAction createActionRef(Node node) throws Exception {
            return ShortcutAction.create(node);
        }

        @Override
        public void save() throws Exception {
            // With no entries and an existing key, the key is removed instead of being written as
            // an empty node.
            if (getActionRefCount() == 0 && getConfigurationProvider().exists(getConfigurationKey())) {
                // Avoid empty nodes, removes the key-node instead
                getConfigurationProvider().removeValue(getConfigurationKey());
            } else {
                super.save();
            }
        }
    }

    /**
     * Scopes become a comma list, with null shown as Global and the trailing comma trimmed; an
     * action without scopes gets an empty cell. Example: {null, LTA} gives Global followed by
     * LTA's caption.
     */
    private static void writeTableRow(Writer w, String newline, ShortCut shortcut, String rowTag, String columnTag) throws IOException {
        StringBuilder scopeString = new StringBuilder("");
        if (shortcut.action.getScopes() != null) {
            for (PluginName scope : shortcut.action.getScopes()) {
                if (scope == null) {
                    scopeString.append("Global,");
                } else {
                    scopeString.append(scope.getCaption()).append(',');
                }
            }
            if (scopeString.length() > 0) {
                scopeString.deleteCharAt(scopeString.length() - 1);
            }
        }
        String actionID = shortcut.action.getID();
        String actionGroup = shortcut.action.getGroupName();
        String actionName = shortcut.action.getCaption();
        String description = shortcut.action.getToolTipText();
        String modifiers = KeyEvent.getKeyModifiersText(shortcut.getModifiers());
        w.write('<');
        w.write(rowTag);
        w.write("><");
        w.write(columnTag);
        w.write('>');
        w.write(modifiers);
        // The plus is written only when modifiers exist, giving Ctrl+S in an English locale but a
        // bare S otherwise.
        if (modifiers.length() > 0)
            w.write('+');
        w.write(KeyEvent.getKeyText(shortcut.getKeyCode()));
        w.write("</");
        w.write(columnTag);
        w.write("><");
        w.write(columnTag);
        w.write('>');
        w.write(scopeString.toString());
        w.write("</");
        w.write(columnTag);
        w.write("><");
        w.write(columnTag);
        w.write('>');
        w.write(actionGroup);
        w.write("</");
        w.write(columnTag);
        w.write("><");
        w.write(columnTag);
        w.write('>');
        w.write(actionID);
        w.write("</");
        w.write(columnTag);
        w.write("><");
        w.write(columnTag);
        w.write('>');
        // Caption and tooltip may be null and then leave their cell empty.
        if (actionName != null)
            w.write(actionName);
        w.write("</");
        w.write(columnTag);
        w.write("><");
        w.write(columnTag);
        w.write('>');
        if (description != null)
            w.write(description);
        w.write("</");
        w.write(columnTag);
        w.write("></");
        w.write(rowTag);
        w.write('>');
        w.write(newline);
    }
}
