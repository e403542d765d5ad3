package com.renvorio.pacs.data.shared.node;

import com.renvorio.pacs.data.shared.dicom.IDicomNode;

/**
 * A IAETResolver can resolve a AET to a IDicomNode object.
 */
public interface IAETResolver {
	/**
	 * Resolves an AET to a IDicomNode object.
	 * 
	 * @param aet
	 *            the aet to be resolved
	 * @return the resolved form or null if it is unknown
	 */
	public IDicomNode resolveAET(String aet);
}
