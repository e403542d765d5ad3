/*
 * Registered under the type "DICOMCACHE", it creates a DicomCacheDataInfoNode whose identifier
 * carries the given name; the properties are ignored.
 */
package com.renvorio.pacs.data.hw.cache;

import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.properties.DefaultPropertiesOwner;
import com.renvorio.pacs.data.shared.properties.PropertiesUser;

import java.util.Properties;

/**
 * Creates the data node over the local DICOM cache (type "DICOMCACHE"); it takes no properties.
 */
public class DicomCacheDataInfoNodeProvider implements IDataInfoNodeProvider {

	@Override
	public String getType() {
		return DicomCacheDataInfoNode.TYPE;
	}

	@Override
	public IDataInfoNode createDataNode(String name, Properties properties) {
		return new DicomCacheDataInfoNode(new DicomCacheDataProviderIdentifier(name));
	}

	@Override
	public PropertiesUser getPropertiesUser() {
		// A new owner with no values is returned on each call, since the node takes no settings.
		return new DefaultPropertiesOwner(null, null, null);
	}
}
