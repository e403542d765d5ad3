/*
 * Builds the C-FIND data source node for a configured name and properties. The identifier takes
 * its type from getType, so a subclass that overrides getType, as the WADO provider does, gets
 * nodes of its own type through this same constructor.
 */
package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.data.dicom.DicomPropertiesOwner;
import com.renvorio.pacs.data.dicom.lw.identifier.DicomDataProviderIdentifier;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.properties.PropertiesUser;

import java.util.Properties;

/**
 * Creates the data source nodes of type "DICOM" (DICOM archives searched with C-FIND).
 */
public class DicomDataInfoNodeProvider implements IDataInfoNodeProvider {

	@Override
	public String getType() {
		return DicomDataInfoNode.TYPE;
	}

	@Override
	public IDataInfoNode createDataNode(String name, Properties properties) throws Exception {
		return new DicomDataInfoNode(new DicomDataProviderIdentifier(getType(), name, properties));
	}

	@Override
	public PropertiesUser getPropertiesUser() {
		// Each call returns a new owner over its own empty Properties.
		return new DicomPropertiesOwner(new Properties());
	}
}
