package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

/**
 * Callback fired after a study retrieve completes, together with its status.
 */
public interface IRetrieveListener {
	
	/**
	 * Informs listeners that a study retrieve has finished.
	 *
	 * @param studyUID
	 * @param studyInfo
	 * @param status
	 */
	public void studyRetrieved(String studyUID, IStudyInfo studyInfo, IDicomDataListener.Status status);

}
