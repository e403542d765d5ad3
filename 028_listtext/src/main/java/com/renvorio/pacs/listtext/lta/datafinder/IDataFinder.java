/*
 * Describes a pluggable study search that reports a type and a priority. It can either search by
 * patient and study identifiers or look up one study key in given sources.
 */
package com.renvorio.pacs.listtext.lta.datafinder;

import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;

public interface IDataFinder {
	/**
	 * The same ID DataFinderFactoryEclipseImpl reads from the extension registry.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.listtext.integration.DataFinder";
	
	public String getType();
	public int getPriority();
	public List<IStudyInfo> findStudies(String patientId, String patientName, String accessionNumber, String studyUID, boolean primitive, boolean prefetch);
	public List<IStudyInfo> findStudy(String studyKey, List<IDataInfoSource> sources);
}
