package com.renvorio.pacs.data.lw.dicomdir;

import com.renvorio.pacs.data.shared.dicom.DicomDirRecordType;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.icon.impl.ImagePixelIconProvider;
import com.renvorio.pacs.data.shared.instanceinfo.impl.URIInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.IDataNodeErrorCounter;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.util.SafeClose;

/**
 * Reads the patients, studies, series and instances of a DICOMDIR (PS3.10 media file set) into a
 * data info tree. The directory records are linked by their byte offsets in the DICOMDIR file.
 * Each instance refers to its file (Referenced File ID, relative to the DICOMDIR) through a
 * {@link URIInstanceInfo}; the files are read when their images are loaded, or, with
 * {@link #setReadDicomFiles(boolean)} or for an image record without its frame count, already here
 * for their full header.
 * <p>
 * All records of the DICOMDIR are read; the filter is not applied.
 */
public class DicomDirDataInfoSource {

	/**
	 * Failures of single files are logged and counted on the node; they do not fail the read.
	 */
	private static final ALogger log = ALogger.getLogger(DicomDirDataInfoSource.class);

	/**
	 * Directory structure attributes that are not copied into the data infos.
	 */
	private static final int[] RECORD_TAGS = { Tag.OffsetOfTheNextDirectoryRecord, Tag.RecordInUseFlag,
			Tag.OffsetOfReferencedLowerLevelDirectoryEntity, Tag.DirectoryRecordType, Tag.PrivateRecordUID,
			Tag.ReferencedFileID, Tag.ReferencedSOPClassUIDInFile, Tag.ReferencedSOPInstanceUIDInFile,
			Tag.ReferencedTransferSyntaxUIDInFile, Tag.ReferencedRelatedGeneralSOPClassUIDInFile,
			Tag.IconImageSequence };

	private final String dicomdirURL;
	private final ImagePixelIconProvider iconProvider;
	private final DicomDirDataInfoNode node;

	private boolean readDicomFiles = false;

	private IRootInfo root;

	public DicomDirDataInfoSource(String dicomdirURL, ImagePixelIconProvider iconProvider, DicomDirDataInfoNode node) {
		this.dicomdirURL = dicomdirURL;
		this.iconProvider = iconProvider;
		this.node = node;
	}

	/**
	 * @param readDicomFiles
	 *            true to read the header of every referenced file into its object info
	 */
	public void setReadDicomFiles(boolean readDicomFiles) {
		this.readDicomFiles = readDicomFiles;
	}

	/**
	 * Reads the DICOMDIR.
	 * 
	 * @return the root of the patients of the DICOMDIR
	 * @throws IOException
	 *             if the DICOMDIR cannot be read
	 */
	public IRootInfo getDataInfo(IFilter filter) throws IOException {
		// Relative file IDs are resolved against this URL.
		URL url = new URL(dicomdirURL);
		Attributes dicomdir;
		InputStream in = null;
		try {
			in = url.openStream();
			DicomInputStream dis = new DicomInputStream(in);
			dis.readFileMetaInformation();
			dicomdir = dis.readDataset(-1, -1);
		} finally {
			SafeClose.close(in);
		}

		// Records are keyed by their byte position, which the offset attributes of other records
		// point to.
		Map<Long, Attributes> records = new HashMap<>();
		Sequence seq = dicomdir.getSequence(Tag.DirectoryRecordSequence);
		if (seq != null) {
			for (Attributes record : seq) {
				records.put(record.getItemPosition(), record);
			}
		}

		IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
		IRootInfo newRoot = factory.createRootInfo(dicomdirURL);
		// Offsets are unsigned 32-bit values, masked so that values at or above 2^31 stay
		// positive.
		long offset = dicomdir.getInt(Tag.OffsetOfTheFirstDirectoryRecordOfTheRootDirectoryEntity, 0) & 0xFFFFFFFFL;
		for (Attributes record : siblings(records, offset)) {
			if (DicomDirRecordType.Patient.dicom().equals(record.getString(Tag.DirectoryRecordType))) {
				Attributes attrs = infoAttributes(record);
				// A patient listed in several records is merged into one info by its patient key.
				IPatientInfo patient = (IPatientInfo) findChild(newRoot, DataInfoUtilities.compilePatientKey(attrs));
				if (patient == null) {
					patient = factory.createPatientInfo(newRoot, attrs, DataInfoUtilities.compilePatientKey(attrs));
					newRoot.addChild(patient);
				}
				readStudies(factory, records, record, patient, url);
			}
		}
		// root is replaced only after a complete read, so a failed read keeps the previous tree
		// for getRetriever.
		root = newRoot;
		return newRoot;
	}

