package com.renvorio.pacs.impaxee.glue.script;

import com.renvorio.integration.IScriptHelperCreator;
import com.renvorio.integration.ObjectID;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PAsynchronousAction;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.ThickMode;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.renvorio.pacs.impaxee.plugin.ManualPluginStarter;
import com.renvorio.pacs.impaxee.plugin.PluginManager;
import com.renvorio.pacs.impaxee.plugin.PluginStarter;
import com.renvorio.pacs.impaxee.splitsort.SplitAndSortChangeType;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresets;
import com.renvorio.pacs.impaxee.splitsort.model.ManualSplitAndSortPresetsType;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.listtext.lta.deletion.DeletionUtils;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.base.data.Orientation;
import com.dordarex.jvision.dnd.DisplaySetDropHandlerFactory;
import com.dordarex.jvision.dnd.IDisplaySetDropHandler;
import com.dordarex.jvision.dnd.IDisplaySetDropListener;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.toptoolbar.FilterActions;
import com.dordarex.jvision.toptoolbar.PluginActions;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/** Support class to easily invoke actions needed by the test automation. */
public class ImageAreaScriptHelper implements IScriptHelperCreator {

	private static final ALogger log = ALogger.getLogger(ImageAreaScriptHelper.class);

	@Override
	public Object createHelper()
	{
		return this;
	}

	public ObjectID getSelectedStudy()
	{
		IFrameObjectData obj = getSelectedData();
		if(obj == null)
		{
			return null;
		}

		// The study is two levels up from the frame object, and the patient is one level above the
		// study.
		IStudyData studyData = obj.getParent().getParent();
		IPatientData patData = studyData.getParent();
		Attributes study = studyData.getDicomObject();
		Attributes patient = patData.getDicomObject();

		ObjectID o = ObjectID.forStudyUID(studyData.getStudyInstanceUID());
		o.setPatientID(patient.getString(Tag.PatientID));
		o.setIssuerOfPatientID(patient.getString(Tag.IssuerOfPatientID));
		o.setAccessionNr(study.getString(Tag.AccessionNumber));
		o.setModalityInStudy(DicomUtils.getString(study, Tag.ModalitiesInStudy));
		return o;
	}

	public ObjectID getBaseStudy()
	{
		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		if (hanging != null)
		{
			IStudyData baseInfo = HangingUtil.getFirstBaseStudy(hanging);
			if (baseInfo != null)
			{
				return ObjectID.forStudyUID(baseInfo.getStudyInstanceUID());
			}
		}

		return null;
	}

	public ObjectID[] getPriorStudies()
	{
		List<ObjectID> priors = new ArrayList<ObjectID>();

		IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
		if (hanging != null)
		{
			IStudyContainer studyContainer = hanging.getStudyContainer();
			int prioCount = studyContainer.getRelevantPriorCount();
			for (int i = 0; i < prioCount; i++)
			{
				// Every study of each relevant prior is collected, so one prior slot can add
				// several entries.
				for (IStudyInfo studyInfo : studyContainer.getPriorInfo(i).getStudies())
				{
					priors.add(ObjectID.forStudyUID(studyInfo.getStudyUID()));
				}
			}
		}

		return priors.stream().toArray(ObjectID[]::new);
	}

	public String getSelectedSeries()
	{
		IFrameObjectData obj = getSelectedData();
		if(obj == null)
		{
			return null;
		}

		return obj.getParent().getSeriesInstanceUID();
	}

	public IDicomNode getNodeOfSelectedData()
	{
		IFrameObjectData obj = getSelectedData();
		if (obj != null)
		{
			IImageObjectData imgData = obj.getMainFrame();
			if (imgData instanceof AbstractImageObjectData)
			{
				IDataInfoSource source = ((AbstractImageObjectData)imgData).getFullDataInfo().getSource();
				if (source != null)
				{
					IDataProviderIdentifier identifier = source.getIdentifier();
					if (identifier instanceof IDicomNode)
					{
						return (IDicomNode)identifier;
					}
				}
			}
		}

		return null;
	}

	public String getDicomTagValue(int tag)
	{
		IFrameObjectData obj = getSelectedData();
		if(obj == null)
		{
			return null;
		}

		return obj.resolveString(tag);
	}

