/*
 * Holds the stored settings of one hanging protocol as plain fields behind the definition
 * interface; each setter stores its argument as is, so null can replace any default. A new
 * definition is active, fit to breast, with zero priors and NO_PRIORS, while names, priority,
 * action and the three child elements start as null.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractNamedXMLElement;

/**
 * XML model of the settings of a hanging protocol: its attributes and its access authorization,
 * applicability and hanging definition elements.
 */
public abstract class AbstractHangingProtocoldefinition extends AbstractNamedXMLElement implements IHangingProtocolDefinition {

	/**
	 * Boxed flags and counts allow null, so readers must handle null besides the defaults set
	 * here.
	 */
	protected Boolean active = Boolean.TRUE;

	protected String createdBy;

	protected String lastModifiedBy;

	/**
	 * Integer.valueOf(0) gives the cached boxed zero; a set value is kept even if it disagrees
	 * with usePriors, as nothing here checks the pair.
	 */
	protected Integer numberOfPriors = Integer.valueOf(0);

	protected Integer priority;

	/**
	 * The only-one-study check treats NO_PRIORS and null alike and then reports no contradiction.
	 */
	protected UsePriors usePriors = UsePriors.NO_PRIORS;

	/**
	 * The field name differs from the accessor pair getFitToBreast and setFitToBreast, so search
	 * by accessor when tracing it.
	 */
	protected Boolean isFitToBreast = Boolean.TRUE;

	protected String actionID;

	/**
	 * May stay null; the editor tree and the warning checks both skip snapshots when it is null.
	 */
	protected HangingDefinition hangingDefinition;

	protected HangingApplicability hangingApplicability;

	protected HangingAccessAuthorization hangingAccessAuthorization;

	@Override
	public Boolean getActive() {
		return active;
	}

	@Override
	public void setActive(Boolean active) {
		this.active = active;
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	@Override
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	@Override
	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	@Override
	public Integer getNumberOfPriors() {
		return numberOfPriors;
	}

	@Override
	public void setNumberOfPriors(Integer numberOfPriors) {
		this.numberOfPriors = numberOfPriors;
	}

	@Override
	public Integer getPriority() {
		return priority;
	}

	@Override
	public void setPriority(Integer priority) {
		this.priority = priority;
	}

	@Override
	public UsePriors getUsePriors() {
		return usePriors;
	}

	@Override
	public void setUsePriors(UsePriors usePriors) {
		this.usePriors = usePriors;
	}

	@Override
	public Boolean getFitToBreast() {
		return isFitToBreast;
	}

	/**
	 * Writes the isFitToBreast field; null is stored as is.
	 */
	@Override
	public void setFitToBreast(Boolean fitToBreast) {
		this.isFitToBreast = fitToBreast;
	}

	@Override
	public String getActionID() {
		return actionID;
	}

	@Override
	public void setActionID(String actionID) {
		this.actionID = actionID;
	}

	@Override
	public HangingDefinition getHangingDefinition() {
		return hangingDefinition;
	}

	public void setHangingDefinition(HangingDefinition hangingDefinition) {
		this.hangingDefinition = hangingDefinition;
	}

	@Override
	public HangingApplicability getHangingApplicability() {
		return hangingApplicability;
	}

	@Override
	public void setHangingApplicability(HangingApplicability hangingApplicability) {
		this.hangingApplicability = hangingApplicability;
	}

	@Override
	public HangingAccessAuthorization getHangingAccessAuthorization() {
		return hangingAccessAuthorization;
	}

	@Override
	public void setHangingAccessAuthorization(HangingAccessAuthorization hangingAccessAuthorization) {
		this.hangingAccessAuthorization = hangingAccessAuthorization;
	}

}
