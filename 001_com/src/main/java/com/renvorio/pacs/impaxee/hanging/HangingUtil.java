package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.gui.advanced.HangingDefinitionConfigurationEditDialog;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplayLayout;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetConditionRule;
import com.renvorio.pacs.impaxee.hanging.model.xml.Layout;
import com.renvorio.pacs.impaxee.hanging.model.xml.ScreenLayout;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.impaxee.hanging.runtime.DefaultHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.impaxee.sessions.gui.NewSessionDialog;
import com.renvorio.pacs.impaxee.sessions.gui.WorklistChooser;
import com.renvorio.pacs.listtext.lta.base.controls.PermissionUtilities;
import com.renvorio.pacs.listtext.lta.base.session.SessionDeleter;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.security.permission.Permissions;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IKeyObjectData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.gui.dialog.GUIMessageHandler;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Utility for hanging protocols.
 */
public abstract class HangingUtil {
	private static final boolean IS_AUTOMATED_TESTING = Product.isRunningAutoTests();
	private static final SessionDeleter SESSION_DELETER = new SessionDeleter(ComponentFactory.instance);

	/**
	 * Creating a session dynamically.
	 *
	 * Checks whether a session can be created for the current hanging and if possible
	 * creates and activates it.
	 *
	 * @param uiComponent
	 *            used for error message boxes
	 * @param isMultiSnapshotSession
	 *            - defines if the snapshot used in the creation dialog should be the current snapshot
	 *            or the current selection
	 * @return <code>true</code> if a session was created, <code>false</code> otherwise
	 */
	public static boolean newSession(Component uiComponent, boolean isMultiSnapshotSession) {
		// check if to create a session
		SessionCreationCheckResult result = HangingUtil.checkSessionCreation(DataSelectionManager.getInstance().getActiveHanging());
		// Only MULTI_PATIENT, LOSSY_PREFETCH and NO_PERMISSION show feedback. NO_PATIENT returns
		// false silently.
		if (result != SessionCreationCheckResult.ALLOWED) {
			switch (result) {
				case MULTI_PATIENT:
				case LOSSY_PREFETCH:
					// The message key is built from the enum constant name, so renaming a constant
					// needs a matching resource key, e.g.
					// "HangingUtil.SessionCreationCheckError.MULTI_PATIENT".
					Message.error(Messages.getString("HangingUtil.SessionCreationCheckError." + result.name()));
					break;
				case NO_PERMISSION:
					PermissionUtilities.showPermissionDeniedDialog(uiComponent, null);
					break;
				default:
					break;
			}

			return false;
		}

		Session session = HangingUtil.createSession(isMultiSnapshotSession);
		if (session != null) {
			// This assumes a current patient exists. checkSessionCreation returned NO_PATIENT
			// otherwise, and createSession returned null without one.
			IPatientRepresentation patientRepresentation = DataSelectionManager.getInstance().getCurrentPatient();
			patientRepresentation.addHanging(session);
			boolean autoSetLiveEnabled = Config.impaxee.jvision.PLUGINS.AutoSetLive.get();
			// AutoSetLive is forced on only while the new session is activated, then restored to
			// the user's value on the next line. If setActiveHanging throws, the forced value
			// stays set, because no finally block restores it.
			Config.impaxee.jvision.PLUGINS.AutoSetLive.set(true);
			DataSelectionManager.getInstance().setActiveHanging(patientRepresentation, session, true, true, true);
			Config.impaxee.jvision.PLUGINS.AutoSetLive.set(autoSetLiveEnabled);
			return true;
		}

		return false;
	}