	public String[] getDicomTagValues(int tag)
	{
		IFrameObjectData obj = getSelectedData();
		if(obj == null)
		{
			return null;
		}

		return obj.resolveStrings(tag);
	}

	public IFrameObjectData getSelectedData()
	{
		VisDisplay2 display = JVision2.getMainFrame().getLastModifiedDisplay();
		if(display != null)
		{
			IDisplaySet data = display.getData().getDisplaySet();
			if(data != null)
			{
				// Takes one object of the last modified display's set; returns null when there is
				// no display or set.
				return data.getOneObject();
			}
		}

		return null;
	}

	public IFrameObjectData getCurrentImage() {
		VisData lastModified = VisData.getLastModified();
		if (lastModified != null)
		{
			return lastModified.getFrameData();
		}
		return null;
	}

	public ScriptImage getCurrentImage2() {
		VisData vis = VisData.getLastModified();

		if (vis == null) {
			return null;
		}

		return new ScriptImage(vis.getFrameData(), vis.getView());
	}

	public Attributes[] getSelectedImages(boolean includePixelData)
	{
		VisDisplay2 display = JVision2.getMainFrame().getLastModifiedDisplay();
		if (display == null)
		{
			return null;
		}

		// Returns null when no display was modified last, and an empty array when no tile is
		// selected.
		List<Attributes> result = new ArrayList<Attributes>(display.getVisCount());
		for (VisData vis : display.getVis())
		{
			if (vis.isSelected())
			{
				Attributes dcm = vis.getFrameData().getDicomObject();
				if (includePixelData)
				{
					// The pixel data goes into a copy, so the frame's own DICOM object is left
					// without pixel data.
					dcm = new Attributes(dcm);
					vis.getFrameData().getRawDataContainer().storeToDicom(dcm);
				}

				result.add(dcm);
			}
		}
		return result.toArray(new Attributes[result.size()]);
	}

	public String getDisplaySetIdentifier(int position)
	{
		VisDisplay2 display = JVision2.getMainFrame().getDisplays().get(position);
		// The position must be inside the display list; the list access fails otherwise.
		if(display.hasData())
		{
			IDisplaySet displaySet = display.getData().getDisplaySet();
			if(displaySet != null)
			{
				return getFirstSOPInstanceUID(displaySet);
			}
		}

		return null;
	}

	public boolean startPlugin(String pluginName, long maxWaitingTime)
	{
		performAction(getPluginActionID(pluginName));
		// If the plugin does not report ready within the time limit, the plugin action is invoked
		// again with a null name, and false is returned.
		if(AutoTestLatch.getInstance().awaitPlugin(getPositionOfLastModifiedDisplay(), maxWaitingTime))
		{
			return true;
		}
		else
		{
			// Uses the action ID built from a null plugin name for the current display, run when
			// waiting for the plugin fails.
			performAction(getPluginActionID(null));
			return false;
		}
	}

	public void startPlugin(String pluginName, String orientation, String emprMode, Double thickness)
	{
		DisplayState state = new DisplayState();
		if (StringUtils.isNotBlank(orientation))
		{
			state.setPreferedOrientation(Orientation.valueOf(orientation));
		}
		if (StringUtils.isNotBlank(emprMode))
		{
			state.setEMPRMode(ThickMode.valueOf(emprMode));
		}
		// A thickness of null or equal to 0.0 leaves the display state's thickness unset.
		if (thickness != null && !DoubleEquals.equals(thickness, 0.0))
		{
			state.setEMPRThickness(thickness);
		}

		IPlugin plugin = PluginManager.getPlugin(pluginName);
		VisData lastModified = VisData.getLastModified();
		// Nothing starts when no display was modified last or the plugin name is unknown; the
		// state built above is then discarded.
		if (lastModified != null)
		{
			if (plugin == null)
			{
				return;
			}

			PluginStarter starter = new ManualPluginStarter(plugin, lastModified.getParent().getVisDisplay(), state);

			EventUtil.invoke(() -> starter.start());
		}
	}

