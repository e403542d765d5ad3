/*
 * Describes one configured modality worklist node, read from a configuration list, that acts as an
 * IDicomNode through its query connection details. It also decides where MPPS messages for that
 * worklist go: to the storage node, to a separately configured MPPS node, or back to the query
 * node.
 */
package com.renvorio.pacs.listtext.lta.store;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

public class MWLNode implements IDicomNode {

	/**
	 * Configuration list key read by getConfiguredNodes.
	 */
	public static final String NODE_CONFIG = "listtext.import.MWNodes";

	/**
	 * Set by initFromConfig; every IDicomNode getter and toString read it, so a node must be
	 * initialised before use.
	 */
	private SimpleDicomNode queryNode;
	private SimpleDicomNode mppsNode = null;

	/**
	 * False unless the optional mppsToStore key sets it.
	 */
	private boolean sendMppsToArchive;

	@Override
	public String getCalledAET() {
		return queryNode.getCalledAET();
	}

	@Override
	public String getCallingAET() {
		return queryNode.getCallingAET();
	}

	@Override
	public String getHost() {
		return queryNode.getHost();
	}

	@Override
	public int getPort() {
		return queryNode.getPort();
	}

	@Override
	public boolean isEnabled(NodeProperty property) {
		// doesn't matter
		return false;
	}

	/**
	 * Get the IDicomNode to send MPPS to
	 *
	 * @param storageNode Storage node. Used if MPPS shall be sent to the storage node
	 * @return Node where MPPS has to be sent to
	 */
	public IDicomNode getMPPSNode(IDicomNode storageNode) {
		// mppsToStore takes priority, then a separate MPPS node, then the query node. Example:
		// with mppsToStore false and mppsHost, mppsPort and mppsCalledAET all set, the separate
		// node is returned.
		if (sendMppsToArchive) {
			return storageNode;
		}
		if (mppsNode != null) {
			return mppsNode;
		}
		return queryNode;
	}

	public static List<MWLNode> getConfiguredNodes() {
		return getConfiguredNodes(ConfigurationProviderFactory.getConfig());
	}

	/**
	 * An entry that throws IllegalArgumentException is logged and left out while the others are
	 * still returned, so the list may be empty but is never null.
	 */
	public static List<MWLNode> getConfiguredNodes(IConfigurationProvider rootConfig) {
		IConfigurationList nodeList = rootConfig.getList(NODE_CONFIG);
		List<MWLNode> nodes = new ArrayList<MWLNode>();

		for (IConfigurationProvider el : nodeList) {
			try {
				nodes.add(loadFromConfig(el));
			}
			catch (IllegalArgumentException e) {
				ALogger.getLogger(MWLNode.class).warn("Incorrect MWL node configuration", e);
			}
		}
		return nodes;
	}

	private static MWLNode loadFromConfig(IConfigurationProvider cp) {
		MWLNode node = new MWLNode();
		node.initFromConfig(cp);
		return node;
	}

	@Override
	public String toString() {
		return queryNode.toString();
	}

	void initFromConfig(IConfigurationProvider cp) {
		String calledAET = cp.getString("calledAET");
		String name = cp.getString("name");
		String host = cp.getString("host");
		int port = (int) cp.getLong("port");
		// Stays null when the key is absent; the MPPS node reuses this value too.
		String callingAET = null;
		if (cp.exists("callingAET")) {
			callingAET = cp.getString("callingAET");
		}
		queryNode = new SimpleDicomNode(host, port, calledAET, callingAET, true, name);
		if (cp.exists("mppsToStore")) {
			sendMppsToArchive = cp.getBoolean("mppsToStore");
		}

		// If all properties are present, init mpps node. If not, ignore.
		if (cp.exists("mppsHost") && cp.exists("mppsPort") && cp.exists("mppsCalledAET")) {
			// Reached only when all three MPPS keys exist. If any one is missing, MPPS goes to the
			// query node unless mppsToStore is set.
			calledAET = cp.getString("mppsCalledAET");
			host = cp.getString("mppsHost");
			port = (int) cp.getLong("mppsPort");
			mppsNode = new SimpleDicomNode(host, port, calledAET, callingAET);
		}
	}

}
