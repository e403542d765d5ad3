/*
 * Collects Cancelable objects in a synchronized Vector and cancels them all on request.
 * getCancelables returns that same list, not a copy.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.data.shared.util.Cancelable;
import com.renvorio.pacs.data.shared.util.CancelableCollector;

import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class CancelManager implements CancelableCollector {
	private List<Cancelable> cancelables = new Vector<Cancelable>();

	public Collection<Cancelable> getCancelables() {
		return cancelables;
	}

	public void addCancelable(Cancelable cancelable) {
		cancelables.add(cancelable);
	}

	public void cancelAll() {
		// Nothing is removed, so a second cancelAll cancels every entry again.
		for (Cancelable c : cancelables)
			c.cancel();
	}

}
