package com.renvorio.pacs.base.util;

import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IModalitiesInStudyProvider;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.DataInfoNodeProviderFactory;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.node.config.DataInfoNodeConfigurationUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Helpers on studies, series and datasets: modalities of a study, values of the first series,
 * typed values, SOP class kinds and sequence paths of query keys.
 */
@SuppressWarnings("nls")
public class DicomUtils {

	/**
	 * Separator of the modalities in the text.
	 */
	private static final String MODALITY_SEPARATOR = "/";

	/**
	 * Modality of the one series of a stored session study.
	 */
	private static final String SESSION_MODALITY = "KO";

	/**
	 * Data node type of DICOM nodes given by AE title, host and port.
	 */
	private static final String DICOM_NODE_TYPE = "AGFADICOMWADO";

	/**
	 * Query keys that stand in an item of the Request Attributes Sequence.
	 */
	private static final Set<Integer> REQUEST_ATTRIBUTES_KEYS = new HashSet<Integer>(Arrays.asList(
			Tag.RequestedProcedureID, Tag.ScheduledProcedureStepID, Tag.ScheduledProcedureStepDescription));

	private DicomUtils() {
	}

	/**
	 * @param sorted
	 *            sort the modalities alphabetically, else keep their order
	 * @param unique
	 *            name each modality once (ignoring case)
	 * @param includeSeriesModalities
	 *            add the modalities of the series of the study already known
	 * @return the modalities of the study separated by "/", an empty string if there is none
	 */
	public static String getModalitiesInStudiesAsString(IStudyInfo study, boolean sorted, boolean unique,
			boolean includeSeriesModalities) {
		// Copied, so adding series modalities leaves the study's set unchanged. Here the study's
		// modalities must not be null.
		List<String> modalities = new ArrayList<String>(study.getModalitiesInStudy());
		if (includeSeriesModalities && study.childrenAvailable()) {
			for (IDataInfo series : study.children()) {
				String modality = series.getString(Tag.Modality);
				if (modality != null) {
					modalities.add(modality);
				}
			}
		}
		// With no modalities this overload returns an empty string, while the other overloads
		// return null.
		return String.join(MODALITY_SEPARATOR, arrange(modalities, sorted, unique));
	}

	/**
	 * @return the modalities of the study separated by "/", null if there is none
	 * @see #getModalitiesInStudiesAsString(IStudyInfo, boolean, boolean, boolean)
	 */
	public static String getModalitiesInStudiesAsString(IModalitiesInStudyProvider study, boolean sorted,
			boolean unique) {
		return emptyToNull(String.join(MODALITY_SEPARATOR, arrange(study.getModalitiesInStudy(), sorted, unique)));
	}

	/**
	 * @param studyAttributes
	 *            attributes of a study with Modalities in Study
	 * @return the modalities of the study separated by "/", null if there is none
	 * @see #getModalitiesInStudiesAsString(IStudyInfo, boolean, boolean, boolean)
	 */
	public static String getModalitiesInStudiesAsString(Attributes studyAttributes, boolean sorted, boolean unique) {
		String[] modalities = studyAttributes == null ? null : studyAttributes.getStrings(Tag.ModalitiesInStudy);
		return emptyToNull(String.join(MODALITY_SEPARATOR,
				arrange(modalities == null ? Collections.<String>emptyList() : Arrays.asList(modalities), sorted, unique)));
	}

	/**
	 * @param sorted
	 *            sort the modalities alphabetically
	 * @return the modalities of the study (each once), null if there is none
	 */
	public static String[] getModalitiesInStudy(IStudyInfo study, boolean sorted) {
		List<String> modalities = arrange(study.getModalitiesInStudy(), sorted, true);
		return modalities.isEmpty() ? null : modalities.toArray(new String[modalities.size()]);
	}

	private static String emptyToNull(String text) {
		// Never null here, since String.join always returns a string.
		return text.isEmpty() ? null : text;
	}

	/**
	 * Drops blank values; trims the others.
	 */
	private static List<String> arrange(Collection<String> modalities, boolean sorted, boolean unique) {
		List<String> result = new ArrayList<String>();
		Set<String> seen = new HashSet<String>();
		if (modalities != null) {
			for (String modality : modalities) {
				if (modality == null || modality.trim().isEmpty()) {
					continue;
				}
				String m = modality.trim();
				// Duplicates are found ignoring case, but the first spelling is kept. Example:
				// "CT", "ct", "MR" give "CT/MR".
				if (!unique || seen.add(m.toUpperCase())) {
					result.add(m);
				}
			}
		}
		if (sorted) {
			// Sorting comes after removing duplicates and is case-sensitive, so "mr", "CT" give
			// "CT/mr".
			Collections.sort(result);
		}
		return result;
	}

	/**
	 * @return the first series of the study, null if it has none
	 */
	public static ISeriesInfo getFirstSeries(IStudyInfo study) {
		// Children that are not series are skipped. The first match in the study's list order
		// wins.
		List<IDataInfo> series = study.children(Level.Series);
		if (series != null) {
			for (IDataInfo el : series) {
				if (el instanceof ISeriesInfo) {
					return (ISeriesInfo) el;
				}
			}
		}
		return null;
	}

