/*
 * Background thread, at minimum priority, that tests hanging protocols against a patient's study
 * containers and registers the applicable ones with the DataManager. On a first activation with a
 * container set through setStudyContainer before start, that container is checked against the
 * protocol list passed in. Then, if the patient had unchecked containers at construction, the
 * role's active protocols are reloaded and checked against them. A protocol whose name matches a
 * container's preferred hanging ID is made the active hanging, and cancel stops the work between
 * protocols.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.util.expressions.IEvaluationContext;

import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Thread for evaluating hanging protocols for study container
 * 
 */
public class HPEvaluationThread extends Thread implements Cancelable {
	private static final ALogger log = ALogger.getLogger(HPEvaluationThread.class);
	private static DataManager dm = DataManager.getInstance();

	private List<HangingProtocol> hpList;

	private IPatientRepresentation patientRepresentation;

	private IStudyContainer studyContainer = null;
	
	private volatile boolean shouldTerminate;
	private volatile boolean running;
	private boolean shouldStartAgain;
	private boolean firstActivation;
	private List<IStudyContainer> containersToCheck;

	public HPEvaluationThread(List<HangingProtocol> hpList, IPatientRepresentation patient, boolean firstActivation) {
		super("HP Evaluation Thread");
		setPriority(MIN_PRIORITY);
		this.hpList = hpList;
		this.patientRepresentation = patient;
		this.firstActivation = firstActivation;
		// Captured once here, so containers that become unchecked after construction are not
		// picked up by this thread.
		this.containersToCheck = patientRepresentation.getUncheckedStudyContainers();
	}

	public void setStudyContainer(IStudyContainer studyContainer) {
		this.studyContainer = studyContainer;
	}

	IPatientRepresentation getPatientRepresentation() {
		return patientRepresentation;
	}

	synchronized void terminate() {
	}

	private void checkHPs(
		        Pair<IStudyContainer,List<IEvaluationContext>> context,
		        List<HangingProtocol> hps) {
		// A null preferred ID matches only a protocol with a null name, through Objects.equals. If
		// several applicable protocols share the preferred name, the last one wins.
		String preferredHangingID = context.getLeft().getPreferredHangingID();
		IHanging preferredHanging = null;
		for (HangingProtocol hangingProtocol : hps) {
			if ((shouldTerminate) || shouldStartAgain) {
				break;
			} else {
				HangingApplicability hangingApplicability = hangingProtocol.getHangingApplicability();
				if (HangingRuntimeManager.checkApplicability(hangingApplicability, context, hangingProtocol)) {
					if (Objects.equals(preferredHangingID, hangingProtocol.getName())) {
						preferredHanging = dm.addHangingProtocol(hangingProtocol, context.getLeft());
					} else {
						dm.addHangingProtocol(hangingProtocol, context.getLeft());
					}
				}
			}
		}
		if (preferredHanging != null) {
			log.debug("Applying preferred hanging: " + preferredHanging);
			DataSelectionManager.getInstance().setActiveHanging(patientRepresentation, preferredHanging, true, false);
		}
		// Sent even when the loop stopped early, so listeners see whatever protocols were added
		// before cancellation.
		dm.notifyPatientRepresentationModified(patientRepresentation);
	}

	@Override
	public void run() {
		running = true;
		if (firstActivation && studyContainer != null) {
			Pair<IStudyContainer,List<IEvaluationContext>> context =
				        new ImmutablePair<>(studyContainer, HangingRuntimeManager.getDSforStudy(studyContainer));
			checkHPs(context, hpList);
			// Cleared so that the loop below checks every unchecked container rather than just
			// this one.
			studyContainer = null;
		}
		if (!containersToCheck.isEmpty()) {
			hpList = HPRegistry.getInstance().getActiveHangingProtocolsForCurrentRole();
			do {
				if (studyContainer == null) {
					for (IStudyContainer el : containersToCheck) {
						Pair<IStudyContainer, List<IEvaluationContext>> context =
						        new ImmutablePair<>(el, HangingRuntimeManager.getDSforStudy(el));
						checkHPs(context, hpList);
					}
				} else {
					Pair<IStudyContainer, List<IEvaluationContext>> context =
					        new ImmutablePair<>(studyContainer, HangingRuntimeManager.getDSforStudy(studyContainer));
					checkHPs(context, hpList);
				}
				if (shouldTerminate)
					break;
				// The pass is repeated only when shouldStartAgain was raised; the flag is reset
				// first, so one request causes one extra pass.
				if (shouldStartAgain) {
					shouldStartAgain = false;
					continue;
				} else
					break;
			} while (true);
		}
		log.info("finished hanging protocol evaluation thread");
		running = false;
	}

	@Override
	public void cancel() {
		shouldTerminate = true;
	}

	@Override
	public boolean isRunning() {
		return running;
	}
}
