/*
 * Models a reading session for one patient: an ordered list of captured snapshots, plus the
 * display sets and study ordering they refer to, which can be serialized, stored with key images
 * and restored. A new session copies the display sets and study ordering of the patient's active
 * hanging. A restored one reads them back from a stream in the layout that write produces,
 * together with a key object, 4D info and extensions. The split-and-sort runtime is the shared
 * store of display sets and study groups that the study container, the snapshot model, saving and
 * the change notifications all consult. Snapshot changes and display set changes clear the saved
 * flag and request a repaint; a successful store sets the flag again and queues a SessionStored2
 * notification.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.integration.IntegrationFrameworkFactory;
import com.renvorio.integration.ObjectID;
import com.renvorio.pacs.base.swing.layout.RowLayout;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.ImpaxEEUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.frameofreference.FrameOfReferenceManager;
import com.renvorio.pacs.impaxee.frameofreference.IFrameOfReference;
import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransform;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.AbstractStudyContainer;
import com.renvorio.pacs.impaxee.hanging.HangingType;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IHangingSessionExtension;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.StudyType;
import com.renvorio.pacs.impaxee.hanging.impl.AbstractHangingSnapshotModel;
import com.renvorio.pacs.impaxee.hanging.runtime.AbstractHangingRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.ScreenLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.snapshot.SnapshotUtil;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveManager;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.save.gui.UnsavedDataManager;
import com.renvorio.pacs.impaxee.sessions.gui.ImageAreaWorklistChooserPanel;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.listtext.integration.notifications.SessionStored2;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.util.referencedobject.KeyObjectAttributes;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObject;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.hanging.HangingController;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.util.SaveData;
import com.dordarex.jvision.vis.NavigationLocation;

import java.awt.Component;
import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.util.UIDUtils;

public class Session extends AbstractHangingRuntime implements IHangingSession, IHanging.SnapshotModel.Listener {

	/**
	 * Shared instance, used to ask whether a study or study group is merged when studies are
	 * indexed and typed.
	 */
	private static final DataManager DATA_MANAGER = DataManager.getInstance();

	private static final ALogger log = ALogger.getLogger(Session.class);

	/**
	 * getIcon picks between the two icons by the isSaved flag, and getVisibleHint follows the same
	 * flag.
	 */
	private static final Icon ICON_SAVED = IAIconFactory.DEFAULT_FACTORY.loadIcon("session.svg");
	private static final Icon ICON_UNSAVED = IAIconFactory.DEFAULT_FACTORY.loadIcon("session_unsaved.svg");

	/**
	 * write puts this string first and read checks it first; a stream whose first UTF string
	 * differs is rejected with IllegalArgumentException.
	 */
	private static final String SERIALIZATION_TAG = "TIANISESSION";

	/**
	 * Read once when the class loads. When true, a save keeps every study group and display set of
	 * the split-and-sort runtime; when false, it keeps only the base study and the groups shown in
	 * snapshots (see getUsedStudyFilter).
	 */
	private static final boolean INCLUDE_ALL_STUDIES_ON_SAVE = !Config.impaxee.jvision.HANGMAN.filterSavedStudiesInSession.get();
	/**
	 * Read once when the class loads; when true, onSnapshotAction runs the full save of
	 * replacement data and session.
	 */
	private static final boolean IS_AUTOSAVE_ON_SNAPSHOT_ACTION_ENABLED = Config.impaxee.jvision.HANGMAN.autosaveSessionsOnSnapshotAction.get();

	/**
	 * Only displays of these plugins count toward automatic key images in
	 * markAutoGeneratedKeyImages; a display of any other plugin is skipped.
	 */
	private static final Set<String> NON_AGGREGATING_PLUGIN_NAMES = new HashSet<>(Arrays.asList(
			PluginName.DEFAULT.getPluginName(),
			PluginName.MAMMO2.getPluginName(),
			PluginName.NUK.getPluginName(),
			PluginName.SPINELABELING.getPluginName()));

	/**
	 * Scaled margin for the placeholder panel that SessionSaveItem shows when no worklist is
	 * available.
	 */
	private static final int MARGIN = GUI.getScaledDiagnosticInt(10);

	/**
	 * Set to a fresh DICOM UID by the constructor and replaced by the stored value when a session
	 * is read back; getIdentifier also returns it.
	 */
	private String sessionUID = null;

	/**
	 * The reference to the patient; never null, checked on construction.
	 */
	private IPatientRepresentation patientRepresentation;

	/**
	 * Snapshots in display order; a position in this list is the index used by the snapshot model,
	 * getSnapshot and removeSnapshot.
	 */
	private List<SessionSnapshotRuntime> snaps;
	/**
	 * Drives the icon, the hint and whether snapshotSelected recaptures; setSavedAndRepaint
	 * changes it so that views repaint only on a real change.
	 */
	private boolean isSaved = false;
	/**
	 * Created lazily by getSnapshotModel, which also registers this session as its listener.
	 */
	private IHanging.SnapshotModel snapshotModel;
	/**
	 * Handlers returned by the data store during the latest save; null until the first save, then
	 * replaced by each saveSession call.
	 */
	private List<IStoreHandler> storeHandlers;

	/**
	 * Built at the end of each constructor, after the study ordering and display sets are known,
	 * because its constructor reads both.
	 */
	private SessionStudyContainer myStudyContainer;
	private SessionStudyOrdering studyOrdering;
	/**
	 * UIDs of key objects from the last automatic key image run, or read from the session key
	 * object; removeAutoGeneratedKeyImages uses them to clear those key images before the next
	 * run.
	 */
	private String[] sessionKeyObjectSOPInstanceUIDs;

	/**
	 * Keyed by extension ID, so adding an extension with an ID already present replaces the old
	 * one.
	 */
	private final Map<String, IHangingSessionExtension> extensions = new HashMap<>();

	private SessionKeyObject sessionKeyObject;
	private IKeyObjectData keyObjectData;
	private Date dateTime;

	/**
	 * Holds the session's own set of display sets and study groups, separate from the hanging they
	 * were taken from.
	 */
	private SessionSplitAndSortRuntime splitAndSortRuntime;

	/**
	 * Fixed at construction; the stream-restoring constructor always passes true.
	 */
	private final boolean isSetLiveEnabled;

	/**
	 * Common setup for both creation paths: rejects a null patient, starts with an empty snapshot
	 * list and a new UID, and creates the split-and-sort runtime for that patient.
	 */
	private Session(IPatientRepresentation patientRepresentation, Date dateTime, boolean isSetLiveEnabled) {
		super(null);

		if (patientRepresentation == null) {
			throw new IllegalArgumentException("creation of session object failed");
		}

		this.patientRepresentation = patientRepresentation;
		this.isSetLiveEnabled = isSetLiveEnabled;
		this.snaps = new ArrayList<SessionSnapshotRuntime>();
		this.sessionUID = UIDUtils.createUID();
		this.splitAndSortRuntime = new SessionSplitAndSortRuntime(patientRepresentation);

		setDateTime(dateTime);
	}

	/**
	 * To be used to re-create a session from existing file
	 */
	Session(DataInputStream in,
			IPatientRepresentation patientRepresentation,
			Date dateTime,
			SessionKeyObject sessionKeyObject,
			IKeyObjectData keyObjectData,
			Sequence fourDSequence,
			Set<String> studyInstanceUIDsOfCompleteStudies,
			String contextID) throws IOException {
		// Delegates the null check, UID and runtime creation; read later overwrites the UID made
		// there with the stored one.
		this(patientRepresentation, dateTime, true);

		this.sessionKeyObject = sessionKeyObject;
		this.keyObjectData = keyObjectData;
		// Ordering and key image UIDs come from the key object, and the study groups are
		// initialized from the ordering before read fills in the display sets.
		this.studyOrdering = sessionKeyObject.getStudyOrdering();
		this.sessionKeyObjectSOPInstanceUIDs = sessionKeyObject.getSessionKeyImageSOPInstanceUIDs();

		// A key object without ordering leaves studyOrdering null, so the study container sees no
		// ordered groups.
		if (this.studyOrdering != null) {
			this.splitAndSortRuntime.initializeStudyGroups(this.studyOrdering);
		}

		// On this path the extensions stored with the key object are registered; createExtensions
		// is not called.
		sessionKeyObject.getExtensions().forEach(this::addExtension);

		// read looks up 4D boundaries by key while display sets are read. Each entry is keyed by
		// getKey, so two sequence items with the same key make Collectors.toMap throw
		// IllegalStateException.
		Map<String, Session4DInfo> fourDInfos;
		if (fourDSequence == null) {
			fourDInfos = Collections.emptyMap();
		} else {
			fourDInfos = fourDSequence.stream()
					.map(Session4DInfo::new)
					.collect(Collectors.toMap(Session4DInfo::getKey, Function.identity()));
		}

		// read needs sessionKeyObject already set, because it asks the key object for additional
		// information for each snapshot index.
		read(in, fourDInfos);

		// Display sets of the patient's decomposition runtime are offered to the split-and-sort
		// runtime as display sets of new studies.
		if (patientRepresentation.getDecompositionRuntime() != null) {
			splitAndSortRuntime.addDisplaySetsOfNewStudies(
					patientRepresentation.getDecompositionRuntime().getDisplaySets());
		}

		// Display sets of studies listed as complete are also added from the decomposition
		// runtime.
		if (!studyInstanceUIDsOfCompleteStudies.isEmpty()) {
			splitAndSortRuntime.addDisplaySetsOfStudies(studyInstanceUIDsOfCompleteStudies,
					patientRepresentation.getDecompositionRuntime().getDisplaySets());
		}

		// Built last so that it sees the ordering and display sets just read; a restored session
		// starts out saved.
		this.myStudyContainer = new SessionStudyContainer(contextID);
		this.isSaved = true;
	}

	/**
	 * Convenience form with set-live enabled.
	 */
	public Session(String name, IPatientRepresentation patientRepresentation, Date dateTime) {
		this(name, patientRepresentation, dateTime, true);
	}

	/**
	 * Builds a new session from the patient's active hanging. A blank name throws
	 * IllegalArgumentException after the common setup has already run.
	 */
	public Session(String name, IPatientRepresentation patientRepresentation, Date dateTime, boolean isSetLiveEnabled) {
		this(patientRepresentation, dateTime, isSetLiveEnabled);

		if (StringUtils.isBlank(name)) {
			throw new IllegalArgumentException("creation of session object requires a name, got: >" + name + "<");
		}

		setVisibleName(name);

		// The order matters: display sets and ordering are copied before the study container is
		// built from them, and extensions are created last, once the session is complete.
		initFromActiveHanging();
		this.myStudyContainer = new SessionStudyContainer(null);
		createExtensions();
	}

	@Override
	public String getVisibleHint() {
		// Only an unsaved session has a tooltip; a saved one returns null.
		return isSaved ? null : Messages.getString("SessionSaveItem.UnsavedSession.ToolTip"); //$NON-NLS-1$
	}

	@Override
	public Icon getIcon() {
		return isSaved ? ICON_SAVED : ICON_UNSAVED;
	}

	@Override
	public HangingType getHangingType() {
		return HangingType.SESSION;
	}

	/**
	 * Returns the live list, not a copy, so callers share it with the session.
	 */
	public List<SessionSnapshotRuntime> getSnapshots() {
		return snaps;
	}

	public String getSessionUID() {
		return sessionUID;
	}

	@Override
	public String toString() {
		// Produces the visible name followed by the DICOM patient name in parentheses.
		StringBuilder str = new StringBuilder();
		str.append(getVisibleName());
		if (patientRepresentation != null) {
			str.append(" (");
			str.append(patientRepresentation.getPatientData().getDicomObject().getString(Tag.PatientName));
			str.append(')');
		}

		return str.toString();
	}

	/**
	 * Decides which study groups a save keeps. With the config flag, every group of the runtime
	 * passes. Otherwise the filter holds the base study plus each group referenced by a display in
	 * any snapshot; displays without a session display set add nothing.
	 */
	private SessionStudyFilter getUsedStudyFilter() {
		if (INCLUDE_ALL_STUDIES_ON_SAVE) {
			return new SessionStudyFilter(splitAndSortRuntime.getStudyGroups());
		}

		SessionStudyFilter usedStudyFilter = new SessionStudyFilter();
		usedStudyFilter.addStudyGroup(getStudyContainer().getBaseStudy());

		for (SessionSnapshotRuntime snap : getSnapshots()) {
			for (SessionDisplay display : snap.displays()) {
				ISessionDisplaySet sessionDisplaySet = display.getSessionDisplaySet();
				if (sessionDisplaySet != null) {
					usedStudyFilter.addStudyGroup(sessionDisplaySet.getStudyGroup());
				}
			}
		}

		return usedStudyFilter;
	}

	String[] getSessionKeyObjectSOPInstanceUIDs() {
		return sessionKeyObjectSOPInstanceUIDs;
	}

	/**
	 * Chooses the display sets to serialize: either all of them, or only those whose study group
	 * passes the filter. write streams this same list and also hands it to SessionStorageData, so
	 * the two agree.
	 */
	private List<ISessionDisplaySet> getFilteredSessionDisplaySets(SessionStudyFilter usedStudyFilter) {
		if (INCLUDE_ALL_STUDIES_ON_SAVE) {
			return Arrays.asList(splitAndSortRuntime.getDisplaySets());
		}

		List<ISessionDisplaySet> usedDisplaySets = new ArrayList<>();
		for (ISessionDisplaySet displaySet : splitAndSortRuntime.getDisplaySets()) {
			if (usedStudyFilter.isStudyGroupIncluded(displaySet.getStudyGroup())) {
				usedDisplaySets.add(displaySet);
			}
		}

		return usedDisplaySets;
	}

	/**
	 * Returns null when the session has no ordering; otherwise SessionStudyOrdering restricts the
	 * ordering to the filtered groups.
	 */
	private SessionStudyOrdering getFilteredStudyOrdering(SessionStudyFilter usedStudyFilter) {
		if (studyOrdering == null) {
			return null;
		}

		return studyOrdering.filter(usedStudyFilter, splitAndSortRuntime);
	}

	/**
	 * Gathers the objects that travel with the saved session. These are the registrations of
	 * included patients, every referring key image object of included study groups, and each
	 * additional patient object whose study UID passes the filter.
	 */
	private List<SessionObject> getFilterAdditionalObjects(SessionStudyFilter usedStudyFilter) {
		List<SessionObject> result = new ArrayList<>();

		for (IObjectInfo registration : collectWorldToWorldTransforms(usedStudyFilter)) {
			result.add(new SessionObject(registration));
		}

		for (IStudyDataGroup group : splitAndSortRuntime.getStudyGroups()) {
			if (usedStudyFilter.isStudyGroupIncluded(group)) {
				for (IStudyData study : group.getStudies()) {
					for (ReferringObject keyImage : study.getKeyImageManager().getAllReferringObjects()) {
						result.add(new SessionObject(keyImage.getObject()));
					}
				}
			}
		}

		for (IObjectInfo object : patientRepresentation.getPatientData().getAdditionalObjects()) {
			if (usedStudyFilter.isStudyIncluded(object.getStudyUID())) {
				result.add(new SessionObject(object));
			}
		}

		return result;
	}

	/**
	 * Collects the registrations (world-to-world transforms) of the patients of all included
	 * {@link IStudyDataGroup study groups}, each registration only once.
	 */
	private Iterable<IObjectInfo> collectWorldToWorldTransforms(SessionStudyFilter usedStudyFilter) {

		// De-duplicates at two levels: patients by key, so that the groups of one patient are
		// scanned once, and registrations by object key across all frames of that patient.
		Collection<String> handledPatientKeys = new HashSet<>();
		Map<String, IObjectInfo> registrations = new HashMap<>(3);

		for (IStudyDataGroup group : splitAndSortRuntime.getStudyGroups()) {
			IPatientData patient = group.getPatient();
			if (usedStudyFilter.isStudyGroupIncluded(group)
					// each patient is handled only once
					&& !handledPatientKeys.contains(patient.getKey())
					&& patient.existsWorldToWorldTransforms()) {

				// Every frame of reference of the patient is treated as a source, and each
				// destination UID it has a transform to yields one candidate.
				Collection<IFrameOfReference> targets = FrameOfReferenceManager.getFramesOfPatient(patient.getKey());

				for (IFrameOfReference source : targets) {
					for (String dest : source.getFrameOfReferenceUIDsWithWorldToWorldTransform()) {
						IWorldToWorldTransform transform = source.getWorldToWorldTransform(dest);
						// A transform without object info has nothing to store and is skipped.
						if (transform != null && transform.getObjectInfo() != null) {
							IObjectInfo objectInfo = transform.getObjectInfo();
							String key = objectInfo.getKey();
							if (!registrations.containsKey(key)) {
								registrations.put(key, objectInfo);
							}
						}
					}
				}
				// A patient is marked only after its scan. Patients without transforms are never
				// marked, so they are re-checked for each of their groups, which costs one
				// existsWorldToWorldTransforms call.
				handledPatientKeys.add(patient.getKey());
			}
		}

		// Order follows HashMap iteration and is not stable between runs.
		return registrations.values();
	}

	/**
	 * Serializes in the layout read expects: tag, UID, name, then the display set count and each
	 * display set, then the snapshot count and each snapshot. 4D boundaries and transposition
	 * flags do not go to the stream; they are returned in SessionStorageData along with the
	 * filtered ordering, display sets and additional objects.
	 */
	@SuppressWarnings("boxing")
	SessionStorageData write(DataOutput out) throws IOException {
		out.writeUTF(SERIALIZATION_TAG);
		out.writeUTF(getSessionUID());
		out.writeUTF(getVisibleName());

		SessionStudyFilter usedStudyFilter = getUsedStudyFilter();

		Map<String, Session4DInfo> fourDInfos = new HashMap<>();

		List<ISessionDisplaySet> ds2write = getFilteredSessionDisplaySets(usedStudyFilter);
		out.writeInt(ds2write.size());

		for (ISessionDisplaySet sds : ds2write) {
			SessionDisplaySetFactory.write(out, sds);

			// For a 4D set, boundaries holds the frame count of each run; runs of 20, 20 and 18
			// frames give [20, 20, 18]. The entry is keyed by the SOP instance UID of the first
			// frame.
			if (sds.is4D()) {
				IFrameObjectData[][] frames = sds.getFrames();
				int[] boundaries = new int[frames.length];
				for (int i = 0; i < boundaries.length; i++) {
					boundaries[i] = frames[i].length;
				}

				String firstSopUID = get4DInfoKey(sds);
				fourDInfos.put(firstSopUID, new Session4DInfo(firstSopUID, boundaries));
			}
		}

		out.writeInt(getSnapshots().size());
		for (SessionSnapshotRuntime snap : getSnapshots()) {
			snap.write(out);

			// inspect displays for 4d-reversion
			for (SessionDisplay display : snap.displays()) {
				// A reverted display marks the 4D info of its set as transposed. A display whose
				// set is not 4D, or was not written, finds no entry and is ignored.
				if (display.isFourDReverted()) {
					Session4DInfo fourDInfo = fourDInfos.get(get4DInfoKey(display.getSessionDisplaySet()));
					if (fourDInfo != null) {
						fourDInfo.setTransposed(true);
					}
				}
			}
		}

		// The filtered ordering and additional objects are computed after the stream is written,
		// with the same filter used for the display sets.
		return new SessionStorageData(this, getFilteredStudyOrdering(usedStudyFilter), ds2write,
				getFilterAdditionalObjects(usedStudyFilter), fourDInfos.values());
	}

	/**
	 * Mirrors write. Snapshots are named "0", "1", and so on by position, and that position is the
	 * index passed to the key object for additional information. Display sets are read first
	 * because each snapshot resolves its displays against them.
	 */
	private void read(DataInputStream in, Map<String, Session4DInfo> fourDInfos) throws IOException {
		if (!SERIALIZATION_TAG.equals(in.readUTF())) {
			throw new IllegalArgumentException("invalid session format");
		}

		this.sessionUID = in.readUTF();
		setVisibleName(in.readUTF());

		int nSeqs = in.readInt();
		for (int i = 0; i < nSeqs; i++) {
			splitAndSortRuntime.readDisplaySet(in, fourDInfos);
		}

		int nSnaps = in.readInt();
		for (int i = 0; i < nSnaps; i++) {
			SessionSnapshotRuntime snap = new SessionSnapshotRuntime(Integer.toString(i), this);
			snap.read(in, sessionKeyObject.getAdditionalSnapshotInformation(i), splitAndSortRuntime.getDisplaySets(), i);
			snaps.add(snap);
		}
	}

	/**
	 * Captures the current view into a new snapshot named by SnapshotUtil that is not yet in the
	 * list. It then tells each captured display set whether it is in the primary 4D dimension
	 * space, which is false for reverted displays. The caller decides whether and where to add the
	 * snapshot.
	 */
	private SessionSnapshotRuntime captureSnapshot() {
		SessionSnapshotRuntime snap = new SessionSnapshotRuntime(SnapshotUtil.findNextSnapshotName(this), this);
		snap.capture();

		for (SessionDisplay display : snap.displays()) {
			ISessionDisplaySet displaySet = display.getSessionDisplaySet();
			if (displaySet != null) {
				displaySet.setIn4DPrimaryDimensionSpace(!display.isFourDReverted());
			}
		}

		return snap;
	}

	public final void setDateTime(Date dateTime) {
		this.dateTime = dateTime;
	}

	/**
	 * Study container backed by the session's ordering and split-and-sort runtime. Its priors are
	 * fixed at construction and all are reported as loaded; loading, reordering and age checks do
	 * nothing.
	 */
	private class SessionStudyContainer extends AbstractStudyContainer {

		private final List<IStudyInfoGroup> priors;

		public SessionStudyContainer(String contextID) {
			super(contextID);

			IStudyDataGroup[] orderedStudyGroups = initOrderedStudyGroups();
			this.baseStudy = initBaseStudy(orderedStudyGroups);
			this.priors = initPriors(orderedStudyGroups);
		}

		/**
		 * Places each group at its ordering index in an array sized by the maximum load order, and
		 * slots without a group stay null. For example, a maximum of 3 with groups at 0 and 2
		 * yields [g0, null, g2]. Merged groups, and groups missing from the ordering, get -1 and
		 * are left out.
		 */
		private IStudyDataGroup[] initOrderedStudyGroups() {
			if (studyOrdering == null) {
				return new IStudyDataGroup[0];
			}

			IStudyDataGroup[] result = new IStudyDataGroup[studyOrdering.getMaximumStudyLoadOrder()];

			for (IStudyDataGroup group : splitAndSortRuntime.getStudyGroups()) {
				int index = getIndexOfStudyGroup(group);
				if (index >= 0) {
					result[index] = group;
				}
			}

			return result;
		}

		/**
		 * Prefers slot 0 of the ordering. Otherwise it takes the first group the runtime returns,
		 * or null when there are none.
		 */
		private IStudyDataGroup initBaseStudy(IStudyDataGroup[] orderedStudyGroups) {
			if (orderedStudyGroups.length > 0) {
				IStudyDataGroup group = orderedStudyGroups[0];
				if (group != null) {
					return group;
				}
			}

			Collection<IStudyDataGroup> groups = splitAndSortRuntime.getStudyGroups();
			if (!groups.isEmpty()) {
				return groups.iterator().next();
			}

			return null;
		}

		/**
		 * Collects slots from 1 up to the first empty slot, so for [g0, null, g2] g2 is not a
		 * prior and the prior count is 0.
		 */
		private List<IStudyInfoGroup> initPriors(IStudyDataGroup[] orderedStudyGroups) {
			if (orderedStudyGroups.length < 2) {
				return Collections.emptyList();
			}

			List<IStudyInfoGroup> result = new ArrayList<>(orderedStudyGroups.length - 1);
			for (int index = 1; index < orderedStudyGroups.length; index++) {
				IStudyDataGroup group = orderedStudyGroups[index];
				if (group == null) {
					// no more prior studies
					break;
				}

				result.add(group.toQueryObjects());
			}

			return result;
		}

		@Override
		public IPatientRepresentation getPatientRepresentation() {
			return patientRepresentation;
		}

		@Override
		public int getRelevantPriorCount() {
			return priors.size();
		}

		@Override
		public int getLoadedPriorCount() {
			return getRelevantPriorCount();
		}

		@Override
		public boolean hasStudyWithStudyInstanceUID(String studyInstanceUID) {
			return splitAndSortRuntime.hasStudyWithStudyInstanceUID(studyInstanceUID);
		}

		@Override
		public boolean hasStudyGroupWithIdentifier(String groupIdentifier) {
			return splitAndSortRuntime.hasStudyGroupWithIdentifier(groupIdentifier);
		}

		/**
		 * Priors come from the fixed list, so every index counts as loaded and nothing is loaded
		 * on demand.
		 */
		@Override
		public boolean isPriorLoaded(int index) {
			return true;
		}

		@Override
		public IStudyDataGroup loadRelevantPrior(int index) {
			return null;
		}

		@Override
		public void setPatientRepresentation(IPatientRepresentation patient) {
			// don't do something here
		}

		/**
		 * List.get throws IndexOutOfBoundsException for an index outside 0 to
		 * getRelevantPriorCount() minus 1.
		 */
		@Override
		public IStudyInfoGroup getPriorInfo(int index) {
			return priors.get(index);
		}

		@Override
		public void updateLoadedPriors(Set<String> activeStudyInstanceUIDs) {
			// ignore
		}

		@Override
		public int getIndexOfStudyByStudyInstanceUID(String studyInstanceUID) {
			return getIndexOfStudyGroup(splitAndSortRuntime.findStudyGroupForStudyInstanceUID(studyInstanceUID));
		}

		@Override
		public int getIndexOfStudyGroupByIdentifier(String groupIdentifier) {
			return getIndexOfStudyGroup(splitAndSortRuntime.findStudyGroupByIdentifier(groupIdentifier));
		}

		/**
		 * Returns -1 for a null or merged group; otherwise returns the position in the session's
		 * study ordering, which is also -1 when there is no ordering.
		 */
		private int getIndexOfStudyGroup(IStudyDataGroup group) {
			if (group == null || DATA_MANAGER.isStudyGroupMerged(group)) {
				return -1;
			}

			return getStudyOrdering(group);
		}

		@Override
		public StudyType getStudyTypeByStudyInstanceUID(String studyInstanceUID) {
			// A merged study reports MERGED before any index lookup; otherwise the type comes from
			// the ordering index, including -1.
			if (DATA_MANAGER.isStudyMerged(DATA_MANAGER.getStudyByStudyInstanceUID(studyInstanceUID))) {
				return StudyType.MERGED;
			}
			return StudyType.getStudyType(getIndexOfStudyByStudyInstanceUID(studyInstanceUID));
		}

		@Override
		public StudyType getStudyGroupTypeByIdentifier(String groupIdentifier) {
			IStudyDataGroup group = splitAndSortRuntime.findStudyGroupByIdentifier(groupIdentifier);
			if (DATA_MANAGER.isStudyGroupMerged(group)) {
				return StudyType.MERGED;
			}
			return StudyType.getStudyType(getIndexOfStudyGroup(group));
		}

		@Override
		public void reorderStudyGroup(String groupIdentifier, int newOrder) {
			// not supported
		}

		@Override
		public boolean isStudyAgeCheckEnabled() {
			return false;
		}

		@Override
		public void disableStudyAgeCheck() {
			// not relevant in sessions
		}

		@Override
		public IStudyDataGroup findStudyGroupByIdentifier(String groupIdentifier) {
			return splitAndSortRuntime.findStudyGroupByIdentifier(groupIdentifier);
		}
	}

	/**
	 * Adapter that exposes the session's snapshot list as a snapshot model and fires its events.
	 * delete and insertAt raise isSnapshotCaptureDisabled, so the next snapshotSelected call
	 * resets the flag instead of recapturing the old snapshot.
	 */
	private class SessionSnapshotModel extends AbstractHangingSnapshotModel {

		private boolean isSnapshotCaptureDisabled = false;

		@Override
		public int size() {
			return getSnapshotCount();
		}

		@Override
		public AbstractSnapshotRuntime get(int position) {
			return getSnapshot(position);
		}

		@Override
		public AbstractSnapshotRuntime get(String snapshotName) {
			return getSnapshot(snapshotName);
		}

		@Override
		public AbstractSnapshotRuntime remove(int position) {
			// The snapshot is fetched before deletion so that it can be returned. An out-of-range
			// position yields null and removes nothing.
			AbstractSnapshotRuntime snapshot = get(position);
			delete(position);
			return snapshot;
		}

		@Override
		public void update(int position) {
			SessionSnapshotRuntime snap = getSnapshot(position);
			snap.capture();
			removeUnusedSetLiveSCs();
			setSavedAndRepaint(false);

			fireUpdateEvent(position);
		}

		@Override
		public void delete(int position) {
			this.isSnapshotCaptureDisabled = true;
			removeSnapshot(position);
			fireRemoveEvent(position);
		}

		@Override
		public void insertAt(int position, AbstractSnapshotRuntime snapshot) {
			// Snapshots of other types are ignored and fire no event. The position fired is the
			// one addSnap actually used, which is the end of the list for -1 or any out-of-range
			// index.
			if (snapshot instanceof SessionSnapshotRuntime) {
				this.isSnapshotCaptureDisabled = true;
				position = addSnap(position, (SessionSnapshotRuntime) snapshot);
				fireAddEvent(position, snapshot);
			}
		}

		@Override
		public void add(AbstractSnapshotRuntime snapshot) {
			insertAt(-1, snapshot);
		}

		/**
		 * Captures the current view without adding it to the list; add or insertAt must follow to
		 * put it there.
		 */
		@Override
		public SessionSnapshotRuntime newInstance() {
			return captureSnapshot();
		}

		@Override
		public int indexOf(AbstractSnapshotRuntime snapshot) {
			return indexOfSnap(snapshot);
		}

		void resetSnaphotCapturing() {
			this.isSnapshotCaptureDisabled = false;
		}

		boolean isSnapshotCaptureDisabled() {
			return this.isSnapshotCaptureDisabled;
		}
	}

	@Override
	public IHanging.SnapshotModel getSnapshotModel() {
		if (snapshotModel == null) {
			snapshotModel = new SessionSnapshotModel();
			snapshotModel.addListener(this);
		}
		return snapshotModel;
	}

	private int getSnapshotCount() {
		return snaps.size();
	}

	/**
	 * Get snapshot at position <i>index</i>
	 *
	 * @param index Referenced snapshot position
	 *
	 * @return Desired snapshot, or <code>null</code> if a snapshot doesn't exist at given index
	 */
	public SessionSnapshotRuntime getSnapshot(int index) {
		// Both bounds are checked, so an out-of-range position returns null instead of throwing.
		return index < getSnapshotCount() && index >= 0 ? snaps.get(index) : null;
	}

	/**
	 * Get snapshot by its name
	 *
	 * @param snapshotName Name of referenced snapshot
	 *
	 * @return Desired snapshot, or <code>null</code> if a snapshot doesn't exist with given name
	 */
	public SessionSnapshotRuntime getSnapshot(String snapshotName) {
		// Linear search; if several snapshots share a name, the first match wins.
		for (SessionSnapshotRuntime snap : snaps) {
			if (snap.getName().equals(snapshotName)) {
				return snap;
			}
		}
		return null;
	}

	int indexOfSnap(AbstractSnapshotRuntime snapshot) {
		// Relies on the snapshot's equals and returns -1 when it is not in the list.
		return snaps.indexOf(snapshot);
	}

	@Override
	public void onSnapshotAction() {
		if (IS_AUTOSAVE_ON_SNAPSHOT_ACTION_ENABLED) {
			saveReplacementDataAndSession(null);
		}
	}

	/**
	 * Looks up by ID only, so any display set with a matching ID resolves to the session's own
	 * set.
	 */
	ISessionDisplaySet findDisplaySet(IDisplaySet ds) {
		return splitAndSortRuntime.getDisplaySetByID(ds.getID());
	}

	/**
	 * Steps run in order: update the selected snapshot from the current view, save replacement
	 * data, create key images, store the session, then collect the store handlers. The result is
	 * true only if both saves succeed.
	 */
	@Override
	public boolean saveReplacementDataAndSession(Collection<IWorklistContext> worklistContexts) {
		updateSelectedSnapshot();

		UnsavedDataManager manager = new UnsavedDataManager();
		// Replacement data for this patient is saved unless the user discarded it; the result is
		// kept but does not stop the session save.
		boolean areReplacementDataSaved = manager.saveUnsavedReplacementDataAutomaticallyIfNotDiscarded(
				JVision2.getMainFrame(), Collections.singleton(getPatient()), null);

		// Runs before saveSession, so sessionKeyObjectSOPInstanceUIDs already holds the new UIDs
		// when the session is written.
		createKeyImagesAutomaticallyIfEnabled();

		boolean isSessionSaved = saveSession(worklistContexts);

		// saveSession recreates the list, so the replacement-data handlers are added afterwards.
		if (storeHandlers == null) {
			storeHandlers = new ArrayList<>();
		}
		for (IStoreHandler storeHandler : manager.getStoreHandlers()) {
			addStoreHandler(storeHandler);
		}

		return isSessionSaved && areReplacementDataSaved;
	}

	/**
	 * Removes, from every study of every group, the key images whose key object UIDs the last
	 * automatic run recorded; with no recorded UIDs nothing is removed.
	 */
	private void removeAutoGeneratedKeyImages() {
		if (sessionKeyObjectSOPInstanceUIDs != null) {
			Set<String> instanceUIDs = new HashSet<>(Arrays.asList(sessionKeyObjectSOPInstanceUIDs));

			for (IStudyDataGroup group : splitAndSortRuntime.getStudyGroups()) {
				for (IStudyData study : group.getStudies()) {
					study.getKeyImageManager().removeAutoGeneratedKeyImages(instanceUIDs);
				}
			}
		}
	}

	/**
	 * The config option is read on every call; any exception is logged and swallowed, so the
	 * session save goes on.
	 */
	private void createKeyImagesAutomaticallyIfEnabled() {
		if (Config.impaxee.jvision.MAIN.CreateKeyImagesAutomatically.get()) {
			try {
				createKeyImagesAutomatically();
			} catch (Exception e) {
				log.error("Auto-generation of key images for session failed", e);
			}
		}
	}

	/**
	 * Old automatic key images are removed before new ones are marked, and the recorded UIDs are
	 * replaced rather than appended, so each save keeps only the latest set.
	 */
	private void createKeyImagesAutomatically() {
		removeAutoGeneratedKeyImages();

		Collection<IStudyData> studies = markAutoGeneratedKeyImages();
		List<String> sopInstanceUIDs = saveKeyImagesAutomatically(studies);

		this.sessionKeyObjectSOPInstanceUIDs = sopInstanceUIDs.toArray(new String[sopInstanceUIDs.size()]);
	}

	/**
	 * Walks each snapshot's layout and pairs the n-th display layout across all screens with the
	 * n-th captured display. For each qualifying display, it marks the frames visible in its tile
	 * grid, starting at the navigation position. Returns each study touched exactly once, already
	 * in edit mode.
	 */
	private Collection<IStudyData> markAutoGeneratedKeyImages() {
		Map<String, IStudyData> studies = new HashMap<>();

		for (SessionSnapshotRuntime snapshot : getSnapshots()) {
			List<SessionDisplay> displays = snapshot.displays();
			int displayIndex = 0;

			for (ScreenLayoutRuntime screenLayout : snapshot.getLayout().screenLayouts()) {
				for (DisplayLayoutRuntime displayLayout : screenLayout.displayLayouts()) {
					// the layout may contain more display layouts than captured displays
					if (displayIndex < displays.size()) {
						SessionDisplay display = displays.get(displayIndex++);
						int navigationPosition = display.getNavigPos();

						ISessionDisplaySet sessionDisplaySet = display.getSessionDisplaySet();

						// auto set-live SCs are skipped from auto-marking
						if (sessionDisplaySet != null
								&& !sessionDisplaySet.isSetLiveSecondaryCapture()
								&& NON_AGGREGATING_PLUGIN_NAMES.contains(display.getPluginName())) {
							// strict single frames-only (no combine mode)

							IFrameObjectData[][] frames = sessionDisplaySet.getFrames();

							NavigationLocation location = new NavigationLocation(navigationPosition, frames);

							Dimension dimension = ImpaxEEUtils
									.horizontalXVertical2Dimension(displayLayout.getHorizontalXVertical());

							// The visible range starts at the navigation position, spans width
							// times height frames, and is cut at the end of the run. For example,
							// a 2 by 2 grid at position 10 of a 12-frame run marks frames 10 and
							// 11 only.
							IFrameObjectData[] currentRun = frames[location.getSecondaryIndex()];
							int firstPosition = location.getPosition();
							int maxPosition = Math.min(firstPosition + dimension.width * dimension.height,
									currentRun.length);

							markAutoGeneratedKeyImages(currentRun, firstPosition, maxPosition, studies);
						}
					}
				}
			}
		}

		return studies.values();
	}

	private static void markAutoGeneratedKeyImages(
			IFrameObjectData[] currentRun,
			int firstPosition,
			int maxPosition,
			Map<String, IStudyData> studies) {

		for (int i = firstPosition; i < maxPosition; i++) {
			IFrameObjectData frame = currentRun[i];
			IStudyData studyData = frame.getParent().getParent();
			if (!studies.containsKey(studyData.getStudyInstanceUID())) {
				studyData.getKeyImageManager().startEditMode();
				studies.put(studyData.getStudyInstanceUID(), studyData);
			}

			KeyImageManager.ofFrame(frame).mark(frame, KeyImageType.AutoGeneratedBySession);
		}
	}

	/**
	 * Saves the key images of each collected study and returns the SOP instance UID of every key
	 * object produced, in study iteration order.
	 */
	private static List<String> saveKeyImagesAutomatically(Collection<IStudyData> studies) {
		List<String> sopInstanceUIDs = new ArrayList<>(studies.size());

		for (IStudyData studyData : studies) {
			for (KeyObjectAttributes keyObjectAttributes : studyData.getKeyImageManager()
					.saveKeyImagesAutomatically()) {
				sopInstanceUIDs.add(keyObjectAttributes.toDataset().getString(Tag.SOPInstanceUID));
			}
		}

		return sopInstanceUIDs;
	}

	/**
	 * Updates the selected snapshot
	 *
	 * @return true if snap is updated, false otherwise
	 */
	private boolean updateSelectedSnapshot() {
		// Recaptures only while this session is the active hanging, since capture reads the
		// current view. With a single snapshot, it is updated even when none is selected;
		// otherwise the selected index is used, and -1 means no update.
		if (getSnapshotCount() > 0
				&& DataSelectionManager.getInstance().getActiveHanging() == this) {
			IHanging.SnapshotModel snModel = getSnapshotModel();

			int snapToUpdate = snModel.size() == 1 ? 0 : snModel.getSelectedIndex();
			if (snapToUpdate >= 0) {
				snModel.update(snapToUpdate);
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same active-hanging guard as updateSelectedSnapshot, but for a given index;
	 * snapshotSelected uses it to recapture the previously selected snapshot.
	 */
	private boolean updateSnapshot(int index) {
		if (getSnapshotCount() > 0
				&& DataSelectionManager.getInstance().getActiveHanging() == this) {
			IHanging.SnapshotModel snModel = getSnapshotModel();
			if (index >= 0) {
				snModel.update(index);
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes the session through SessionStorage and stores the resulting key object with the
	 * chosen worklists. Unsaved set-live images are stored in a second call without worklists.
	 * Success marks the session saved; any exception is logged and returns false, leaving the
	 * saved flag unchanged.
	 */
	private boolean saveSession(Collection<IWorklistContext> worklistContexts) {
		try {
			SessionStorage sessionStorage = new SessionStorage();
			SaveData saveData = sessionStorage.writeSession(this);
			// Replaced on every call, so getStoreHandlers reflects only the latest save.
			this.storeHandlers = new ArrayList<>(2);
			addStoreHandler(DataManager.getInstance().getDataStore().store(saveData.getKeyObject(),
					saveData.getSourceStudyContext(), worklistContexts));

			// save set-live image data separately
			Collection<IObjectData> objects = new ArrayList<>();
			for (SessionSnapshotRuntime snapshot : snaps) {
				snapshot.collectUnsavedSetLiveData(objects);
			}
			addStoreHandler(DataManager.getInstance().getDataStore().store(objects,
					saveData.getSourceStudyContext(), null));

			IObjectData sessionObj = saveData.getKeyObject();

			IPatientData patient;
			// A key object without a parent takes the patient from the current selection;
			// otherwise the patient is found by walking three parents up from the key object.
			if (sessionObj.getParent() == null) {
				patient = DataSelectionManager.getInstance().getCurrentPatient().getPatientData();
			} else {
				patient = sessionObj.getParent().getParent().getParent();
			}

			// The notification carries IDs for both the stored session object and the first base
			// study.
			IStudyData baseStudy = HangingUtil.getFirstBaseStudy(this);

			ObjectID sessionStudyID = ObjectID.forSingleInstance(patient.getDicomObject().getString(Tag.PatientID),
					sessionObj.getSOPInstanceUID());
			sessionStudyID.setStudyUID(sessionObj.getDicomObject().getString(Tag.StudyInstanceUID));

			ObjectID baseStudyID = ObjectID.forStudyUIDPatient(
					baseStudy.getParent().getDicomObject().getString(Tag.PatientID),
					baseStudy.getParent().getDicomObject().getString(Tag.IssuerOfPatientID),
					baseStudy.getStudyInstanceUID());

			IntegrationFrameworkFactory.getInstance().queueNotification(
					new SessionStored2(sessionStudyID, baseStudyID, getVisibleName()));

			setSavedAndRepaint(true);
			return true;
		} catch (Exception e) {
			log.error("Could not store session", e);
		}
		return false;
	}

	/**
	 * Refuses to save a session with no snapshots. Unlike saveReplacementDataAndSession, it skips
	 * replacement data and stores only the session and its own key images.
	 */
	@Override
	public boolean saveSessionOnly(Collection<IWorklistContext> worklistContexts) {
		if (getSnapshotCount() == 0) {
			return false;
		}
		updateSelectedSnapshot();
		createKeyImagesAutomaticallyIfEnabled();
		return saveSession(worklistContexts);
	}

	/**
	 * Null handlers are dropped; storeHandlers must already exist when this is called.
	 */
	private void addStoreHandler(IStoreHandler storeHandler) {
		if (storeHandler != null) {
			storeHandlers.add(storeHandler);
		}
	}

	@Override
	public List<IStoreHandler> getStoreHandlers() {
		return storeHandlers;
	}

	@Override
	public boolean isSaved() {
		return isSaved;
	}

	@Override
	public boolean isSetLiveEnabled() {
		return isSetLiveEnabled;
	}

	/**
	 * Capture the current Session Hanging
	 */
	public SessionSnapshotRuntime addSnapshot(Integer index) {
		// Captures and inserts the snapshot; a null, negative or out-of-range index appends it.
		SessionSnapshotRuntime snap = captureSnapshot();
		addSnap(index, snap);
		return snap;
	}

	/**
	 * Valid positions are 0 to size minus 1, and an insert there goes before the existing
	 * snapshot. Any other value, including null or the size itself, appends. With 3 snapshots,
	 * index 1 inserts at 1 and returns 1, while index 5 appends and returns 3. The session is
	 * marked unsaved either way.
	 */
	private int addSnap(Integer index, SessionSnapshotRuntime snap) {
		setSavedAndRepaint(false);
		if (index != null && index.intValue() >= 0 && index.intValue() < getSnapshotCount()) {
			snaps.add(index.intValue(), snap);
			return index.intValue();
		}

		snaps.add(snap);
		return snaps.size() - 1;
	}

	/**
	 * Out-of-range indexes are ignored and the saved flag is left alone. After a removal, set-live
	 * SCs used only by that snapshot leave the runtime and the data manager.
	 */
	public void removeSnapshot(int index) {
		if (index < 0 || index >= getSnapshotCount()) {
			return;
		}
		setSavedAndRepaint(false);
		snaps.remove(index);
		removeUnusedSetLiveSCs();
	}

	/**
	 * Fill the session with the display sets and the study ordering of the active hanging
	 */
	private void initFromActiveHanging() {
		// Without an active hanging, the session starts empty and studyOrdering stays null.
		if (patientRepresentation == null || patientRepresentation.getActiveHanging() == null) {
			return;
		}

		IHanging hanging = patientRepresentation.getActiveHanging();
		IDisplaySet[] currentHangingDisplaySets = hanging.getSplitAndSortRuntime().getDisplaySets();
		for (IDisplaySet displaySet : currentHangingDisplaySets) {
			// Each display set is added as a data load change.
			this.splitAndSortRuntime.addDisplaySet(displaySet, SplitAndSortChangeType.DATA_LOAD);
		}

		if (hanging instanceof Session) {
			// A session hanging passes its ordering through SessionStudyOrdering.copy; any other
			// hanging gets one built with create.
			this.studyOrdering = SessionStudyOrdering.copy(((Session) hanging).studyOrdering);
		} else {
			this.studyOrdering = SessionStudyOrdering.create(hanging);
		}
	}

	/**
	 * @return the date/time for which the session is defined
	 */
	public Date getDateTime() {
		return dateTime;
	}

	@Override
	public List<IDisplaySet> getDisplaySets() {
		// Returns a new list on each call, so callers can change it without touching the runtime.
		List<IDisplaySet> dss = new ArrayList<IDisplaySet>();
		for (IDisplaySet ds : getSplitAndSortRuntime().getDisplaySets()) {
			dss.add(ds);
		}
		return dss;
	}

	@Override
	public IStudyContainer getStudyContainer() {
		return myStudyContainer;
	}

	/**
	 * Returns the position of a group in the study ordering, or -1 when there is no ordering;
	 * otherwise the result is whatever indexOf reports.
	 */
	int getStudyOrdering(IStudyDataGroup group) {
		if (studyOrdering == null) {
			return -1;
		}
		return studyOrdering.indexOf(group);
	}

	/**
	 * Starts from all set-live SC display sets, takes away those still referenced by any snapshot
	 * display, and removes the rest from the session runtime and then from the data manager in one
	 * batch. Snapshot removal and recapture call it because they can leave such SCs unreferenced.
	 */
	protected void removeUnusedSetLiveSCs() {
		Collection<ISessionDisplaySet> unusedSetLiveSCs = collectAllSetLiveSCs();
		removeUsedSessionDisplaySets(unusedSetLiveSCs);

		Collection<IDisplaySet> displaySets = new ArrayList<>(unusedSetLiveSCs.size());
		for (ISessionDisplaySet sds : unusedSetLiveSCs) {
			displaySets.add(sds);
			splitAndSortRuntime.removeDisplaySet(sds, SplitAndSortChangeType.INVALIDATION);
		}

		DataManager.getInstance().removeDisplaySet(displaySets.toArray(new IDisplaySet[displaySets.size()]),
				SplitAndSortChangeType.INVALIDATION, true, false);
	}

	private Collection<ISessionDisplaySet> collectAllSetLiveSCs() {
		// A hash set, so removing the used display sets is a lookup each and duplicates collapse.
		Collection<ISessionDisplaySet> allSetLiveSCs = new HashSet<>();
		for (ISessionDisplaySet sds : splitAndSortRuntime.getDisplaySets()) {
			if (sds.isSetLiveSecondaryCapture()) {
				allSetLiveSCs.add(sds);
			}
		}
		return allSetLiveSCs;
	}

	private void removeUsedSessionDisplaySets(Collection<ISessionDisplaySet> coll) {
		for (SessionSnapshotRuntime snap : snaps) {
			for (SessionDisplay display : snap.displays()) {
				// A display without a session display set removes null, which matches nothing.
				coll.remove(display.getSessionDisplaySet());
			}
		}
	}

	@Override
	public List<IWorklistContext> getUserAndScheduledWorklistContexts() {
		Collection<IWorklistContext> availableWorklistContexts = DataManager.getInstance().getDataStore()
				.getAvailableWorklistContexts();

		List<IWorklistContext> worklistContexts = new ArrayList<>();
		boolean onlySelectedWorklists = Config.impaxee.jvision.DIALOGS.ShowOnlySelectedWorklists.get();
		for (IWorklistContext worklist : availableWorklistContexts) {
			// Keeps user worklists and scheduled ones; when the option to show only selected
			// worklists is on, unselected ones are dropped too. For example, with that option on,
			// a scheduled but unselected worklist is excluded.
			if (("USER".equals(worklist.getType()) || worklist.isScheduled())
					&& (!onlySelectedWorklists || worklist.isSelected())) {
				worklistContexts.add(worklist);
			}
		}
		return worklistContexts;
	}

	@Override
	public UnsavedDataTypes getType() {
		return UnsavedDataTypes.Sessions;
	}

	@Override
	public ISaveItem newSaveItem(IPatientRepresentation patRep) {
		// With no eligible worklist, the item saves without contexts and shows a notice. Otherwise
		// a chooser panel is built and preselected with the worklists that
		// ImageAreaWorklistChooserPanel remembers for this session.
		List<IWorklistContext> worklistContexts = getUserAndScheduledWorklistContexts();

		ImageAreaWorklistChooserPanel worklistChooserPanel;
		if (worklistContexts.isEmpty()) {
			worklistChooserPanel = null;
		} else {
			worklistChooserPanel = new ImageAreaWorklistChooserPanel(worklistContexts, this,
					Config.impaxee.jvision.DIALOGS.RememberLastUsedWorklist.get());

			Collection<IWorklistContext> selectedWorklists = ImageAreaWorklistChooserPanel.getUnsavedHangings()
					.get(this);
			if (selectedWorklists != null && !selectedWorklists.isEmpty()) {
				worklistChooserPanel.setSelectedWorklistContexts(selectedWorklists);
			}
		}

		return new SessionSaveItem(worklistChooserPanel);
	}

	@Override
	public SessionSplitAndSortRuntime getSplitAndSortRuntime() {
		return splitAndSortRuntime;
	}

	@Override
	public void notifyStudyRemoved(IStudyData study) {
		// Only the removal of the last study of its group counts as a group removal; removing one
		// of several studies leaves the session unchanged.
		IStudyDataGroup group = splitAndSortRuntime.findStudyGroupForStudyInstanceUID(study.getStudyInstanceUID());
		if (group != null && group.getStudyCount() == 1) {
			notifyStudyGroupRemoved(group);
		}
	}

	@Override
	public void notifyStudyGroupRemoved(IStudyDataGroup group) {
		// check base study
		if (getStudyContainer().getBaseStudy().getIdentifier().equals(group.getIdentifier())) {
			// Losing the base study dismisses the session whichever hanging is active.
			HangingUtil.dismissHanging(this);
			return;
		}

		// check session datasets for removed study group
		for (ISessionDisplaySet ds : splitAndSortRuntime.getDisplaySets()) {
			// Each display set is tied to a study through one of its frames, and sets without
			// frames are skipped. The loop ends at the first set from the removed group.
			IFrameObjectData fo = ds.getOneObject();
			if (fo != null) {
				IStudyData mySD = fo.getParent().getParent();
				if (group.containsStudyWithStudyInstanceUID(mySD.getStudyInstanceUID())) {
					// dismiss session, if it is not active, otherwise let's make the session dirty, so that it can be
					// saved, if needed
					if (DataSelectionManager.getInstance().getActiveHanging() != this) {
						HangingUtil.dismissHanging(this);
					} else {
						splitAndSortRuntime.removeStudyGroup(group);
						setSavedAndRepaint(false);
					}
					return;
				}
			}
		}
	}

	@Override
	public void displaySetAdded(IPatientRepresentation pd, List<IDisplaySet> displaySets,
			SplitAndSortChangeType type) {
		// Only data loads extend the session, and it becomes unsaved only when the runtime reports
		// a change.
		if (type == SplitAndSortChangeType.DATA_LOAD && splitAndSortRuntime.addDisplaySets(displaySets)) {
			setSavedAndRepaint(false);
		}
	}

	@Override
	public void displaySetsRemoved(IDisplaySet[] ds, SplitAndSortChangeType type) {
		// Only invalidations take display sets out of the session.
		if (type == SplitAndSortChangeType.INVALIDATION && splitAndSortRuntime.removeDisplaySets(ds)) {
			setSavedAndRepaint(false);
		}
	}

	@Override
	public IPatientRepresentation getPatient() {
		return patientRepresentation;
	}

	@Override
	public String getIdentifier() {
		return getSessionUID();
	}

	public void setSessionKeyObject(SessionKeyObject dataSet, IKeyObjectData keyObjectData) {
		this.sessionKeyObject = dataSet;
		this.keyObjectData = keyObjectData;
	}

	public SessionKeyObject getSessionKeyObject() {
		return sessionKeyObject;
	}

	public IKeyObjectData getKeyObjectData() {
		return keyObjectData;
	}

	@Override
	public void setSaved(boolean isSaved) {
		// Sets the flag without a repaint, unlike setSavedAndRepaint.
		this.isSaved = isSaved;
	}

	private void setSavedAndRepaint(boolean isSaved) {
		// A repaint is requested through EventUtil only when the flag actually changes, so
		// repeated calls with the same value do nothing.
		if (this.isSaved != isSaved) {
			this.isSaved = isSaved;
			EventUtil.invoke(HangingController.getInstance()::repaintViews);
		}
	}

	@Override
	public IStudyInfo getStudyInstance() {
		// Null until a key object is set; otherwise it is the grandparent of the key object's
		// query object in the query tree, cast to IStudyInfo.
		if (keyObjectData == null) {
			return null;
		}
		return (IStudyInfo) keyObjectData.getQueryObject().getTreeParent().getTreeParent();
	}

	List<SessionSnapshotInformation> getAdditionalSnapshotInformation() {
		// One entry per snapshot, in snapshot order, which matches the index read passes to
		// getAdditionalSnapshotInformation(i) when restoring.
		List<SessionSnapshotInformation> result = new ArrayList<>(getSnapshotCount());
		for (SessionSnapshotRuntime snap : getSnapshots()) {
			result.add(snap.getAdditionalInformation());
		}
		return result;
	}

	List<IHangingSessionExtension> getExtensions() {
		// Returns a copy of the values, so callers cannot change the map through it; order follows
		// HashMap iteration.
		return new ArrayList<>(extensions.values());
	}

	@Override
	public IHangingSessionExtension getExtension(String extensionID) {
		return extensions.get(extensionID);
	}

	@Override
	public final void addExtension(IHangingSessionExtension extension) {
		extensions.put(extension.getID(), extension);
	}

	@Override
	public IHangingSessionExtension removeExtension(String extensionID) {
		return extensions.remove(extensionID);
	}

	private void createExtensions() {
		// Asks each registered provider for an extension for this session, and providers that
		// return null add nothing. Only new sessions run this; restored ones take their extensions
		// from the key object.
		for (IHangingSessionExtensionProvider parser : IHangingSessionExtensionProvider.FACTORY.getExtensions()) {
			IHangingSessionExtension extension = parser.createExtension(this);
			if (extension != null) {
				addExtension(extension);
			}
		}
	}

	/**
	 * Save item for this session. With a chooser panel, saving goes through the panel and its
	 * selected worklists; without one, the session is saved with no worklist contexts, and a label
	 * saying no worklist is available is shown.
	 */
	private class SessionSaveItem implements ISaveItem {

		private final ImageAreaWorklistChooserPanel worklistChooserPanel;

		SessionSaveItem(ImageAreaWorklistChooserPanel worklistChooserPanel) {
			this.worklistChooserPanel = worklistChooserPanel;
		}

		@Override
		public boolean save(boolean askOnError) {
			if (worklistChooserPanel == null) {
				return saveSessionOnly(null);
			}
			return worklistChooserPanel.saveSessionOnly(true);
		}

		@Override
		public List<IStoreHandler> getStoreHandlers() {
			return Session.this.getStoreHandlers();
		}

		@Override
		public Component getComponent() {
			if (worklistChooserPanel != null) {
				return worklistChooserPanel;
			} else {
				JPanel panel = new JPanel(new RowLayout(MARGIN));
				panel.setBorder(SwingUtilities2.createEmptyBorder(MARGIN));
				panel.add(ComponentFactory.instance
						.createLabel(Messages.getString("SessionSaveItem.NoWorklistAvailable.Label"))); //$NON-NLS-1$
				return panel;
			}
		}

		@Override
		public boolean isSaveable() {
			return true;
		}

		@Override
		public void setSaveManager(ISaveManager saveManager) {
			if (worklistChooserPanel != null) {
				worklistChooserPanel.setSaveManager(saveManager);
			}
		}
	}

	/**
	 * Add, remove and update events need no action, because the session has already changed its
	 * own list before the model fires them.
	 */
	@Override
	public void snapshotAdded(int position, AbstractSnapshotRuntime s) {
		// do nothing in session
	}

	@Override
	public void snapshotRemoved(int position) {
		// do nothing in session
	}

	@Override
	public void snapshotUpdated(int position) {
		// do nothing in session
	}

	@Override
	public void snapshotSelected(int position, int oldIndex) {
		// Runs only while the session is unsaved. If the last model change was a delete or an
		// insert, the flag is cleared and nothing is recaptured; otherwise the snapshot at
		// oldIndex is recaptured from the current view.
		if (!isSaved) {
			SessionSnapshotModel sessionSnapshotModel = (SessionSnapshotModel) snapshotModel;
			if (sessionSnapshotModel.isSnapshotCaptureDisabled()) {
				sessionSnapshotModel.resetSnaphotCapturing();
			} else {
				updateSnapshot(oldIndex);
			}
		}
	}

	private static String get4DInfoKey(IDisplaySet displaySet) {
		// The key is the SOP instance UID of the first frame of the first run; write uses it both
		// to store 4D entries and to look them up.
		return displaySet.getFrames()[0][0].getSOPInstanceUID();
	}

}