	/**
	 * The ID is the plugin action ID, then '@', then the CurrentDisplay scope name, so the action
	 * targets only the current display.
	 */
	private String getPluginActionID(String pluginName)
	{
		StringBuilder actionId = new StringBuilder();
		actionId.append(PluginActions.getPluginActionID(pluginName));
		actionId.append('@');
		actionId.append(PDataScope.CurrentDisplay.name());
		return actionId.toString();
	}

	private int getPositionOfLastModifiedDisplay()
	{
		VisDisplay2 lastModified = JVision2.getMainFrame().getLastModifiedDisplay();
		if (lastModified != null)
		{
			List<VisDisplay2> displays = JVision2.getMainFrame().getDisplays();
			for (int index = 0; index < displays.size(); ++index)
			{
				if (lastModified.equals(displays.get(index)))
				{
					return index;
				}
			}
		}

		// Falls back to position 0 when no display was modified last or it is not in the display
		// list.
		return 0;
	}

	public boolean isPluginReady(int position)
	{
		VisDisplay2 display = JVision2.getMainFrame().getDisplays().get(position);
		return ImageAreaScriptUtil.isPluginReady(display);
	}

	public void setDisplayLayout(int x, int y)
	{
		JVision2.getMainFrame().setLytMode(MainLayoutType.variable, x, y, true);
	}

	public void resetImages()
	{
		sendEventToAll(66, null);
	}

	public enum HangingProtocolActivationState {APPLIED, SELECTED_BEING_APPLIED, NOT_FOUND};

	/**
	 * Activates the given hanging protocol for the current patient. If the hanging protocol is not found, a warning is
	 * logged and nothing happens with the current state.
	 *
	 * @param hangingProtocolName Name of the hanging protocol to be set. Given name must match hanging protocol name exactly.
	 * @return Result indicating if the hanging protocol has been applied, has been selected and is being applied or
	 * the given hanging protocol was not found.
	 */
	public HangingProtocolActivationState setActiveHanging(String hangingProtocolName) {
		Pair<IPatientRepresentation, IHanging> result = ImageAreaScriptUtil.findHanging(hangingProtocolName);
		if (result == null) {
			log.warn("Hanging '{}' not found among available hangings.", hangingProtocolName);
			return HangingProtocolActivationState.NOT_FOUND;
		}

		// A true result is read as auto change being disabled, so the hanging is reported as
		// selected and still being applied instead of applied.
		final boolean autoChangeDisabled = DataSelectionManager.getInstance()
				.setActiveHanging(result.getLeft(), result.getRight(), true, false);
		if (autoChangeDisabled) {
			return HangingProtocolActivationState.SELECTED_BEING_APPLIED;
		} else {
			return HangingProtocolActivationState.APPLIED;
		}
	}

	/** sets the current patient based on the given patient key
	 * @param patientKey
	 * @return the request was executed
	 */
	public boolean setActivePatient(String patientKey)
	{
		IPatientRepresentation pat = DataManager.getInstance()
				.getPatientRepresentation(patientKey);
		if (pat == null)
		{
			// No patient switch takes place when the key is unknown.
			log.warn("Patient not found: " + patientKey);
			return false;
		} else {
			return DataSelectionManager.getInstance().setCurrentPatient(pat);
		}
	}

	/**
	 * Invokes the action to apply the given preset of a manual split&sort configuration.
	 *
	 * @param studyUID 		StudyInstanceUID of the study to apply the manual split&sort on.
	 * @param presetName	Name of the preset to be applied.
	 */
	public void activateManualSplitAndSortPreset(String studyUID, String presetName)
	{
		activateManualSplitAndSortPreset(ManualSplitAndSortPresetsType.FULL, studyUID, null, presetName);
	}