	private void readStudies(IDataInfoFactory factory, Map<Long, Attributes> records, Attributes patientRecord,
			IPatientInfo patient, URL url) {
		for (Attributes record : lowerRecords(records, patientRecord)) {
			if (DicomDirRecordType.Study.dicom().equals(record.getString(Tag.DirectoryRecordType))) {
				Attributes attrs = infoAttributes(record);
				String studyUID = attrs.getString(Tag.StudyInstanceUID);
				// Duplicate study records merge into one study info.
				IStudyInfo study = (IStudyInfo) findChild(patient, studyUID);
				if (study == null) {
					study = factory.createStudyInfo(patient, attrs, studyUID);
					patient.addChild(study);
				}
				readSeries(factory, records, record, study, url);
			}
		}
	}

	private void readSeries(IDataInfoFactory factory, Map<Long, Attributes> records, Attributes studyRecord,
			IStudyInfo study, URL url) {
		for (Attributes record : lowerRecords(records, studyRecord)) {
			if (DicomDirRecordType.Series.dicom().equals(record.getString(Tag.DirectoryRecordType))) {
				Attributes attrs = infoAttributes(record);
				// The study UID is taken from the enclosing study, since series records need not
				// carry it.
				attrs.setString(Tag.StudyInstanceUID, VR.UI, study.getKey());
				String seriesUID = attrs.getString(Tag.SeriesInstanceUID);
				ISeriesInfo series = (ISeriesInfo) findChild(study, seriesUID);
				if (series == null) {
					series = factory.createSeriesInfo(study, attrs, seriesUID);
					study.addChild(series);
				}
				readInstances(factory, records, record, series, url);
			}
		}
	}

	private void readInstances(IDataInfoFactory factory, Map<Long, Attributes> records, Attributes seriesRecord,
			ISeriesInfo series, URL url) {
		for (Attributes record : lowerRecords(records, seriesRecord)) {
			String[] fileID = record.getStrings(Tag.ReferencedFileID);
			// The UID in the file wins over a plain SOP Instance UID in the record.
			String iuid = record.getString(Tag.ReferencedSOPInstanceUIDInFile, record.getString(Tag.SOPInstanceUID, null));
			if (fileID == null || fileID.length == 0 || iuid == null) {
				// no instance record, e.g. a private record without file
				continue;
			}
			Attributes attrs = infoAttributes(record);
			attrs.setString(Tag.SOPInstanceUID, VR.UI, iuid);
			String cuid = record.getString(Tag.ReferencedSOPClassUIDInFile, null);
			if (cuid != null) {
				attrs.setString(Tag.SOPClassUID, VR.UI, cuid);
			}
			String tsuid = record.getString(Tag.ReferencedTransferSyntaxUIDInFile, null);
			if (tsuid != null) {
				attrs.setString(Tag.TransferSyntaxUID, VR.UI, tsuid);
			}
			// The series' parent is the study, so its key is the study UID.
			attrs.setString(Tag.StudyInstanceUID, VR.UI, series.getTreeParent().getKey());
			attrs.setString(Tag.SeriesInstanceUID, VR.UI, series.getKey());

			URI uri;
			try {
				uri = fileURI(url, fileID);
			} catch (URISyntaxException | IOException e) {
				log.warn("Invalid file ID in DICOMDIR: " + String.join("\\", fileID), e);
				countDamagedFile();
				continue;
			}
			// an image record need not carry the frame count (type 3), which the image objects are made by
			if (readDicomFiles || DicomDirRecordType.Image.dicom().equals(record.getString(Tag.DirectoryRecordType))
					&& !record.containsValue(Tag.NumberOfFrames)) {
				Attributes header = readHeader(uri);
				if (header != null) {
					attrs.addAll(header);
					// The header's transfer syntax, from its file meta information, wins over the
					// one in the record.
					tsuid = attrs.getString(Tag.TransferSyntaxUID, tsuid);
				}
			}

			IObjectInfo object = factory.createObjectInfo(series, attrs, iuid);
			object.setInstanceInfo(new URIInstanceInfo(uri, tsuid));
			// The icon is set only when addChild accepts the object.
			if (series.addChild(object)) {
				Attributes icon = record.getNestedDataset(Tag.IconImageSequence);
				if (icon != null && iconProvider != null) {
					iconProvider.putIcon(object, icon);
				}
			}
		}
	}

	/**
	 * @return the header of the file up to its pixel data, with the transfer syntax of its file
	 *         meta information, or null if the file cannot be read
	 */
	private Attributes readHeader(URI uri) {
		InputStream in = null;
		try {
			in = uri.toURL().openStream();
			DicomInputStream dis = new DicomInputStream(in);
			Attributes fmi = dis.readFileMetaInformation();
			// Stops before the pixel data, so the frames are not read here.
			Attributes header = dis.readDataset(-1, Tag.PixelData);
			if (fmi != null && fmi.containsValue(Tag.TransferSyntaxUID)) {
				header.setString(Tag.TransferSyntaxUID, VR.UI, fmi.getString(Tag.TransferSyntaxUID));
			}
			return header;
		} catch (IOException e) {
			log.warn("Could not read DICOM file " + uri, e);
			countDamagedFile();
			return null;
		} finally {
			SafeClose.close(in);
		}
	}

