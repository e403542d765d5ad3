/*
 * Describes a data provider by name, type, URL string and properties, and reports which node
 * properties it enables and whether its retrieval is exclusive.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.properties.PropertiesOwner;

public interface IDataProviderIdentifier {
	public static final String LOCATION_KEY = "Location";

	public String getName();
	public String getType();
	public PropertiesOwner getPropertiesOwner();
	public IDataProviderIdentifier derive();
	public boolean exclusiveRetrieval();
	public String getURLString();
	public boolean isEnabled(NodeProperty property);
}
