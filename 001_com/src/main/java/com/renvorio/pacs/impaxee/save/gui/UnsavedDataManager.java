/*
 * Finds unsaved work for a set of patients and studies (secondary captures, markups and
 * presentation states, key images, data from plugin collectors, and sessions), sorts it by each
 * type's configured action into a container, and then saves it either automatically or through a
 * dialog. The public manageSave builds a PatientStudyFilter and runs the private manageSave
 * through EventUtil.invokeSynchronous. That method collects the data, runs the auto-save and
 * ask-user passes in an order set by the Sessions action, and then adds conference key images to
 * worklists once they are saved. Every save adds its store handlers to the shared storeHandlers
 * list, which getStoreHandlers returns. saveUnsavedReplacementDataAutomaticallyIfNotDiscarded is a
 * narrower path for key images and registrations.
 */
package com.renvorio.pacs.impaxee.save.gui;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.keyimages.KeyImageManager;
import com.renvorio.pacs.impaxee.keyimages.KeyImageType;
import com.renvorio.pacs.impaxee.keyimages.SaveKeyImagesItemFactory;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.presentationstate.PresentationStateUnsavedItem;
import com.renvorio.pacs.impaxee.presentationstate.TemporaryPresentationStateUnsavedItemFactory;
import com.renvorio.pacs.impaxee.save.IPatientStudyFilter;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMap;
import com.renvorio.pacs.impaxee.save.IUnsavedDataMapContainer;
import com.renvorio.pacs.impaxee.save.UnsavedDataAction;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.renvorio.pacs.impaxee.save.collector.IUnsavedDataCollector;
import com.renvorio.pacs.impaxee.save.collector.UnsavedDataCollectorFactory;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.ExternalPresentationStateInfo;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.FramePresentationStateProviderContainer;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.IPresentationStateInfo;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.SecondaryCaptureUnsavedItem;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.util.StorageLicense;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.menu.KeyImageModificationAction;
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class UnsavedDataManager {

	private static final ALogger LOGGER = ALogger.getLogger(UnsavedDataManager.class);

	/**
	 * Displays whose plugin is outside this set are skipped when looking for markups; displays
	 * with no plugin at all are still scanned.
	 */
	private static final EnumSet<PluginName> PLUGINS_SUPPORTED_MARKUPS_STORAGE = EnumSet.of(PluginName.DEFAULT, PluginName.MAMMO2);

	/**
	 * If this action is not available, presentation-state collection is skipped entirely.
	 */
	private static final PAction STORE_PS_ACTION = PActionRegistry.getAction("STORE_PRESENTATION_STATE");

	/**
	 * Used both to short-circuit the replacement path and to pick which plugin collectors it runs,
	 * matched by collector.getType().
	 */
	private static final Set<UnsavedDataTypes> REPLACEMENT_DATA_TYPES = EnumSet.of(UnsavedDataTypes.KeyImages,UnsavedDataTypes.Registrations);

	/**
	 * This class only ever adds to this list, across all calls to the save paths; getStoreHandlers
	 * hands out the list itself.
	 */
	private final List<IStoreHandler> storeHandlers = new ArrayList<IStoreHandler>(); //Store data elements asked for storage.

	/**
	 * Check for unsaved data to patients and given studies.
	 * @param parent If unsaved data is found, the parent is used to popup a dialog.
	 * @param	patientRepresentations the patients
	 * @param	studies the studies to be considered or <code>null</code> to include all available studies
	 * @return <code>false</code> if the user cancels or an error occurs, otherwise <code>true</code>
	 */
	public boolean manageSave(JFrame parent, Set<IPatientRepresentation> patientRepresentations, Collection<IStudyData> studies) {
		// Delegates with isSilent false, so warnings and dialogs may be shown.
		return manageSave(parent, patientRepresentations, studies, false);
	}

	/**
	 * Check for unsaved data to patients and given studies.
	 * @param parent If unsaved data is found, the parent is used to popup a dialog.
	 * @param	patientRepresentations the patients
	 * @param	studies the studies to be considered or <code>null</code> to include all available studies
	 * @param isSilent <code>true</code> if no information should be shown to the user (e.g. if a save can't be performed)
	 * @return <code>false</code> if the user cancels or an error occurs, otherwise <code>true</code>
	 */
	public boolean manageSave(JFrame parent,
			Set<IPatientRepresentation> patientRepresentations,
			Collection<IStudyData> studies,
			boolean isSilent) {

		// When every type is configured to discard, returns at once, without building a filter or
		// switching to the event thread.
		if(isAllUnsavedDataDiscarded()) {
			return true;
		}

		IPatientStudyFilter filter = new PatientStudyFilter(patientRepresentations, studies);

		{
			// Collecting and saving runs synchronously on the event dispatch thread
			ResultHolder result = new ResultHolder();
			// The lambda cannot assign a local boolean, so the holder carries the result out of
			// the synchronous call.
			EventUtil.invokeSynchronous(() -> result.setSuccessful(manageSave(parent, filter, isSilent)));
			return result.isSuccessful();
		}
	}

	//A simple "struct" to hold the result
	private static class ResultHolder {
		/**
		 * Starts false, so the caller sees false if the task never sets it.
		 */
		private boolean isSuccessful;
		void setSuccessful(boolean isSuccessful) {
			this.isSuccessful = isSuccessful;
		}
		boolean isSuccessful() {
			return isSuccessful;
		}
	}

	private boolean manageSave(JFrame parent, IPatientStudyFilter filter, boolean isSilent) {

		IUnsavedDataMapContainer unsavedData = collectUnsavedData(filter);

		// With nothing collected, the result is success and no dialog is shown.
		if (unsavedData.isEmpty()) {
			return true;
		}

		// Captured before any saving, so the same frames can be checked again after the save
		// passes.
		Collection<IFrameObjectData> unsavedKeyImagesForConference = collectUnsavedKeyImages(filter, KeyImageType.ForConference);

		IUnsavedDataMap autoSaveData = unsavedData.getUnsavedData(UnsavedDataAction.AUTO_SAVE);
		IUnsavedDataMap userSaveData = unsavedData.getUnsavedData(UnsavedDataAction.ASK_USER);

		boolean isUserSaveSuccessful;
		boolean isAutoSaveSuccessful;
		// Both passes always run, whatever the first one returns; only their order changes.
		if(UnsavedDataTypes.Sessions.getAction() == UnsavedDataAction.AUTO_SAVE) {
			// Auto-saved sessions are stored after the data confirmed by the user
			isUserSaveSuccessful = saveWithUserConfirmation(parent, userSaveData, isSilent);
			isAutoSaveSuccessful = saveAutomatically(parent, autoSaveData, isSilent);
		} else {
			isAutoSaveSuccessful = saveAutomatically(parent, autoSaveData, isSilent);
			isUserSaveSuccessful = saveWithUserConfirmation(parent, userSaveData, isSilent);
		}

		boolean ok = isAutoSaveSuccessful && isUserSaveSuccessful;

		// Frames go to worklists only when both passes succeeded and none of the captured frames
		// is still modifiable for ForConference (see unsavedKeyImagesSaved).
		if(ok && !unsavedKeyImagesForConference.isEmpty() && unsavedKeyImagesSaved(unsavedKeyImagesForConference, KeyImageType.ForConference)) {
			KeyImageModificationAction.addToWorklists(unsavedKeyImagesForConference);
		}
		return ok;
	}

	/**
	 * A null or empty map counts as success. When not silent and any item reports it cannot be
	 * saved, the user is warned and the whole map goes to the dialog instead. Otherwise every
	 * selectable item is saved without asking.
	 */
	private boolean saveAutomatically(JFrame parent, IUnsavedDataMap autoSaveData, boolean isSilent) {
		boolean isAutoSaveSuccessful;
		if (autoSaveData != null && !autoSaveData.isEmpty()) {
			if(!isSilent && !checkAllDataSaveable(autoSaveData)) {
				Message.warning(Messages.getString("UnsavedHangingsManager.SaveUnsavedItems"),
									Messages.getString("UnsavedHangingsManager.AutoSaveNotPossible"));
				isAutoSaveSuccessful = displaySaveDialog(parent, autoSaveData);
			} else {
				isAutoSaveSuccessful = saveUnsavedData(autoSaveData);
			}
		} else {
			isAutoSaveSuccessful = true;
		}
		return isAutoSaveSuccessful;
	}

	private boolean saveWithUserConfirmation(JFrame parent, IUnsavedDataMap userSaveData, boolean isSilent) {
		// In silent mode, ask-user data is not saved at all and the result is still true.
		return (isSilent || userSaveData.isEmpty() || displaySaveDialog(parent, userSaveData));
	}

	private boolean isAllUnsavedDataDiscarded() {
		return isAllUnsavedDataDiscarded(UnsavedDataTypes.values());
	}

	/**
	 * Returns true for an empty types array, and false as soon as one type keeps its data.
	 */
	private boolean isAllUnsavedDataDiscarded(UnsavedDataTypes... types) {
		for(UnsavedDataTypes type : types) {
			if(!type.isUnsavedDataDiscarded()) {
				return false;
			}
		}
		return true;
	}

	private boolean isUnsavedSecondaryCapturesDiscarded() {
		return isAllUnsavedDataDiscarded(UnsavedDataTypes.getSecondaryCaptureTypes());
	}

	private boolean displaySaveDialog(JFrame parent, IUnsavedDataMap unsavedData) {
		UnsavedDataDialog dialog = new UnsavedDataDialog(parent, unsavedData);
		dialog.setVisible(true);
		// Store handlers are read from the dialog's save items after setVisible returns.
		for(ISaveItem savedItem : dialog.getSaveItems()) {
			List<IStoreHandler> toAdd = savedItem.getStoreHandlers();
			if(toAdd != null) {
				storeHandlers.addAll(toAdd);
			}
		}
		// Any dialog result other than CANCEL_OPTION counts as success.
		return dialog.getDialogResult() != JOptionPane.CANCEL_OPTION;
	}

	/**
	 * Stops at the first element whose save item reports it cannot be saved.
	 */
	private boolean checkAllDataSaveable(IUnsavedDataMap unsavedHangings) {
		List<UnsavedDataElement> allUnsavedData = unsavedHangings.getAllUnsavedData();
		for (UnsavedDataElement unsavedData : allUnsavedData) {
			ISaveItem saveItem = unsavedData.getSaveItem();
			if(!saveItem.isSaveable()) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Collection order: secondary captures, markups, key images, plugin collectors, then sessions.
	 */
	private IUnsavedDataMapContainer collectUnsavedData(IPatientStudyFilter filter) {

		IUnsavedDataMapContainer map = new UnsavedDataMapContainer();

		if(!isUnsavedSecondaryCapturesDiscarded()) {
			collectUnsavedSC(filter, map);
		}

		if(!UnsavedDataTypes.Markups.isUnsavedDataDiscarded()) {
			collectUnsavedPresentationStates(filter, map);
		}

		if(!UnsavedDataTypes.KeyImages.isUnsavedDataDiscarded()) {
			collectUnsavedKeyImages(filter, map);
		}

		// Plugin collectors run without a discard check here; the container's put drops any
		// element whose type maps to DISCARD, because no map exists for that action.
		for(IUnsavedDataCollector collector : UnsavedDataCollectorFactory.getInstance().getUnsavedDataCollectors()) {
			collector.collectUnsavedData(filter, map);
		}

		if(!UnsavedDataTypes.Sessions.isUnsavedDataDiscarded()) {
			collectUnsavedSessions(filter, map);
		}

		return map;
	}

	private void collectUnsavedSessions(IPatientStudyFilter filter, IUnsavedDataMapContainer map) {

		if (!Permissions.getInstance().isAllowed("ImageArea/AllowedToCreateAndSaveSessions")) {
			return;
		}

		if(filter.isEmpty()) {
			return;
		}

		for(IPatientRepresentation patRep : filter.getPatients()) {

			// Walks hangings by index and keeps only unsaved IHangingSession instances whose base
			// study matches the filter's study group.
			int hangingCount = patRep.countHangings();
			for (int i = 0; i < hangingCount; i++) {

				IHanging hanging = patRep.getHanging(i);
				if (!(hanging instanceof IHangingSession)) {
					continue;
				}

				IHangingSession session = (IHangingSession) hanging;

				if (session.isSaved()) {
					continue;
				}

				if(filter.isMatchingStudyGroup(hanging.getStudyContainer().getBaseStudy())) {
					map.put(patRep, new UnsavedSelectableDataElement(session, patRep));
				}
			}
		}
	}

	private void collectUnsavedSC(IPatientStudyFilter filter, IUnsavedDataMapContainer map) {

		if (StorageLicense.canStoreSC()) {

			for(IStudyData st : filter.getStudies()) {
				// The try wraps one study at a time, so an exception is logged and the remaining
				// studies are still scanned.
				try {
					IPatientRepresentation pr = DataManager.getInstance().getPatientRepresentation(st.getParent().getKey());

					List<ISeriesData> allSeries = st.getSeries();
					for (ISeriesData sd : allSeries) {
						if (!sd.isSecondaryCaptureSaved()) {
							UnsavedDataTypes type = UnsavedDataTypes.valueOf(sd.getSecondaryCaptureType());
							if (type != null && !type.isUnsavedDataDiscarded()) {
								map.put(pr, createSecondaryCaptureUnsavedItem(sd, pr));
							}
						}
					}
				} catch (Exception e) {
					LOGGER.error("Could not gather unsaved SC", e);
				}
			}
		}
	}

	/**
	 * Saves unsaved replacement data (registrations, key images), without showing a dialog, if it is not discarded.
	 * @param parent The parent component for dialogs if required.
	 * @param patients The set of <code>{@link IPatientRepresentation}</code> describing the patients for which the
	 * 					replacement data should be saved.
	 * @param study The <code>{@link IStudyData}</code> representing the study with the key images
	 * @return <code>true</code> if all data could be saved, <code>false</code> otherwise (e.g. could not save all data, error occurred)
	 */
	public boolean saveUnsavedReplacementDataAutomaticallyIfNotDiscarded(JFrame parent, Set<IPatientRepresentation> patients, IStudyData study) {

		// Returns true without collecting when both key images and registrations are configured to
		// discard.
		if(REPLACEMENT_DATA_TYPES.stream().allMatch(UnsavedDataTypes::isUnsavedDataDiscarded)) {
			return true;
		}

		IUnsavedDataMapContainer map = new UnsavedDataMapContainer();
		// A null study becomes a null study list, which the manageSave docs describe as meaning
		// all available studies.
		PatientStudyFilter filter = new PatientStudyFilter(patients, study == null ? null : Collections.singletonList(study));

		if(!UnsavedDataTypes.KeyImages.isUnsavedDataDiscarded()) {
			collectUnsavedKeyImages(filter, map);
		}

		for(IUnsavedDataCollector collector : UnsavedDataCollectorFactory.getInstance().getUnsavedDataCollectors()) {
			if(REPLACEMENT_DATA_TYPES.contains(collector.getType())) {
				collector.collectUnsavedData(filter, map);
			}
		}

		// The ask-user map is also saved automatically here, with no confirmation step. Because of
		// &&, it is skipped when the auto-save map fails.
		return saveAutomatically(parent, map.getUnsavedData(UnsavedDataAction.AUTO_SAVE), false) && saveAutomatically(parent, map.getUnsavedData(UnsavedDataAction.ASK_USER), false);
	}

	/**
	 * Adds one selectable element per study that has any modified key-image type; the factory is
	 * built for the whole study.
	 */
	private void collectUnsavedKeyImages(IPatientStudyFilter filter, IUnsavedDataMapContainer map) {

		if(filter.isEmpty()) {
			return;
		}

		for(IStudyData sd: filter.getStudies()) {
			KeyImageType[] unsavedTypes = sd.getKeyImageManager().getModifiedTypes();
			if(unsavedTypes != null && unsavedTypes.length > 0) {
				IPatientRepresentation pr = DataManager.getInstance().getPatientRepresentation(sd.getParent().getKey());
				map.put(pr, new UnsavedSelectableDataElement(new SaveKeyImagesItemFactory(sd), pr));
			}
		}
	}

	/**
	 * Returns the frames whose key-image info is modified, from studies that list the given type
	 * among their modified types. Returns an empty list when key images are discarded or the
	 * filter is empty.
	 */
	private List<IFrameObjectData> collectUnsavedKeyImages(IPatientStudyFilter filter, KeyImageType type) {

		if(UnsavedDataTypes.KeyImages.isUnsavedDataDiscarded() || filter.isEmpty()) {
			return Collections.emptyList();
		}

		List<IFrameObjectData> data = new ArrayList<>();

		for(IStudyData sd: filter.getStudies()) {


			KeyImageManager keyManager = sd.getKeyImageManager();
			KeyImageType[] unsavedTypes = keyManager.getModifiedTypes();
			if(unsavedTypes != null && Arrays.asList(unsavedTypes).contains(type)) {
				List<IFrameObjectData> list = keyManager.getKeyImages(type);
				if(list != null) {
					for(IFrameObjectData image: list) {
						if(image.getKeyImageInfo().isModified()) {
							data.add(image);
						}
					}
				}
			}
		}

		return data;
	}

	/**
	 * Null data counts as saved. With a type, any frame still modifiable for that type means not
	 * saved; without a type, any frame still marked modified means not saved.
	 */
	private boolean unsavedKeyImagesSaved(Collection<IFrameObjectData> data, KeyImageType type) {

		if(data != null) {
			for(IFrameObjectData d : data) {

				if(type != null) {
					if(d.getKeyImageInfo().isModifiable(type)) {
						return false;
					}
				} else {
					if(d.getKeyImageInfo().isModified()) {
						return false;
					}
				}
			}
		}

		return true;
	}

	/**
	 * If the direct SC export can infer a storage target for the study, the element is selectable
	 * and eligible for auto-save. Otherwise it is a plain element, which saveUnsavedData skips.
	 */
	private UnsavedDataElement createSecondaryCaptureUnsavedItem(ISeriesData sd, IPatientRepresentation pr) {

		IPerform perform = DataManager.getInstance().getDataPerform("EXPORT_SC_DIRECT");
		boolean storageNodeAvailable = perform.canInferStoreTargetNode(sd.getParent());

		UnsavedDataElement returnedItem = null;

		if (storageNodeAvailable) {
			returnedItem = new UnsavedSelectableDataElement(new SecondaryCaptureUnsavedItem(sd, false), pr);
		} else {
			returnedItem = new UnsavedDataElement(new SecondaryCaptureUnsavedItem(sd, true), pr);
		}

		return returnedItem;
	}

	/**
	 * Runs in two passes. First, on-screen displays with unsaved markups are collected. Then, per
	 * study, temporary presentation states with unsaved annotations are collected unless their
	 * display set was already covered by the first pass.
	 */
	private void collectUnsavedPresentationStates(IPatientStudyFilter filter, IUnsavedDataMapContainer map) {
		if (!STORE_PS_ACTION.isAvailable()) {
			return;
		}

		if (filter.isEmpty()) {
			return;
		}

		// Holds the display set IDs taken in the first pass, so the second pass does not add the
		// same display set twice.
		Set<Integer> collectedDisplays = new HashSet<>();

		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();

		// Screen and display indices are passed to PresentationStateUnsavedItem as positions, so
		// index loops are used instead of for-each.
		for (int screenId = 0; screenId < screens.size(); screenId++) {
			VisScreen2 screen = screens.get(screenId);

			List<VisDisplay2> displays = screen.getDisplays();
			for (int displayId = 0; displayId < displays.size(); displayId++) {
				VisDisplay2 display = displays.get(displayId);
				IPatientRepresentation patient = display.getData().getPatientRepresentation();

				if (!filter.isMatchingPatient(patient)) {
					continue;
				}

				IPlugin plugin = display.getData().getPlugin();
				if (plugin != null && !PLUGINS_SUPPORTED_MARKUPS_STORAGE.contains(plugin.getPluginName())) {
					continue;
				}

				if (existUnsavedMarkups(display, filter)) {
					map.put(patient, new UnsavedSelectableDataElement(new PresentationStateUnsavedItem(display, screenId, displayId), patient));
					collectedDisplays.add(display.getData().getDisplaySetID());
				}
			}
		}

		for (IStudyData studyData : filter.getStudies()) {
			int maxSeriesNumber = getMaxSeriesNumber(studyData);

			IPatientRepresentation studyPatientRep = DataManager.getInstance().getPatientRepresentation(studyData.getParent().getKey());

			FramePresentationStateProviderContainer pspc = studyData.getFramePresentationStateProviderContainer();
			List<IPresentationStateInfo> psgs = pspc.getAllPresentationStateInfos();

			for (IPresentationStateInfo psInfo : psgs) {
				if (!psInfo.isTemporary() || !psInfo.containsUnsavedGraphicAnnotations()) {
					continue;
				}

				// Temporary infos must be ExternalPresentationStateInfo here; any other
				// implementation would throw ClassCastException.
				if (collectedDisplays.contains(((ExternalPresentationStateInfo) psInfo).getDisplaySetID())) {
					continue;
				}

				Attributes dicomData = psInfo.getDataset();
				// Each temporary state gets the next number above the study's highest series
				// number. For example, with series 1, 2 and 5, the first gets 6 and the next gets
				// 7.
				maxSeriesNumber++;
				dicomData.setInt(Tag.SeriesNumber, VR.IS, maxSeriesNumber);
				map.put(studyPatientRep, new UnsavedSelectableDataElement(
						new TemporaryPresentationStateUnsavedItemFactory(studyData, dicomData), studyPatientRep));
			}
		}
	}

	private int getMaxSeriesNumber(IStudyData studyData) {

		int max = 0;

		for (ISeriesData series : studyData.getSeries()) {
			// A series without a SeriesNumber counts as 0, so a study with no numbered series
			// starts new numbers at 1.
			int number = series.getDicomObject().getInt(Tag.SeriesNumber, 0);
			if (number > max) {
				max = number;
			}
		}

		return max;
	}

	/**
	 * True as soon as any non-null vis with a view, for a study the filter matches, has removed
	 * presentation objects or an overlay flagged as an unsaved ROI.
	 */
	private boolean existUnsavedMarkups(VisDisplay2 display, IPatientStudyFilter filter) {

		for (VisData visData : display.getVis()) {
			if (visData != null && visData.getView() != null && filter.isMatchingStudy(visData.getStudyData())) {

				View view = visData.getView();

				if (view.hasRemovedPO()) {
					return true;
				}

				for (Overlay o : view.getOverlays()) {
					if (o.isUnsavedROI()) {
						return true;
					}
				}
			}
		}

		return false;
	}

	private boolean saveUnsavedData(IUnsavedDataMap map) {

		if (map == null || map.isEmpty()) {
			return true;
		}

		boolean ok = true;

		// Items are saved in the map's sorted order.
		for (UnsavedDataElement unsavedData : map.getAllSortedUnsavedData()) {

			ISaveItem saveItem = unsavedData.getSaveItem();

			if(saveItem != null && unsavedData instanceof UnsavedSelectableDataElement) {
				// It makes only sense to auto-save UnsavedSelectableDataElement as the other unsaved data entries
				// can't be saved automatically (e.g. PACS without storage nodes is not available to save SC images)

				LOGGER.debug("Auto-saving {}", unsavedData);
				// isSaveable is checked before save(true) is tried, and ok comes last, so one
				// failure does not stop later items. For example, if A fails and B succeeds, B is
				// still saved and the result is false.
				ok = saveItem.isSaveable() && saveItem.save(true) && ok;
				// Store handlers are collected even when the save failed.
				List<IStoreHandler> toAdd = saveItem.getStoreHandlers();
				if(toAdd != null) {
					storeHandlers.addAll(toAdd);
				}
			}
		}

		return ok;
	}

	/**
	 * @return Returned <b>this</b> list could contain zero or more items.
	 */
	public List<IStoreHandler> getStoreHandlers() {
		// Returns the live list, so callers see handlers added by later saves.
		return storeHandlers;
	}
}