	/**
	 * Invokes the action to apply the given preset of a manual split&sort configuration.
	 *
	 * @param type	Type of the preset
	 * @param studyUID StudyInstanceUID of the study to apply the manual split&sort on.
	 * @param firstSOPInstanceUID SOPInstanceUID of the first instance in the display set to apply the manual split&sort to.
	 * @param presetName	Name of the preset to be applied
	 */
	public void activateManualSplitAndSortPreset(ManualSplitAndSortPresetsType type, String studyUID, String firstSOPInstanceUID, String presetName)
	{
		IDisplaySet displaySet = findDisplaySet(studyUID, firstSOPInstanceUID);
		// A missing display set has already been logged by findDisplaySet, so this returns without
		// a message.
		if (displaySet == null)
		{
			return ;
		}
		SplitAndSort sas = new ManualSplitAndSortPresets(type).loadPreset(presetName);

		// Applying the preset waits on the event thread, so the display set has changed when this
		// call returns.
		EventUtil.invokeSynchronous(() -> type.applyManualSplitAndSort(displaySet, sas));
	}

	/**
	 * Applies the given filter to all images of the current display.
	 *
	 * @param filter	Name of a {@link FilterActions.FilterType} constant.
	 */
	public void filterImages(String filter)
	{
		// The waiting time is 0, so the filter action always runs synchronously, even if it is
		// asynchronous.
		performAction(PActionRegistry.getDataAction(FilterActions.getFilterActionID(FilterActions.FilterType.valueOf(filter)),PDataScope.CurrentDisplay),0L);
	}

	/** Windows all images to the same level.
	 *
	 * @param center The wl center
	 * @param width The wl width
	 */
	public void windowImages(int center, int width) 	{
		// Integer values are absolute window values; the double overload below sends them as
		// relative.
		windowImages(center, width, false);
	}

	/** Windows all images with relative values. */
	public void windowImages(double center, double width) 	{
		windowImages(center, width, true);
	}

	private void windowImages(double center, double width, boolean isRelative) {
		sendEventToAll(63, new WindowValue(center, width, isRelative));
	}

	/** Windows the current display.
	 * @param center The wl center
	 * @param width The wl width
	 */
	public void windowCurrentDisplay(int center, int width) 	{
		// Current-display windowing always uses absolute values; only the event ID differs from
		// the SUV variant.
		windowCurrentDisplay(63, center, width);
	}

	private void windowCurrentDisplay(int eventID, double center, double width) {
		sendEventToCurrentDisplay(eventID, new WindowValue(center, width, false));
	}

	public void windowCurrentDisplaySUV(double center, double width) {
		windowCurrentDisplay(61, center, width);
	}

	/**
	 * Information of the given display is replaced by the display set with the given SOP Instance UID. Position of the
	 * given display starts at zero (0).
	 *
	 * @param position Position of display (starting at 0)
	 * @param firstSOPInstanceUID SOP Instance UID of first image in display set
	 */
	public void showDisplaySet(int position, String firstSOPInstanceUID) {
		IDisplaySet displaySet = findDisplaySet(null, firstSOPInstanceUID);
		if (displaySet == null) {
			return;
		}

		VisDisplay2 display = JVision2.getMainFrame().getDisplays().get(position);
		EventUtil.invokeSynchronous(() -> display.initVisDisplay(displaySet, null, true, ActivationMode.MANUAL));
	}

	/**
	 *
	 * @param displayIndex Position The index of the display receiving the newly registered content
	 * @param firstSOPInstanceUID The SOP instance UID of the first image of the display set participating in the registration
	 * @param maximumWaitTime Maximum time (in ms) to wait for registration to finish or display set being opened.
	 * @return True, if the registration has been started, even if waiting for it timed out.
	 */
	public boolean performRegistration(int displayIndex, String firstSOPInstanceUID, long maximumWaitTime) {
		IDisplaySet displaySet = findDisplaySet(null, firstSOPInstanceUID);
		if (displaySet == null) {
			log.warn("No display set with first SOP instance UID: {}", firstSOPInstanceUID);
			return false;
		}

		Optional<IDisplaySetDropHandler> handler = DisplaySetDropHandlerFactory.getInstance().getDisplaySetDropHandlers().stream()
				.filter(candidate -> candidate.getType() == VisDisplay2.DropRegionType.REGISTRATION)
				.findAny();
		if (!handler.isPresent()) {
			log.warn("No registration drop handler available");
			return false;
		}

		VisDisplay2 display = JVision2.getMainFrame().getDisplays().get(displayIndex);
		final CountDownLatch latch = new CountDownLatch(1);
		final ResultHolder isRegistrationBeingPerformed = new ResultHolder();
		// The drop handler calls this listener once registration finishes or the display set
		// opens, which releases the wait below.
		final IDisplaySetDropListener listener = latch::countDown;
		// The result is carried out of the event-thread lambda through a holder, because a lambda
		// cannot assign a local boolean.
		EventUtil.invokeSynchronous(() -> isRegistrationBeingPerformed.setResult(handler.get().handleDrop(display, displaySet, listener)));

		if (!isRegistrationBeingPerformed.getResult()) {
			log.warn("Registration of given data not supported");
			return false;
		}

		try {
			// Timing out is not treated as failure; the method still returns true because
			// registration was started.
			if (!latch.await(maximumWaitTime, TimeUnit.MILLISECONDS)) {
				log.warn("Waiting for registration failed due to timeout");
			}
		} catch (InterruptedException e) {
			log.warn("Waiting for registration interrupted", e);
			// Restores the interrupt flag so callers further up can still see the interruption.
			Thread.currentThread().interrupt();
		}

		return true;
	}

