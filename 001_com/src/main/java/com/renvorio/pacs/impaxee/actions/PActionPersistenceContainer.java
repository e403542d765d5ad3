/*
 * Keeps an ordered list of action references without duplicates, loaded from XML stored in a
 * configuration provider under configKey, with defaultConfigKey as the fallback source. The
 * constructor loads straight away, and the modified flag marks in-memory changes that save has not
 * yet written. Add, insert, remove and move change the list, set the flag and notify registered
 * listeners per reference. The init variants, resetToDefault and resetToRole replace the whole
 * list and send a containerChanged event. save serializes the list with toXML and writes it back
 * under configKey, then can persist the provider for the current role or for everything.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PActionPersistenceContainer<T extends PActionPersistenceRef> {

	private static final ALogger log = ALogger.getLogger(PActionPersistenceContainer.class);

	private static final String ACTION_REFS_XML_ELEMENT_NAME = "action-refs";

	private IConfigurationProvider rootCp;
	private String configKey;
	private String defaultConfigKey;
	/**
	 * Set by every change to the list; cleared only by initImpl when asked or by setModified, and
	 * save leaves it unchanged.
	 */
	private boolean modified;
	private List<T> actionRefs;
	/**
	 * Created on the first addContainerListener call; until then no events go out and
	 * getContainerListeners returns null.
	 */
	private Collection<IActionContainerListener> listeners;

	public PActionPersistenceContainer(IConfigurationProvider rootCp, String configKey, String defaultConfigKey) {
		this.rootCp = rootCp;
		this.configKey = configKey;
		this.defaultConfigKey = defaultConfigKey;

		this.modified = false;
		this.actionRefs = new ArrayList<T>();

		// Listeners cannot be registered yet, so the containerChanged event sent by this first
		// load reaches nobody.
		init();
	}

	public IConfigurationProvider getConfigurationProvider() {
		return rootCp;
	}

	public String getConfigurationKey() {
		return configKey;
	}

	public boolean modified() {
		return modified;
	}

	public int getActionRefCount() {
		return actionRefs.size();
	}

	public Collection<T> getActionRefs() {
		// A read-only view of the live list, so later changes to the container show through it.
		return Collections.unmodifiableList(actionRefs);
	}

	public int getIndexOfActionRef(T actionRef) {
		return actionRefs.indexOf(actionRef);
	}

	public boolean containsActionRef(T actionRef) {
		return actionRefs.contains(actionRef);
	}

	public PAction resolveAction(T actionRef) throws ActionNotFoundException {
		return PActionRegistry.getAction(actionRef.getActionId());
	}

	/**
	 * Duplicates are found with equals, which for the base reference type compares action ids;
	 * index must be 0..size, and a bad index throws before the list, flag or listeners change.
	 */
	public boolean insertActionRefAt(T actionRef, int index) throws IndexOutOfBoundsException {
		if (actionRefs.contains(actionRef))
			return false;
		else {
			actionRefs.add(index, actionRef);
			modified = true;
			fireActionRefAdded(actionRef);
			return true;
		}
	}

	public boolean addActionRef(T actionRef) {
		return insertActionRefAt(actionRef, actionRefs.size());
	}

	public boolean removeActionRef(T actionRef) {
		if (actionRefs.remove(actionRef)) {
			modified = true;
			fireActionRefRemoved(actionRef);
			return true;
		} else
			return false;
	}

	public void removeAll() {
		if (!actionRefs.isEmpty()) {
			actionRefs.clear();
			modified = true;
			fireContainerChanged();
		}
	}

	/**
	 * The reference is removed and then inserted at index in the shortened list, so moving A in
	 * [A,B,C] to 2 gives [B,C,A]; index must be below the current size.
	 */
	public void moveActionRef(T actionRef, int index) throws IndexOutOfBoundsException, NoSuchElementException,
			Exception {
		if (!actionRefs.contains(actionRef)) {
			throw new NoSuchElementException();
		} else if (index < 0 || index >= actionRefs.size()) {
			throw new IndexOutOfBoundsException();
		} else {
			actionRefs.remove(actionRef);
			actionRefs.add(index, actionRef);
			modified = true;
			fireActionRefMoved(actionRef);
		}
	}

	public void init() {

		initImpl(configKey, true);

		fireContainerChanged();
	}

	/**
	 * Copies the other container's reference objects in order with no duplicate check and no
	 * per-reference events, and marks this container modified.
	 */
	public void init(PActionPersistenceContainer<T> c) {

		actionRefs.clear();
		for (T actionRef : c.getActionRefs()) {
			actionRefs.add(actionRef);
		}
		modified = true;

		fireContainerChanged();
	}

	/**
	 * Replaces the list with every action-ref element in the document; listeners see a clear event
	 * when the list was non-empty, one added event per reference, then a final containerChanged.
	 */
	public void init(Document doc) {

		NodeList list = doc.getElementsByTagName(PActionPersistenceRef.ACTION_REF_XML_ELEMENT_NAME);

		removeAll();

		for (int i = 0; i < list.getLength(); ++i) {
			Node node = list.item(i);
			// action-ref elements nested inside another action-ref are skipped and only outer ones
			// are read.
			if (!PActionPersistenceRef.ACTION_REF_XML_ELEMENT_NAME.equals(node.getParentNode().getNodeName())) {
				T actionRef = null;
				try {
					actionRef = createActionRef(node);
					// Duplicate ids are dropped silently because addActionRef returns false for
					// them.
					addActionRef(actionRef);
				} catch (Exception e) {
					// When createActionRef throws, actionRef is still null here, so the message
					// shows null rather than the id.
					log.error("Reading action '" + actionRef + "' from config failed! Action is skipped!", e);
				}
			}
		}

		modified = true;

		fireContainerChanged();
	}

	public void resetToDefault() {
		// resetModified is false, so the loaded defaults stay marked modified and the next save
		// writes them under configKey.
		initImpl(defaultConfigKey, false);
		fireContainerChanged();
	}

	/**
	 * Deletes the value stored under configKey, persists and refreshes the provider, then reloads
	 * whatever configKey now yields, or the default when it no longer exists.
	 */
	public void resetToRole() {
		if (rootCp.exists(configKey)) {
			rootCp.removeValue(configKey);
			rootCp.storeAllConfiguration();
			rootCp.updateCache(configKey);
		}
		initImpl(configKey, true);
		fireContainerChanged();
	}

	public String toXML() {
		StringBuilder sbuf = new StringBuilder();

		sbuf.append("<");
		sbuf.append(ACTION_REFS_XML_ELEMENT_NAME);
		sbuf.append(">");

		for (T actionRef : actionRefs) {
			sbuf.append(actionRef.toXML());
		}

		sbuf.append("</");
		sbuf.append(ACTION_REFS_XML_ELEMENT_NAME);
		sbuf.append(">");

		return sbuf.toString();
	}

	public void save() throws Exception {
		save(false);
	}

	/**
	 * Does nothing when unmodified; persisting stores only the role's configuration when the
	 * provider reports a non-empty role, otherwise all configuration.
	 */
	public void save(boolean persistToConfig) throws Exception {

		if (!modified)
			return;

		ConfigUtilities.saveToConfigAsXML_UTF16(rootCp, configKey, toXML());

		if (persistToConfig) {
			String role = null;
			if ((role = rootCp.getRole()) != null && !role.isEmpty())
				rootCp.storeConfigurationForRole(role);
			else
				rootCp.storeAllConfiguration();
		}
	}

	public void addContainerListener(IActionContainerListener l) {
		if (listeners == null)
			listeners = new ArrayList<IActionContainerListener>();

		if (!listeners.contains(l))
			listeners.add(l);
	}

	public void removeContainerListener(IActionContainerListener l) {
		if (listeners != null)
			listeners.remove(l);
	}

	public Collection<IActionContainerListener> getContainerListeners() {
		return listeners != null ? (new ArrayList<IActionContainerListener>(listeners)) : null;
	}

	@SuppressWarnings("unchecked")
	protected T createActionRef(Node node) throws Exception {
		return (T) PActionPersistenceRef.create(node);
	}

	protected final void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * With neither prefConfigKey present nor a default key, the list is emptied; otherwise
	 * prefConfigKey is loaded if present, else defaultConfigKey. Exceptions are logged and
	 * swallowed, which leaves the list partly loaded and modified not reset.
	 */
	protected void initImpl(String prefConfigKey, boolean resetModified) {
		try {
			if (!rootCp.exists(prefConfigKey) && defaultConfigKey == null) {
				removeAll();
				modified = true;
			} else {
				Document doc = ConfigUtilities.loadXMLFromConfig_UTF16(rootCp,
						rootCp.exists(prefConfigKey) ? prefConfigKey : defaultConfigKey);
				init(doc);
			}
			if (resetModified)
				modified = false;
		} catch (Exception e) {
			log.error("Reading action-references from config failed!", e);
		}
	}

	private void fireActionRefAdded(PActionPersistenceRef ref) {
		if (listeners != null) {
			for (IActionContainerListener l : listeners) {
				l.actionRefAdded(this, ref);
			}
		}
	}

	private void fireActionRefRemoved(PActionPersistenceRef ref) {
		if (listeners != null) {
			for (IActionContainerListener l : listeners) {
				l.actionRefRemoved(this, ref);
			}
		}
	}

	private void fireActionRefMoved(PActionPersistenceRef ref) {
		if (listeners != null) {
			for (IActionContainerListener l : listeners) {
				l.actionRefMoved(this, ref);
			}
		}
	}

	private void fireContainerChanged() {
		if (listeners != null) {
			for (IActionContainerListener l : listeners) {
				l.containerChanged(this);
			}
		}
	}

	public interface IActionContainerListener {
		void actionRefAdded(PActionPersistenceContainer<?> container, PActionPersistenceRef ref);

		void actionRefRemoved(PActionPersistenceContainer<?> container, PActionPersistenceRef ref);

		void actionRefMoved(PActionPersistenceContainer<?> container, PActionPersistenceRef ref);

		void containerChanged(PActionPersistenceContainer<?> container);
	}
}
