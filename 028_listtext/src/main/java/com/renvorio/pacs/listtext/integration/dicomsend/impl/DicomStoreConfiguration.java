/*
 * Builds and caches the list of DICOM send nodes and the source-to-target store mapping from the
 * dicomsend and storeMapping lists under the listtext.service configuration node. Both tables are
 * loaded lazily by initTables on first use and cleared by a change listener registered for either
 * section, so the next lookup rereads them, while update rereads at once. The sendNodes and
 * mapping fields are shared state guarded by this instance's monitor, which the lookups and the
 * listener synchronize on. getPreferedNode resolves a source to a target through its mapped name,
 * then the ANY default, then the source identifier itself.
 */
package com.renvorio.pacs.listtext.integration.dicomsend.impl;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.listtext.integration.dicomsend.IDicomStoreConfiguration;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class reads the two configuration sections listtext.service.dicomsend and
 * listtext.service.storeMapping from the configuration.
 * 
 */
public class DicomStoreConfiguration implements IDicomStoreConfiguration {
	private static final ALogger log = ALogger
			.getLogger(DicomStoreConfiguration.class);

	/**
	 * Root of all configuration entries
	 */
	private final String ROOT = "listtext.service";
	private IConfigurationProvider provider;

	private List<ISendNode> sendNodes = null;
	private HashMap<String, String> mapping = null;

	private IConfigurationChangeListener listener;

	public DicomStoreConfiguration() {
		// Relative keys such as "dicomsend" and "storeMapping" in initTables resolve under this
		// node.
		provider = ConfigurationProviderFactory.getConfig().getNode(ROOT);

		listener = new ConfigNotifier();

		// register listener for dicom send and store mapping configuration to
		// update the configuration
		// if necessary
		ConfigurationProviderFactory.getConfig()
				.registerConfigurationChangeListener(ROOT + ".dicomsend", listener);
		// One listener serves both sections, so a change to either clears both tables.
		ConfigurationProviderFactory.getConfig()
				.registerConfigurationChangeListener(ROOT + ".storeMapping", listener);
	}

	/**
	 * Linear search by exact name; returns null when no node has that name.
	 */
	public synchronized ISendNode getSendNode(String name) {
		if (sendNodes == null)
			initTables();

		for (ISendNode el : sendNodes) {
			if (el.getName().equals(name))
				return el;
		}
		return null;
	}

	/**
	 * Synchronized, so a change notification cannot clear the mapping while it is read.
	 */
	public synchronized String[] resolveSourceNodes(String sendNodeName) {
		assert (sendNodeName != null) : "Resolving source node failed: send node is null!";
		List<String> sources = new ArrayList<String>();

		if (sendNodes == null)
			initTables();

		// Mapping runs query to store, so several sources can point at one store. Example: {A→S1,
		// B→S1, C→S2} resolved for "S1" yields A and B, in HashMap order; no match yields an empty
		// array.
		for (Map.Entry<String, String> me : mapping.entrySet()) {
			// if you find the send node refered in the mapping you have to
			// store
			// the key as source
			if (sendNodeName.equals(me.getValue()))
				sources.add(me.getKey());
		}

		return sources.toArray(new String[sources.size()]);
	}

	/**
	 * Returns null for a null source.
	 */
	public synchronized ISendNode getPreferedNode(IDataInfoSource source) {
		if (source == null)
			return null;

		if (sendNodes == null)
			initTables();

		String name = source.getIdentifier().getName();
		// Example: source "CT1" mapped to "Archive" returns the Archive node if it exists;
		// otherwise the ANY entry is tried next.
		if (mapping.containsKey(name)) {
			String target = mapping.get(name);

			ISendNode node = getSendNode(target);
			if (node != null) {
				return node;
			} else
				log.info("Mapped Dicom Send Target not found:" + target);
		}

		if (mapping.containsKey(DEFAULT_MAPPING)) {
			String target = mapping.get(DEFAULT_MAPPING);
			ISendNode node = getSendNode(target);

			if (node != null) {
				return node;
			} else {
				log.info("Mapped Dicom Send Target not found:" + target);
			}
		}

		// Last resort: the identifier itself is used if it already is a send node, or is wrapped
		// as a new DicomSendNode if it is a DICOM node.
		IDataProviderIdentifier nodeId = source.getIdentifier();
		if (nodeId instanceof ISendNode)
			return (ISendNode) nodeId;

		if (nodeId instanceof IDicomNode)
			return new DicomSendNode(source.getIdentifier().getName(),
					(IDicomNode) nodeId);

		return null;
	}

