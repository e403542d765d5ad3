package com.renvorio.pacs.impaxee.presentationstate;

/**
 * Each constant fixes two flags: whether its states are stored only temporarily, and whether ROIs
 * captured in them count as saved. Only PERMANENT marks ROIs as saved.
 */
public enum PresentationStateType {

	/** A presentation state, saved permanently */
	PERMANENT(false, true),
	/** A presentation state, saved only for the current session */
	SESSION(false, false),
	/** A presentation state, saved temporarily */
	TEMPORARY(true, false),
	/** A presentation state, saved temporarily as part of a Hanging Protocol Capture */
	HANGING_PROTOCOL_CAPTURE(true, false);
	
	private final boolean isTemporary;
	private final boolean markROIsAsSaved;
	
	private PresentationStateType(boolean isTemporary, boolean markROIsAsSaved) {
		this.isTemporary = isTemporary;
		this.markROIsAsSaved = markROIsAsSaved;
	}
	
	/**
	 * @return <code>true</code> if presentation states of this type are
	 * only saved temporarily.
	 */
	public boolean isTemporary() {
		return isTemporary;
	}

	/**
	 * @return <code>true</code> if the ROIs captured in the presentation state
	 * should be counted as "saved" in the measurement list 
	 */
	public boolean markROIsAsSaved() {
		return markROIsAsSaved;
	}
	
}
