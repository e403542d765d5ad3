package com.renvorio.pacs.impaxee.utils;

/**
 * This enum represents the step size within a set of objects, in either forward or backward navigation direction.<br>
 * It may be used in conjunction with commands or listener, to find a corresponding, parametrized command or do some
 * generic navigation work.
 *
 */
public enum NavigationDirection {

	/**
	 * The step size is the index offset to add when moving in this direction.
	 */
	PREV(-1), NEXT(1);

	private final int stepSize;

	private NavigationDirection(int stepSize) {
		this.stepSize = stepSize;
	}

	public int getStepSize() {
		return stepSize;
	}

}
