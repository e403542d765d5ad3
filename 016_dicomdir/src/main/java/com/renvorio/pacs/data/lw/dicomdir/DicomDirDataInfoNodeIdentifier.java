/*
 * Identifies a DICOMDIR data provider by the type "DICOMDIR", a name and a DicomDirPropertiesOwner
 * holding its properties. derive makes a new identifier whose owner is built from this one's
 * properties. The exclusive-retrieval flag is computed once in each constructor from the URL.
 */
package com.renvorio.pacs.data.lw.dicomdir;

import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.lw.AbstractDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;

import java.util.Properties;

public class DicomDirDataInfoNodeIdentifier extends AbstractDataProviderIdentifier {

	private boolean exclusive = false;
	
	public DicomDirDataInfoNodeIdentifier(String name,
			Properties defProperties) {
		super("DICOMDIR", name, new DicomDirPropertiesOwner(defProperties));
		initExclusive();
	}

	private DicomDirDataInfoNodeIdentifier(
			DicomDirDataInfoNodeIdentifier deriveFrom) {
		super(deriveFrom, new DicomDirPropertiesOwner(deriveFrom.getPropertiesOwner().properties()));
		initExclusive();
	}

	/**
	 * Only a URL starting with "file:/" with exactly 17 characters sets the flag. The URL property
	 * must be set before construction, since a null URL would throw here.
	 */
	private void initExclusive() {
		String url = getDicomDirURL();
		// a DICOMDIR at the root of a drive, e.g. file:/D:/DICOMDIR
		if (url.startsWith("file:/") && url.length()==17)
			this.exclusive = true;
	}
	
	public String getDicomDirURL() {
		return ((DicomDirPropertiesOwner) propertiesOwner).getDicomDirURL();
	}

	@Override
	public IDataProviderIdentifier derive() {
		return new DicomDirDataInfoNodeIdentifier(this);
	}

	/**
	 * Every node property is reported as disabled for DICOMDIR nodes.
	 */
	@Override
	public boolean isEnabled(NodeProperty property) {
		return false;
	}
	
	@Override
	public String getURLString() {
		return getDicomDirURL();
	}

	/**
	 * Fixed at construction; later property changes do not recompute it.
	 */
	public boolean exclusiveRetrieval() {
		return exclusive;
	}
	
}
