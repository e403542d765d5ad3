package com.dordarex.jvision.dnd;

/**
 * Told when the work started by dropping a display set onto a display has finished (the display
 * set is shown).
 */
@FunctionalInterface
public interface IDisplaySetDropListener {

	/**
	 * Takes no arguments, so a listener must capture whatever it needs itself, for example in a
	 * lambda.
	 */
	void dropFinished();
}
