/*
 * Identifies a DICOM data provider by type and name, keeping its connection settings (host, port,
 * called and calling AETs, enabled node properties) in a DicomPropertiesOwner handed to the
 * superclass. Every constructor builds a new owner from a different source, and the node accessors
 * cast the inherited propertiesOwner back to DicomPropertiesOwner and delegate to it.
 */
package com.renvorio.pacs.data.dicom.lw.identifier;

import com.renvorio.pacs.data.dicom.DicomPropertiesOwner;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;

import java.util.Properties;

public class DicomDataProviderIdentifier extends AbstractDataProviderIdentifier implements IDicomNode {

	/**
	 * The type defaults to "DICOM".
	 */
	public DicomDataProviderIdentifier(String name, Properties defProperties) {
		this("DICOM", name, defProperties);
	}

	public DicomDataProviderIdentifier(String type, String name, Properties defProperties) {
		super(type, name, new DicomPropertiesOwner(defProperties));
	}
	
	/**
	 * Reached only through derive(); the new owner is built from the source's properties.
	 */
	private DicomDataProviderIdentifier(DicomDataProviderIdentifier deriveFrom) {
		super(deriveFrom, new DicomPropertiesOwner(deriveFrom.getPropertiesOwner().properties()));
	}

	public DicomDataProviderIdentifier(String name, IDicomNode node) {
		super("DICOM", name, new DicomPropertiesOwner(node));
	}

	public DicomDataProviderIdentifier(String name, String host, int port,
			String calledAET, String callingAET) {
		super("DICOM", name, new DicomPropertiesOwner(host, port, calledAET, callingAET));
	}
	
	@Override
	public IDataProviderIdentifier derive() {
		return new DicomDataProviderIdentifier(this);
	}

	@Override
	public String getCalledAET() {
		// The cast holds because every constructor passes a DicomPropertiesOwner.
		return ((DicomPropertiesOwner)propertiesOwner).getCalledAET();
	}

	@Override
	public String getCallingAET() {
		return ((DicomPropertiesOwner)propertiesOwner).getCallingAET();
	}

	@Override
	public String getHost() {
		return ((DicomPropertiesOwner)propertiesOwner).getHost();
	}

	@Override
	public int getPort() {
		return ((DicomPropertiesOwner)propertiesOwner).getPort();
	}

	@Override
	public boolean isEnabled(NodeProperty property) {
		return ((DicomPropertiesOwner)propertiesOwner).isEnabled(property);
	}

	public String getURLString() {
		return "dicom://" + getCalledAET() + ":" + getCallingAET() + "@" + getHost() + ":" + getPort() + "/?name=" + getName();		
	}

}