	public static String createSessionName() {
		IStudyDataGroup baseStudy = null;
		boolean userSessionName = !Config.impaxee.jvision.DISPLAY.UseBaseStudyAttributesInSessionName.get();

		// The base study is looked up only when the configuration asks for base study attributes,
		// so the active hanging is touched only in that case.
		if (!userSessionName) {
			baseStudy = DataSelectionManager.getInstance().getActiveHanging().getStudyContainer().getBaseStudy();
		}
		StringBuilder name = new StringBuilder("Session ");
		name.append(URLProviderFactory.getProvider().getLoginInformation().getUserFullName());

		// create descriptive name
		if (!userSessionName && baseStudy != null) {
			name.append('-');

			String modalities = DicomUtils.getModalitiesInStudiesAsString(baseStudy, true, true);
			if (modalities != null) {
				name.append(modalities).append(' ');
			}

			String date = baseStudy.getDateString();
			// The date string is dereferenced without a null check, unlike modalities and
			// description, so getDateString must not return null.
			if (!date.isEmpty()) {
				name.append(date).append(' ');
			}

			String description = baseStudy.getGroupDescription();
			if (description != null) {
				name.append(description).append(' ');
			}

			// Every appended part ends with a space, or the separator '-' if nothing followed it,
			// so this strips that one trailing character. With modalities "CT" and date "2020" the
			// name ends "-CT 2020" rather than "-CT 2020 ".
			name.deleteCharAt(name.length() - 1);
		}
		else {
			// no base study attributes in the name
			if (!IS_AUTOMATED_TESTING) {
				// append the current date and time
				DateFormat localDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
				name.append(' ').append(localDateFormat.format(new Date()));
			}
		}
		return name.toString();
	}

	/**
	 * Shows a NewSessionDialog and prepares a new session from the current patient and hanging protocol
	 * (if the dialog was not canceled).
	 *
	 * @param isMultiSnapshotSession
	 *            - if <code>false</code> the session is created with the current snapshot only, otherwise with the current
	 *            selection
	 * @return the session created or <code>null</code> if the dialog was canceled
	 */
	private static Session createSession(boolean isMultiSnapshotSession) {
		Session session = null;

		IPatientRepresentation patientRepresentation = DataSelectionManager.getInstance().getCurrentPatient();
		if (patientRepresentation != null) {
			NewSessionDialog dialog = new NewSessionDialog(JVision2.getMainFrame(), patientRepresentation, isMultiSnapshotSession);
			// With the worklist dialog disabled, or under automated tests, creation is confirmed
			// without user interaction. The result is still read through getDialogResult.
			if (!IS_AUTOMATED_TESTING && Config.impaxee.jvision.DIALOGS.StoreSessionIntoWorklist.get()) {
				dialog.setVisible(true);
			}
			else {
				dialog.confirmSessionCreation();
			}
			// A result of 0 means confirmed. Any other value leaves the session null, which
			// callers treat as cancelled.
			if (dialog.getDialogResult() == 0) {
				session = dialog.getSession();
			}
		}
		else {
			Message.error(Messages.getString("NO_PATIENT_FOR_HANGING"));
		}
		return session;
	}

	/**
	 * Hides the current hanging state without saving it.
	 * Ensures that there is an active hanging state afterwards for the patient of the former hanging state.
	 */
	public static void dismissCurrentHanging() {
		IHanging hangingState = DataSelectionManager.getInstance().getActiveHanging();

		// The default hanging is never dismissed, so a patient always keeps something to show.
		if (hangingState instanceof DefaultHangingProtocolRuntime) {
			return;
		}

		// This assertion runs only when assertions are enabled. Without it, a null hanging reaches
		// dismissHanging, which does nothing for null beyond removeHangingState.
		assert hangingState != null : "There must be a current hanging state for action hideCurrentHangingState!";

		dismissHanging(hangingState);
	}

	/**
	 * Deletes the current user defined hanging protocol after confirmation.
	 */
	public static void deleteCurrentHanging() {
		IHanging currentHanging = DataSelectionManager.getInstance().getActiveHanging();
		if (currentHanging instanceof UserDefinedHangingProtocolRuntime) {
			if (Message.yesNo(
					Messages.getString("HangingUtil.ConfirmDeletionDialogTitle"),
					Messages.getString("HangingUtil.ConfirmDeletionMessage")) == 0) {
				// The protocol is removed from the registry before the runtime is dismissed, so
				// the new active hanging cannot be the deleted one.
				HPRegistry.getInstance().deleteHangingProtocol(((UserDefinedHangingProtocolRuntime) currentHanging).getHangingProtocol());
				dismissHanging(currentHanging);
			}
		}
	}