	/**
	 * Builds into locals and assigns the fields only after both lists were read; on a
	 * configuration error it logs, returns false and leaves the fields as they were.
	 */
	private synchronized boolean initTables() {
		List<ISendNode> l;
		HashMap<String, String> map;

		try {
			l = new ArrayList<ISendNode>();
			IConfigurationList list = provider.getList("dicomsend");
			for (IConfigurationProvider cp : list) {
				// Per-entry guard: an IllegalArgumentException while reading one entry skips only
				// that node.
				try {
					String host = cp.getString("host");
					// Port is stored as a long and narrowed to int.
					int port = (int) cp.getLong("port");
					String calledAET = cp.getString("calledAET");
					String description = cp.getString("description");

					String callingAET = null;
					if (cp.exists("callingAET"))
					    callingAET = cp.getString("callingAET");
					// An empty calling AE becomes null, so the node constructor skips AE
					// registration.
					if (callingAET != null && callingAET.length() == 0)
					    callingAET = null;

					String commitAET = null;
					if (cp.exists("commitAET"))
		                commitAET = cp.getString("commitAET");
                    Integer commitPort = null;
                    if (cp.exists("commitPort")) {
                        commitPort = (int) cp.getLong("commitPort");
                    }
					
					boolean isSecure = false;
					if (cp.exists("secure"))
					    isSecure = cp.getBoolean("secure");

					boolean closeImmediately = false;
					if (cp.exists("close_on_each"))
					    closeImmediately = cp.getBoolean("close_on_each");

					boolean useCMove = false;
					if (cp.exists("use_cmove"))
					    useCMove = cp.getBoolean("use_cmove");

					// The description becomes the node name, which getSendNode and the mapping
					// values refer to.
					DicomSendNode dn =
					    new DicomSendNode(description, host, calledAET, callingAET,
					        port, commitAET, commitPort, isSecure, closeImmediately);
					dn.setUseCMove(useCMove);
					l.add(dn);

				} catch (IllegalArgumentException iae) {
					// "may" occur if no value is set in the configuration file
				}
			}

			map = new HashMap<String, String>();
			list = provider.getList("storeMapping");
			for (IConfigurationProvider cp : list) {
				// A repeated query key overwrites the earlier entry; a failure here aborts the
				// whole load, unlike the per-node guard above.
				String query = cp.getString("query");
				String store = cp.getString("store");

				map.put(query, store);
			}
		} catch (IllegalArgumentException iae) {
			// only if something is really wrong in the configuration
			log.error("Could not read Dicom Send/Store configuration", iae);
			return false;
		}
		this.mapping = map;
		// Sorted by DicomSendNode.compareTo, i.e. by name with a Collator.
		java.util.Collections.sort(l);
		this.sendNodes = l;
		return true;
	}

	public synchronized List<ISendNode> getDicomSendNodes() {
		if (sendNodes == null) {
			initTables();
		}
		// Returns a copy, so callers cannot change the cached list.
		return new ArrayList<ISendNode>(sendNodes);
	}

	/**
	 * Reads the given provider with the full path and touches no cached state; entries without a
	 * description are skipped.
	 */
	public List<String> getSendNodesForConfig(IConfigurationProvider config) {
		IConfigurationList list = config.getList(ROOT + ".dicomsend");
		List<String> nodes = new ArrayList<String>();

		for (IConfigurationProvider el : list) {
			if (el.exists("description"))
				nodes.add(el.getString("description"));
		}
		return nodes;
	}

	/**
	 * Only clears the tables; reloading happens lazily on the next lookup. Locking the outer
	 * instance keeps the clearing from interleaving with a lookup in progress.
	 */
	private class ConfigNotifier implements IConfigurationChangeListener {
		public void configurationChanged(String path) {
			synchronized (DicomStoreConfiguration.this) {
				log.debug("Configuration change detected, trying to reread the config");
				sendNodes = null;
				mapping = null;
			}
		}
	}

	/**
	 * Rereads immediately instead of waiting for the next lookup, returning initTables' success
	 * flag.
	 */
	@Override
	public boolean update() {
		return this.initTables();
	}
}
