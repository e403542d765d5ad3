package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.util.PatientKeyUtils;
import com.renvorio.pacs.impaxee.attributefilter.AttributeFilterRegistry;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEEStudyInfo;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IPatientIdentifier;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.dordarex.base.data.IDataObject;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.UIDUtils;

/**
 * Implementation of {@link IDataObject} for patient objects.
 *
 */
public class ImpaxEEPatientData extends ImpaxEENonLeafDataObject<IPatientInfo> implements IPatientData {
	
	/**
	 * The tags that should be copied onto the patient.
	 */
	private static final int[] patientTags = DicomTag.extractTags(AttributeFilterRegistry
			.getInstance().getPatientDicomTags());

	private Map<String, IStudyData> studies;

	private PersonName personName;
	
	/**
	 * Lossy prefetching. When all studies of the patient are loaded, the
	 * download of the lossless images is started if configured.
	 * <p>
	 * Initialized from the application setting and turned off for sources
	 * that are not suited for lossy prefetching.
	 *
	 */
	private volatile boolean prefetchLossyImages = DataManager.isLossyPrefetchingEnabled();

	private final AtomicInteger worldToWorldTransformCount = new AtomicInteger(0);
	
	private List<IObjectInfo> additionalObjects = new CopyOnWriteArrayList<IObjectInfo>();
	private Map<Pair<String, Class<?>>, Object> generalRegistry = Collections.synchronizedMap(new HashMap<Pair<String, Class<?>>, Object>(64));

	public ImpaxEEPatientData(IPatientInfo pi) {
		super(pi);
		this.studies = new HashMap<String, IStudyData>();
		// Lossy prefetch is turned off for any source other than a WADO archive configured without
		// C-GET.
		if (prefetchLossyImages && isNotImpaxWADOArchive(pi.getSource())) {
			prefetchLossyImages = false;
		}
		String name = pi.getString(Tag.PatientName);
		if (name != null) {
			personName = new PersonName(name, true);
		}
	}

	public PersonName getPatientName() {
		return personName;
	}
	
	private boolean isNotImpaxWADOArchive(IDataInfoSource source) {
		if (source == null) {
			return true;
		}
		IDataProviderIdentifier identifier = source.getIdentifier();
		if (!identifier.getType().equals("AGFADICOMWADO")) {
			return true;
		}
		// A missing useCGet property counts as true, which also disables prefetching.
		return Boolean.parseBoolean(identifier.getPropertiesOwner().properties()
				.getProperty("useCGet", Boolean.TRUE.toString()));
	}

	@Override
	public synchronized void notifyStudyLoaded() {
		// Lossless download starts only once every study of the patient reports it is loaded.
		if (!this.prefetchLossyImages)
			return;
		for (IStudyData study : this.studies.values()) {
			if (!study.isStudyLoaded())
				return;
		}
		if (!Config.impaxee.workstation.AutoRetrieveLossless.get()) {
			log.info("Lossy images download, lossless download not activated");
			return;
		}
		startDownloadOfLosslessImages();
	}

	private void startDownloadOfLosslessImages() {
		// Cleared first so the lossless download is requested only once per patient.
		this.prefetchLossyImages = false;
		if (log.isInfoEnabled()) {
			log.info("Starting to download lossless images of patient:"
					+ PatientKeyUtils.generatePatientKey(PatientKeyUtils.extractPatientId(getKey()), null, PatientKeyUtils.extractIssuerOfPatientId(getKey())));
		}
		for (IStudyData study : this.studies.values()) {
			for (ISeriesData series : study.getSeries()) {
				for (IImageObjectData image : series.getObjects()) {
					// Every image of every series is requested with priority 5.
					image.requestDownloadOfLosslessImage((byte) 5);
				}
			}
		}
	}

	@Override
	public void setDicomObject(Attributes dicomObject) {
		String nKey = PatientKeyUtils.generatePatientKey(dicomObject);
		// Only a dataset whose patient key starts with this patient's key is merged; any other is
		// ignored.
		if (nKey.startsWith(getKey())) {
			Attributes dcm = new Attributes();
			// Values already held win over the new dataset, because addAll runs after addSelected.
			dcm.addSelected(dicomObject, patientTags);
			dcm.addAll(this.dicomObject);
			this.dicomObject = dcm;
			this.headerComplete = true;
		}
	}

	public void addStudy(IStudyData std, boolean notify) {
		std.setParent(this);
		addStudyImpl(std, notify);
	}

	private void addStudyImpl(IStudyData std, boolean notify) {
		// A study with the same key replaces the previous entry.
		this.studies.put(std.getKey(), std);
		if (notify) {
			DataManager.getInstance().studyAdded(std);
		}
	}