	/**
	 * Deletes the current session and dismisses it.
	 */
	public static void deleteCurrentSession() {
		IHanging currentHanging = DataSelectionManager.getInstance().getActiveHanging();
		if (currentHanging instanceof Session) {
			Session session = (Session) currentHanging;
			IKeyObjectData koData = session.getKeyObjectData();
			// A session without a key object or query object was never stored, so there is nothing
			// to delete remotely and only the runtime is dropped.
			boolean persistedOnce = koData != null && koData.getQueryObject() != null;
			boolean isDeleted = false;
			if (persistedOnce) {
				isDeleted = SESSION_DELETER.deleteSession(null, (IObjectInfo) session.getKeyObjectData().getQueryObject());
			} else {
				isDeleted = true;
			}
			// The session has been deleted - continue with deleting the runtime
			if (isDeleted) {
				// Marking the session saved before dismissal keeps the unsaved-changes handling
				// from intervening on a session that is being discarded.
				session.setSaved(true);
				dismissHanging(currentHanging);
			}
		}
	}

	/**
	 * Removes the given hanging state from data manager and assigns a new active hanging state.
	 *
	 * @param hangingState
	 *            the hanging state that should be removed
	 */
	public static void dismissHanging(IHanging hangingState) {
		// The hanging is removed first, so the replacement chosen in ensureActiveHangingForPatient
		// is never the dismissed one.
		DataManager.getInstance().removeHangingState(hangingState);

		if (hangingState instanceof ISinglePatientHanging) {
			IPatientRepresentation patientRepresentation = ((ISinglePatientHanging) hangingState).getPatient();
			ensureActiveHangingForPatient(patientRepresentation, Collections.singletonList(hangingState));
		}
		else if (hangingState instanceof IMultiplePatientHanging) {
			Collection<IPatientRepresentation> patients = ((IMultiplePatientHanging) hangingState).getPatients();
			// A multi-patient hanging may report null patients. In that case no patient gets a new
			// active hanging.
			if (patients != null) {
				for (IPatientRepresentation patient : patients) {
					ensureActiveHangingForPatient(patient, Collections.singletonList(hangingState));
				}
			}
		}
	}

	public static void dismissHangings(IPatientRepresentation pr, List<IHanging> hangings) {
		// A null or empty list does nothing, not even a reselection of the active hanging.
		if (CollectionUtils.isEmpty(hangings)) {
			return;
		}

		for (IHanging hanging : hangings) {
			DataManager.getInstance().removeHangingState(hanging);
		}
		ensureActiveHangingForPatient(pr, hangings);
	}

	private static void ensureActiveHangingForPatient(IPatientRepresentation patientRepresentation, List<IHanging> hangingStates) {
		IHanging currentlyActiveHanging = patientRepresentation.getActiveHanging();
		// The active hanging changes only if the patient has none or its active one was among
		// those removed.
		if (currentlyActiveHanging != null && !hangingStates.contains(currentlyActiveHanging)) {
			return;
		}

		// the first remaining hanging of the patient (if any) becomes active
		IHanging newHangingState = patientRepresentation.countHangings() > 0 ? patientRepresentation.getHanging(0) : null;
		boolean isSessionInvolved = false;
		for (IHanging removedHanging : hangingStates) {
			if (removedHanging instanceof IHangingSession) {
				isSessionInvolved = true;
				break;
			}
		}
		// The first remaining hanging becomes active, or null when the patient has none left.
		// isSessionInvolved tells the manager that a removed hanging was a session.
		DataSelectionManager.getInstance().setActiveHanging(patientRepresentation, newHangingState, true, isSessionInvolved);
	}

	private HangingUtil() {
	}

	/**
	 * Checks whether a <code>IHanging</code> belongs to the current patient.
	 *
	 * @param hanging
	 *            Check if this hanging is related to the current patient
	 * @return <code>true</code>, if belongs to the current patient
	 */
	public static boolean belongsToCurrentPatient(IHanging hanging) {
		return belongsToPatient(DataSelectionManager.getInstance().getCurrentPatient(), hanging);
	}

	/**
	 * Checks whether a <code>IHanging</code> belongs to the given patient.
	 *
	 * @param pr
	 *            The patient. If <code>null</code>, this method will always return false
	 * @param hanging
	 *            Check if this hanging is related to the passed patient
	 * @return <code>true</code>, if belongs to the given patient
	 */
	public static boolean belongsToPatient(IPatientRepresentation pr, IHanging hanging) {
		if(pr != null){
			if (hanging instanceof ISinglePatientHanging) {
				// Patients are compared by identity, not equals, here and for Session.
				return ((ISinglePatientHanging) hanging).getPatient() == pr;
			} else if (hanging instanceof IMultiplePatientHanging) {
				Collection<IPatientRepresentation> patients = ((IMultiplePatientHanging) hanging).getPatients();
				if (patients != null) {
					// A multi-patient hanging with null patients falls through to false.
					return patients.contains(pr);
				}
			}else if (hanging instanceof Session) {
				return ((Session)hanging).getStudyContainer().getPatientRepresentation() == pr;
			}
		}
		return false;
	}


