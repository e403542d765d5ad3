/*
 * Factory for the "DICOMDIR" node type: createDataNode wraps the given name and properties in an
 * identifier and builds the node from it.
 */
package com.renvorio.pacs.data.lw.dicomdir;

import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.properties.PropertiesUser;

import java.util.Properties;

public class DicomDirDataInfoNodeProvider implements IDataInfoNodeProvider {

	@Override
	public String getType() {
		return "DICOMDIR";
	}

	@Override
	public IDataInfoNode createDataNode(String name, Properties properties) {
		DicomDirDataInfoNodeIdentifier dni = new DicomDirDataInfoNodeIdentifier(name, properties);
		return new DicomDirDataInfoNode(dni);
	}

	@Override
	public PropertiesUser getPropertiesUser() {
		// Each call returns a new owner over empty properties, so it holds no URL.
		return new DicomDirPropertiesOwner(new Properties());
	}

}
