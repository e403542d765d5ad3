package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.util.Waitable;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps listeners in waiters (see {@link #addListener(IDicomDataListener)}) so that a thread can
 * wait until all of them are done.
 */
public abstract class AbstractWaitDicom implements Waitable {

	private final List<AbstractDicomWaiter> waiters = new ArrayList<>();

	/**
	 * @return the waiter to register instead of the listener; it forwards every callback to the
	 *         listener
	 */
	public IDicomDataListener addListener(IDicomDataListener listener) {
		AbstractDicomWaiter waiter = createWaitable(listener);
		synchronized (waiters) {
			waiters.add(waiter);
		}
		return waiter;
	}

	protected abstract AbstractDicomWaiter createWaitable(IDicomDataListener listener);

	/**
	 * Blocks until every waiter added so far is finished.
	 */
	@Override
	public void waitUntilFinished() {
		List<AbstractDicomWaiter> toWait;
		synchronized (waiters) {
			// Copied under the lock and waited on outside it, so addListener is not blocked
			// meanwhile; waiters added after the copy are not waited for.
			toWait = new ArrayList<>(waiters);
		}
		for (AbstractDicomWaiter waiter : toWait) {
			waiter.waitUntilFinished();
		}
	}
}
