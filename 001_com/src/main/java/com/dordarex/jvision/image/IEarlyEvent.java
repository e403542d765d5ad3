package com.dordarex.jvision.image;

/**
 * Used to determine if an early event is based on a presentationState or not.
 */
public interface IEarlyEvent
{
	/**
	 * Indicates if the early event action is based on a presentationState.
	 */
	boolean isPresentationState();
}
