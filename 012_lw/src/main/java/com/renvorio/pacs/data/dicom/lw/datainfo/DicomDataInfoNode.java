package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.dicom.config.DicomConfigurationFactory;
import com.renvorio.pacs.data.dicom.lw.identifier.DicomDataProviderIdentifier;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.filter.FilterLevel;
import com.renvorio.pacs.data.shared.filter.FilterTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.net.pdu.ExtendedNegotiation;

/**
 * Data source node of type "DICOM": searches a DICOM archive (Query/Retrieve SCP) with C-FIND.
 * The query extended negotiation is the one configured for the Study Root information model
 * (listtext.dicom qrcfind.uids).
 */
public class DicomDataInfoNode extends AbstractDicomDataInfoNode {

	public static final String TYPE = "DICOM"; //$NON-NLS-1$

	/**
	 * Study Root Query/Retrieve FIND SOP class, the key of the configured query extended
	 * negotiation.
	 */
	private static final String STUDY_ROOT_FIND = "1.2.840.10008.5.1.4.1.2.2.1"; //$NON-NLS-1$

	private static final List<FilterTag> FILTER_TAGS = createFilterTags();

	public DicomDataInfoNode(DicomDataProviderIdentifier dpi) throws DicomException {
		// The configuration is read on each construction, so changes apply to nodes created
		// afterwards. The three flags come from the node's properties.
		super(dpi, new DicomDatabaseAccess(dpi, getExtendedNegotiation(),
				!dpi.isEnabled(NodeProperty.KeepAlive),
				dpi.isEnabled(NodeProperty.MultivaluesUIDsSupported),
				dpi.isEnabled(NodeProperty.noExtendedNegotiation)));
	}

	private static byte[] getExtendedNegotiation() {
		ExtendedNegotiation extNeg = DicomConfigurationFactory.getConfiguration().getQRExtendedNegotiation()
				.get(STUDY_ROOT_FIND);
		// Null when nothing is configured for Study Root.
		return extNeg != null ? extNeg.getInformation() : null;
	}

	/**
	 * The attributes C-FIND matches and returns on each level.
	 */
	private static List<FilterTag> createFilterTags() {
		List<FilterTag> tags = new ArrayList<FilterTag>();
		FilterLevel[] levels = { FilterLevel.Patient, FilterLevel.Study, FilterLevel.Series, FilterLevel.Image };
		// Row i of DicomCFindConst.TAGS belongs to levels[i]: 0 Patient, 1 Study, 2 Series, 3
		// Image.
		for (int i = 0; i < levels.length; i++) {
			for (int tag : DicomCFindConst.TAGS[i]) {
				tags.add(FilterTag.createDicomFilterTag(tag, levels[i]));
			}
		}
		// One unmodifiable list, shared by all nodes and used for both search and result tags.
		return Collections.unmodifiableList(tags);
	}

	@Override
	public String getType() {
		// Taken from the identifier, so a node made by the WADO provider reports the WADO type,
		// not TYPE.
		return getIdentifier().getType();
	}

	/**
	 * @return the called AE title of the archive
	 */
	@Override
	public String getSourceAET() {
		return getDicomNode().getCalledAET();
	}

	@Override
	public List<FilterTag> getSearchTags() {
		return FILTER_TAGS;
	}

	@Override
	public List<FilterTag> getResultTags() {
		return FILTER_TAGS;
	}
}
