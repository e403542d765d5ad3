/*
 * Reads a DICOMDIR into a patient/study/series tree and serves it as a local data node.
 * getDataInfo builds the tree through a DicomDirDataInfoSource, marks this node as its source,
 * fills in count attributes from the leaves upward, keeps the source's retriever and returns
 * root.deepCopy(false). getDataInfo and getRetriever are both synchronized and share the retriever
 * field, so a caller of getRetriever sees either no retriever or the one from a finished read.
 */
package com.renvorio.pacs.data.lw.dicomdir;

import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.icon.impl.ImagePixelIconProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.AbstractLocalDataInfoNode;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class DicomDirDataInfoNode extends AbstractLocalDataInfoNode {
	
	private String dicomdirURL;
		
	public DicomDirDataInfoNode(DicomDirDataInfoNodeIdentifier dni ) {
		super(dni);
		dicomdirURL = dni.getDicomDirURL();
		iconProvider = new ImagePixelIconProvider();
	}

	@Override
	public String getType() {
		return "DICOMDIR";
	}

	private IDataInfoRetriever retriever;
	@Override
	public synchronized IRootInfo getDataInfo(IFilter filter) throws Exception {
		cancel = false;
		// Cleared before reading so that if the read throws, getRetriever returns null rather than
		// a retriever from an earlier call.
		retriever = null;
		DicomDirDataInfoSource dataInfoSource = new DicomDirDataInfoSource(dicomdirURL, (ImagePixelIconProvider) iconProvider, this);
		// The flag comes from the identifier's properties and is true when read_dicom_files is
		// unset.
		dataInfoSource.setReadDicomFiles(((DicomDirPropertiesOwner)dni.getPropertiesOwner()).isReadingDicomFiles());
		IRootInfo root = dataInfoSource.getDataInfo(filter);
		DataInfoUtilities.setSource(root, this);
		for (IDataInfo cdi : root.children()) {
			updateFields(cdi);
		}
		retriever = dataInfoSource.getRetriever();
		return (IRootInfo) root.deepCopy(false);
	}

	/**
	 * Dicom dir doesn't support raw dicom fetch yet
	 */
	@Override
	public List<Attributes> rawDicomSearch(Attributes search, String tuid) {
		throw new UnsupportedOperationException("no raw dicom data fetch yet from dicom dir");
	}
	
	/**
	 * Sets count attributes bottom-up: a series gets its child count, a study recurses into its
	 * series and sums their instance counts, and a patient recurses into its studies and sums
	 * their series and instance counts. For example, a patient with study A (series of 3 and 2
	 * instances) and study B (one series of 4) gives A 2 series and 5 instances, B 1 and 4, and
	 * the patient 2 studies, 3 series and 9 instances. A child lacking the summed attribute counts
	 * as 0. Series do not recurse further.
	 */
	private void updateFields(IDataInfo di) {
		if (di instanceof ISeriesInfo) {
			di.getAttributes().setInt(Tag.NumberOfSeriesRelatedInstances, VR.IS, new int[]{di.children().size()});
		}
		if (di instanceof IStudyInfo) {
			int numberOfStudyRelatedInstances = 0;
			for (IDataInfo cdi : di.children()) {
				updateFields(cdi);
				// The recursive call above has just set this child's series count, so the sum uses
				// fresh values.
				numberOfStudyRelatedInstances += cdi.getAttributes().getInt(Tag.NumberOfSeriesRelatedInstances, 0);
			}
			di.getAttributes().setInt(Tag.NumberOfStudyRelatedSeries, VR.IS, new int[]{di.children().size()});
			di.getAttributes().setInt(Tag.NumberOfStudyRelatedInstances, VR.IS, new int[]{numberOfStudyRelatedInstances});
		}
		if (di instanceof IPatientInfo) {
			int numberOfPatientRelatedInstances = 0;
			int numberOfPatientRelatedSeries = 0;
			for (IDataInfo cdi : di.children()) {
				updateFields(cdi);
				numberOfPatientRelatedInstances += cdi.getAttributes().getInt(Tag.NumberOfStudyRelatedInstances, 0);
				numberOfPatientRelatedSeries += cdi.getAttributes().getInt(Tag.NumberOfStudyRelatedSeries, 0);
			}
			di.getAttributes().setInt(Tag.NumberOfPatientRelatedStudies, VR.IS, new int[]{di.children().size()});
			di.getAttributes().setInt(Tag.NumberOfPatientRelatedSeries, VR.IS, new int[]{numberOfPatientRelatedSeries});
			di.getAttributes().setInt(Tag.NumberOfPatientRelatedInstances, VR.IS, new int[]{numberOfPatientRelatedInstances});
		}
	}
	
	/**
	 * Returns null until a call to getDataInfo has completed.
	 */
	@Override
	public synchronized IDataInfoRetriever getRetriever() {
		return retriever;
	}

}
