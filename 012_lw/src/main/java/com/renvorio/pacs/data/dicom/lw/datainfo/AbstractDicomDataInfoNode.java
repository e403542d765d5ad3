/*
 * Builds a patient/study/series/object tree of data infos for a DICOM source by turning an IFilter
 * into queries on an IDicomDatabaseAccess. getDataInfo is the entry point. It takes the
 * hierarchical path when the access is not relational; otherwise it runs either a relational query
 * at the leaf or expand level, or a two-step whole-patient search. It then trims the tree at the
 * cut level and walks the expand level. A cancel flag is cleared by each getDataInfo call, set by
 * cancelQuery and checked between steps, turning a cancel into QueryCancelException.
 */
package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.FilterModifiers;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.filter.NoFilter;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.lw.QueryCancelException;
import com.renvorio.pacs.data.shared.lw.impl.IntermediateDataInfo;
import com.renvorio.pacs.data.shared.node.AbstractDataInfoNode;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public abstract class AbstractDicomDataInfoNode extends AbstractDataInfoNode {

    private static final ALogger LOGGER = ALogger.getLogger(AbstractDicomDataInfoNode.class);

	/**
	 * Indexed by Level.getLevel() throughout, so the order must match the level numbers: patient,
	 * study, series, object.
	 */
	@SuppressWarnings("unchecked")
	private static final Class[] levelClasses = { IPatientInfo.class, IStudyInfo.class, ISeriesInfo.class, IObjectInfo.class };

	/**
	 * Maximum combined length of IDs in one search request.
	 */
	private static final int MAXIMUM_SEARCH_ENTRY_LENGTH = 20000;
	
	private static IDataInfoFactory diFact = DataInfoFactoryProvider.getInstance();

	/**
	 * Joins PatientID and IssuerOfPatientID into one key; createPatientsOnly splits at its first
	 * occurrence and skips its two characters, so nothing after it means no issuer.
	 */
	private static final String KEY_SEPARATOR = "$$";
	
	private IDataProviderIdentifier dataProviderIdentifier;
	protected IDicomDatabaseAccess dicomDatabaseAccess;

	/**
	 * Cleared at the start of each getDataInfo and set by cancelQuery; read before query steps and
	 * inside the expand loop.
	 */
	private boolean cancel;

	public AbstractDicomDataInfoNode(IDataProviderIdentifier dpi,
			IDicomDatabaseAccess dicomDatabaseAccess) {
		super(dpi.getName());
		this.dataProviderIdentifier = dpi;
		this.dicomDatabaseAccess = dicomDatabaseAccess;
		this.cancel = false;
	}

	@Override
	public IDataProviderIdentifier getIdentifier() {
		return dataProviderIdentifier;
	}

	public IDicomNode getDicomNode() {
		return (IDicomNode) dataProviderIdentifier;
	}

	@Override
	public IRootInfo getDataInfo(IFilter filter) throws Exception {
		Object o = filter;
		this.cancel = false;

		IRootInfo root = null;
		// A null filter is replaced by NoFilter; otherwise the caller's own filter object receives
		// the negotiated semantic name matching modifier.
		if (o == null) {
			o = new NoFilter();
		}
		((IFilter)o).putModifierValue(FilterModifiers.SemanticPNMatchingNegotiated, dicomDatabaseAccess.isSemanticPNMatchingNegotiated());
		
		Level leafLevel = ((IFilter) o).getLeafLevel();
		Level expandLevel = ((IFilter) o).getExpandLevel();
		Level cutLevel = ((IFilter) o).getCutLevel();

		if (!dicomDatabaseAccess.isRelational()) {
			// Trace: leaf Object whose first Object entry is empty moves to Series, which is still
			// above Study and so is checked again; if that is empty too, it moves to Study and the
			// loop stops. A leaf starting at Study that is empty drops to Patient and stops.
			while (true) {
				List<Attributes> dcms = ((IFilter) o).getLevel(leafLevel);
				// an empty leaf level is dropped and the next higher level is used
				if (dcms.size() <= 1 && dcms.get(0).isEmpty()) {
					leafLevel = Level.get(leafLevel.getLevel() - 1);
					if (leafLevel.compareTo(Level.Study) > 0) {
						continue;
					}
				}
				break;
			}
			root = getHierarchicalDataInfo((IFilter) o, ((IFilter) o).getRootLevel(), leafLevel);

		} else {
            // The two-step search runs only when the cut is at patient level, the leaf is lower
            // with a non-empty filter entry, and the access both allows extended negotiation and
            // uses multi-valued UIDs. Its result is returned at once, skipping the cut, expand and
            // cancel steps below.
            if (cutLevel == Level.Patient && leafLevel != Level.Patient) {
                // Search the leaf level first, then fetch the whole data of the found patients.
                List<Attributes> objs = ((IFilter)o).getLevel(leafLevel);
                if (objs.size() > 0 && !objs.get(0).isEmpty() &&
                        !dicomDatabaseAccess.isNoExtendedNegotation() && dicomDatabaseAccess.isUseMultivaluedUIDs()) {
                    return optimizedWholePatientSearch((IFilter)o, leafLevel, expandLevel);
                }
            }
            // An expand level deeper than the leaf makes the relational query run directly at that
            // level.
            if(expandLevel != null && expandLevel.compareTo(leafLevel) > 0) {
                leafLevel = expandLevel;
			}
			root = getRelationalDataInfo((IFilter) o, levelClasses[leafLevel.getLevel()]);
		}
		DataInfoUtilities.setSource(root, this);

		// compareTo below zero means the cut level is higher than the leaf; intermediate nodes at
		// the cut level lose their children and the cut becomes the new leaf.
		if ((cutLevel != null) && cutLevel.compareTo(leafLevel) < 0) {
			List<? extends IDataInfo> l = DataInfoUtilities.getLevel(root, levelClasses[cutLevel.getLevel()]);
			for (IDataInfo di : l) {
				if (di instanceof IntermediateDataInfo)
					((IntermediateDataInfo) di).resetChildren();
			}
			leafLevel = cutLevel;
		}

		// Object expansion is skipped. For other deeper expand levels, each node found there is
		// visited until a cancel is seen, and DataInfoUtilities.getLevel is called for the leaf
		// class on nodes whose children are available.
		if ((expandLevel != null) && (Level.Object != expandLevel)
				&& (expandLevel.compareTo(leafLevel) > 0)) {
			List<? extends IDataInfo> l = DataInfoUtilities.getLevel(root, levelClasses[expandLevel.getLevel()]);

			for (IDataInfo di : l) {
				if (cancel) {
					break;
				}
				if (di.hasChildren()) {
					boolean childrenRetrieved = di.childrenAvailable();
					if (childrenRetrieved) {
						DataInfoUtilities.getLevel(
								di, levelClasses[leafLevel.getLevel()]);
					}
				}
			}
			leafLevel = expandLevel;
		}
		
		if(cancel)
			throw new QueryCancelException();
		
		return root;
	}
	

	public List<Attributes> rawDicomSearch(Attributes search, String tuid)
			throws DicomException {
		return dicomDatabaseAccess.rawDicomSearch(search, tuid);
	}

	/**
	 * Each key becomes its own search table, and all of them go to one relational search; for
	 * example, "P1$$X" searches PatientID P1 with issuer X, while "P2$$" searches PatientID P2
	 * alone.
	 */
	private Collection<IPatientInfo> createPatientsOnly(Set<String> result, Level leafLevel) throws Exception{
		
		List<Attributes> allresult = null;
		
		List<Attributes> allSearches = new ArrayList<Attributes>();
		for(String pat : result){
			int i = pat.indexOf(KEY_SEPARATOR);
			Attributes search = new Attributes();
			search.setString(Tag.PatientID, VR.LO, pat.substring(0,i));
            if (i + 2 != pat.length())
                search.setString(Tag.IssuerOfPatientID, VR.LO, pat.substring(i + 2));
			allSearches.add(search);
		}
		
		allresult = dicomDatabaseAccess.getRelationalSearch(allSearches, null,leafLevel);
		
		return createDataInfos(allresult, leafLevel);
	}
	
	/**
	 * Builds patients from the flat rows, then hangs studies below them, and for Series also
	 * series below the studies; true is passed only for the leaf level. Any other leaf throws
	 * UnsupportedOperationException.
	 */
	private Collection<IPatientInfo> createDataInfos(List<Attributes> result, Level leafLevel){
		
		Map<String, IPatientInfo> map = dicomDatabaseAccess.createPatients(result, false);
		
		if (leafLevel == Level.Study) {
			dicomDatabaseAccess.createStudies(result, map, true);
			
		} else if (leafLevel == Level.Series) {
			Map<String, IStudyInfo> studyMap = dicomDatabaseAccess.createStudies(result, map, false);
			dicomDatabaseAccess.createSeries(result, studyMap, true);
			
		} else throw new UnsupportedOperationException("Incorect Leaf level"+ leafLevel);
				
		return map.values();
	}

	/**
	 * The issuer of the first row becomes the main issuer, with an empty issuer counting as null.
	 * Rows sharing it go to a set of bare IDs searched together, and others go to the key set. If
	 * any row differs and a main issuer exists, all bare IDs move to the key set too. Example:
	 * rows A(X), B(X), C(Y) put all three into the key set; rows A(no issuer), B(X) keep A bare
	 * and key B.
	 */
	private IRootInfo optimizedWholePatientSearch(IFilter filter, Level leafLevel, Level expandLevel) throws Exception {
		IRootInfo root = diFact.createRootInfo("ROOT");
		List<Attributes> searchTables = compileSearchTables(filter);

		List<Attributes> firstResults = dicomDatabaseAccess.getRelationalSearch(searchTables, null, leafLevel);
		// No match at the leaf level yields an empty root without a second query.
		if (firstResults.isEmpty()) {
			return root;
		}

		if (expandLevel != null && expandLevel.compareTo(leafLevel) > 0) {
            leafLevel = expandLevel;
		}

		Set<String> complete = new HashSet<String>();
		String mainIssuerOfPatID = null;
		// normal patient ids
		Set<String> patientIDs = new HashSet<String>();

		mainIssuerOfPatID = firstResults.get(0).getString(Tag.IssuerOfPatientID);
		if (mainIssuerOfPatID != null && mainIssuerOfPatID.length() == 0)
			mainIssuerOfPatID = null;

		String issuerOfPatID = null;
		int fastSearch = 0;
		boolean allOfSameIssuer = true;

		for (Attributes el : firstResults) {
			issuerOfPatID = el.getString(Tag.IssuerOfPatientID);
			if (issuerOfPatID != null) {
				if (mainIssuerOfPatID != null && mainIssuerOfPatID.equals(issuerOfPatID)) {
					patientIDs.add(el.getString(Tag.PatientID));
					fastSearch++;
				} else {
					complete.add(el.getString(Tag.PatientID) + KEY_SEPARATOR
							+ issuerOfPatID);
					allOfSameIssuer = false;
				}
			} else {
				if (mainIssuerOfPatID == null) {
					patientIDs.add(el.getString(Tag.PatientID));
					fastSearch++;
				} else {
					complete.add(el.getString(Tag.PatientID) + KEY_SEPARATOR);
					allOfSameIssuer = false;
				}
			}
		}

		if (!allOfSameIssuer && mainIssuerOfPatID != null) {
			for (String el : patientIDs) {
				complete.add(el + KEY_SEPARATOR + mainIssuerOfPatID);
			}
			patientIDs.clear();
		}

		LOGGER.debug("Innefective search with patients:" + complete.size());
		if (!complete.isEmpty())
			root.addChildren(createPatientsOnly(complete, leafLevel));

		LOGGER.debug("Efective search with patients:" + fastSearch);

		// Bare IDs are joined with backslashes into one multi-valued PatientID. Once the text
		// passes 20000 characters, the trailing backslash is removed and the chunk is sent, so a
		// chunk can exceed the limit by one ID.
		StringBuilder buffer = new StringBuilder();
		for (String searchEntry : patientIDs) {
			buffer.append(searchEntry).append('\\');
			if (buffer.length() > MAXIMUM_SEARCH_ENTRY_LENGTH) {
				buffer.deleteCharAt(buffer.length() - 1);
				searchMultiplePatientIDs(buffer.toString(),
						mainIssuerOfPatID, root, leafLevel);
				buffer = new StringBuilder();
			}
		}
		if (buffer.length() > 0) {
			buffer.deleteCharAt(buffer.length() - 1);
			searchMultiplePatientIDs(buffer.toString(), mainIssuerOfPatID,
					root, leafLevel);
		}
		DataInfoUtilities.setSource(root, this);
		return root;
	}

	/**
	 * The multi-valued PatientID query carries no issuer, so rows are filtered afterwards: a null
	 * search issuer keeps only rows without an issuer; otherwise only rows with an equal issuer
	 * are kept.
	 */
	private void searchMultiplePatientIDs(String searchEntry,
			String searchIssuer, IRootInfo root, Level leafLevel) throws Exception {
		Attributes search = new Attributes();
		search.setString(Tag.PatientID, VR.LO, searchEntry);

		List<Attributes> secondSearch = dicomDatabaseAccess.getRelationalSearch(
				Collections.singletonList(search), null,
				leafLevel);
		Iterator<Attributes> it = secondSearch.iterator();
		while (it.hasNext()) {
			Attributes o = it.next();
			String issuer = o.getString(Tag.IssuerOfPatientID);
			boolean matchIssuer = false;
			if (searchIssuer == null) {
				matchIssuer = (issuer == null);
			} else {
				matchIssuer = Objects.equals(issuer, searchIssuer);
			}
			if (!matchIssuer) {
				it.remove();
			}
		}
		Collection<IPatientInfo> patients = createDataInfos(secondSearch, leafLevel);
		root.addChildren(patients);
	}

	@Override
	public void cancelQuery() {
		// The flag is set before the access is told to cancel, so getDataInfo throws
		// QueryCancelException at its next check.
		this.cancel = true;
		dicomDatabaseAccess.cancel();
	}

	@Override
	public IDataInfoRetriever getRetriever() {
		return dicomDatabaseAccess;
	}

	@Override
	public boolean supportORQueries() {
		return true;
	}

	/**
	 * Patient-level nodes from the returned list become the root's children, and removeStumps is
	 * then applied against the leaf class.
	 */
	private IRootInfo getHierarchicalDataInfo(IFilter filter, Level rootQRL,
			Level leafQRL) throws Exception {
		if (cancel) {
			throw new QueryCancelException();
		}

		IRootInfo root = diFact.createRootInfo("ROOT");
		List<IDataInfo> l = dicomDatabaseAccess.getHierarchicalDataInfo(filter,
				rootQRL, leafQRL);
		List<IPatientInfo> pat = DataInfoUtilities.getLevel(l,
				IPatientInfo.class);
		root.addChildren(pat);

		DataInfoUtilities.removeStumps(root, levelClasses[leafQRL.getLevel()]);
		return root;
	}

	private IRootInfo getRelationalDataInfo(IFilter filter, Class<? extends IDataInfo> c)
			throws Exception {
		if (cancel) {
			throw new QueryCancelException();
		}

		IRootInfo root = diFact.createRootInfo("ROOT");
		List<IDataInfo> l = getRelationalDataInfo(c, filter);
		List<IPatientInfo> pat = DataInfoUtilities.getLevel(l,
				IPatientInfo.class);
		root.addChildren(pat);

		return root;
	}

	/**
	 * Every combination of one entry per level is merged into one table, so 2 patient, 1 study, 1
	 * series and 3 object entries give 6 tables. An empty list at any level gives no tables.
	 */
	private static List<Attributes> compileSearchTables(IFilter filter) {
		List<Attributes> searchTables = new ArrayList<Attributes>();
		List<Attributes> pats = filter.getLevel(Level.Patient);
		List<Attributes> stys = filter.getLevel(Level.Study);
		List<Attributes> sers = filter.getLevel(Level.Series);
		List<Attributes> objs = filter.getLevel(Level.Object);
		Attributes search;
		for (Attributes pat : pats) {
			for (Attributes sty : stys) {
				for (Attributes ser : sers) {
					for (Attributes obj : objs) {

						search = new Attributes();

						search.addAll(obj);
						search.addAll(ser);
						search.addAll(sty);
						search.addAll(pat);

						searchTables.add(search);
					}
				}
			}
		}
		return searchTables;
	}

	/**
	 * Picks the relational call by the requested class; any class other than the four level types
	 * yields null.
	 */
	private List<IDataInfo> getRelationalDataInfo(Class<? extends IDataInfo> c, IFilter filter)
			throws Exception {
		List<Attributes> searchTables = compileSearchTables(filter);

		if (cancel) {
			throw new QueryCancelException();
		}

		if (IPatientInfo.class.equals(c)) {
			return dicomDatabaseAccess
					.getRelationalPatientInfo(searchTables, null);
		}

		if (IStudyInfo.class.equals(c)) {
			return dicomDatabaseAccess
					.getRelationalStudyInfo(searchTables, null);
		}

		if (ISeriesInfo.class.equals(c)) {
			return dicomDatabaseAccess
					.getRelationalSeriesInfo(searchTables, null);
		}

		if (IObjectInfo.class.equals(c)) {
			return dicomDatabaseAccess
					.getRelationalObjectInfo(searchTables, null);
		}

		return null;
	}
}