	public boolean deleteImage(String studyUID, String sopInstanceUID) {
		final List<IObjectInfo> toBeDeleted = new ArrayList<>();
		for (IStudyData study : DataManager.getInstance().getAllStudies()) {
			if (Objects.equals(study.getStudyInstanceUID(), studyUID)) {
				IFrameObjectData[] frames = DataManager.getInstance().getFrameObjectData(sopInstanceUID,
						DataManager.getInstance().getPatientRepresentation(study.getParent().getKey()));
				// A null result means the instance is not loaded for this patient, and that study
				// is skipped.
				if (frames != null) {
					// Only the first frame object for the SOP instance is taken; one entry is
					// added per matching study.
					toBeDeleted.add((IObjectInfo) frames[0].getMainFrame().getQueryObject());
				}
			}
		}

		if (!toBeDeleted.isEmpty()) {
			return DeletionUtils.deleteInstances(toBeDeleted);
		} else {
			log.error("Requested image not found, no image deleted");
		}

		return false;
	}

	/** Selects the 1st tile of the display at the given position.
	 *
	 * @param position the position of the display (starting at 0).
	 * @return <code>true</code>, if a tile was selected
	 */
	public boolean selectDisplaySet(int position) {
		List<VisDisplay2> displays = JVision2.getMainFrame().getDisplays();
		// Out-of-range positions return false here, unlike the other position-based methods, which
		// let the list access fail.
		if (displays == null || position < 0 || position >= displays.size()) {
			return false;
		}
		Vis2 vis = displays.get(position).getVisView(0);
		if (vis == null) {
			return false;
		}
		EventUtil.invokeSynchronous(() -> {
			vis.makeTheLastModified();
			vis.repaint();
		});
		return true;
	}

	private IDisplaySet findDisplaySet(final String studyUID, final String firstSOPInstanceUID) {
		IPatientRepresentation patient = DataSelectionManager.getInstance().getCurrentPatient();
		if (patient == null) {
			log.warn("No display set found: No patient loaded.");
			return null;
		}

		for (IDisplaySet ds : patient.getDecompositionRuntime().getDisplaySets()) {
			// Every given UID must match: a display set is returned when its study UID equals
			// studyUID (if given) and its first SOP instance UID equals firstSOPInstanceUID (if given).
			if ((studyUID != null || firstSOPInstanceUID != null)
					&& (studyUID == null || CompareUtils.equals(studyUID, ds.getStudyUID()))
					&& (firstSOPInstanceUID == null || CompareUtils.equals(getFirstSOPInstanceUID(ds), firstSOPInstanceUID))) {
				return ds;
			}
		}
		log.warn("No display set found for study instance UID {} and/or for SOP instance UID {}.", studyUID, firstSOPInstanceUID);
		return null;
	}

	private String getFirstSOPInstanceUID(IDisplaySet displaySet) {
		IFrameObjectData[] objects = displaySet.getObjects();
		if (objects != null && objects.length > 0) {
			return objects[0].getSOPInstanceUID();
		}
		return null;
	}

