package com.renvorio.pacs.data.shared.node.config;

import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.node.DataInfoNodeProviderFactory;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.properties.PropertiesUser;
import com.renvorio.pacs.data.shared.properties.PropertiesUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.ClientServicesConnectionUtil;

import java.util.Properties;

/**
 * Setup logic for data info nodes.
 */
public class DataInfoNodeConfigurationUtilities {
	/// common logger
	private static final ALogger LOGGER = ALogger.getLogger(DataInfoNodeConfigurationUtilities.class);
	
	/**
	 * getDataInfoNode to create the data info node accessor using the configuration provider
	 * @param cp
	 * @return IDataInfoNode configured node
	 * @throws Exception
	 */
	public static IDataInfoNode getDataInfoNode(IConfigurationProvider cp) throws Exception
	{
		// try to read from config
		DataInfoNodeProviderFactory dnf = DataInfoNodeProviderFactory.getInstance();
		String type = cp.getString("type");
		String name = cp.getString("name");
		Long orderId = null;
		// A missing or unparsable orderId only logs a warning; the node is still created without
		// an order id.
		try {
			orderId = cp.getLong("orderId");
		} catch (Exception e)
		{
			LOGGER.warn("order id not available/parsable for type "+type+" and name " + name);
		}
		// Both searchable flags default to true when their keys are absent.
		boolean userSearchable = true;
		if (cp.exists("searchable"))
			userSearchable = cp.getBoolean("searchable");
		boolean servicesSearchable = true;
		if (cp.exists("servicesSearchable"))
			servicesSearchable = cp.getBoolean("servicesSearchable");
		IDataInfoNodeProvider dnp =  dnf.getDataNodeProvider(type);
		if (dnp != null)
		{
			PropertiesUser po = dnp.getPropertiesUser();
			// Properties are read only when the type needs non-optional ones and the node
			// configures them; otherwise an empty set is passed.
			if (po.requiresProperties() && !po.onlyOptionalProperties() && cp.exists("properties")) {
				// in case that the type of data node requires non-optional properties and properties have been configured
				Properties properties = PropertiesUtilities.readPropertiesFromConfig(cp.getNode("properties"), po, null);
				IDataInfoNode dn = dnp.createDataNode(name, properties);
				if (orderId != null) {
					dn.setOrderId(orderId.intValue());
				}
				dn.setUserSearchable(userSearchable);
				dn.setServicesSearchable(servicesSearchable);
				return dn;
			}
			else
			{
				// otherwise create the data node without properties
				IDataInfoNode dn = dnp.createDataNode(name, new Properties());
				if (orderId != null) {
					dn.setOrderId(orderId.intValue());
				}
				dn.setUserSearchable(userSearchable);
				dn.setServicesSearchable(servicesSearchable);
				return dn;
			}
		}
		// no archive node could be configured
		return null;
	}
	
	/**
	 * Returns a DataInfoNode for a server configuration of the form calledAET@host:port.
	 * @param config String
	 * @return DataInfoNode
	 * @throws Exception
	 */
	public static IDataInfoNode getDataInfoNodeForService(String config) throws Exception
	{
		DataInfoNodeProviderFactory dnf = DataInfoNodeProviderFactory.getInstance();
		String type = "AGFADICOMWADO";
		// Expects "calledAET@host:port"; without '@' or ':' indexOf gives -1 and substring throws.
		// Example "AE1@pacs:104" gives AET "AE1", host "pacs", port "104".
		String calledAET = config.substring(0, config.indexOf('@'));
		String host = config.substring(config.indexOf('@')+1, config.indexOf(':'));
		String port = config.substring(config.indexOf(':')+1);
		IDataInfoNodeProvider dnp =  dnf.getDataNodeProvider(type);
		if (dnp != null)
		{
			Properties properties = new Properties();
			properties.put("calledAET", calledAET);
			properties.put("host", host);
			properties.put("port", port);
			properties.put("wadoURI", getDefaultWadoURI(host));
			IDataInfoNode dn = dnp.createDataNode(calledAET, properties);
			// Service nodes get order id -1 and are always searchable by users and services.
			dn.setOrderId(-1);
			dn.setUserSearchable(true);
			dn.setServicesSearchable(true);	
			return dn;
		}
		// no archive node could be configured
		return null;
	}
	
	/**
	 * Anhand des Hostnamens wird eine WADO-URI erstellt.
	 * @param host
	 * @return String WadoURI
	 */
	public static String getDefaultWadoURI(String host)
	{
		// The WADO port is the client-services default, not the DICOM port from the service
		// string.
		return ClientServicesConnectionUtil.getDefaultURLScheme() + host +":"+ClientServicesConnectionUtil.getDefaultPort()+"/wado";
	}
}
