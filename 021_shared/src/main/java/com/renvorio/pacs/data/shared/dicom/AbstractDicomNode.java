/*
 * Base for DICOM nodes giving defaults: no calling AET, the host as display text, and every node
 * property off.
 */
package com.renvorio.pacs.data.shared.dicom;

import com.renvorio.pacs.data.shared.NodeProperty;

public abstract class AbstractDicomNode implements IDicomNode {

	@Override
	public String getCallingAET() {
		return null;
	}

	@Override
	public String toString() {
		return getHost();
	}

	@Override
	public boolean isEnabled(NodeProperty property) {
		return false; // off by default
	}
}
