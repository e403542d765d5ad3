/*
 * Picks a hanging protocol for a patient's first unchecked study by testing each active protocol's
 * applicability rules against that study and its display sets. triggerFirstHPEvaluation builds a
 * context pair: the study container plus one evaluable per display set. It may move a preferred
 * protocol to the front, and it returns the first protocol that passes together with the protocols
 * after it; triggerFurtherHPEvaluation passes that result on to the patient representation. A
 * protocol passes when its priors check succeeds and any one of its hanging conditions holds. A
 * hanging condition holds when all of its referenced descriptors are TRUE, and a descriptor is
 * TRUE when all of its conditions are met on the study or on some display set. The static
 * auto-hangup flag, read from configuration, gates the whole evaluation.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.HangingEvaluation;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.hanging.attributes.ConfiguredAttributeFilter;
import com.renvorio.pacs.impaxee.hanging.gui.advanced.HangingProtocolWarningUtil;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.util.expressions.EvaluationContext;
import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.util.TagUtils;

public class HangingRuntimeManager {

	private static final ALogger log = ALogger
			.getLogger(HangingRuntimeManager.class);

	private static final ConfiguredAttributeFilter attributeFilter = ConfiguredAttributeFilter
			.getInstance();

	private static final DescriptorRegistry descriptorsRegistry = DescriptorRegistry
			.getInstance();

	/**
	 * Created eagerly at class load; the private constructor keeps this the only instance.
	 */
	private static HangingRuntimeManager instance = new HangingRuntimeManager();

	private enum EvaluationResult {
		TRUE, FALSE
	};

	/**
	 * Read once from configuration when the class loads; toggleAutoHangup flips it for all callers
	 * from then on.
	 */
	private static boolean autoHangup = Config.impaxee.jvision.HANGMAN.AutoHangup.get();

	/**
	 * The Singleton Constructor
	 */
	private HangingRuntimeManager() {
	}
	
	/**
	 * This method returns the Singleton of HangingRuntimeManager
	 * 
	 * @return HangingRuntimeManager
	 */
	public static HangingRuntimeManager getInstance() {
		return instance;
	}

	public static boolean isAutoHangupEnabled() {
		return autoHangup;
	}

	public static void toggleAutoHangup() {
		autoHangup = !autoHangup;
	}

	/**
	 * ANDs the descriptor's conditions in index order; a descriptor with no conditions yields
	 * FALSE because ret starts as FALSE.
	 */
	static EvaluationResult evaluateDescriptor(
			final ReferencedDescriptor refDescriptor,
			final Pair<IStudyContainer, List<IEvaluationContext>> context) {
		EvaluationResult ret = EvaluationResult.FALSE;

		final Descriptor descriptor = descriptorsRegistry
				.getDescriptorWithID(refDescriptor.getId());
		// An ID missing from the registry makes the descriptor fail rather than throw.
		if (descriptor == null) {
			log.error("Referenced descriptor (ID=" + refDescriptor.getId()
					+ ") not found in registry. Returning evaluation result FALSE.");
			return EvaluationResult.FALSE;
		}
		Condition condition;
		int i = 0;
		// The scan ends at the first index whose condition is null, so later conditions are never
		// read.
		while ((condition = descriptor.getCondition(i)) != null) {
			ret = meetsCondition(condition, context);

			// break early, because if one condition is not fulfilled
			// the whole evaluation of the descriptor is FALSE
			if (ret == EvaluationResult.FALSE)
				break;
			i++;
		}
		if (log.isDebugEnabled()) {
			log.debug("Evaluation of descriptor(ID=" + refDescriptor.getId()
					+ ", name='" + descriptor.getName() + "'): result=" + ret);
		}
		return ret;
	}

	/*
	 * Check/Evaluate a single hanging condition.
	 */
	static boolean checkHangingCondition(
			final HangingCondition hangingCondition,
			HangingProtocol currentlyEvaluatedHP,
			final Pair<IStudyContainer, List<IEvaluationContext>> context) {
		EvaluationResult res;
		ReferencedDescriptor descriptor;
		boolean ret = false;
		/*
		 * If hanging condition contains multiple referenced descriptor(s):
		 * AND-term.
		 */
		if (log.isDebugEnabled()) {
			log.debug("Starting evaluating applicability of hanging protocol '"
					+ currentlyEvaluatedHP.getName() + "'");
		}
		// AND across referenced descriptors: the first FALSE returns false at once, and an empty
		// list gives false because ret only becomes true on a TRUE result. For example, A TRUE
		// then B FALSE returns false at B.
		for (int ii = 0;; ii++) {
			if ((descriptor = hangingCondition.getReferencedDescriptor(ii)) == null)
				break;
			res = evaluateDescriptor(descriptor, context);
			switch (res) {
			case TRUE:
				ret = true;
				break;
			case FALSE:
				return false;
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Finished evaluating applicability of hanging protocol '"
					+ currentlyEvaluatedHP.getName() + "': result=" + ret);
		}
		return ret;
	}

	/**
	 * checks if the hanging protocol fits in regards to priors(does the current
	 * study have enough priors) Note: this only looks at the prior selection
	 * value, not at actual available priors
	 * 
	 * 
	 * @param studyContainer
	 * @param currentlyEvaluatedHP
	 * @return true when the current study fulfills the prior criteria
	 */
	static boolean checkPriors(IStudyContainer studyContainer,
			IHangingProtocolDefinition currentlyEvaluatedHP) {

		int numberOfPriors = currentlyEvaluatedHP.getNumberOfPriors();
		// Only the two first-X modes compare counts. With numberOfPriors 2 and one relevant prior,
		// 1 >= 2 fails; every other mode passes.
		switch (currentlyEvaluatedHP.getUsePriors()) {
		case FIRST_X_PRIORS_WITH_LAST:
		case FIRST_X_PRIORS:
			return studyContainer.getRelevantPriorCount() >= numberOfPriors;
		default:
			return true;
		}
	}

	/*
	 * Check/Evaluate hanging applicability.
	 */
	static boolean checkApplicability(
			final HangingApplicability hangingApplicability,
			final Pair<IStudyContainer, List<IEvaluationContext>> context,
			HangingProtocol currentlyEvaluatedHP) {
		HangingCondition currentCondition;

		// A missing context makes the protocol inapplicable rather than failing later on getLeft.
		if (context == null) {
			return false;
		}

		if (!checkPriors(context.getLeft(), currentlyEvaluatedHP)) {
			if (log.isDebugEnabled()) {
				log.debug(currentlyEvaluatedHP.getName()
						+ " has not enough priors");
			}
			return false;
		}

		try {
			// OR across hanging conditions. A matching condition counts only when the warning
			// utility reports no only-one-study contradictions for this protocol; otherwise the
			// loop moves on to the next condition.
			for (Iterator<HangingCondition> it = hangingApplicability
					.hangingConditions().iterator(); it.hasNext();) {
				currentCondition = it.next();

				if (checkHangingCondition(currentCondition,
						currentlyEvaluatedHP, context)) {
					if (!HangingProtocolWarningUtil
							.hasOnlyOneStudyContradictions(currentlyEvaluatedHP)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			log.error("Could not check applicability", e);
			return false;
		}
		return false;
	}

	private List<HangingProtocol> getActiveHPsForCurrentRole() {
		return HPRegistry.getInstance()
				.getActiveHangingProtocolsForCurrentRole();
	}

	public HangingEvaluation triggerFirstHPEvaluation(
			final IPatientRepresentation patientRepresentation) {
		log.info("Start HP Evaluation:" + patientRepresentation.toLoggingString());
		List<HangingProtocol> hangingProtocols = getActiveHPsForCurrentRole();
		IStudyContainer firstContainer;

		// Uses a peek of the first unchecked container, while the get call below runs only if
		// evaluation proceeds.
		int preferredHangingIndex = findApplicablePreferredHangingIndex(
				patientRepresentation, hangingProtocols);

		// Without auto-hangup, protocols are evaluated only when the preferred protocol exists and
		// applies; otherwise null is returned before any container is taken.
		if (autoHangup || preferredHangingIndex >= 0) {
			firstContainer = patientRepresentation
					.getFirstUncheckedStudyContainer();
			if (firstContainer == null) {
				return null;
			}

			Pair<IStudyContainer, List<IEvaluationContext>> evaluationContext = new ImmutablePair<IStudyContainer, List<IEvaluationContext>>(
					firstContainer, getDSforStudy(firstContainer));


			// Index 0 is already first and -1 means none, so only a positive index reorders. For
			// example, [A,B,C,D] with index 2 becomes [C,A,B,D].
			if (preferredHangingIndex > 0) { // found index > 0
				List<HangingProtocol> reorderedHangingProtocols = new ArrayList<>(hangingProtocols.size());
				reorderedHangingProtocols.add(hangingProtocols.get(preferredHangingIndex));
				reorderedHangingProtocols.addAll(hangingProtocols.subList(0, preferredHangingIndex));
				reorderedHangingProtocols.addAll(hangingProtocols.subList(preferredHangingIndex + 1, hangingProtocols.size()));
				hangingProtocols = reorderedHangingProtocols;
			}
			
			// The preferred protocol, now first, is checked again here against this freshly built
			// context.
			for (int i = 0; i < hangingProtocols.size(); i++) {
				HangingProtocol currentHP = hangingProtocols.get(i);
				HangingApplicability hangingApplicability = currentHP
						.getHangingApplicability();
				if(checkApplicability(hangingApplicability, evaluationContext,
						currentHP)) {
					// success
					log.debug("hp application success: "	+ currentHP.getName());
					
					// The protocols after the winner, in the possibly reordered order, are
					// returned as further candidates through a subList view of that list.
					return new HangingEvaluation(currentHP, firstContainer, hangingProtocols.subList(i+1, hangingProtocols.size()));
				}
				log.debug("hp application failed: "	+ currentHP.getName());

			}

			// No active protocol applied to the first unchecked study.
			return null;
		}
		return null;
	}

	public void triggerFurtherHPEvaluation(IPatientRepresentation patientRepresentation, HangingEvaluation selectedHP) {
		if(selectedHP!=null) {
			// Hands the leftover protocols and the study container to the patient representation;
			// with no selection, both arguments are null.
			patientRepresentation.startHPEvaluation(selectedHP.hangingProtocols, selectedHP.container);
		}else {
			patientRepresentation.startHPEvaluation(null, null);
		}
	}
	
	/**
	 * Builds one DisplaySetEvaluable per display set of the container's base study group, so every
	 * condition can be tested per display set; 32 is only the initial capacity.
	 */
	static List<IEvaluationContext> getDSforStudy(IStudyContainer container)
	{
		List<IEvaluationContext> dss = new ArrayList<IEvaluationContext>(32);

		for (IDisplaySet ds : container.getPatientRepresentation()
				.getDecompositionRuntime()
				.getDisplaySetsOfStudyGroup(container.getBaseStudy())) {
			dss.add(new DisplaySetEvaluable(ds.getOneObject(), ds, container));
		};
		return dss;
	}
	
	
	/**
	 * Find the index of the hanging and checks the applicability of the hanging protocol with all the ds of the study.
	 * If the applicability fails, "-1" is returned.
	 * 
	 * @param patientRepresentation
	 * @param hangingProtocols
	 * @return the index of the applicable preferred hanging protocol, or -1
	 */
	private int findApplicablePreferredHangingIndex(
			IPatientRepresentation patientRepresentation,
			List<HangingProtocol> hangingProtocols) {
		IStudyContainer studyContainer = patientRepresentation
				.peekFirstUncheckedStudyContainer();
		if (studyContainer == null) {
			return -1;
		}

		// The preferred hanging ID is matched against protocol names, and the first equal name
		// wins.
		int index = findHangingProtocolIndex(hangingProtocols,
				studyContainer.getPreferredHangingID());

		if (index >= 0) {
			HangingProtocol currentHP = hangingProtocols.get(index);
			// Builds its own context, so display sets are gathered again if evaluation later
			// proceeds.
			if(!checkApplicability(currentHP.getHangingApplicability(), Pair.of(studyContainer,getDSforStudy(studyContainer)), currentHP)) {
				index = -1;
			}
		}

		return index;
	}

	private int findHangingProtocolIndex(List<HangingProtocol> hangingProtocols,
			String hangingName) {
		// A null preferred ID means no preference and gives -1.
		if (hangingName != null) {
			int hangingProtocolCount = hangingProtocols.size();
			for (int index = 0; index < hangingProtocolCount; index++) {
				if (hangingName.equals(hangingProtocols.get(index).getName())) {
					return index;
				}
			}
		}

		return -1;
	}



	/*
	 * Loops over all evaluation contexts (DSs), whereas evaluating may differ
	 * (study-base, series-base).
	 */
	static EvaluationResult meetsCondition(final Condition cond,
			final Pair<IStudyContainer, List<IEvaluationContext>> context) {
		int tagNumber = cond.getTag();
		// Private-group tags may sit at any level, so they are tried on the study and then on each
		// display set.
		boolean isPrivate = TagUtils.isPrivateGroup(tagNumber);
		EvaluationResult result = null;

		/*
		 * By definition: Descriptors concerning study/patient level are
		 * evaluated on study level and on this level only (-> use the study
		 * base ds).
		 * 
		 * Descriptors concerning series level are evaluated on series level.
		 */

		if (attributeFilter.getPatientLevel().isIn(tagNumber)
				|| attributeFilter.getStudyLevel().isIn(tagNumber)
				|| isPrivate) {
			// The study container itself, cast to IEvaluableData, is the evaluated data; the
			// second context argument is null.
			result = Condition.evaluate(cond, new EvaluationContext((IEvaluableData) context.getLeft(),
					null)) ? EvaluationResult.TRUE : EvaluationResult.FALSE;
			if (result == EvaluationResult.TRUE) {
				return result;
			}

			/*
			 * fallback: private attributes could be below study/series level
			 */
			if (!isPrivate) {
				// Patient- and study-level tags get no per-display-set fallback, so a study-level
				// miss is final.
				return result;
			}
		}

		// OR across display sets: the first matching display set gives TRUE, and an empty list
		// gives FALSE.
		for (IEvaluationContext ds : context.getRight()) {
			result = Condition
					.evaluate(cond, ds) ? EvaluationResult.TRUE : EvaluationResult.FALSE;
			if (result == EvaluationResult.TRUE) {
				return result;
			}
		}
		return EvaluationResult.FALSE;
	}

	/**
	 * Evaluates the given conditions against the hanging and returns true if
	 * the conditions are met
	 * 
	 * @param conditions
	 * @param hanging
	 * @return true if all conditions are met or the hanging has no study container
	 */
	public boolean meetsConditions(Iterable<Condition> conditions,
			IHanging hanging) {

		// With no study container, every condition counts as met; an empty condition list also
		// returns true.
		IStudyContainer studyContainer = hanging.getStudyContainer();
		if (studyContainer == null) {
			return true;
		}
		// The display-set context is rebuilt on each call, so it reflects the display sets present
		// at that moment.
		Pair<IStudyContainer, List<IEvaluationContext>> context = new ImmutablePair<>(
				studyContainer, getDSforStudy(studyContainer));

		for (Condition cond : conditions) {
			// All conditions must be TRUE, and the first one that is not ends the check.
			if (meetsCondition(cond, context) != EvaluationResult.TRUE) {
				return false;
			}
		}

		return true;
	}

}