	/**
	 * Bring up a dialog to edit a user defined hanging protocol. Afterwards the modified hanging definition is applied
	 * and saved.
	 *
	 * @param userDefinedHangingProtocolRuntime
	 *            the hanging protocol to be edited
	 * @return <code>true</code> if changes to the hanging protocol were applied
	 */
	public static boolean editUserDefinedHanging(UserDefinedHangingProtocolRuntime userDefinedHangingProtocolRuntime) {
		// Get a copy of the active hanging protocol
		for (HangingProtocolSnapshotRuntime snapshot : userDefinedHangingProtocolRuntime.getHangingDefinition().snapshots()) {
			// The flag is set only while the copy constructor runs, so the copy takes the runtime
			// state. It is cleared again on the original at once.
			snapshot.setUseRuntimeForSave(true);
		}
		UserDefinedHangingProtocolRuntime copyOfActiveHangingProtocolRuntime = new UserDefinedHangingProtocolRuntime(userDefinedHangingProtocolRuntime);

		// Undo the temporary flag on the original
		for (HangingProtocolSnapshotRuntime snapshot : userDefinedHangingProtocolRuntime.getHangingDefinition().snapshots()) {
			snapshot.setUseRuntimeForSave(false);
		}
		for (HangingProtocolSnapshotRuntime snapshot : copyOfActiveHangingProtocolRuntime.getHangingDefinition().snapshots()) {
			// The copy starts unapplied and without cached display sets, so the edit dialog builds
			// its own display sets instead of sharing the live ones.
			snapshot.setHangingApplied(false);
			snapshot.setCacheDisplaySets(false);
		}
		// Stores identifier and name that will later be restored ...
		String oldIdentifier = userDefinedHangingProtocolRuntime.getIdentifier();
		String oldName = userDefinedHangingProtocolRuntime.getName();
		String oldVisibleName = userDefinedHangingProtocolRuntime.getVisibleName();

		// Now, bring up the dialog to modify the hanging
		HangingDefinitionConfigurationEditDialog dialog = new HangingDefinitionConfigurationEditDialog(
				JVision2.getMainFrame(), copyOfActiveHangingProtocolRuntime, userDefinedHangingProtocolRuntime.getStudyContainer());
		dialog.setVisible(true);

		if (dialog.getDialogResult() == 0) {
			for (HangingProtocolSnapshotRuntime snapshot : copyOfActiveHangingProtocolRuntime.getHangingDefinition().snapshots()) {
				snapshot.setUseRuntimeForSave(true);
			}
			// Runtime-for-save is enabled on the copy so initFrom and save persist the edited
			// runtime state. It is reset on the original right after saving.
			userDefinedHangingProtocolRuntime.initFrom(copyOfActiveHangingProtocolRuntime);
			userDefinedHangingProtocolRuntime.save();
			for (HangingProtocolSnapshotRuntime snapshot : userDefinedHangingProtocolRuntime.getHangingDefinition().snapshots()) {
				snapshot.setUseRuntimeForSave(false);
			}
			// Clearing the active hanging and snapshot forces setActiveHanging below to hang the
			// edited protocol afresh instead of treating it as unchanged.
			userDefinedHangingProtocolRuntime.getPatient().setActiveHanging(null);
			DataSelectionManager.getInstance().clearCurrentSnapshot();
			// If the hanging name has not been modified, restore identifier and name.
			if (oldName.equals(userDefinedHangingProtocolRuntime.getName())) {
				userDefinedHangingProtocolRuntime.setVisibleName(oldVisibleName);
				userDefinedHangingProtocolRuntime.setIdentifier(oldIdentifier);
			}
			DataSelectionManager.getInstance().setActiveHanging(userDefinedHangingProtocolRuntime.getPatient(),
					userDefinedHangingProtocolRuntime, true, false);
			return true;
		} else {
			// A cancelled dialog may still have changed display state, so the dialog decides
			// whether a rehang is needed.
			if (dialog.isReHangupRequired()) {
				DataSelectionManager.getInstance().reHangup();
			}
			return false;
		}
	}

