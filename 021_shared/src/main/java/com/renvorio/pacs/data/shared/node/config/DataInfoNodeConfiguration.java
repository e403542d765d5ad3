package com.renvorio.pacs.data.shared.node.config;

import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the data info node configuration below the root node "listtext.datanode".
 */
public class DataInfoNodeConfiguration {
	/// defines the root node to be used to access data infonode configuration
	private final String ROOT = "listtext.datanode";
	
	/**
	 * link to private configuration provider
	 */
	private IConfigurationProvider provider;
		
	/**
	 * Constructor to initialize the configuration from an IConfigurationProvider 
	 * @param provider to access the configuration
	 */
	public DataInfoNodeConfiguration(IConfigurationProvider provider)
	{
		// A missing root node is signalled by IllegalArgumentException; provider stays null and
		// every getter then reports "nothing configured" instead of failing.
		try {
			this.provider = provider.getNode(ROOT);
		} catch (IllegalArgumentException e) {
			ALogger.getLogger(DataInfoNodeConfiguration.class).info("No datanode configuration found");
			this.provider = null;
		}
	}
	
	/**
	 * Getter to extract a list of configured data nodes from the configuration provider
	 * @return A list of data nodes with IDataInfoNode elements
	 * @throws Exception 
	 */
	public List<IDataInfoNode> getDataNodes() throws Exception {
		// initialize empty list
		List<IDataInfoNode> dataNodes = new ArrayList<>();
		// stop here if there is nothing configured
		if (this.provider == null)
			return dataNodes;
		// loop through the list of datanodes
		IConfigurationList list = provider.getList("datanodes");
		// A node that throws IllegalArgumentException is logged and skipped, so one incomplete
		// entry does not drop the others; any other exception aborts the whole list.
		for (IConfigurationProvider cp : list)
		{
			try
			{
				IDataInfoNode dn = DataInfoNodeConfigurationUtilities.getDataInfoNode(cp);
				// Null means no provider is registered for the node's type; such nodes are left
				// out silently.
				if (dn != null)
					// add the data info node to the list
					dataNodes.add(dn);
			}
			catch (IllegalArgumentException e)
			{
				// not all information on this data node was given
				// => so ignore this datanode
				ALogger.getLogger(DataInfoNodeConfiguration.class).warn("Not complete datanode configuration", e);
			}
		}
		return dataNodes;
	}
	
	/**
	 * Returns true if this client has any external archives configured,
	 * i.e. a data node of a DICOM type other than AGFADICOMWADO.
	 * @return boolean hasExternalArchivesConfigured
	 */
	public boolean hasExternalArchivesConfigured() {
		// stop here if there is nothing configured
		if (provider == null) return false;
		// loop through the list of datanodes
		IConfigurationList list = provider.getList("datanodes");
		for (IConfigurationProvider cp : list)
		{
			// Nodes without a "type" key are skipped rather than counted as external.
			if (!cp.exists("type")) continue; // invalid node
			String type = cp.getString("type");
			// The match is case-sensitive on "DICOM" but case-insensitive on the excluded type.
			if (type.contains("DICOM") && !type.equalsIgnoreCase("AGFADICOMWADO"))
				return true;
		}
		return false;
	}
	/**
	 * Gets the name of the datanode which is the master archive in this datanode configuration
	 */
	public String getNameOfMasterArchive()
	{
		// nothing configured
		if (provider == null) return null;
		// Returns whatever the "mpiDatanode" key holds; it is not checked against the configured
		// node names.
		return provider.getString("mpiDatanode");
	}
}
