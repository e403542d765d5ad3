package com.renvorio.pacs.data.shared.lw;

import java.util.Set;

import org.dcm4che3.data.Attributes;

/**
 * Minimal interface for study objects.<br>
 * This interface allows a limited use of a String representing a study-key<br>
 * as well as the full possibilities of a {@link IStudyInfo} or just a raw patient object.<br>
 */
public interface IStudy extends IModalitiesInStudyProvider {

	public String getKey();
	/**
	 * IStudyInfo implements this by returning getStudyUID.
	 */
	public String getStudyInstanceUID();
	public Attributes getAttributes();
	
	/**
	 * Returns a set with all modalities occurring in this study
	 * @return A set with all modalities occurring in this study
	 */
	@Override
	public Set<String> getModalitiesInStudy();
	
}
