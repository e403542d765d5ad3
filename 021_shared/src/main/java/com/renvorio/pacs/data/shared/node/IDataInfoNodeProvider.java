package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.data.shared.properties.PropertiesUser;

import java.util.Properties;

public interface IDataInfoNodeProvider {
	
	/**
	 * Extension point read by the Eclipse factory; each element's "class" attribute names the
	 * provider class.
	 */
	public final static String EXT_PT = "com.renvorio.pacs.data.shared.DataInfoNodeProvider"; //$NON-NLS-1$
	
	/** 
	 * @return the type of the provided Node
	 */
	public String getType();
	
	/**
	 * @return Property User for the properties needed
	 */
	public PropertiesUser getPropertiesUser();
	
	/**
	 * Creates a Node.
	 * @param name
	 * @param properties 
	 * @return the created Node
	 * @throws Exception 
	 */
	public IDataInfoNode createDataNode(String name, Properties properties ) throws Exception;
	
}
