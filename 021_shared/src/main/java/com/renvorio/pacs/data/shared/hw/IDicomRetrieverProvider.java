package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

/**
 * Single interface to implement methods that can retrieve images 
 * from different local or remote locations.
 */
public interface IDicomRetrieverProvider {
	
	/**
	 * Extension point ID for provider extenders.
	 */
	public final static String EXT_PT = "com.renvorio.pacs.data.shared.DicomRetrieverProvider";
	
	/**
	 * Checks whether this provider can deliver DICOM information about the specified instance.
	 * 
	 * @param instanceInfo
	 * 			the instance to check
	 * @return
	 * 			<b>true</b> if this provider believes that it can deliver data,<br>
	 * 			<b>false</b> otherwise
	 */
	public boolean canRetrieve(IInstanceInfo instanceInfo);
	
	/**
	 * Creates a new IDicomRetriever.
	 *  
	 * @return
	 * 		a new retriever instance, must not be <b>null</b>
	 */
	public IDicomRetriever createDicomRetriever();
}
