package com.renvorio.pacs.data.shared.dicom;

import com.renvorio.pacs.data.shared.NodeProperty;

public interface IDicomNode {

	public String getCalledAET();
	
	public String getHost();
	
	public int getPort();
	
	/**
	 * @return the calling application entity title for the dicom node, or
	 * 	<code>null</code> if the dicom node does not feature the concept
	 * 	of a calling AET, or it doesn't make sense
	 */
	public String getCallingAET();
	
	/**
	 * SimpleDicomNode answers Secure and KeepAlive; AbstractDicomNode returns false for every
	 * property.
	 */
	boolean isEnabled(NodeProperty property);
	
}