	/**
	 * For a given <code>IHanging</code> finds and returns the first constituent study of its base study.
	 *
	 * @param hanging
	 *            Check for this hanging
	 * @return the first study, or null if the hanging is null
	 */
	public static IStudyData getFirstBaseStudy(IHanging hanging) {
		if (hanging == null) {
			return null;
		} else {
			// hanging must have a split-and-sort runtime and a study container. Only a null
			// hanging is handled.
			return hanging.getSplitAndSortRuntime().getFirstStudyOfGroup(hanging.getStudyContainer().getBaseStudy());
		}
	}

	/**
	 * Get the first display set of the hanging case that matches the given condition.
	 *
	 * @param hangingCase
	 *            hanging case.
	 * @param cond
	 *            display set condition to be matched.
	 * @return first display set. If could not be found, return null.
	 */
	public static IDisplaySet getFirstMatchingDisplaySet(HangingProtocolRuntime hangingCase, DisplaySetCondition cond) {
		return getFirstMatchingDisplaySet(hangingCase.getDisplaySets(), hangingCase, cond, false);
	}

	public static IDisplaySet consumeFirstMatchingDisplaySet(List<IDisplaySet> displaySets, HangingProtocolRuntime hangingCase,
			DisplaySetCondition cond) {
		return getFirstMatchingDisplaySet(displaySets, hangingCase, cond, true);
	}

