/*
 * Declares the editable definition of one hanging protocol, which is a named element. It pairs
 * getters and setters for authorship, applicability, access authorization, prior-study use,
 * priority, activity and action settings. The hanging definition can only be read here; no setter
 * for it is declared. Counts and flags use boxed Integer and Boolean, so null is a possible value.
 * Persisting is requested through save, which reports its outcome as a boolean.
 */
package com.renvorio.pacs.impaxee.hanging.model;

import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingAccessAuthorization;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.IHangingDefinition;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.impaxee.model.xml.shared.INamedElement;

/**
 * Definition of a hanging protocol.
 */
public interface IHangingProtocolDefinition extends INamedElement {

	public String getCreatedBy();

	public void setCreatedBy(String createdBy);

	public String getLastModifiedBy();

	public void setLastModifiedBy(String lastModifiedBy);

	public HangingApplicability getHangingApplicability();

	public void setHangingApplicability(HangingApplicability hangingApplicability);

	public IHangingDefinition getHangingDefinition();

	public HangingAccessAuthorization getHangingAccessAuthorization();

	public void setHangingAccessAuthorization(HangingAccessAuthorization hangingAccessAuthorization);

	public UsePriors getUsePriors();

	public void setUsePriors(UsePriors usePriors);

	public Integer getPriority();

	public void setPriority(Integer priority);

	public Integer getNumberOfPriors();

	public void setNumberOfPriors(Integer numberOfPriors);

	public Boolean getActive();

	public void setActive(Boolean active);

	public Boolean getFitToBreast();

	public void setFitToBreast(Boolean fitToBreast);

	public String getActionID();

	public void setActionID(String actionID);

	public boolean save();
	
	/**
	 * Checks a proposed snapshot name for uniqueness, given the snapshot being edited, which the
	 * implementation can use to exclude that snapshot from the comparison.
	 */
	public boolean isUniqueSnapshotName(String name, ISnapshotDefinition currentSnapshot);

}