	/**
	 * Removes all loaded image display sets belonging to the study for the given StudyInstanceUID, regardless if there
	 * is a Non-DICOM container based grouping of this study or not.
	 *
	 * @param studyInstanceUID StudyInstanceUID of the study to be removed regardless if it is grouped to a multi-study
	 * container or not.
	 */
	public void removeAllDisplaySetsOfStudy(String studyInstanceUID) {
		final ResultHolder isRemoved = new ResultHolder();
		// It is possible the given study instance UID is actually a group representation
		EventUtil.invokeSynchronous(() -> isRemoved.setResult(JVision2.getMainFrame().getSeqPanel(0).getStudyTableController().removeStudyIfNotGrouped(studyInstanceUID)));
		if (isRemoved.getResult()) {
			return;
		}

		IStudyData study = DataManager.getInstance().getStudyByStudyInstanceUID(studyInstanceUID);
		if (study == null) {
			log.warn("Study with UID " + studyInstanceUID + " not found.");
			return;
		}

		IPatientRepresentation patient = DataManager.getInstance().getPatientRepresentation(study.getParent().getKey());
		if (patient == null) {
			log.warn("No patient for study with UID " + studyInstanceUID + ".");
			return;
		}

		List<IDisplaySet> displaySets = new ArrayList<IDisplaySet>();
		for (IDisplaySet displaySet : patient.getDecompositionRuntime().getDisplaySets()) {
			// Display sets are matched by study key, not UID, so only sets whose study is this
			// exact loaded study are removed.
			if (study.getKey().equals(displaySet.getStudy().getKey())) {
				displaySets.add(displaySet);
			}
		}

		DataManager.getInstance().removeDisplaySet(displaySets.toArray(new IDisplaySet[displaySets.size()]), SplitAndSortChangeType.MANUAL_REMOVAL, true, false);
	}

	public void performAction(String id)
	{
		performAction(id, null, 1, 0L);
	}

	/** Perform a specified sub-action (give its index) from a group action
	 * @param id the ID of the action
	 * @param subactionIndex the index of the sub-action
	 */
	public void performAction(String id, int subactionIndex)
	{
		performAction(id, Integer.valueOf(subactionIndex), 1, 0L);
	}

	/** Perform a action (optionally a sub-action of a tools action) repeatedly
	 * @param id the ID of the action
	 * @param subactionIndex the index of the sub-action
	 * @param repetitions the number of repetitions
	 * @param maximumAsynchronousActionWaitingTime Maximum time to wait in ms for asynchronous actions to continue the next invocation of the action. Given value must be greater then zero (0). Otherwise regular synchronous action invocation takes place.
	 */
	public void performAction(String id, Integer subactionIndex, int repetitions, long maximumAsynchronousActionWaitingTime)
	{
		PAction action = PActionRegistry.getAction(id);

		if (subactionIndex != null)
		{
			PAction[] subactions = action.getSubactions();

			// A negative index counts from the end of the sub-action list, so -1 picks the last
			// sub-action; a value outside the range in either direction still fails on the array
			// access.
			int index = subactionIndex;
			if (index < 0)
			{
				index += subactions.length;
			}

			action = subactions[index];
		}

		for (int i = 0; i < repetitions; i++)
		{
			performAction(action, maximumAsynchronousActionWaitingTime);
		}
	}

	/**
	 * For actions providing selection status, such as deformation or tiling actions, the selection status becomes
	 * available.
	 *
	 * @param id identifier of action which selection status to be determined.
	 * @return <code>true</code>, if action is selectable and is selected, <code>false</code> otherwise
	 */
	public boolean isActionSelected(String id) {
		try {
			PAction action = PActionRegistry.getAction(id);
			if (action != null && action.isSelectable()) {
				return action.isSelected();
			}
		} catch (Exception e) {
			log.warn("Determining selection status for action '" + id + "' failed.", e);
		}
		return false;
	}

