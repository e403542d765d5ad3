/*
 * Mutable option holder for loading studies into the display. Each setter returns this, so options
 * can be chained in one expression.
 */
package com.renvorio.pacs.listtext.cycling;

import java.util.List;

public class LoadContext {
	/**
	 * Typed as Object; nothing here inspects it beyond a null check in toString.
	 */
	private Object dropTarget;
	private String preferredHP;
	private String contextID;
	private boolean loadForProcessing;
	private boolean allowMultiplePatients;
	private boolean blindReporting;
	/**
	 * Stored as the caller's own list reference, so later changes made by the caller show through
	 * the getter.
	 */
	private List<String> explicitStudyOrdering;

	public LoadContext setDropTarget(Object dropTarget) {
		this.dropTarget = dropTarget;
		return this;
	}

	public LoadContext setPreferredHP(String hp) {
		this.preferredHP = hp;
		return this;
	}

	public LoadContext setContextID(String id) {
		this.contextID = id;
		return this;
	}

	public LoadContext setLoadForProcessing(boolean load) {
		this.loadForProcessing = load;
		return this;
	}

	public LoadContext setAllowMultiplePatients(boolean b) {
		this.allowMultiplePatients = b;
		return this;
	}
	public LoadContext setBlindReporting(boolean b) {
		this.blindReporting = b;
		return this;
	}

	public LoadContext setExplicitStudyOrdering(List<String> explicitStudyOrdering) {
		this.explicitStudyOrdering = explicitStudyOrdering;
		return this;
	}

	public List<String> getExplicitStudyOrdering() {
		return explicitStudyOrdering;
	}

	public Object getDropTarget() {
		return dropTarget;
	}

	public String getPreferredHP() {
		return preferredHP;
	}

	public String getContextID() {
		return contextID;
	}

	public boolean isLoadForProcessing() {
		return loadForProcessing;
	}

	public boolean isAllowMultiplePatients() {
		return allowMultiplePatients;
	}
	
	public boolean isBlindReporting() {
		return blindReporting;
	}

	@Override
	public String toString() {
		// Lists only the options that are set, each followed by a comma. For example, preferredHP
		// "CT" plus blindReporting gives "PreferredHP:CT,BlindReporting,", and a fresh context
		// gives "".
		StringBuilder result = new StringBuilder();
		// Only the presence of a drop target is reported, not its value.
		if (dropTarget != null) {
			result.append("Has drop target,");
		}
		if (preferredHP != null) {
			result.append("PreferredHP:").append(preferredHP).append(',');
		}
		if (contextID != null) {
			result.append("ContextID:").append(contextID).append(',');
		}
		if (loadForProcessing) {
			result.append("LoadForProcessing,");
		}
		if (allowMultiplePatients) {
			result.append("AllowMultiplePatient,");
		}
		if (blindReporting) {
			result.append("BlindReporting,");
		}
		return result.toString();
	}
}
