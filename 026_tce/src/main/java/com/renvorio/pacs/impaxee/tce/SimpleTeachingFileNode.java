package com.renvorio.pacs.impaxee.tce;

import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;

/**
 * A teaching-file archive: a DICOM node with a name, which the user can switch off.
 */
public class SimpleTeachingFileNode extends SimpleDicomNode {

	/**
	 * Set only in the constructor; there is no setter.
	 */
	private boolean enabled;

	public SimpleTeachingFileNode(String name, String host, int port, String calledAET, String callingAET, boolean enabled) {
		super(host, port, calledAET, callingAET, true, name);
		this.enabled = enabled;
	}

	/**
	 * @return true if the archive is used as source and target of teaching files
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
