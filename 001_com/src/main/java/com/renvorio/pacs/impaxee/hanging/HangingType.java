/*
 * Kinds of hanging, each with a fixed integer priority from 0 for SESSION up to Integer.MAX_VALUE
 * for OTHER.
 */
package com.renvorio.pacs.impaxee.hanging;

public enum HangingType {
	SESSION(0), USER_HP(1), DEFAULT_HP(2), PATIENT_COMPARE_HP(3), OTHER(
			Integer.MAX_VALUE);

	private int priority;

	private HangingType(int priority) {
		this.priority = priority;
	}

	/**
	 * @return the priority
	 */
	public int getPriority() {
		return priority;
	}
}
