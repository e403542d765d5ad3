package com.renvorio.pacs.data.dicom;

import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Interface to Dicom SCU providing C-FIND.
 * Users serve them over single {@link IDicomConnection} and
 * can use them repeatedly.
 *
 * @see DicomConnectionManager
 */
public interface ICFindSCU extends ISCU
{
	/**
	 * Performs search request on Dicom remote node and returns list found object
	 * in form Attributes.
	 *
	 * @param query request attributes, values or '*' pattern could be used
	 * @return list of data sets
	 * @throws DicomException if error is communication error or remote returns explicitly error response
	 */
	public List<Attributes> cFind(Attributes query) throws DicomException;

}
