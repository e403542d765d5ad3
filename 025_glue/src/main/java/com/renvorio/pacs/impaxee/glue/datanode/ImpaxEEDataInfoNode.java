/*
 * Data node that presents the patients currently held by DataManager as a tree of infos.
 * getDataInfo ignores the filter and puts a deepCopy(true) of each patient's info under a fresh
 * RootInfo. Result tags are built once per class from four fixed tag tables, one per level. Search
 * tags, retriever and source AET are null, a raw DICOM search throws, and cancelQuery does
 * nothing.
 */
package com.renvorio.pacs.impaxee.glue.datanode;

import com.renvorio.pacs.data.lw.datainfo.impl.RootInfo;
import com.renvorio.pacs.data.shared.filter.FilterLevel;
import com.renvorio.pacs.data.shared.filter.FilterTag;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.node.AbstractDataInfoNode;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEPatientData;
import com.dordarex.base.data.IPatientData;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImpaxEEDataInfoNode extends AbstractDataInfoNode
{
	/**
	 * Returned by getIdentifier; nodes created by the provider all receive the same identifier
	 * object.
	 */
	private ImpaxEEDataInfoNodeIdentifier dni;
	private DataManager dataManager;

	public ImpaxEEDataInfoNode(String name, ImpaxEEDataInfoNodeIdentifier dni)
	{
		super(name);
		this.dni = dni;
		iconProvider = new ImpaxEEIconProvider();
		// Only the manager reference is taken here; its patient list is read on every getDataInfo
		// call.
		dataManager = DataManager.getInstance();
	} 

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#getType()
	 */
	@Override
	public String getType()
	{
		return "IMPAXEE";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#getDataInfo(com.renvorio.pacs.data.shared.filter.IFilter)
	 */
	@Override
	public IRootInfo getDataInfo(IFilter filter) throws Exception
	{
		// Read afresh on each call, so the tree reflects the patients held at that moment; the
		// filter argument is never used.
		List<IPatientData> patientData = dataManager.getPatientDatas();

		RootInfo roots = new RootInfo();

		for (IPatientData pd : patientData)
		{
			// Every entry must be an ImpaxEEPatientData, otherwise the cast throws
			// ClassCastException.
			ImpaxEEPatientData patient = (ImpaxEEPatientData) pd;
			// The copy, not the managed info itself, is attached under the new root.
			IPatientInfo pi = (IPatientInfo) patient.getDataInfo().deepCopy(true);
			roots.addChild(pi);
		}

		return roots;

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#rawDicomSearch(org.dcm4che3.data.Attributes, java.lang.String)
	 */
	@Override
	public List<Attributes> rawDicomSearch(Attributes search, String tuid) throws Exception
	{
		// This node does not serve raw DICOM queries; any call throws.
		throw new UnsupportedOperationException();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#getSearchTags()
	 */
	@Override
	public List<FilterTag> getSearchTags()
	{
		// null rather than an empty list, so callers must check before iterating.
		return null;
	}

	/**
	 * Static and shared by every node instance; it is filled on the first getResultTags call.
	 */
	private static List<FilterTag> resultFilterTags;
	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#getResultTags()
	 */
	@Override
	public List<FilterTag> getResultTags()
	{
		// Levels are appended as patient, study, series, then image, giving 8 + 9 + 3 + 14 = 34
		// tags in table order.
		if (resultFilterTags == null)
		{
			resultFilterTags = new ArrayList<FilterTag>();

			createFilterTags(resultFilterTags, PATIENT_RESULT_TAGS, FilterLevel.Patient);
			createFilterTags(resultFilterTags, STUDY_RESULT_TAGS, FilterLevel.Study);
			createFilterTags(resultFilterTags, SERIES_RESULT_TAGS, FilterLevel.Series);
			createFilterTags(resultFilterTags, IMAGE_RESULT_TAGS, FilterLevel.Image);
		}

		// The same list object is returned each time, so a change made by one caller is seen by
		// all.
		return resultFilterTags;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#getRetriever()
	 */
	@Override
	public IDataInfoRetriever getRetriever()
	{
		// No retriever is offered, so callers get null.
		return null;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#getIdentifier()
	 */
	@Override
	public IDataProviderIdentifier getIdentifier()
	{
		return dni;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#cancelQuery()
	 */
	@Override
	public void cancelQuery()
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.renvorio.pacs.data.shared.node.IDataInfoNode#getSourceAET()
	 */
	@Override
	public String getSourceAET()
	{
		return null;
	}

	/**
	 * Appends one DICOM filter tag per tag number at the given level, keeping the array order.
	 */
	private static void createFilterTags(List<FilterTag> ftl, int[] tags, FilterLevel fl)
	{
		for (int t : tags)
		{
			ftl.add(FilterTag.createDicomFilterTag(t, fl));
		}
	}

	/**
	 * The order of each table sets the order of its level's entries in the result tag list.
	 */
	private static final int[] PATIENT_RESULT_TAGS =
	{ Tag.PatientName, Tag.PatientID, Tag.IssuerOfPatientID, Tag.PatientSex, Tag.PatientBirthDate, Tag.NumberOfPatientRelatedStudies,
			Tag.NumberOfPatientRelatedSeries, Tag.NumberOfPatientRelatedInstances };

	private static final int[] STUDY_RESULT_TAGS =
	{ Tag.StudyDate, Tag.StudyTime, Tag.AccessionNumber, Tag.StudyID, Tag.ModalitiesInStudy, Tag.ReferringPhysicianName, Tag.StudyDescription,
			Tag.NumberOfStudyRelatedSeries, Tag.NumberOfStudyRelatedInstances };

	private static final int[] SERIES_RESULT_TAGS =
	{ Tag.Modality, Tag.SeriesNumber, Tag.NumberOfSeriesRelatedInstances };

	private static final int[] IMAGE_RESULT_TAGS =
	{ Tag.InstanceNumber, Tag.Rows, Tag.Columns, Tag.BitsAllocated, Tag.NumberOfFrames, Tag.ContentLabel, Tag.ContentDescription,
			Tag.PresentationCreationDate, Tag.PresentationCreationTime, Tag.CompletionFlag, Tag.VerificationFlag, Tag.ContentDate,
			Tag.ContentTime, Tag.ObservationDateTime };
}