	@Override
	public IDataObject removeStudy(IStudyData std, boolean receivedFromOutside) {
		if (std == null) {
			return null;
		}
		IDataObject removed = this.studies.remove(std.getKey());
		std.cleanUp();
		
		String studyUID = std.getKey();
		// Additional objects such as presentation states that belong to the removed study are
		// dropped together with it.
		additionalObjects.removeIf(obj -> obj.getStudyUID().equals(studyUID));
		
		DataManager.getInstance().studyRemoved(this, std, receivedFromOutside);
		// Removing the last study also removes the patient from the data manager and returns that
		// result.
		if (this.studies.size() == 0) {
			removed = DataManager.getInstance().removePatient(this.getKey(), false, receivedFromOutside);
		}

		return removed;
	}

	public Map<String, IStudyData> getStudiesMap() {
		// A detached copy, so callers can change it without touching the patient's studies.
		Map<String, IStudyData> studiesCopy = new HashMap<String, IStudyData>();
		for (IStudyData sd : getStudies()) {
			studiesCopy.put(sd.getKey(), sd);
		}
		return studiesCopy;
	}

	@Override
	public IDataObject getParent() {
		return null;
	}

	private IPatientIdentifier patientIdentifier;

	public IPatientIdentifier getPatientIdentifier() {
		if (patientIdentifier == null) {
			patientIdentifier = new PrivatePatientIdentfier();
		}
		return patientIdentifier;
	}

	@Override
	public List<ISeriesData> getSeries() {
		List<ISeriesData> seds = new ArrayList<ISeriesData>(20);
		for (IStudyData sd : getStudies()) {
			for (ISeriesData se : sd.getSeries()) {
				seds.add(se);
			}
		}
		return seds;
	}

	public ISeriesData getSerie(String key) {
		ISeriesData se = null;
		for (IStudyData sd : getStudies()) {
			se = sd.getSeries(key);
			if (se != null) {
				return se;
			}
		}
		return null;
	}

	@Override
	public Collection<IStudyData> getStudies() {
		return Collections.unmodifiableCollection(this.studies.values());
	}

	@Override
	public IStudyData getStudy(String key) {
		return this.studies.get(key);
	}

	public IStudyData getStudyByStudyInstanceUID(String studyInstanceUID) {
		return getStudy(studyInstanceUID);
	}

	public IStudyData createStudyData() {
		IDataInfo parent = getDataInfo();
		Date now = new Date();

		String studyUID = UIDUtils.createUID();

		ImpaxEEStudyInfo studyInfo = new ImpaxEEStudyInfo(parent, studyUID);
		// The new study gets a fresh UID and the current date and time; the same Date fills both
		// StudyDate and StudyTime.
		studyInfo.getAttributes().setString(Tag.StudyInstanceUID, VR.UI, studyUID);
		studyInfo.getAttributes().setDate(Tag.StudyDate, VR.DA, now);
		studyInfo.getAttributes().setDate(Tag.StudyTime, VR.TM, now);

		parent.addChild(studyInfo);

		return createStudyData(studyInfo);
	}

	public IStudyData getOrCreateStudyData(String key) {
		IStudyData existingStudy = getStudy(key);
		if (existingStudy != null) {
			return existingStudy;
		}
		// If no study data exists yet, one is built from a matching study info; null if none
		// matches.
		return getDataInfo().getStudies().stream()
				.filter(study -> Objects.equals(key, study.getKey()))
				.findAny()
				.map(this::createStudyData)
				.orElse(null);
	}

	private IStudyData createStudyData(IStudyInfo studyInfo) {
		ImpaxEEStudyData sd = new ImpaxEEStudyData(studyInfo);
		addStudy(sd, true);
		return sd;
	}

	public class PrivatePatientIdentfier implements IPatientIdentifier {

		@Override
		public String getIssuerOfPatientID() {
			return getDataInfo().getString(Tag.IssuerOfPatientID);
		}

		public Date getPatientBirthDate() {
			return getDataInfo().getDate(Tag.PatientBirthDate);
		}

		@Override
		public String getPatientID() {
			return getDataInfo().getString(Tag.PatientID);
		}

		public String getPatientName() {
			return getDataInfo().getString(Tag.PatientName);
		}

		public String getPatientSex() {
			return getDataInfo().getString(Tag.PatientSex);
		}

		public void setIssuerOfPatientID(String issuer) {
			// The identifier is read-only; all setters throw.
			throw new UnsupportedOperationException();
		}

		public void setPatientBirthDate(Date birthdate) {
			throw new UnsupportedOperationException();
		}

		public void setPatientID(String id) {
			throw new UnsupportedOperationException();
		}

		public void setPatientName(String name) {
			throw new UnsupportedOperationException();
		}

