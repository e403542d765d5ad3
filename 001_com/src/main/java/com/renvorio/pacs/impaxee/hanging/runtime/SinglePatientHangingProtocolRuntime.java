/*
 * Keeps the runtime state of a hanging protocol for one patient's study container. It copies
 * settings such as prior usage, priority, fit-to-breast and action ID from a HangingProtocol
 * model, wraps its hanging definition in a HangingDefinitionRuntime, and keeps clones of its
 * applicability and access authorization. The visible name is the protocol name plus the base
 * study's date, passed through createUniqueName. ensurePriorsLoaded turns the prior settings into
 * prior indexes, loads those on the calling thread, and starts a background thread for further
 * priors the hanging still needs.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.ISinglePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingAccessAuthorization;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.model.xml.shared.IUniqueNameGenerator;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public abstract class SinglePatientHangingProtocolRuntime extends HangingProtocolRuntime implements IHangingProtocolDefinition, ISinglePatientHanging, IUniqueNameGenerator {

	private static final ALogger LOGGER = ALogger.getLogger(SinglePatientHangingProtocolRuntime.class);
	
	private static final Icon ICON = IAIconFactory.DEFAULT_FACTORY.loadIcon("hangingcase.svg");

	/**
	 * Builds the visible name: name Chest with base study date string D gives Chest [D], while an
	 * empty date string gives the name alone.
	 */
	private static String createIdentifier(String name, IStudyContainer studyContainer) {
		String baseStudyDate = studyContainer.getBaseStudy().getDateString();
		
		if (baseStudyDate.isEmpty()) {
			return name;
		}
		else {
			return name + " [" + baseStudyDate + "]";
		}
	}

	/**
	 * The study container this hanging protocol was initiated for.
	 */
	protected IStudyContainer baseContainer;

	/**
	 * The patient representation this hanging protocol was initiated for.
	 */
	protected IPatientRepresentation patientRepresentation;

	private String createdBy;

	private HangingAccessAuthorization hangingAccessAuthorization;

	private HangingApplicability hangingApplicability;

	/**
	 * Filled from the applicability's conditions in setHangingApplicability.
	 */
	private List<HangingCondition> hangingConditions = new ArrayList<HangingCondition>();

	private HangingProtocol hangingProtocol;

	private String lastModifiedBy;

	/**
	 * Together with usePriors, this decides which prior indexes ensurePriorsLoaded loads.
	 */
	private Integer numberOfPriors = Integer.valueOf(0);

	private ISplitAndSortRuntime splitAndSortRuntime;

	private UsePriors usePriors = UsePriors.NO_PRIORS;

	private String name;

	private Boolean isFitToBreast = Boolean.TRUE;

	protected String actionID;

	protected SinglePatientHangingProtocolRuntime() {
	}

	/**
	 * @param studyContainer
	 * @param hangingProtocol may be <code>null</code>
	 */
	protected SinglePatientHangingProtocolRuntime(IStudyContainer studyContainer, HangingProtocol hangingProtocol,
	                                              ISplitAndSortRuntime splitAndSortRuntime) {
		// Without a protocol, the visible name is the localized NO_HANGING message and all other
		// settings keep their defaults.
		super(hangingProtocol != null ? createIdentifier(hangingProtocol.getName(), studyContainer)
		                              : Messages.getString("NO_HANGING"));
		this.splitAndSortRuntime = splitAndSortRuntime;
		baseContainer = studyContainer;
		patientRepresentation = studyContainer.getPatientRepresentation();
		// Runs before the protocol's settings are copied, so uniqueness is decided on the name
		// passed to super.
		makeVisibleNameUnique();
		if (hangingProtocol != null) {
			this.hangingProtocol = hangingProtocol;
			createdBy = hangingProtocol.getCreatedBy();
			lastModifiedBy = hangingProtocol.getLastModifiedBy();
			usePriors = hangingProtocol.getUsePriors();
			numberOfPriors = hangingProtocol.getNumberOfPriors();
			name = hangingProtocol.getName();
			setPriority(hangingProtocol.getPriority());
			setFitToBreast(hangingProtocol.getFitToBreast());
			setActionID(hangingProtocol.getActionID());
			// The definition runtime gets this object as its owner.
			setHangingDefinition(new HangingDefinitionRuntime(hangingProtocol.getHangingDefinition(), this));
			setHangingApplicability(hangingProtocol.getHangingApplicability() != null
			                        ? hangingProtocol.getHangingApplicability().clone() : null);
			hangingAccessAuthorization = hangingProtocol.getHangingAccessAuthorization() != null
			                           ? hangingProtocol.getHangingAccessAuthorization().clone() : null;
		}
	}

	@Override
	public void ensurePriorsLoaded() {
		// numberOfPriors is unboxed here, so it must not be null.
		int priorNumber = numberOfPriors;
		boolean loadLast = false;
		// NO_PRIORS returns at once, and any value not listed here keeps numberOfPriors as the
		// count.
		switch (usePriors) {
			case NO_PRIORS:
				return;
			case FIRST_X_PRIORS_WITH_LAST:
				// Example: numberOfPriors 2 with 5 relevant priors gives indexes 0 and 1 in the
				// loop plus the last index 4. With 2 or fewer relevant priors, no extra index is
				// added.
				if (baseContainer.getRelevantPriorCount() > priorNumber) {
					loadLast = true;
				}
				break;
			case ALL_PRIORS:
				// A count of 0 means every relevant prior; otherwise the count is capped. For
				// example, 3 with only 2 relevant priors loads indexes 0 and 1.
				if (priorNumber == 0) {
					priorNumber = baseContainer.getRelevantPriorCount();
				} else {
					priorNumber = Math.min(baseContainer.getRelevantPriorCount(), priorNumber);
				}
		}
		// PriorsToBeLoaded for priors directly needed with user presets e.g. "first two priors".
		PriorsToBeLoaded priorsDirect = new PriorsToBeLoaded(baseContainer);
		for (int i = 0; i < priorNumber; i++) {
			priorsDirect.addPrior(i);
		}
		if (loadLast) {
			priorsDirect.addPrior(baseContainer.getRelevantPriorCount() - 1);
		}
		// PriorsToBeLoaded for priors not directly needed with user presets, but still relevant for hanging; loaded in parallel.
		final PriorsToBeLoaded notDirect = priorsDirect.detectNotDirectlyNeededPriors(this);
		
		LOGGER.info("Load eagerly priors: {}", priorsDirect); //$NON-NLS-1$
		
		// Direct priors load on the caller's thread and finish before this method returns; only
		// the rest is left to the background thread.
		priorsDirect.ensurePriorsLoaded();
		if (notDirect.hasPriorsToLoad()) {
			// The manager is told loading is in progress before the thread starts, and the thread
			// tells it loading ended once its priors are loaded.
			DataSelectionManager.getInstance().notifyLoadingPriorsInProgress(true);
			Thread priorLoadingThread = new Thread(new Runnable() {

				@Override
				public void run() {
					LOGGER.info("Load in parallel priors: {}", notDirect); //$NON-NLS-1$
					notDirect.ensurePriorsLoaded();
					DataSelectionManager.getInstance().notifyLoadingPriorsInProgress(false);
				}
			}, "Prior loading thread"); //$NON-NLS-1$
			// Runs one step below normal thread priority.
			priorLoadingThread.setPriority(Thread.NORM_PRIORITY - 1);
			priorLoadingThread.start();
		}
	}

	public IStudyDataGroup getBaseStudyGroup() {
		return baseContainer.getBaseStudy();
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public List<IDisplaySet> getDisplaySets() {
		List<IDisplaySet> dss = new ArrayList<IDisplaySet>(32);

		for (IDisplaySet ds : getSplitAndSortRuntime().getDisplaySets()) {
			// Keeps only display sets whose study belongs to the base container and that are being
			// loaded, and drops the rest of the split-and-sort runtime's sets.
			if (baseContainer.hasStudyWithStudyInstanceUID(ds.getStudy().getStudyInstanceUID()) && ds.isBeingLoaded()) {
				dss.add(ds);
			}
		}
		return dss;
	}

	@Override
	public HangingAccessAuthorization getHangingAccessAuthorization() {
		return hangingAccessAuthorization;
	}

	@Override
	public HangingApplicability getHangingApplicability() {
		return hangingApplicability;
	}

	public List<HangingCondition> getHangingConditions() {
		return hangingConditions;
	}

	public HangingProtocol getHangingProtocol() {
		return hangingProtocol;
	}

	@Override
	public Icon getIcon() {
		return ICON;
	}

	@Override
	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	@Override
	public Integer getNumberOfPriors() {
		return numberOfPriors;
	}

	@Override
	public IPatientRepresentation getPatient() {
		// Reads through the current study container rather than the patientRepresentation field.
		return getStudyContainer().getPatientRepresentation();
	}

	@Override
	public ISplitAndSortRuntime getSplitAndSortRuntime() {
		return splitAndSortRuntime;
	}

	/**
	 * Get the study container this hanging is based upon.
	 * 
	 * @return <code>null</code> if no study container is set
	 */
	@Override
	public IStudyContainer getStudyContainer() {
		return baseContainer;
	}

	@Override
	public UsePriors getUsePriors() {
		return usePriors;
	}

	public void hangingChanged() {
		// Stamps the logged-in user's full name as the last modifier.
		setLastModifiedBy(URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
	}

	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public void setHangingAccessAuthorization(HangingAccessAuthorization hangingAccessAuthorization) {
		this.hangingAccessAuthorization = hangingAccessAuthorization;
	}

	@Override
	public final void setHangingApplicability(HangingApplicability hangingApplicability) {
		this.hangingApplicability = hangingApplicability;
		if (hangingApplicability != null) {
			for (HangingCondition hangingCondition : hangingApplicability.hangingConditions()) {
				hangingConditions.add(hangingCondition);
			}
		}
	}

	@Override
	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	@Override
	public void setNumberOfPriors(Integer numberOfPriors) {
		this.numberOfPriors = numberOfPriors;
	}

	public void setSplitAndSortRuntime(ISplitAndSortRuntime splitAndSortRuntime) {
		this.splitAndSortRuntime = splitAndSortRuntime;
	}

	@Override
	public void setUsePriors(UsePriors usePriors) {
		this.usePriors = usePriors;
	}

	@Override
	public void setName(String name) {
		this.name = name;
		// Without a study container, the visible name keeps its old value before being made
		// unique.
		if (getStudyContainer() != null) {
			setVisibleName(createIdentifier(name, getStudyContainer()));
		}
		makeVisibleNameUnique();
	}

	@Override
	public String getName() {
		return name;
	}

	private void makeVisibleNameUnique() {
		setVisibleName(createUniqueName(getVisibleName()));
	}

	@Override
	public boolean isUniqueSnapshotName(String snapshotName, ISnapshotDefinition snapshot) {
		for (HangingProtocolSnapshotRuntime snapshot2 : getHangingDefinition().snapshots()) {
			// The snapshot being checked is skipped by identity, so keeping its own name counts as
			// unique. Null entries are skipped, and snapshotName must not be null.
			if (snapshot != snapshot2 && snapshot2 != null && snapshotName.equals(snapshot2.getName()))
				return false;
		}

		return true;

	}

	@Override
	public Boolean getFitToBreast() {
		return isFitToBreast;
	}

	/**
	 * Set the fit to breast preference preset.
	 * 
	 * @param isFitToBreastEnabled
	 *            the new preset
	 */
	@Override
	public final void setFitToBreast(Boolean isFitToBreastEnabled) {
		this.isFitToBreast = isFitToBreastEnabled;
	}
	
	@Override
	public String getActionID() {
		return actionID;
	}

	@Override
	public void setActionID(String actionID) {
		this.actionID = actionID;
	}
	
}
