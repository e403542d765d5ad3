/*
 * Keeps a process-wide map from owner key to DataGroup, guarded by the class monitor. When an
 * owner's last registration is removed, its group leaves the map and is queued for a daemon
 * thread. That thread disposes queued groups one at a time in FIFO order. The queue has its own
 * monitor, and waiters are notified whenever a group is added or finished.
 */
package com.renvorio.pacs.cache;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.IDisposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class DataGroupRegistry {

	private static final ALogger LOGGER = ALogger.getLogger(DataGroupRegistry.class);

	/**
	 * Keyed by owner string; holds at most one live group per key.
	 */
	private static Map<String, DataGroup> owners = new HashMap<String, DataGroup>();
	private static Queue<DataGroup> pendingDisposalQueue = new LinkedList<DataGroup>();
	private static DataGroup dummyGroup = new DataGroup(true);

	/**
	 * If no live group exists, the disposal queue is searched for one with the same key. Example:
	 * queue [A, B], key B: A does not match and clears run, then B is taken back out of the queue
	 * and reused before disposal. With key A, which is at the head and may be in dispose, the call
	 * waits until A is gone and then creates a fresh group.
	 */
	public synchronized static DataGroup registerDataOwner(String what, IDisposable itemToClean) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("+++ Registering data owner for " + what);
		}

		DataGroup group = owners.get(what);
		if (group == null) {
			// Stays true only while the head of the queue is the element being checked.
			boolean run = true;
			synchronized (pendingDisposalQueue) {
				for (Iterator<DataGroup> it = pendingDisposalQueue.iterator(); it.hasNext();) {
					DataGroup next = it.next();
					if (next.getId().equals(what)) {
						if (run) {
							// group is already being disposed: wait until the disposer has finished it
							while (!pendingDisposalQueue.isEmpty()) {
								DataGroup toWait = pendingDisposalQueue.peek();
								if (toWait.getId().equals(what)) {
									try {
										pendingDisposalQueue.wait();
									} catch (InterruptedException e) {
									}
								} else {
									// Another group now at the head means the matching one has
									// been disposed, so group stays null and a new one is created
									// below.
									break;
								}
							}
						} else {
							// reregister
							group = next;
							it.remove();
							owners.put(what, group);
						}
						break;
					} else {
						run = false;
					}
				}
			}

			if (group == null) {
				group = new DataGroup(what);
				owners.put(what, group);
			}
		}

		group.register(itemToClean);

		return group;
	}

	/**
	 * The map update runs under the class monitor. Disposal and queueing happen after it is
	 * released. EMPTY removes the key and queues the group. UNKNOWN disposes the caller's object
	 * directly. NOT_REGISTERED and REMOVED change nothing here.
	 */
	public static void deregisterDataOwner(String what, IDisposable disposable) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("+++ Deregistering data owner for " + what);
		}

		DataGroup r_deregister = null;
		boolean dispose = false;

		synchronized (DataGroupRegistry.class) {
			DataGroup group = owners.get(what);

			if (group != null) {
				DataGroup.DeregisterResult result = group.deregister(disposable);

				switch (result) {
					case EMPTY:
						owners.remove(what);
						r_deregister = group;
						break;
					case NOT_REGISTERED:
					case REMOVED:
						break;
					case UNKNOWN:
						dispose = true;
						break;
				}
			}
		}

		if (dispose) {
			disposable.dispose();
		}

		if (r_deregister != null) {
			synchronized (pendingDisposalQueue) {
				pendingDisposalQueue.add(r_deregister);
				pendingDisposalQueue.notifyAll();
			}
		}
	}

	/**
	 * An item for an unknown owner is disposed at once instead of being kept.
	 */
	public static void registerItem(String owner, IDisposable ownedItem) {
		DataGroup group = null;

		synchronized (DataGroupRegistry.class) {
			group = owners.get(owner);

			if (group != null) {
				group.registerItem(ownedItem);
			}
		}

		if (group == null) {
			ownedItem.dispose();
		}
	}

	/**
	 * Unknown owners get the shared dummy group, which was built already disposed. Its persistent
	 * writes are skipped, and calls that check disposal remove the ids.
	 */
	public static synchronized IDataCacheProvider getCacheView(String whoAsks) {
		IDataCacheProvider provider = owners.get(whoAsks);
		if (provider == null) {
			return dummyGroup;
		}

		return provider;
	}

	public synchronized static boolean exists(String id) {
		return DataGroupRegistry.owners.containsKey(id);
	}

	private static class DataGroupDisposer extends Thread {
		private DataGroupDisposer() {
			super("DataGroupDisposer");
			setDaemon(true);
		}

		/**
		 * peek leaves the group at the head while dispose runs, which registerDataOwner relies on
		 * to detect a group being disposed. It is removed only afterwards, and waiting
		 * registrations are woken. A failing dispose is logged, and the group is still dequeued.
		 */
		@Override
		public void run() {
			while (true) {
				DataGroup r_clean = null;
				synchronized (pendingDisposalQueue) {
					r_clean = pendingDisposalQueue.peek();
					if (r_clean == null) {
						try {
							pendingDisposalQueue.wait();
						} catch (InterruptedException e) {
							/* ignore */
						}
					}
				}

				if (r_clean != null) {
					try {
						long ts = System.currentTimeMillis();
						r_clean.dispose();
						ts = System.currentTimeMillis() - ts;
						LOGGER.info(">>>> time to dispose async:" + ts);
					} catch (Exception e) {
						LOGGER.error("error while disposing data", e);
					}

					synchronized (pendingDisposalQueue) {
						pendingDisposalQueue.remove();
						pendingDisposalQueue.notifyAll();
					}
				}
			}
		}
	}

	static {
		// Started when the class loads; it is a daemon thread, so it does not keep the JVM alive.
		DataGroupDisposer disposer = new DataGroupDisposer();
		disposer.start();
	}
}