		public void setPatientSex(String sex) {
			throw new UnsupportedOperationException();
		}
	}

	public void touchStudy(IStudyData std) {
		IStudyData study = this.studies.get(std.getKey());
		// Adds without calling setParent, unlike addStudy.
		if (study == null) {
			addStudyImpl(std, true);
		}
	}

	public void cleanUp() {
		if (log.isTraceEnabled())
			log.trace("Cleaning up references in instance of " + this.getClass().getName() + ": " + getKey());
		patientIdentifier = null;
		generalRegistry.clear();
		if (studies != null) {
			// Iterates over a snapshot because removeStudy changes the map.
			for (IStudyData std : studies.values().toArray(new IStudyData[studies.size()])) {
				removeStudy(std, false);
			}
			studies.clear();
		}
	}

	public synchronized void storeToCache() {
		log.info("Put patient {} to cache", PatientKeyUtils.generatePatientKey(getPatientIdentifier().getPatientID(), null, getPatientIdentifier().getIssuerOfPatientID()));
		for (IStudyData el : studies.values()) {
			for (ISeriesData el1 : el.getSeries()) {
				// Unsaved secondary capture series are skipped.
				if (!el1.isSecondaryCapture() || el1.isSecondaryCaptureSaved()) {
					for (IObjectData el2 : el1.getObjects()) {
						el2.storeToCache();
					}
				}
			}
		}
	}

	@Override
	public String getModality() {
		return null;
	}

	public String getSeriesDescription() {
		return null;
	}

	@Override
	public boolean isPrefetchingLossyImagesEnabled() {
		return this.prefetchLossyImages;
	}

	public boolean hasLossyPrefetchedImages() {
		if (!isPrefetchingLossyImagesEnabled())
			return false;
		for (IStudyData study : this.studies.values()) {
			for (ISeriesData series : study.getSeries()) {
				for (IImageObjectData image : series.getObjects()) {
					if (image.isPrefetchingLossyImageEnabled())
						return true;
				}
			}
		}
		return false;
	}

	public boolean existsWorldToWorldTransforms() {
		return worldToWorldTransformCount.get() > 0;
	}

	public void updateWorldToWorldTransformCount(int delta) {
		final int count = worldToWorldTransformCount.addAndGet(delta);
		if (count < 0) {
			log.warn("Inconsistent world-to-world transform count: " + count);
			// A negative count is reset to 0 only if no other update happened in between.
			worldToWorldTransformCount.compareAndSet(count, 0);
		}
	}
	
	/**
	 * @return a {@link List} of {@link IObjectInfo} without corresponding {@link IImageObjectData}, e.g. presentation state objects
	 */
	public List<IObjectInfo> getAdditionalObjects() {
		return additionalObjects;
	}
	
	@Override
	public void addAdditionalObjects(IObjectInfo objectInfo) {
		additionalObjects.add(objectInfo);
	}
	
	/**
	 * Removes the given objects from this patient entry.
	 * 
	 * @param deletedObjects the objects to remove
	 */
	public void removeAdditionalObjects(List<IObjectInfo> deletedObjects) {
		additionalObjects.removeAll(deletedObjects);
	}
	
	/**
	 * Registers an arbitrary object with the Patient.
	 * The objects can be retrieved using the same UID and type bucket. This means you can register an object for the
	 * same UID multiple times if the buckets have different types.
	 * 
	 * @param uid the UID of the object
	 * @param registrationType the type to generalize the key
	 * @param object the object to be stored
	 * @return either null if no previous object with the same bucket was associated with the uid or the old object that was 
	 * 			substituted by the new one
	 */
	@SuppressWarnings("unchecked")
	public <U> U registerObject(String uid, Class<U> registrationType, U object) {
		// The key is the pair of UID and type, so one UID can hold one object per type.
		return (U) generalRegistry.put(ImmutablePair.of(uid, registrationType), object);
	}
	
	/**
	 * This removes an object registered with {@link #registerObject(String, Class, Object)}.
	 * 
	 * @param uid the uid of the object
	 * @param registrationType the type that was used when this object was registered
	 */
	public <U> void unregisterObject(String uid, Class<U> registrationType) {
		generalRegistry.remove(ImmutablePair.of(uid, registrationType));
	}

	/**
	 * This returns an object registered with {@link #registerObject(String, Class, Object)} using the same key. 
	 * 
	 * @param uid the UID of the object
	 * @param registrationType the type that was used when this object was registered
	 * @return the registered object registered with the same key or null if none is found.
	 */
	@SuppressWarnings("unchecked")
	public <U> U getRegisteredObject(String uid, Class<U> registrationType) {
		return (U) generalRegistry.get(ImmutablePair.of(uid, registrationType));
	}
}
