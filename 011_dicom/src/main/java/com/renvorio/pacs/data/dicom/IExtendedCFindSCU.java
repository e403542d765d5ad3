package com.renvorio.pacs.data.dicom;

import com.renvorio.pacs.data.dicom.comm.QueryRetrieveInformationModel;

import java.util.Collection;

import org.dcm4che3.data.Attributes;

/**
 * Adds level-specific search, cancellation and capability queries to the plain C-FIND SCU.
 */
public interface IExtendedCFindSCU extends ICFindSCU
{
	/**
	 * Returns mode of this SCU, whether optional tags are returned.
	 *
	 * @return is return of optional tags enabled
	 */
	boolean isInitReturnTags();

	/**
	 * The wildcard element type lets callers read the results but not add to the collection.
	 */
	public Collection<? extends Attributes> find(Attributes keys, QueryRetrieveLevel queryLevel) throws DicomException;

	/**
	 * Returns {@link QueryRetrieveInformationModel} for this SCU
	 * @return the Query Info Model
	 */
	public QueryRetrieveInformationModel getQueryRetrieveInformationModel();

	/**
	 * Cancel running query
	 */
	public void cancel();

	/**
	 * Does the SCU supports <i>relational</i> search.
	 *
	 * @return is supported relational
	 */
	public boolean isRelational();

	/**
	 * Does the SCU supports Semantic Person Name Matching.
	 *
	 * @return is supported Semantic Person Name Matching
	 */
	public boolean isSemanticPNMatchingEnabled();
}
