/*
 * Builds a patient, study, series and object tree from the headers held in the local DICOM cache.
 * getDataInfo walks every item group of the data cache and keeps the items whose name starts with
 * the DICOM object prefix. It reads each header back through the DICOM cache, tests it with
 * matches, and attaches it under patient, study and series infos created the first time they are
 * seen. Every object gets a DicomCacheInstanceInfo, so its data is later loaded from the cache.
 * The tree's source is this node, raw searches are refused and no retriever is offered.
 */
package com.renvorio.pacs.data.hw.cache;

import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.cache.ICacheItemGroup;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.filter.IFilter;
import com.renvorio.pacs.data.shared.instanceinfo.impl.DicomCacheInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoRetriever;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.node.AbstractDataInfoNode;
import com.renvorio.pacs.data.shared.node.AbstractLocalDataInfoNode;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Data node of type "DICOMCACHE" over the local DICOM cache: finds the objects whose headers are
 * cached (one cache group per study) and whose values equal the filter's; they are retrieved from
 * the cache (DicomCacheInstanceInfo).
 */
public class DicomCacheDataInfoNode extends AbstractLocalDataInfoNode {

	public static final String TYPE = "DICOMCACHE";

	/**
	 * matches goes through all of these levels, so a key given on any level can exclude an object.
	 */
	private static final Level[] LEVELS = { Level.Patient, Level.Study, Level.Series, Level.Object };

	public DicomCacheDataInfoNode(DicomCacheDataProviderIdentifier dni) {
		super(dni);
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/**
	 * Reads every cached header on each call; the cost grows with the number of cached instances,
	 * not with the filter.
	 */
	@Override
	public IRootInfo getDataInfo(IFilter filter) throws Exception {
		IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();
		IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
		IRootInfo root = factory.createRootInfo(getName());
		// One map holds patients by patient key, studies by study UID and series by series UID, so
		// each is created once even when its objects lie in several cache groups.
		Map<String, Object> infos = new HashMap<String, Object>();
		Iterator<ICacheItemGroup> groups = DataCacheProviderFactory.getCache().listItemGroups();
		while (groups.hasNext()) {
			ICacheItemGroup group = groups.next();
			for (CacheID id : group.getItemIDs(ByteArrayContainer.class)) {
				// The item name is the part of the cache ID after the last file separator; frame
				// items start with the SOP instance UID and are skipped here.
				String item = id.getID().substring(id.getID().lastIndexOf(File.separatorChar) + 1);
				if (!item.startsWith(IDicomCache.DICOM_OBJECT_PREFIX)) {
					continue;
				}
				// The group name is the study UID the header was cached under; substring(1) drops
				// the first character, the prefix, leaving the SOP instance UID.
				Attributes ds = dicomCache.getDataset(group.getGroupName(), item.substring(1));
				// A header that cannot be read comes back null and is skipped like one that fails
				// the filter.
				if (ds == null || !matches(filter, ds)) {
					continue;
				}
				String patientKey = DataInfoUtilities.compilePatientKey(ds);
				IPatientInfo patient = (IPatientInfo) infos.get(patientKey);
				if (patient == null) {
					patient = factory.createPatientInfo(root, ds, patientKey);
					root.addChild(patient);
					infos.put(patientKey, patient);
				}
				String studyUID = ds.getString(Tag.StudyInstanceUID);
				IStudyInfo study = (IStudyInfo) infos.get(studyUID);
				if (study == null) {
					study = factory.createStudyInfo(patient, ds, studyUID);
					patient.addChild(study);
					infos.put(studyUID, study);
				}
				String seriesUID = ds.getString(Tag.SeriesInstanceUID);
				ISeriesInfo series = (ISeriesInfo) infos.get(seriesUID);
				if (series == null) {
					series = factory.createSeriesInfo(study, ds, seriesUID);
					study.addChild(series);
					infos.put(seriesUID, series);
				}
				// Objects are not checked for duplicates: each header item yields one object.
				IObjectInfo object = factory.createObjectInfo(series, ds, ds.getString(Tag.SOPInstanceUID));
				object.setInstanceInfo(new DicomCacheInstanceInfo());
				series.addChild(object);
			}
		}
		// The source is set after the tree is complete so every info below the root gets it.
		DataInfoUtilities.setSource(root, this);
		for (IPatientInfo patient : DataInfoUtilities.getLevel(root, IPatientInfo.class)) {
			// Counts are updated per patient, covering the studies and series beneath.
			AbstractDataInfoNode.updateCountFields(patient);
		}
		return root;
	}

	/** true when every value the filter gives on a level equals the object's */
	private static boolean matches(IFilter filter, Attributes ds) {
		// A filter value that is null, empty or exactly "*" matches anything; any other value must
		// equal the header's string exactly. Example: PatientID "123" rejects a header with
		// "1234", and "12*" is compared literally, so it matches only "12*".
		for (Level level : LEVELS) {
			for (Attributes keys : filter.getLevel(level)) {
				for (int tag : keys.tags()) {
					String value = keys.getString(tag);
					if (value != null && !value.isEmpty() && !"*".equals(value) && !value.equals(ds.getString(tag))) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public List<Attributes> rawDicomSearch(Attributes query, String level) {
		// Cached headers can be listed only through getDataInfo.
		throw new UnsupportedOperationException("no raw dicom search in the cache");
	}

	@Override
	public IDataInfoRetriever getRetriever() {
		// No retriever is given; children come with the tree built by getDataInfo.
		return null;
	}
}
