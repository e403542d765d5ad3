/*
 * Hands out data nodes for this module. One node and one identifier are created when the class
 * loads. getInstance returns that node, and DataStoreManager sets it as the source of object infos
 * it re-sources. createDataNode ignores its properties and builds a new node on each call, but
 * every such node shares the static identifier. getPropertiesUser returns a new owner with no
 * properties on each call.
 */
package com.renvorio.pacs.impaxee.glue.datanode;

import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.properties.DefaultPropertiesOwner;
import com.renvorio.pacs.data.shared.properties.PropertiesUser;

import java.util.Properties;

public class ImpaxEEDataInfoNodeProvider implements IDataInfoNodeProvider
{
	private static final String IMPAXEE_TYPE = "IMPAXEE";

	private static ImpaxEEDataInfoNodeIdentifier dni =	new ImpaxEEDataInfoNodeIdentifier(IMPAXEE_TYPE, IMPAXEE_TYPE + "Node", null);

	private static ImpaxEEDataInfoNode instance = new ImpaxEEDataInfoNode(IMPAXEE_TYPE + "Node", dni);

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider#getType()
	 */
	@Override
	public String getType()
	{
		return IMPAXEE_TYPE;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider#createDataNode(java.lang.String, java.util.Properties)
	 */
	@Override
	public IDataInfoNode createDataNode(String name, Properties properties)
	{
		return new ImpaxEEDataInfoNode(name, dni);
	}

	/**
	 * @return the instance
	 */
	public static ImpaxEEDataInfoNode getInstance()
	{
		return instance;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.properties.PropertiesUserProvider#getPropertiesUser()
	 */
	@Override
	public PropertiesUser getPropertiesUser()
	{
		return new DefaultPropertiesOwner(null, null, null);
	}

}