	/**
	 * @param dataInfo
	 *            a study
	 * @return the value of the tag in the first series of the study, null if it has none
	 */
	public static String getStringFromFirstSeries(IDataInfo dataInfo, int tag) {
		ISeriesInfo series = dataInfo instanceof IStudyInfo ? getFirstSeries((IStudyInfo) dataInfo) : null;
		return series == null ? null : series.getString(tag);
	}

	/**
	 * @param dataInfo
	 *            a study
	 * @return the person name of the tag in the first series of the study, null if it has none
	 */
	public static PersonName getPersonNameFromFirstSeries(IDataInfo dataInfo, int tag) {
		String name = getStringFromFirstSeries(dataInfo, tag);
		// An empty value gives null instead of an empty PersonName.
		return name == null || name.isEmpty() ? null : new PersonName(name);
	}

	/**
	 * @return all values of the tag separated by backslash, an empty string if there is none
	 */
	public static String getString(Attributes dataset, int tag) {
		String[] values = dataset.getStrings(tag);
		// Values are joined with the DICOM value separator. Example: {"A", "B"} gives A\B.
		return values == null ? "" : String.join("\\", values);
	}

	/**
	 * @return the value of the tag typed by its VR: a date for DA, DT and TM, an integer for IS, SL,
	 *         SS, UL and US, a double for DS, FL and FD, else the text; null if there is no value
	 */
	public static Object getObject(Attributes dataset, int tag) {
		// A tag that is present but has an empty value also gives null.
		if (!dataset.containsValue(tag)) {
			return null;
		}
		VR vr = dataset.getVR(tag);
		if (vr == null) {
			// The dictionary supplies the VR when the dataset gives none.
			vr = ElementDictionary.vrOf(tag, null);
		}
		switch (vr) {
		case DA:
		case DT:
		case TM:
			return dataset.getDate(tag);
		case IS:
		case SL:
		case SS:
		case UL:
		case US:
			// Only the first value of a multi-valued element is returned.
			return dataset.getInt(tag, 0);
		case DS:
		case FL:
		case FD:
			return dataset.getDouble(tag, 0);
		default:
			return dataset.getString(tag);
		}
	}

	/**
	 * @return true for a study that holds a stored session: only key objects in one series
	 */
	public static boolean isSessionStudy(IStudyInfo study) {
		Set<String> modalities = study.getModalitiesInStudy();
		// Exactly one modality, and it must be KO.
		if (modalities == null || modalities.size() != 1 || !modalities.contains(SESSION_MODALITY)) {
			return false;
		}
		// A missing series count is taken as 1, so then the modality check alone decides.
		return study.getAttributes().getInt(Tag.NumberOfStudyRelatedSeries, 1) == 1;
	}

	public static boolean isSecondaryCapture(String sopClassUID) {
		// A null UID gives false without querying UIDUtilities.
		return sopClassUID != null && UIDUtilities.isType(sopClassUID, UIDType.SecondaryCapture);
	}

	public static boolean isVideoData(String sopClassUID) {
		return sopClassUID != null && UIDUtilities.isType(sopClassUID, UIDType.Video);
	}

	/**
	 * @return the path (sequence tag, item index, ..., tag) of a query key that stands in a sequence,
	 *         null for a key at the top level
	 */
	public static int[] getFullTagPath(int tag) {
		if (REQUEST_ATTRIBUTES_KEYS.contains(tag)) {
			// Example: RequestedProcedureID gives {RequestAttributesSequence, 0,
			// RequestedProcedureID}, meaning the first item. This is the path format of
			// Dcm4cheUtils.
			return new int[] { Tag.RequestAttributesSequence, 0, tag };
		}
		// A null path makes Dcm4cheUtils.getNestedDataset use the dataset itself.
		return null;
	}

	/**
	 * Creates the data node of a DICOM node, the same way as a service node given as
	 * calledAET@host:port.
	 *
	 * @throws Exception
	 *             if no data node provider serves DICOM nodes or the node cannot be created
	 */
	public static IDataInfoNode createDataInfoNode(String name, IDicomNode node) throws Exception {
		IDataInfoNodeProvider provider = DataInfoNodeProviderFactory.getInstance().getDataNodeProvider(DICOM_NODE_TYPE);
		if (provider == null) {
			throw new Exception("No data node provider of type " + DICOM_NODE_TYPE);
		}
		Properties properties = new Properties();
		// Properties rejects null values, so calledAET and host must not be null.
		properties.put("calledAET", node.getCalledAET());
		properties.put("host", node.getHost());
		properties.put("port", Integer.toString(node.getPort()));
		// The WADO address is derived from the host alone.
		properties.put("wadoURI", DataInfoNodeConfigurationUtilities.getDefaultWadoURI(node.getHost()));
		return provider.createDataNode(name, properties);
	}
}
