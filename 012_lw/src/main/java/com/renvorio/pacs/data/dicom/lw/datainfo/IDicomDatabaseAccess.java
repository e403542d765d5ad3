/*
 * Query contract that AbstractDicomDataInfoNode drives. isRelational selects between
 * getHierarchicalDataInfo and the relational calls, which take lists of search tables built from a
 * filter. The flags decide whether the two-step patient search may run. getRelationalSearch
 * returns raw rows that createPatients, createStudies and createSeries turn into a tree level by
 * level, each returning a map that the next level takes as its parents; cancel is invoked by the
 * node's cancelQuery.
 */
package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;

public interface IDicomDatabaseAccess extends IDataInfoRetriever {

	public boolean isRelational() throws Exception;

	public boolean isNoExtendedNegotation();

	public boolean isUseMultivaluedUIDs();
	
	public boolean isSemanticPNMatchingNegotiated();

	public List<Attributes> rawDicomSearch(Attributes search, String tuid)
			throws DicomException;

	/**
	 * AbstractDicomDataInfoNode passes null as reference in each of its calls and reads the
	 * returned rows by PatientID and IssuerOfPatientID.
	 */
	public List<Attributes> getRelationalSearch(List<Attributes> searchTable,
			Attributes reference, Level leafLevel) throws Exception;

	public void cancel();

	public List<IDataInfo> getRelationalPatientInfo(
			List<Attributes> searchTable, Attributes reference)
			throws Exception;

	public List<IDataInfo> getRelationalStudyInfo(
			List<Attributes> searchTable, Attributes reference)
			throws Exception;

	public List<IDataInfo> getRelationalObjectInfo(
			List<Attributes> searchTable, Attributes reference)
			throws Exception;

	public List<IDataInfo> getRelationalSeriesInfo(
			List<Attributes> searchTable, Attributes reference)
			throws Exception;

	public List<IDataInfo> getHierarchicalDataInfo(IFilter filter, Level rootLevel,
			Level leafLevel) throws Exception;
			
	/**
	 * The returned map's values are the patients the node attaches to its root; it passes false
	 * here, so children are requested only at the leaf level.
	 */
	Map<String, IPatientInfo> createPatients(List<Attributes> result, boolean loadChildren);
		
	Map<String, IStudyInfo> createStudies(List<Attributes> result, Map<String, IPatientInfo> patients, boolean loadChildren);
	
	Map<String, ISeriesInfo> createSeries(List<Attributes> result, Map<String, IStudyInfo> studies, boolean loadChildren);
}