	private void performAction(PAction action, long maximumAsynchronousActionWaitingTime)
	{
		if (action == null || !action.isAvailable() || !action.isEnabled())
		{
			if (log.isDebugEnabled())
			{
				if (action == null)
				{
					log.debug("No action given.");
				}
				else if (!action.isAvailable())
				{
					log.debug("Action is unavailable: " + action.getID());
				}
				else
				{
					log.debug("Action is disabled: " + action.getID());
				}
			}
			return;
		}

		// Actions can be performed on any component
		// Generally this is the last modified display, if one is present
		// Otherwise we can use NULL here
		try
		{
			VisData lastModified = VisData.getLastModified();
			Component uiComponent = lastModified == null ? null : lastModified.getVisual();

			// The latch path is taken only when a positive wait time is given and the action is
			// asynchronous; every other case runs synchronously on the event thread, so a zero or
			// negative wait never blocks here.
			if (maximumAsynchronousActionWaitingTime > 0 && action instanceof PAsynchronousAction) {
				final CountDownLatch latch = new CountDownLatch(1);
				// The action is started on the event thread, but the wait below runs on the
				// calling thread, so the event thread stays free to finish the action and count
				// the latch down.
				EventUtil.invokeSynchronous(() -> ((PAsynchronousAction)action).perform(uiComponent, latch::countDown));
				// A timeout is only logged; the caller goes on to the next repetition even if the
				// previous asynchronous run has not finished.
				if (!latch.await(maximumAsynchronousActionWaitingTime, TimeUnit.MILLISECONDS))
				{
					log.warn("Waiting for asynchronous action failed: " + action.getID());
				}
			} else {
				action.performSynchronouslyOnAWT(uiComponent);
			}
		}
		catch (Exception e)
		{
			log.error("Unknown", e);
		}
	}

	private void sendEventToAll(int id, Object parameter) {
		// The event goes to every view, and all views are repainted afterwards.
		sendEvent(id, parameter, (event, param) -> TEventDispatch.sendEvent(event, param, 20), JVision2.getMainFrame()::getAllVis);
	}

	private void sendEventToCurrentDisplay(int id, Object parameter) {
		// Only the views of the last modified display are repainted; with none, nothing is
		// repainted.
		sendEvent(id, parameter, TEventDispatch::sendEvent, this::getLastModifiedVis);
	}

	private void sendEvent(int id, Object parameter, BiConsumer<TEvent, Object> eventDispatcher, Supplier<Iterable<Vis2>> visuals) {
		try {
			// Dispatch and repaint run together on the event thread and finish before this method
			// returns; failures are logged, not thrown.
			EventUtil.invokeSynchronous(() -> {
				eventDispatcher.accept(new TEvent(id), parameter);

				for (Vis2 el : visuals.get()) {
					el.repaint();
				}
			});
		} catch (Exception e) {
			log.error("Sending event failed", e);
		}
	}

	Iterable<Vis2> getLastModifiedVis() {
		final VisData visData = VisData.getLastModified();
		final Iterable<Vis2> visuals;
		if (visData == null) {
			visuals = Collections.emptyList();
		} else {
			visuals = visData.getParent().getVisDisplay().getVisViews();
		}
		return visuals;
	}

	/** Zoom all images with a factor
	 *
	 * @param factor The zoom factor
	 */
	public void zoomImages(double factor)
	{
		// The zoom parameter is the inverse of the factor, so a factor of 2 sends an absolute
		// value of 0.5.
		sendEventToAll(2, ZoomParameter.absolute(1.0 / factor));
	}

	/** Zoom display to true size 1:1.
	 */
	public void trueSizeZoom()
	{
		PActionRegistry.getDataAction("ZOOM_TRUE_SIZE", PDataScope.CurrentDisplay)
			.performSynchronouslyOnAWT(null);
	}

	public void navigateTo4DRun(int targetRun) {
		// Fails when no view was modified last, because the result is not checked for null.
		Vis2 vis = VisData.getLastModified().getVisual();

		if (vis.hasData() && vis.is4D()) {
			// Runs are given from 1 here but passed on from 0, so run 1 becomes 0.
			vis.perform4DNavigation(targetRun - 1, true);
		}
	}

	/**
	 * A volatile flag carries a boolean from the event thread back to the waiting caller.
	 */
	private static class ResultHolder {
		private volatile boolean result;

		boolean getResult() {
			return result;
		}

		void setResult(boolean result) {
			this.result = result;
		}
	}
}