	private void countDamagedFile() {
		if (node instanceof IDataNodeErrorCounter) {
			((IDataNodeErrorCounter) node).incrementErrorCounter();
		}
	}

	/**
	 * The file ID components are relative to the directory of the DICOMDIR.
	 */
	static URI fileURI(URL dicomdirURL, String[] fileID) throws URISyntaxException, IOException {
		// Components are joined with "/", e.g. file:/media/DICOMDIR with IMAGES, IM1 gives
		// file:/media/IMAGES/IM1.
		URL fileURL = new URL(dicomdirURL, String.join("/", fileID));
		// The multi-argument constructor quotes characters not allowed in a URI. Query and
		// fragment are dropped.
		return new URI(fileURL.getProtocol(), fileURL.getUserInfo(), fileURL.getHost(), fileURL.getPort(),
				fileURL.getPath(), null, null);
	}

	/**
	 * @return a copy of the record without the directory structure attributes
	 */
	private static Attributes infoAttributes(Attributes record) {
		// A copy, so the records in the map keep their structure attributes.
		Attributes attrs = new Attributes(record);
		for (int tag : RECORD_TAGS) {
			attrs.remove(tag);
		}
		return attrs;
	}

	/**
	 * @return the records of the lower level directory entity of record
	 */
	private static List<Attributes> lowerRecords(Map<Long, Attributes> records, Attributes record) {
		return siblings(records, record.getInt(Tag.OffsetOfReferencedLowerLevelDirectoryEntity, 0) & 0xFFFFFFFFL);
	}

	/**
	 * Follows the chain of next record offsets from offset; records not in use are left out.
	 */
	private static List<Attributes> siblings(Map<Long, Attributes> records, long offset) {
		List<Attributes> result = new ArrayList<>();
		Set<Long> visited = new HashSet<>();
		// An offset of 0 ends the chain; an offset already visited ends it as well, so a cyclic
		// chain terminates.
		while (offset != 0 && visited.add(offset)) {
			Attributes record = records.get(offset);
			if (record == null) {
				log.warn("No directory record at offset " + offset);
				break;
			}
			// An absent flag counts as in use; only 0 marks an inactive record.
			if (record.getInt(Tag.RecordInUseFlag, 0xFFFF) != 0) {
				result.add(record);
			}
			offset = record.getInt(Tag.OffsetOfTheNextDirectoryRecord, 0) & 0xFFFFFFFFL;
			// a record never points back to itself; this stops a damaged chain
			if (records.get(offset) == record) {
				break;
			}
		}
		return result;
	}

	private static IDataInfo findChild(IDataInfo parent, String key) {
		if (parent.childrenAvailable()) {
			for (IDataInfo child : parent.children()) {
				if (child.getKey().equals(key)) {
					return child;
				}
			}
		}
		return null;
	}

	/**
	 * @return the retriever giving the children of the data infos read by the last
	 *         {@link #getDataInfo(IFilter)}, or null before
	 */
	public IDataInfoRetriever getRetriever() {
		// Captured now, so later reads do not change what this retriever returns.
		final IRootInfo loaded = root;
		if (loaded == null) {
			return null;
		}
		return new IDataInfoRetriever() {
			@Override
			public List<IDataInfo> getDataInfo(IDataInfo parent, Level retrieveLevel) {
				IDataInfo original = find(loaded, parent);
				// Null for a parent unknown to the loaded tree or without children.
				if (original == null || !original.childrenAvailable()) {
					return null;
				}
				List<IDataInfo> children = new ArrayList<>();
				for (IDataInfo child : original.children()) {
					// Children are copied and reparented to the caller's parent; the loaded tree
					// itself is never handed out.
					IDataInfo copy = child.deepCopy(false);
					copy.setTreeParent(parent);
					children.add(copy);
				}
				return children;
			}
		};
	}

	/**
	 * @return the data info of the loaded tree with the level and key of info, or null
	 */
	private static IDataInfo find(IDataInfo tree, IDataInfo info) {
		// A match needs both level and key, since keys of different levels may coincide.
		if (tree.getHierarchyLevel() == info.getHierarchyLevel() && tree.getKey().equals(info.getKey())) {
			return tree;
		}
		// The search does not descend below the object level.
		if (tree.getHierarchyLevel() == Level.Object || !tree.childrenAvailable()) {
			return null;
		}
		for (IDataInfo child : tree.children()) {
			IDataInfo found = find(child, info);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
