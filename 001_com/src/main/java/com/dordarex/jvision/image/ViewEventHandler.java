/*
 * Contract for code that handles a TEvent, with its data and flags, for a given view.
 */
package com.dordarex.jvision.image;

import com.dordarex.jvision.event.TEvent;

public interface ViewEventHandler {
	public boolean handleTEvent(final TEvent event, final Object data, final int flags, final View view);
}
