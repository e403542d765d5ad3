/*
 * Warns the user when a patient has a study older than a limit in hours that a configured script
 * returns. init registers one instance with the selection manager. When an active study is
 * selected outside a conference worklist, every study container of its patient is checked, and a
 * timed popup appears if any container still under check holds an old study. The check is then
 * disabled on every container, so each container triggers at most one check. StudyAge also calls
 * isOldStudy to decide whether to show an age in the demographics.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.integration.IntegrationFrameworkFactory;
import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.cycling.ICycleListProvider;
import com.renvorio.pacs.listtext.lta.priors.IPriorsHook;
import com.renvorio.pacs.listtext.lta.priors.PriorHooksFactory;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.util.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class StudyAgeChecker extends DataSelectionListenerAdapter {

	/**
	 * Names under which the script sees its context objects; the class Tag is also bound under its
	 * simple name "Tag".
	 */
	public static final String STUDY_OBJECT_NAME = "Study"; //$NON-NLS-1$
	public static final String ATTRIBUTES_OBJECT_NAME = "Attributes"; //$NON-NLS-1$

	private static final ALogger LOGGER = ALogger.getLogger(StudyAgeChecker.class);
	/**
	 * The script and popup timeout are read once when the class loads; later configuration changes
	 * are not picked up.
	 */
	private static final String SCRIPT = Config.impaxee.jvision.LOADING.StudyAgeCheck.Script.get();
	private static final int MESSAGE_POPUP_TIMEOUT = (int) Config.impaxee.jvision.LOADING.StudyAgeCheck.PopupTimeout
			.get();

	/**
	 * Guarded by the synchronized init, so repeated calls never register a second listener.
	 */
	private static boolean isInitialized;

	private StudyAgeChecker() {
		// prevent instantiation
	}

	public static synchronized void init() {
		if (!isInitialized) {
			LOGGER.debug("Initializing study age checker"); //$NON-NLS-1$
			DataSelectionManager.getInstance().addListener(new StudyAgeChecker());
			isInitialized = true;
		}
	}

	@Override
	public void newActiveStudySelected(IStudyData study) {
		if (study != null) {
			final IPatientRepresentation patient = DataManager.getInstance()
					.getPatientRepresentation(study.getParent().getKey());
			final ICycleListProvider cycleListProvider = CycleListProviderFactory.getInstance().getCycleListProvider();
			// Skipped when the patient is unknown to the data manager or the current worklist is
			// in conference.
			if (patient != null && !cycleListProvider.isCurrentWorklistInConference()) {
				check(patient);
			}
		}
	}

	public static boolean isEnabled() {
		return Config.impaxee.jvision.LOADING.StudyAgeCheck.isEnabled.get();
	}

	private static void check(IPatientRepresentation patient) {
		final Iterable<IStudyContainer> studyContainers = new ArrayList<>(patient.getStudyContainers());

		if (isEnabled() && hasOldStudies(studyContainers)) {
			Message.showMessagePopup(Messages.getString("StudyAgeChecker.StudyTooOld"), MESSAGE_POPUP_TIMEOUT); //$NON-NLS-1$
		}

		// Runs whether or not a popup was shown, and even when the check is disabled in
		// configuration, so later selections of the same patient do not check these containers
		// again.
		disableStudyAgeCheck(studyContainers);
	}

	private static boolean hasOldStudies(Iterable<IStudyContainer> studyContainers) {
		for (IStudyContainer studyContainer : studyContainers) {
			// Containers whose check was already disabled are skipped, and the first old study
			// ends the search.
			if (studyContainer.isStudyAgeCheckEnabled()) {
				for (IStudyData studyData : studyContainer.getBaseStudy().getStudies()) {
					if (isOldStudy(studyData)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	static boolean isOldStudy(IStudyData baseStudy) {
		try {
			final Map<String, Object> context = new HashMap<>();
			context.put(STUDY_OBJECT_NAME, new StudyInformation((IStudyInfo) baseStudy.getQueryObject()));
			context.put(ATTRIBUTES_OBJECT_NAME, new Attributes(baseStudy.getDicomObject()));
			context.put(Tag.class.getSimpleName(), new Tag());
			// The script must return a Number giving the limit in hours, and the comparison is
			// strict: with a limit of 48, a study 48 hours old is not old but one 49 hours old is.
			// A study with no date gives NaN and is never old.
			final Object result = IntegrationFrameworkFactory.getInstance().createScriptObject(SCRIPT, context);
			if (result instanceof Number) {
				final double threshold = ((Number) result).doubleValue();
				final double studyAge = StudyAge.getStudyAgeInHours(baseStudy);
				return !Double.isNaN(studyAge) && threshold < studyAge;
			}
			// Any non-number result is logged with its type, shown as Void when the result is
			// null, and counts as not old.
			LOGGER.error("Illegal return value of type {} for study age limit: {}", getClass(result).getName(), result); //$NON-NLS-1$
		} catch (Exception e) {
			// Any exception from the script or the context setup is logged and counts as not old.
			LOGGER.error("Determining study age limit failed", e); //$NON-NLS-1$
		}
		return false;
	}

	private static void disableStudyAgeCheck(Iterable<IStudyContainer> studyContainers) {
		for (IStudyContainer studyContainer : studyContainers) {
			studyContainer.disableStudyAgeCheck();
		}
	}

	private static Class<? extends Object> getClass(Object object) {
		return (object == null) ? Void.class : object.getClass();
	}

	static IPriorsHook initPriorsHook() {
		List<IPriorsHook> priorHooks = PriorHooksFactory.getInstance().getPriorsHooks();
		if (CollectionUtils.isEmpty(priorHooks)) {
			return null;
		}
		// Only the first configured hook is used; a null or empty list gives null.
		return priorHooks.get(0);
	}

	public static class StudyInformation {

		/**
		 * Looked up once, when the StudyInformation class is initialized.
		 */
		private static final IPriorsHook PRIORS_HOOK = initPriorsHook();
		private final IStudyInfo study;

		StudyInformation(IStudyInfo study) {
			this.study = study;
		}

		public List<String> getModalitiesInStudy() {
			// A null result gives an empty list, so scripts never receive null.
			final String[] modalities = DicomUtils.getModalitiesInStudy(study, true);
			if (modalities == null) {
				return Collections.emptyList();
			}
			return Arrays.asList(modalities);
		}

		public boolean isModality(String modality) {
			// The argument is upper-cased with the English locale before an exact lookup, so "ct"
			// is looked up as "CT".
			return getModalitiesInStudy().contains(modality.toUpperCase(Locale.ENGLISH));
		}

		public List<String> getBodyPartGroups() {
			// no priors hook is configured
			if (PRIORS_HOOK == null) {
				return Collections.emptyList();
			}
			return PRIORS_HOOK.getBodyPartGroupNames(study);
		}

		public boolean isBodyPartGroup(String groupName) {
			for (final String name : getBodyPartGroups()) {
				// Group names match without regard to case; with no priors hook the list is empty
				// and every name gives false.
				if (name.equalsIgnoreCase(groupName)) {
					return true;
				}
			}
			return false;
		}

	}

}
