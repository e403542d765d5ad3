/*
 * A patient node in the data tree, which lists its studies.
 */
package com.renvorio.pacs.data.shared.lw;

import java.util.List;

public interface IPatientInfo extends IIntermediateDataInfo {
	public List<IStudyInfo> getStudies();
}
