/*
 * Fans out hanging-change notifications to listeners held only by weak references, so registering
 * does not keep a listener alive. References whose listener was collected are dropped during the
 * next notification.
 */
package com.renvorio.pacs.impaxee.hanging;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HangingProtocolManipulationListenerDispatcher implements IHangingProtocolManipulationListener {

	protected List<WeakReference<IHangingProtocolManipulationListener>> listeners = new ArrayList<>();

	@Override
	public void hangingChanged() {
		for (Iterator<WeakReference<IHangingProtocolManipulationListener>> it = listeners.iterator(); it.hasNext();) {
			WeakReference<IHangingProtocolManipulationListener> link = it.next();
			IHangingProtocolManipulationListener listener = link.get();
			if (listener == null)
				it.remove();
			else
				listener.hangingChanged();
		}
	}

	public void registerListener(IHangingProtocolManipulationListener listener) {
		// There is no duplicate check: a listener registered twice is notified twice.
		listeners.add(new WeakReference<>(listener));
	}
}