	private static IDisplaySet getFirstMatchingDisplaySet(List<IDisplaySet> displaySets, HangingProtocolRuntime hangingCase,
			DisplaySetCondition cond, boolean consume) {
		// Display sets are tried in list order, and the rules in each condition in order. The
		// first display set that satisfies any one rule wins.
		Iterator<IDisplaySet> it = displaySets.iterator();
		IDisplaySet ds = null;
		while (it.hasNext()) {
			ds = it.next();
			IFrameObjectData o = ds.getOneObject();
			// A display set with no object can never match.
			if (o != null) {
				for (DisplaySetConditionRule rule : cond.rules()) {
					int condCount = rule.conditionCount();
					boolean allConditionsMatch = true;
					for (int i = 0; i < condCount; i++) {
						Condition ac = rule.cachedConditions().get(i);
						// The evaluable is rebuilt per condition although its inputs do not change
						// inside the loop.
						DisplaySetEvaluable eval = new DisplaySetEvaluable(o, ds, hangingCase.getStudyContainer());
						if (!Condition.evaluate(ac, eval)) {
							allConditionsMatch = false;
							break;
						}
					}
					// A rule with no conditions never matches, so an empty DisplaySetCondition
					// like the one from createSnapshot selects nothing.
					if (allConditionsMatch && condCount > 0) {
						if (consume) {
							// Consuming removes the match through the iterator, so the caller's
							// list shrinks and repeated calls hand out distinct display sets.
							it.remove();
						}
						return ds;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Check if given {@link IDisplaySet} matches conditions.
	 *
	 * @param ds
	 * @param hangingCase
	 * @param conditions
	 * @return <code>true</code> if all the conditions match the given display set.
	 */
	public static boolean matches(IDisplaySet ds, HangingProtocolRuntime hangingCase, Iterable<Condition> conditions) {
		// Unlike getFirstMatchingDisplaySet, a null object is not skipped, and an empty condition
		// set returns true.
		IFrameObjectData o = ds.getOneObject();
		for (Condition ac : conditions) {
			DisplaySetEvaluable eval = new DisplaySetEvaluable(o, ds, hangingCase.getStudyContainer());
			if (!Condition.evaluate(ac, eval)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Create a new snapshot corresponding to default hanging.
	 *
	 * @param name
	 *            name of the snapshot
	 */
	public static Snapshot createSnapshot(String name) {
		// Create a snapshot
		Snapshot snapshot = new Snapshot(name);
		{
			// Create a Layout
			Layout layout = new Layout();
			// Set its type to variable
			layout.setType(MainLayoutType.variable);

			// Create a Screen Layout
			ScreenLayout screenLayout = new ScreenLayout();
			// Set its horizontal x vertical
			screenLayout.setHorizontalXVertical("1x1");
			// Create a Display layout
			DisplayLayout displayLayout = new DisplayLayout("1x1");
			// Add the display layout to the current screen layout
			screenLayout.addDisplayLayout(displayLayout);
			// ... and add it to the layout
			layout.addScreenLayout(screenLayout);

			// Same as before for the second screen
			screenLayout = new ScreenLayout();
			// This adds a second screen with the same single-viewport layout, giving two 1x1
			// screens in all.
			screenLayout.setHorizontalXVertical("1x1");
			displayLayout = new DisplayLayout("1x1");
			screenLayout.addDisplayLayout(displayLayout);
			layout.addScreenLayout(screenLayout);

			// Set the newly created layout into the snapshot
			snapshot.setLayout(layout);
		}

		{
			// Now create the conditional hangings
			ConditionalHanging conditionalHanging = new ConditionalHanging();
			// And the conditional hanging screen
			ConditionalHangingScreen conditionalHangingScreen = new ConditionalHangingScreen();
			// And a display set condition
			conditionalHangingScreen.addDisplaySetCondition(new DisplaySetCondition());
			// ... and add it to the conditional hanging
			conditionalHanging.addConditionalHangingScreen(conditionalHangingScreen);

			// Add the conditional hanging into the snapshot
			snapshot.setConditionalHanging(conditionalHanging);
		}
		// The snapshot has one hanging screen with one empty display set condition, which matches
		// no display set.
		return snapshot;
	}

	/**
	 * Store a new session to the worklist.
	 *
	 * @return <code>true</code> if okay, <code>false</code> if dialog was canceled or errors occurred
	 */
	public static boolean saveSession(IHangingSession hangingSession, boolean offerWorklistSelection) {
		boolean saveResult = false;

		List<IWorklistContext> worklistContexts = hangingSession.getUserAndScheduledWorklistContexts();
		// The chooser appears only when asked for, enabled in the configuration, and there is at
		// least one worklist context. Otherwise the session is saved with no worklist.
		if (offerWorklistSelection && Config.impaxee.jvision.DIALOGS.StoreSessionIntoWorklist.get() && !worklistContexts.isEmpty()) {
			WorklistChooser dialog = new WorklistChooser(GUIMessageHandler.getParentWindow(), worklistContexts, hangingSession);
			// The result is compared by reference with a string literal, so it matches only when
			// the dialog returns that same interned constant.
			if (dialog.getDialogResult() == "OK_OPTION") {
				saveResult = dialog.saveReplacementDataAndSession();
			}
		}
		else {
			// Save without worklist selection
			saveResult = hangingSession.saveReplacementDataAndSession(null);
		}

		return saveResult;
	}

	/**
	 * Checks whether a session can be created from the selected hanging.
	 *
	 * @param selectedHanging
	 *            hanging that could be converted into a session
	 * @return <code>true</code> if creating a session is possible
	 */
	public static boolean isCreateSessionPossible(IHanging selectedHanging) {
		return HangingUtil.checkSessionCreation(selectedHanging) == SessionCreationCheckResult.ALLOWED;
	}

	private static SessionCreationCheckResult checkSessionCreation(IHanging selectedHanging) {
		// A reduced product version denies session creation whatever the user's permissions.
		if (Product.isReducedVersion() || !Permissions.getInstance().isAllowed("ImageArea/AllowedToCreateAndSaveSessions")) {
			return SessionCreationCheckResult.NO_PERMISSION;
		}
		if (DataSelectionManager.getInstance().getCurrentPatient() == null) {
			return SessionCreationCheckResult.NO_PATIENT;
		}
		// Any hanging that is not single-patient, including null, is reported as MULTI_PATIENT.
		if (!(selectedHanging instanceof ISinglePatientHanging)) {
			return SessionCreationCheckResult.MULTI_PATIENT;
		}
		// Patients with lossy prefetched images are refused, so a session is not built from lossy
		// data. A null study container skips this check.
		if (selectedHanging.getStudyContainer() != null
				&& selectedHanging.getStudyContainer().getPatientRepresentation().getPatientData().hasLossyPrefetchedImages()) {
			return SessionCreationCheckResult.LOSSY_PREFETCH;
		}
		return SessionCreationCheckResult.ALLOWED;
	}

	/**
	 * The order of checks in checkSessionCreation sets which result is reported when several
	 * apply. Permission comes first, then patient, multi-patient and lossy prefetch.
	 */
	private static enum SessionCreationCheckResult {
		ALLOWED, NO_PERMISSION, NO_PATIENT, MULTI_PATIENT, LOSSY_PREFETCH;
	}
}
