package com.dordarex.gui.controls.basic;

import java.awt.Component;

/**
 * Interface to receive repaint events for a component.
 * 
 */
public interface RepaintListener {

	/**
	 * Note that the repaint is already initiated, therefore there is feedback
	 * necessary whether the call is delayed or not.
	 * 
	 * @param c
	 *            component which tries to repaint
	 * @return whether the repaint is to be performed immediately.
	 * @see Component#isShowing()
	 * @see Component#getTreeLock()
	 * @see Component#paint(java.awt.Graphics)
	 */
	public boolean handleComponentRepaint(Component c);

}
