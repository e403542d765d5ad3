/*
 * Base for hangings that holds a visible name and an identifier, both settable after construction,
 * and does nothing when told that a study or a study group was removed.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.dordarex.base.data.IStudyData;

public abstract class AbstractHangingRuntime implements IHanging {

	private String visibleName;
	/**
	 * Left null by both constructors; subclasses can assign it directly because it is protected.
	 */
	protected String identifier;
	
	protected AbstractHangingRuntime() {

	}

	protected AbstractHangingRuntime(String visibleName) {
		this();
		this.visibleName = visibleName;
	}

	@Override
	public String getVisibleName() {
		return this.visibleName;
	}
	
	public void setVisibleName(String identifier) {
		this.visibleName = identifier;
	}
	
	/**
	 * Removal notices are not acted on at this level.
	 */
	@Override
	public void notifyStudyRemoved(IStudyData study) {
				
	}
	
	@Override
	public void notifyStudyGroupRemoved(IStudyDataGroup group) {
		
	}
	
	@Override
	public String getIdentifier() {
		return this.identifier;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
	
}
