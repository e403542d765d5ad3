/*
 * Runs DICOM C-FIND queries against one node through a single DicomCompositeCFindSCU and turns the
 * answers into a tree of patient, study, series and object info objects. Every query method first
 * calls checkConnection, builds a request from a cached per-level template of return keys plus the
 * caller's matching keys, sends it, and calls releaseConnection in a finally block, so the
 * connection is dropped after each call when closeImmediately is set. Results are grouped by
 * compound keys so that each child is attached to exactly one parent created from the same
 * answers. The query methods are synchronized, which serializes use of the shared connection and
 * the template cache.
 */
package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.QueryRetrieveLevel;
import com.renvorio.pacs.data.dicom.comm.DicomCFindConst;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCFindSCU;
import com.renvorio.pacs.data.dicom.comm.QueryRetrieveInformationModel;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public abstract class AbstractDicomDatabaseAccess implements IDicomDatabaseAccess {

	/**
	 * Shared by all instances; connection close failures and query failures are logged here before
	 * being rethrown, swallowed or turned into an empty or null result.
	 */
	private final static ALogger log = ALogger.getLogger(AbstractDicomDatabaseAccess.class);

	/** A DataInfo factory */
	protected final static IDataInfoFactory diFact = DataInfoFactoryProvider.getInstance();

	/** Used communication class to retrieve the data */
	protected DicomCompositeCFindSCU cfind;

	/** Flag indicating that an Agfa node is queried */
	protected boolean isAgfaNode;

	/**
	 * Read by releaseConnection after every query; when false the connection opened by
	 * checkConnection stays open for the next call.
	 */
	protected boolean closeImmediately;

	/**
	 * Sorted list of IMAGE_TAGS plus patient name, ID and issuer, built lazily by initTags and
	 * excluded when a series dataset is derived from an object-level answer in
	 * getSeriesAndObjectInfo.
	 */
	private int[] notSeriesTags;
	
	/**
	 * Overwritten in the constructor from configuration; when false getObjectTags2Delete strips
	 * nothing and object infos keep every returned attribute.
	 */
	private boolean reduceMemory = true;

	/**
	 * Constructor
	 *
	 * @param dn
	 *            {@link IDicomNode}
	 * @param extInfo
	 *            Field loaded from the association of the trust worthy
	 *            foreign
	 * @param closeImmediately
	 *            if true, the DICOM connection is closed immediately after a
	 *            query; otherwise, the connection is kept alive for possible
	 *            further queries
	 * @param noExtendedNegotation
	 *            if true, only the standard query classes are used
	 * @throws DicomException
	 *             in case of failure
	 */
	public AbstractDicomDatabaseAccess(IDicomNode dn, byte[] extInfo,
			boolean closeImmediately, boolean noExtendedNegotation) throws DicomException {
		// Extended negotiation off selects the standard-only query class list; the flag is also
		// passed on so the SCU can act on it.
		cfind = new DicomCompositeCFindSCU(dn,
				(noExtendedNegotation ?
						DicomCompositeCFindSCU.DefaultStandardQueryClassUIDs :
						DicomCompositeCFindSCU.DefaultQueryClassUIDs),
				extInfo, noExtendedNegotation);
		// isAgfaNode is set by a case-insensitive substring match on the provider type, using the
		// English locale so the upper-casing does not vary with the default locale.
		if (dn instanceof IDataProviderIdentifier) {
			isAgfaNode = ((IDataProviderIdentifier) dn).getType().toUpperCase(
					Locale.ENGLISH).contains("AGFA");
		}
		this.closeImmediately = closeImmediately;
		
		// The field initializer's true is only a default; the configured value always replaces it
		// here.
		this.reduceMemory = ConfigurationProviderFactory.getConfig().getBoolean("listtext.dicom.device.config.ReduceFindMemory");
	}

	/**
	 * Builds notSeriesTags once, before the first connect.
	 */
	private void initTags() {
		List<Integer> newTags = new ArrayList<Integer>(DicomCFindConst.IMAGE_TAGS.length);
		for (int i = 0; i < DicomCFindConst.IMAGE_TAGS.length; i++)
			newTags.add(DicomCFindConst.IMAGE_TAGS[i]);
		newTags.add(Tag.PatientName);
		newTags.add(Tag.PatientID);
		newTags.add(Tag.IssuerOfPatientID);

		notSeriesTags = new int[newTags.size()];
		for (int i=0; i < newTags.size(); i++)
			notSeriesTags[i] = newTags.get(i);

		// Sorted because Attributes.addNotSelected looks the excluded tags up by binary search.
		Arrays.sort(notSeriesTags);
	}

	/**
	 * Closes the connection when the instance is garbage collected, for connections left open by
	 * closeImmediately being false.
	 */
	@Override
	protected void finalize() throws Throwable {
		cfind.close();
		super.finalize();
	}

	/**
	 * Try to connect to the node if there is no connection
	 *
	 * @throws Exception
	 *             in case of failure
	 */
	protected void checkConnection() throws Exception {
		// An open connection is reused as is; tags are initialized only on the path that is about
		// to connect for the first time or reconnect.
		if (cfind.isConnected())
			return;
		if (notSeriesTags == null)
			initTags();
		cfind.connect();
	}

	/**
	 * Release the connection if "close immediately" was set to true
	 */
	protected void releaseConnection() {
		// Close errors are logged and swallowed, because this runs in finally blocks and must not
		// replace the query's own result or exception.
		if (closeImmediately) {
			try {
				cfind.close();
			} catch (Exception e) {
				log.error("Error", e);
			}
		}
	}

	/**
	 * Do a query search
	 *
	 * @param filter
	 * @param additionalSearchTable
	 * @param qrl
	 * @return See above
	 * @throws Exception
	 *             in case of failure
	 */
	private List<Attributes> getSearch(IFilter filter,
			Attributes additionalSearchTable, Level qrl) throws Exception {
		// Delegates with the filter's matching datasets for the requested level, one C-FIND
		// request per dataset.
		return getSearch(filter.getLevel(qrl), additionalSearchTable, qrl);
	}

	/**
	 * @param searchTables
	 * @param additionalSearchTable
	 * @param qrl
	 * @return See above
	 * @throws Exception
	 *             in case of failure
	 */
	private synchronized List<Attributes> getSearch(
			List<Attributes> searchTables, Attributes additionalSearchTable,
			Level qrl) throws Exception {
		// Answers from every search table and every split piece are concatenated in order; any
		// failure is logged with the level and rethrown, so no partial list is returned.
		List<Attributes> result = new ArrayList<>();
		try {
			checkConnection();
			// An empty additional table is treated as absent, which lets the raw search table be
			// sent unchanged when the SCU does not need initial return tags.
			if (additionalSearchTable != null
					&& additionalSearchTable.isEmpty())
				additionalSearchTable = null;
			// Each search table is passed through DicomCFindUtilities.splitListOfUIDMatching and
			// each resulting piece is sent as its own C-FIND.
			for (Attributes searchTable : searchTables) {
				List<Attributes> splittedSearchTables = DicomCFindUtilities
						.splitListOfUIDMatching(searchTable);
				for (Attributes splittedSearchTable : splittedSearchTables) {
					Attributes search = null;
					// Merge order is template, then additional keys, then the piece's own keys, so
					// values added later replace the template's empty return keys for the same
					// tag.
					if (cfind.isInitReturnTags() || additionalSearchTable != null) {
						search = fillDataset(qrl, null);
						if (additionalSearchTable != null)
							search.addAll(additionalSearchTable);
						search.addAll(splittedSearchTable);
					} else {
						search = splittedSearchTable;
					}
					result.addAll(cfind.find(search,
							QueryRetrieveLevel.get(qrl)));
				}
			}
		} catch (Exception e) {
			log.warn("CFind problem on " + qrl, e);
			throw e;
		} finally {
			releaseConnection();
		}
		return result;
	}

	/**
	 * Unlike the list variant, which throws, this returns null on failure, so callers can tell a
	 * failed query from an empty result; an empty list means success with no matches.
	 */
	private synchronized List<Attributes> getSearch(Attributes searchTable, Level qrl) {
		// Stays null until the first answer arrives; if splitting yields no pieces it is turned
		// into an empty list at the end, and only the catch block returns null.
		List<Attributes> result = null;
		try {
			checkConnection();
			List<Attributes> splittedSearchTables = DicomCFindUtilities
					.splitListOfUIDMatching(searchTable);
			for (Attributes splittedSearchTable : splittedSearchTables) {
				Attributes search = null;
				// Unlike the list variant, no additional search table is merged here, so the
				// template is used only when the SCU asks for initial return tags.
				if (cfind.isInitReturnTags()) {
					search = fillDataset(qrl, null);
					search.addAll(splittedSearchTable);
				} else {
					search = splittedSearchTable;
				}
				List<Attributes> ret = cfind.find(search,
						QueryRetrieveLevel.get(qrl));
				if (result == null)
					result = new ArrayList<>(ret);
				else
					result.addAll(ret);
			}
		} catch (Exception e) {
			log.warn("CFind problem", e);
			return null;
		} finally {
			releaseConnection();
		}
		if (result == null) {
			result = new ArrayList<>(0);
		}
		return result;
	}

	/**
	 * Sends the dataset straight to the SCU without checkConnection, template, splitting or
	 * releaseConnection.
	 */
	@Override
	public List<Attributes> rawDicomSearch(Attributes search, String tuid)
			throws DicomException {
		return cfind.cFind(search);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized List<Attributes> getRelationalSearch(
			List<Attributes> searchTables, Attributes additionalSearchTable,
			Level qrl) throws Exception {
		// Same request building as the list-based getSearch, but the template covers every level
		// from Patient down to qrl and exceptions propagate without being logged here.
		try {
			List<Attributes> result = new ArrayList<>();
			checkConnection();
			for (Attributes searchTable : searchTables) {
				List<Attributes> splittedSearchTables = DicomCFindUtilities
						.splitListOfUIDMatching(searchTable);
				for (Attributes splittedSearchTable : splittedSearchTables) {
					Attributes search = null;
					if (cfind.isInitReturnTags() || additionalSearchTable != null) {
						search = createRelationalDataset(qrl);
						if (additionalSearchTable != null)
							search.addAll(additionalSearchTable);
						search.addAll(splittedSearchTable);
					} else {
						search = splittedSearchTable;
					}
					result.addAll(cfind.find(search, QueryRetrieveLevel.get(qrl)));
				}
			}
			return result;
		} finally {
			releaseConnection();
		}
	}

	/**
	 * Cancel the current query
	 */
	@Override
	public void cancel() {
		cfind.cancel();
	}

	/**
	 * Queries bottom-up from leafQRL to Study, feeding the UIDs found at each level into the next
	 * level's query, then rebuilds the tree top-down. Example for leafQRL Object: the Object
	 * query's SeriesInstanceUIDs restrict the Series query, whose StudyInstanceUIDs (added
	 * alongside the kept series UIDs) restrict the Study query; objects are then attached to
	 * series, series to studies and studies to patients.
	 */
	@Override
	public List<IDataInfo> getHierarchicalDataInfo(IFilter filter, Level rootQRL,
			Level leafQRL) throws Exception {
		// A node that supports only patient and study levels cannot answer deeper queries, so both
		// levels are capped at Study.
		if (QueryRetrieveInformationModel.PatientStudyOnly == cfind.getQueryRetrieveInformationModel()) {
			if (rootQRL.getLevel() > Level.Study.getLevel())
				rootQRL = Level.Study;
			if (leafQRL.getLevel() > Level.Study.getLevel())
				leafQRL = Level.Study;
		}

		List<Attributes> patientDatasets = null;
		List<Attributes> studyDatasets = null;
		List<Attributes> seriesDatasets = null;
		List<Attributes> objectDatasets = null;

		// Shared across loop iterations and only grows, so the Study query carries both the series
		// UID list and the study UID list.
		Attributes additionalSearchTable = new Attributes();
		boolean nothingFound = false;
		// Runs only when leafQRL is Study or deeper; for a Patient leaf no datasets are fetched
		// here.
		for (int i= leafQRL.getLevel(); i >= Level.Study.getLevel(); i--) {
			Level qrl = Level.get(i);
			switch (qrl) {
			case Study:
				studyDatasets  = doHierarchicalDataInfoForStudy(filter, additionalSearchTable, qrl);
				break;
			case Series:
				seriesDatasets  = getSearch(filter, additionalSearchTable, qrl);
				// An empty answer at any level means no parent can match either, so the whole
				// query ends with an empty list.
				if (seriesDatasets.size() == 0) {
					nothingFound = true;
				} else {
					List<String> ids = extractIDs(seriesDatasets, Tag.StudyInstanceUID);
					additionalSearchTable.setString(Tag.StudyInstanceUID,
							VR.UI, ids.toArray(new String[ids.size()]));
				}
				break;
			case Object:
				objectDatasets  = getSearch(filter, additionalSearchTable, qrl);
				if (objectDatasets.size() == 0) {
					nothingFound = true;
				} else {
					List<String> ids = extractIDs(objectDatasets, Tag.SeriesInstanceUID);
					additionalSearchTable.setString(Tag.SeriesInstanceUID,
							VR.UI, ids.toArray(new String[ids.size()]));
				}
				break;
			default:
				break;
			}
			if (nothingFound)
				break;
		}
		if (nothingFound)
			return new ArrayList<IDataInfo> ();

		Map<String, IPatientInfo> patients = null;
		Map<String, IStudyInfo> studies = null;
		Map<String, ISeriesInfo> series = null;
		Map<String, IObjectInfo> objects = null;

		// With the study-root model there is no patient level, so patients are derived from study
		// answers; when no study query ran yet, one is built from every pairing of the filter's
		// patient and study datasets, skipping empty pairs.
		if (QueryRetrieveInformationModel.StudyRoot == cfind.getQueryRetrieveInformationModel()) {
			if (studyDatasets == null) {
				List<Attributes> searchTables = new ArrayList<>();
				List<Attributes> pats = filter.getLevel(Level.Patient);
				List<Attributes> stys = filter.getLevel(Level.Study);
				for (Attributes pat : pats) {
					for (Attributes sty : stys) {
						Attributes search = new Attributes(sty);
						search.addAll(pat);
						if (!search.isEmpty())
							searchTables.add(search);
					}
				}
				if (!searchTables.isEmpty())
					studyDatasets  = getRelationalSearch(searchTables, null, Level.Study);
			}
			if (studyDatasets != null)
				patients = createPatients(studyDatasets, (leafQRL == Level.Patient));
		} else {
			patientDatasets = patientRootQR(filter, rootQRL, studyDatasets );
			patients = createPatients(patientDatasets, (leafQRL == Level.Patient));
		}

		// patients can be null only in the study-root branch when no study search table was built.
		if (patients != null) {
			if (leafQRL == Level.Patient) {
				return new ArrayList<IDataInfo> (patients.values());
			}
		}

		studies = createStudies(studyDatasets, patients, (leafQRL == Level.Study));

		if (leafQRL == Level.Study)
			return new ArrayList<IDataInfo> (studies.values());

		series = createSeries(seriesDatasets, studies, (leafQRL == Level.Series));

		if (leafQRL == Level.Series)
			return new ArrayList<IDataInfo> (series.values());

		objects = createObjects(objectDatasets, series);

		if (leafQRL == Level.Object)
			return new ArrayList<IDataInfo> (objects.values());

		// Reached only when leafQRL is none of the four levels handled above.
		return new ArrayList<IDataInfo> ();
	}

	/**
	 * Patient-level query keyed on name, ID and issuer only. With rootQRL Patient the filter's
	 * patient keys are used, falling back to keys taken from the study answers; otherwise the
	 * study answers always supply the keys.
	 */
	private List<Attributes> patientRootQR(IFilter filter, Level rootQRL, List<Attributes> studyDatasets ) throws Exception {
		List<Attributes> patientDatasets;
		if (rootQRL == Level.Patient) {
			List<Attributes> patientSearchTable = extractTags(filter.getLevel(Level.Patient),
					new int[] {Tag.PatientName, Tag.PatientID, Tag.IssuerOfPatientID});
			if (patientSearchTable.isEmpty() && studyDatasets != null)
				patientSearchTable = extractTags(studyDatasets,
						new int[] {Tag.PatientName, Tag.PatientID, Tag.IssuerOfPatientID});
			patientDatasets = getSearch(patientSearchTable, null, Level.Patient);
		} else {
			List<Attributes> patientSearchTable = extractTags(studyDatasets,
					new int[] {Tag.PatientName, Tag.PatientID, Tag.IssuerOfPatientID});
			patientDatasets = getSearch(patientSearchTable, null, Level.Patient);
		}
		return patientDatasets;
	}

	/**
	 * In the study-root model the filter's patient and study datasets are paired as a cross
	 * product and sent as relational searches, because patient keys must travel in the study
	 * request; otherwise the filter's study datasets are used directly.
	 */
	private List<Attributes> doHierarchicalDataInfoForStudy(IFilter filter, Attributes additionalSearchTable, Level qrl)
			throws Exception {
		List<Attributes> studyDatasets;
		if (QueryRetrieveInformationModel.StudyRoot == cfind.getQueryRetrieveInformationModel()) {
			List<Attributes> searchTables = new ArrayList<>();
			List<Attributes> pats = filter.getLevel(Level.Patient);
			List<Attributes> stys = filter.getLevel(Level.Study);
			for (Attributes pat : pats) {
				for (Attributes sty : stys) {
					Attributes search = new Attributes(sty);
					search.addAll(pat);
					searchTables.add(search);
				}
			}
			studyDatasets  = getRelationalSearch(searchTables, additionalSearchTable, qrl);
		} else {
			studyDatasets  = getSearch(filter, additionalSearchTable, qrl);
		}
		return studyDatasets;
	}

	/**
	 * Reduces each dataset to the given tags and drops those that keep none of them, so every
	 * returned table has at least one matching key.
	 */
	private List<Attributes> extractTags(List<Attributes> datasets, int[] tags) {
		List<Attributes> ids = new ArrayList<Attributes>();
		for (Attributes ds: datasets) {
			Attributes sds = new Attributes(ds, tags);
			if (!sds.isEmpty())
				ids.add(sds);
		}
		return ids;
	}

	/**
	 * Distinct values in order of first appearance; for example series answers with study UIDs A,
	 * A, B give [A, B].
	 */
	private List<String> extractIDs(List<Attributes> datasets, int tag) {
		List<String> ids = new ArrayList<String>();
		for (Attributes ds: datasets) {
			String id = ds.getString(tag);
			if (!ids.contains(id))
				ids.add(id);
		}
		return ids;
	}

	/**
	 * Do patient relational retrieve
	 *
	 * @param searchTables
	 * @param additionalSearchTable
	 * @return See above
	 */
	@Override
	public List<IDataInfo> getRelationalPatientInfo(List<Attributes> searchTables,
			Attributes additionalSearchTable) throws Exception {
		// Study-root nodes have no patient level, so patients are found by a Study-level
		// relational query and each answer is cut down to PATIENT_TAGS before createPatients
		// merges answers with the same patient key.
		if (QueryRetrieveInformationModel.StudyRoot == cfind.getQueryRetrieveInformationModel()) {
			List<Attributes> datasets = getRelationalSearch(searchTables, additionalSearchTable, Level.Study);
			List<Attributes> patientDatasets = new ArrayList<>();
			for (Attributes ds: datasets) {
				Attributes copy = new Attributes(16);
				copy.addSelected(ds, DicomCFindConst.PATIENT_TAGS);
				patientDatasets.add(copy);
			}
			Map<String, IPatientInfo> patients = createPatients(patientDatasets, true);
			return new ArrayList<IDataInfo>(patients.values());
		} else {
			List<Attributes> datasets = getRelationalSearch(searchTables, additionalSearchTable, Level.Patient);
			Map<String, IPatientInfo> patients = createPatients(datasets, true);
			return new ArrayList<IDataInfo>(patients.values());
		}
	}

	/**
	 * Do study relational retrieve
	 *
	 * @param searchTables
	 * @param additionalSearchTable
	 * @return See above
	 */
	@Override
	public List<IDataInfo> getRelationalStudyInfo(List<Attributes> searchTables,
			Attributes additionalSearchTable) throws Exception {
		// The same answers build both levels: patients hold only patient tags, studies keep their
		// full datasets.
		List<Attributes> datasets = getRelationalSearch(searchTables, additionalSearchTable, Level.Study);
		Map<String, IPatientInfo> patients = createPatients(datasets, false);
		Map<String, IStudyInfo> studies = createStudies(datasets, patients, true);
		return new ArrayList<IDataInfo>(studies.values());
	}

	/**
	 * Do series relational retrieve
	 *
	 * @param searchTables
	 * @param additionalSearchTable
	 * @return See above
	 */
	@Override
	public List<IDataInfo> getRelationalSeriesInfo(List<Attributes> searchTables,
			Attributes additionalSearchTable) throws Exception {
		// Parents are rebuilt from the series answers with reduced tag sets; only the series keep
		// full datasets.
		List<Attributes> datasets = getRelationalSearch(searchTables, additionalSearchTable, Level.Series);
		Map<String, IPatientInfo> patients = createPatients(datasets, false);
		Map<String, IStudyInfo> studies = createStudies(datasets, patients, false);
		Map<String, ISeriesInfo> series = createSeries(datasets, studies, true);
		return new ArrayList<IDataInfo>(series.values());
	}

	/**
	 * Do object relational retrieve
	 *
	 * @param searchTables
	 * @param additionalSearchTable
	 * @return See above
	 */
	@Override
	public List<IDataInfo> getRelationalObjectInfo(List<Attributes> searchTables,
			Attributes additionalSearchTable) throws Exception {
		// The whole chain is rebuilt from the object answers, and only the objects are returned.
		List<Attributes> datasets = getRelationalSearch(searchTables, additionalSearchTable, Level.Object);
		Map<String, IPatientInfo> patients = createPatients(datasets, false);
		Map<String, IStudyInfo> studies = createStudies(datasets, patients, false);
		Map<String, ISeriesInfo> series = createSeries(datasets, studies, false);
		Map<String, IObjectInfo> objects = createObjects(datasets, series);
		return new ArrayList<IDataInfo>(objects.values());
	}

	/**
	 * Deduplicated by SOPInstanceUID; objects whose compound series key has no entry in series are
	 * dropped. A HashMap is used, so the returned order does not follow the answers.
	 */
	private Map<String, IObjectInfo> createObjects(List<Attributes> datasets,
			Map<String, ISeriesInfo> series) {
		Map<String, IObjectInfo> map = new HashMap<>();
		for (Attributes ds : datasets) {
			String key = ds.getString(Tag.SOPInstanceUID);
			if (map.containsKey(key))
				continue;
			String pkey = getCompoundSeriesKey(ds);
			ISeriesInfo parent = series.get(pkey);
			if (parent != null) {
				IObjectInfo oi = createObjectInfo(parent, ds);
				parent.addChild(oi);
				map.put(key, oi);
			}
		}
		return map;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, ISeriesInfo> createSeries(
			List<Attributes> datasets, Map<String, IStudyInfo> studies, boolean retriever) {
		// Keyed by patient key plus study and series UIDs, so the same series UID under two
		// patient keys yields two series; the LinkedHashMap keeps first-seen order.
		Map<String, ISeriesInfo> map = new LinkedHashMap<>();
		for (Attributes ds : datasets) {
			String key = getCompoundSeriesKey(ds);
			if (map.containsKey(key))
				continue;
			IStudyInfo parent = studies.get(getCompoundStudyKey(ds));
			if (parent != null) {
				ISeriesInfo si = createSeriesInfo(parent, ds, retriever);
				parent.addChild(si);
				map.put(key, si);
			}
		}
		return map;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, IStudyInfo> createStudies(List<Attributes> datasets,
			Map<String, IPatientInfo> patients, boolean retriever) {
		// The key includes the patient key, so a study UID reported for two different patients
		// becomes two separate studies; answers whose patient is missing from patients are
		// dropped.
		Map<String, IStudyInfo> map = new LinkedHashMap<>();
		for (Attributes ds : datasets) {
			String key = getCompoundStudyKey(ds);
			if (map.containsKey(key))
				continue;
			String pkey = DataInfoUtilities.compilePatientKey(ds);
			IPatientInfo parent = patients.get(pkey);
			if (parent != null) {
				IStudyInfo si = createStudyInfo(parent, ds, ds.getString(Tag.StudyInstanceUID), retriever);
				parent.addChild(si);
				map.put(key, si);
			}
		}
		return map;
	}

	/**
	 * Plain concatenation without a separator; a missing UID is appended as the text null.
	 */
	private String getCompoundStudyKey(Attributes attribute) {
		return DataInfoUtilities.compilePatientKey(attribute) + attribute.getString(Tag.StudyInstanceUID);
	}

	private String getCompoundSeriesKey(Attributes attribute) {
		return DataInfoUtilities.compilePatientKey(attribute) + attribute.getString(Tag.StudyInstanceUID) +
			attribute.getString(Tag.SeriesInstanceUID);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Map<String, IPatientInfo> createPatients(
			List<Attributes> datasets, boolean retriever) {
		// Null input gives an empty map. The first answer for each patient key wins; with
		// retriever false only PATIENT_TAGS are kept, so patients built from study, series or
		// object answers do not carry lower-level attributes.
		Map<String, IPatientInfo> map = new LinkedHashMap<>();
		if (datasets != null) {
			for (Attributes ds : datasets) {
				String key = DataInfoUtilities.compilePatientKey(ds);
				if (!map.containsKey(key)) {
					IPatientInfo pi = null;
					if (retriever)
						pi = diFact.createPatientInfo(null, ds, key);
					else {
						Attributes attrs = new Attributes();
						attrs.addSelected(ds, DicomCFindConst.PATIENT_TAGS);
						pi = diFact.createPatientInfo(null, attrs, key);
					}
					map.put(key, pi);
				}
			}
		}
		return map;
	}

	/**
	 * Fill a Dataset with fields for retrieving the specific level
	 *
	 * @param qrl
	 *            Level to be fetched
	 * @param ds
	 *            The Dataset to be filled
	 * @return Filled Dataset, probably the parameter ds
	 */
	protected Attributes fillDataset(Level qrl, Attributes ds) {
		// Blocks until DicomCFindConst.searchLock lets searches proceed; an interrupt just ends
		// the wait and the template is built or read anyway.
		try {
			DicomCFindConst.searchLock.await();
		} catch (InterruptedException e) {
			// ok, if interrupted
		}
		// Templates are built once per level and cached in searchObjects; later calls copy the
		// cached template into ds or into a new dataset.
		Attributes cache = searchObjects.get(qrl);
		if (cache != null) {
			if (ds == null)
				ds = new Attributes(50);
			ds.addAll(cache);
			return ds;
		}

		Collection<Integer> addOnTags = new ArrayList<>();
		// Each level also asks for the keys of the levels above it, in Level enum order: from
		// Study onward the patient keys, from Series the study UID, at Object the series UID, so
		// answers can be linked to their parents.
		if (Level.Study.compareTo(qrl) <= 0) {
			addOnTags.add(Tag.PatientName);
			addOnTags.add(Tag.PatientID);
			addOnTags.add(Tag.IssuerOfPatientID);
		}
		if (Level.Series.compareTo(qrl) <= 0) {
			addOnTags.add(Tag.StudyInstanceUID);
		}
		if (Level.Object.compareTo(qrl) <= 0) {
			addOnTags.add(Tag.SeriesInstanceUID);
		}

		int[] tags = DicomCFindConst.TAGS[qrl.getLevel()];
		// Each nested entry gives the sequence tag at index 0 and the tag to request inside the
		// sequence's first item at index 2.
		int[][] nestedTags = DicomCFindConst.NESTED_TAGS[qrl.getLevel()];
		Attributes dicomObject = new Attributes(50);

		for (Integer tag : addOnTags)
			dicomObject.setNull(tag, ElementDictionary.vrOf(tag, null));

		if (tags != null) {
			for (int i = 0; i < tags.length; i++) {
				int tag = tags[i];
				VR vr = ElementDictionary.vrOf(tags[i], null);
				// Sequence return keys are requested as a sequence holding one empty item instead
				// of a null value.
				if (vr == VR.SQ) {
					createIfAbsentSequence(dicomObject, tag);
				} else {
					dicomObject.setNull(tag, vr);
				}
			}
		}
		if (nestedTags != null) {
			for (int i = 0; i < nestedTags.length; i++) {
				Sequence seq = createIfAbsentSequence(dicomObject, nestedTags[i][0]);
				int tag = nestedTags[i][2];
				seq.get(0).setNull(tag, ElementDictionary.vrOf(tag, null));
			}
		}

		// private tag (0043,0014) is only requested from Agfa nodes
		if (!isAgfaNode)
			dicomObject.remove(4390932);

		// The template is cached before the private tag is removed only when isAgfaNode is false,
		// so the cached copy already reflects this node's type.
		searchObjects.put(qrl, dicomObject);
		if (ds == null)
			ds = new Attributes(dicomObject.size());
		ds.addAll(dicomObject);
		return ds;
	}

	/**
	 * Returns the existing sequence when present so several nested tags for the same sequence
	 * share one item; a new sequence gets exactly one empty item.
	 */
	private Sequence createIfAbsentSequence(Attributes attr, int sequenceTag) {
		Sequence seq = attr.getSequence(sequenceTag);
		if (seq == null) {
			seq = attr.newSequence(sequenceTag, 2);
			seq.add(new Attributes());
		}
		return seq;
	}

	/**
	 * Merges the templates of every level from Patient through qrl into one dataset; for qrl
	 * Series that is Patient, Study and Series return keys.
	 */
	private Attributes createRelationalDataset(Level qrl) {
		Attributes ds = new Attributes();
		for (int t = Level.Patient.getLevel(); t <= qrl.getLevel(); t++)
			fillDataset(Level.get(t), ds);
		return ds;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized boolean isRelational() throws Exception {
		// Connecting is needed because the SCU answers this from the negotiated association.
		try {
			checkConnection();
			return cfind.isRelational();
		} finally {
			releaseConnection();
		}
	}

	/**
	 * Called by createSeriesInfo and createObjectInfo after the info is built, with the dataset it
	 * was built from.
	 */
	protected abstract void setLocations(ILoadableInfo info, Attributes dataset);

	/**
	 * Copied from a patient to build its child query; the character set goes with the name so the
	 * node reads the name in the same encoding.
	 */
	private static final int[] PatientTags = new int[] {
		Tag.SpecificCharacterSet,
		Tag.PatientName,
		Tag.PatientID,
		Tag.IssuerOfPatientID
	};

	private static final int[] StudyTags = new int[] {
		Tag.StudyInstanceUID,
	};

	private static final int[] SeriesTags = new int[] {
		Tag.StudyInstanceUID,
		Tag.SeriesInstanceUID,
	};

	/**
	 * Per-level cache of return-key templates, filled lazily by fillDataset and never cleared.
	 */
	private final EnumMap<Level, Attributes> searchObjects =
			new EnumMap<Level, Attributes>(Level.class);

	/**
	 * Navigates one level down from parent, using only parent's identifying tags as matching keys.
	 * Returns null for any other parent type or on an exception, and an empty list when nothing
	 * matched.
	 */
	public List<IDataInfo> getDataInfo(IDataInfo parent, Level retrieveLevel) {
		try {
			if (parent instanceof IRootInfo)
				return getPatientInfo((IRootInfo)parent, new Attributes());

			if (parent instanceof IPatientInfo) {
				Attributes attrs = new Attributes();
				attrs.addSelected(parent.getAttributes(), PatientTags);
				// For a patient, Series asks for studies with their series in one query; any other
				// level, including null, asks for studies only.
				if (retrieveLevel != null && retrieveLevel == Level.Study)
					return getStudyInfo((IPatientInfo)parent, attrs);
				else if (retrieveLevel != null && retrieveLevel == Level.Series)
					return getStudiesAndSeriesInfo((IPatientInfo)parent, attrs);
				else
					return getStudyInfo((IPatientInfo)parent, attrs);
			}

			if (parent instanceof IStudyInfo) {
				Attributes attrs = new Attributes();
				attrs.addSelected(parent.getAttributes(), StudyTags);
				// The combined series-and-objects query is used only when isAgfaNode is set;
				// otherwise only the series are fetched.
				if (retrieveLevel != null && retrieveLevel == Level.Object
						&& isAgfaNode)
					return getSeriesAndObjectInfo((IStudyInfo)parent, attrs);
				else
					return getSeriesInfo((IStudyInfo)parent, attrs);
			}

			if (parent instanceof ISeriesInfo) {
				Attributes attrs = new Attributes();
				attrs.addSelected(parent.getAttributes(), SeriesTags);
				return getObjectInfo((ISeriesInfo)parent, attrs);
			}
		} catch (Exception e) {
			log.error("Retriever error", e);
		}
		return null;
	}

	private List<IDataInfo> getPatientInfo(
			IRootInfo parent, Attributes searchTable) {
		// A failed query (null) and an empty answer both give an empty list.
		List<Attributes> searchResult = getSearch(searchTable, Level.Patient);
		if (searchResult != null) {
			int resultSize = searchResult.size();
			if (resultSize > 0) {
				List<IDataInfo> patientInfos = new ArrayList<>(resultSize);
				for (Attributes ds : searchResult) {
					Attributes dsAsAttributes = ds;
					String key = DataInfoUtilities.compilePatientKey(dsAsAttributes);
					IPatientInfo pi = diFact.createPatientInfo(parent, dsAsAttributes, key);
					if (parent != null) {
						pi.setSource(parent.getSource());
					}
					patientInfos.add(pi);
				}

				return patientInfos;
			}
		}
		return new ArrayList<>(0);
	}

	private List<IDataInfo> getStudyInfo(
			IPatientInfo parent, Attributes searchTable) {
		// The query does not carry the issuer as a strict match, so answers whose issuer differs
		// from the parent's are skipped here; two nulls count as equal.
		List<Attributes> searchResult = getSearch(searchTable, Level.Study);
		String issuerOfPatientID = parent.getString(Tag.IssuerOfPatientID);
		if (searchResult != null) {
			int resultSize = searchResult.size();
			if (resultSize > 0) {
				List<IDataInfo> studyInfos = new ArrayList<>(resultSize);
				for (Attributes ds : searchResult) {
					if (!CompareUtils.equals(ds.getString(Tag.IssuerOfPatientID),
							issuerOfPatientID))
						continue;
					String key = ds.getString(Tag.StudyInstanceUID);
					IStudyInfo sti = diFact.createStudyInfo(parent, ds, key);
					sti.setSource(parent.getSource());
					studyInfos.add(sti);
				}

				return studyInfos;
			}

		}
		return new ArrayList<>(0);
	}

	protected List<IDataInfo> getSeriesInfo(
			IStudyInfo parent, Attributes searchTable) {
		// Series infos are built with full datasets and located through setLocations, but unlike
		// the combined path they are not added to parent as children here.
		List<Attributes> searchResult = getSearch(searchTable, Level.Series);
		if (searchResult != null) {
			int resultSize = searchResult.size();
			if (resultSize > 0) {
				List<IDataInfo> seriesInfos = new ArrayList<>(resultSize);
				for (Attributes ds : searchResult) {
					ISeriesInfo sei = createSeriesInfo(parent, ds, true);
					seriesInfos.add(sei);
				}
				return seriesInfos;
			}
		}
		return new ArrayList<>(0);
	}

	/**
	 * With setupRetriever false only SERIES_MERGED_TAGS are kept, since the dataset came from a
	 * deeper query and holds object attributes too.
	 */
	protected ISeriesInfo createSeriesInfo(IStudyInfo parent, Attributes ds, boolean setupRetriever) {
		String key = ds.getString(Tag.SeriesInstanceUID);
		ISeriesInfo sei = null;
		if (setupRetriever) {
			sei = diFact.createSeriesInfo(parent, ds, key);
		} else {
			Attributes dcm = new Attributes();
			dcm.addSelected(ds, DicomCFindConst.SERIES_MERGED_TAGS);
			sei = diFact.createSeriesInfo(parent, dcm, key);
		}
		setLocations(sei, ds);
		return sei;
	}

	/**
	 * Used for studies derived from series answers, so only STUDIES_MERGED_TAGS are kept.
	 */
	private IStudyInfo createStudyInfo(IPatientInfo parent, Attributes ds) {
		String key = ds.getString(Tag.StudyInstanceUID);
		return createStudyInfo(parent, ds, key, false);
	}

	private IStudyInfo createStudyInfo(IPatientInfo parent, Attributes ds, String key, boolean isStudyLevelData) {
		IStudyInfo si;
		if (isStudyLevelData) {
			si = diFact.createStudyInfo(parent, ds, key);
		} else {
			Attributes attrs = new Attributes();
			attrs.addSelected(ds, DicomCFindConst.STUDIES_MERGED_TAGS);
			si = diFact.createStudyInfo(parent, attrs, key);
		}
		return si;
	}

	/**
	 * Tags to strip are those present in dcm that are neither IMAGE_TAGS nor the five identifying
	 * keys; the sorted array is computed from one answer and reused for all answers of the same
	 * query or series.
	 */
	private int[] getObjectTags2Delete(Attributes dcm) {
		if (!this.reduceMemory)
			return new int[0];
		
		IntHashSet tags = new IntHashSet(128);
		for (int tag : dcm.tags())
			tags.add(tag);

		for (int i = 0; i < DicomCFindConst.IMAGE_TAGS.length; i++)
			tags.remove(DicomCFindConst.IMAGE_TAGS[i]);

		tags.remove(Tag.PatientName);
		tags.remove(Tag.PatientID);
		tags.remove(Tag.IssuerOfPatientID);
		tags.remove(Tag.StudyInstanceUID);
		tags.remove(Tag.SeriesInstanceUID);

		int[] toRemove = tags.toArray();
		Arrays.sort(toRemove);
		return toRemove;
	}

	/**
	 * Sends one Image-level query for the series; on failure the problem is logged and an empty
	 * list is returned, and the connection is released in both cases.
	 */
	protected synchronized List<IDataInfo> getObjectInfo(ISeriesInfo parent, Attributes searchTable) {
		try {
			try {
				checkConnection();
				Attributes search = searchTable;
				if (cfind.isInitReturnTags()) {
					search = fillDataset(Level.Object, null);
					search.addAll(searchTable);
				}

				List<Attributes> result = cfind.find(search, QueryRetrieveLevel.Image);
				List<IDataInfo> objs = new ArrayList<>(result.size());
				if (result.size() > 0) {
					// Example: a first answer with 40 tags, 10 of them stripped, gives 30 as the
					// capacity hint for every copy.
					int[] toRemove = getObjectTags2Delete(result.get(0));
					int expectedSize = result.get(0).size() - toRemove.length;
					for (int i = 0; i < result.size(); i++) {
						Attributes dcm = result.get(i);
						Attributes ndcm = new Attributes(expectedSize);
						ndcm.addNotSelected(dcm, toRemove);
						objs.add(createObjectInfo(parent, ndcm));
					}
				}
				return objs;
			} catch (Exception e) {
				log.warn("CFind problem", e);
			}
		} finally {
			releaseConnection();
		}
		return new ArrayList<>(0);
	}

	private ISeriesInfo createSeriesInfo(IStudyInfo parent, Attributes ds) {
		String key = ds.getString(Tag.SeriesInstanceUID);
		ISeriesInfo serie = diFact.createSeriesInfo(parent, ds, key);
		if (parent != null) {
			serie.setSource(parent.getSource());
		}
		return serie;
	}

	/**
	 * Removes the query/retrieve level element from ds itself before storing it, so the caller's
	 * dataset is changed too.
	 */
	protected IObjectInfo createObjectInfo(ISeriesInfo parent, Attributes ds) {
		String key = ds.getString(Tag.SOPInstanceUID);
		ds.remove(Tag.QueryRetrieveLevel);
		IObjectInfo oi = diFact.createObjectInfo(parent, ds, key);
		if (parent != null) {
			oi.setSource(parent.getSource());
		}
		setLocations(oi, ds);
		return oi;
	}

	/**
	 * Per-series state while grouping object answers: the series info plus the tags to strip and
	 * the capacity hint computed from that series' first object.
	 */
	private static class Serie {
		public ISeriesInfo serie;
		public int[] toRemove;
		public int startSize;

		public Serie(ISeriesInfo parent) {
			serie = parent;
		}
	}

	/**
	 * One Image-level query returns objects with series attributes; each new series UID creates a
	 * series from that first answer minus notSeriesTags, and each answer then becomes an object
	 * child of its series. On failure it falls back to a series-only query.
	 */
	protected synchronized List<IDataInfo> getSeriesAndObjectInfo(
			IStudyInfo parent, Attributes searchTable) {
		try {
			try {
				checkConnection();
				Attributes search = searchTable;
				if (cfind.isInitReturnTags()) {
					// Object template first, then Series template merged into the same dataset, so
					// both levels' return keys are requested.
					search = fillDataset(Level.Object, null);
					search = fillDataset(Level.Series, search);
					search.addAll(searchTable);
				}
				List<Attributes> result = cfind.find(search, QueryRetrieveLevel.Image);
				List<IDataInfo> series = new ArrayList<>(result.size());
				Map<String, Serie> seriesMap = new HashMap<String, Serie>();
				boolean SETUP_RETRIEVER = false;
				for (Attributes ds : result) {
					String seriesUID = ds.getString(Tag.SeriesInstanceUID);
					Serie serie = seriesMap.get(seriesUID);
					if (serie == null) {
						Attributes sds = new Attributes();
						sds.addNotSelected(ds, notSeriesTags);
						serie = new Serie(createSeriesInfo(parent, sds, SETUP_RETRIEVER));
						series.add(serie.serie);

						serie.toRemove = getObjectTags2Delete(ds);
						serie.startSize = ds.size() - serie.toRemove.length;

						seriesMap.put(seriesUID, serie);
					}

					// Using selected tags leaded to inconsistency between
					// ObjectInfos from Object level queries and ObjectInfos from
					// the combined Series and Object query.
					Attributes ndcm = new Attributes(serie.startSize);
					ndcm.addNotSelected(ds, serie.toRemove);
					IObjectInfo objectInfo = createObjectInfo(serie.serie, ndcm);
					serie.serie.addChild(objectInfo);
				}
				return series;
			} catch (Exception e) {
				log.warn("CFind problem", e);
				return getSeriesInfo(parent, searchTable);
			}
		} finally {
			releaseConnection();
		}
	}

	/**
	 * One Series-level query yields both studies and series; studies are created from the first
	 * series answer for each study UID, with answers whose issuer differs from the parent's
	 * skipped. A failed query falls back to a studies-only query.
	 */
	private List<IDataInfo> getStudiesAndSeriesInfo(
			IPatientInfo parent, Attributes searchTable) {
		List<Attributes> l = getSearch(searchTable, Level.Series);
		String issuerOfPatientID = parent.getString(Tag.IssuerOfPatientID);
		if (l == null)
			return getStudyInfo(parent, searchTable);
		List<IDataInfo> v = new ArrayList<>();
		Map<String, IStudyInfo> studyMap = new HashMap<String, IStudyInfo>();
		for (Attributes ds : l) {
			if (!CompareUtils.equals(ds.getString(Tag.IssuerOfPatientID),
					issuerOfPatientID))
				continue;
			String studyUID = ds.getString(Tag.StudyInstanceUID);
			ISeriesInfo seriesInfo = null;
			IStudyInfo studyInfo = studyMap.get(studyUID);
			if (studyInfo == null) {
				studyInfo = createStudyInfo(parent, ds);
				if (studyInfo == null)
					continue;
				v.add(studyInfo);
				studyMap.put(studyUID, studyInfo);
			}
			// Series are created with full datasets and attached to their study; the study list
			// alone is returned.
			seriesInfo = createSeriesInfo(studyInfo, ds, true);
			studyInfo.addChild(seriesInfo);
		}
		return v;
	}

}
