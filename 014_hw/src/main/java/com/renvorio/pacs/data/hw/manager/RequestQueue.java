/*
 * Holds pending requests in eight priority levels, where a lower number means more urgent, and
 * hands them to consumers in priority order. Each level is a circular doubly linked list that
 * starts and ends at its own sentinel head node. A map from each payload's key to its node gives
 * direct lookup for removal and reprioritising, and a bit mask records which levels are non-empty.
 * All public operations synchronise on the queue, and readers in getFirstEntry block until a level
 * they may consume has entries.
 */
package com.renvorio.pacs.data.hw.manager;

import com.renvorio.pacs.tools.IRequestQueueVisitor;

import java.util.HashMap;
import java.util.Map;

public class RequestQueue<P extends IQueueEntry>
{
	/**
	 * A list node that carries a payload with its current level; the level decides which ring the
	 * node is linked into.
	 */
	private static class QueueEntry<S extends IQueueEntry>
	{
		private final Object uid;
		private S payload;
		private int priority;
		private QueueEntry<S> next, previous;

		private QueueEntry(S payload, int priority)
		{
			uid = payload.getKey();
			this.payload = payload;
			this.priority = priority;
		}

		/**
		 * Builds the sentinel for one level, with no payload; initQueues links it to itself so
		 * that an empty ring is one whose head points back to itself.
		 */
		private QueueEntry(int priority)
		{
			uid = "HEAD";
			this.priority = priority;
			this.payload = null;
		}

		/**
		 * Unlinks this node by joining its neighbours; the node's own links are left as they were.
		 */
		public void remove()
		{
			previous.next = next;
			next.previous = previous;
		}

		public void insertAfter(QueueEntry<S> entry) // after the head mark
		{
			this.next = entry.next;
			this.previous = entry;
			previous.next = this;
			next.previous = this;
		}

		public void insertBefore(QueueEntry<S> entry) // in front of the head mark
		{
			this.next = entry;
			this.previous = entry.previous;
			previous.next = this;
			next.previous = this;
		}
	}

	static byte NUM_PRIORITIES = 8;

	/**
	 * Consumption threshold used when setIdle(false) is called, which limits consumers to levels 0
	 * and 1.
	 */
	private static int IDLE_THRESHOLD = 1;

	private QueueEntry<P>[] queues;
	// bit (31 - priority) is set while the queue of that priority is not empty
	private volatile int itemPresenceMask = 0x00;
	private Map<Object, QueueEntry<P>>  entries = new HashMap<Object, QueueEntry<P>>(4096);

	/**
	 * Highest level number that getFirstEntry and visit may take from.
	 */
	private int consumptionThreshold;

	public RequestQueue()
	{
		initQueues();
	}

	@SuppressWarnings("unchecked")
	private synchronized void initQueues(int fromPriority, int toPriority)
	{
		if (queues == null)
			queues = new QueueEntry[NUM_PRIORITIES];

		for (int i = 0; i < queues.length; i++)
		{
			if (i >= fromPriority && i <= toPriority)
			{
				queues[i] = new QueueEntry<P>(i);
				queues[i].next = queues[i];
				queues[i].previous = queues[i];
			}
		}

		// Rebuilds the key map from the rings that were not replaced, so that keys of discarded
		// nodes stop resolving.
		Map<Object, QueueEntry<P>>  newMap = new HashMap<Object, QueueEntry<P>>(4096);
		for (int i = 0; i < fromPriority; i++)
			addQueueToMap(queues[i], newMap);
		for (int i = toPriority; i < NUM_PRIORITIES; i++)
			addQueueToMap(queues[i], newMap);

		entries.clear();
		entries = newMap;
		checkConsistency();

		consumptionThreshold = NUM_PRIORITIES;
	}

	private void addQueueToMap(QueueEntry<P> entryPoint, Map<Object, QueueEntry<P>> newMap)
	{
		QueueEntry<P> entry = entryPoint.next;
		while (entry != entryPoint)
		{
			newMap.put(entry.uid, entry);
			entry = entry.next;
		}
	}

	private void initQueues()
	{
		initQueues(0, NUM_PRIORITIES);
	}

	public synchronized void resetQueues(byte fromPriority, byte toPriority)
	{
		if (toPriority > NUM_PRIORITIES)
			toPriority = NUM_PRIORITIES;

		initQueues(fromPriority, toPriority);
	}

	public synchronized void resetAllQueues()
	{
			initQueues();
	}

	/**
	 * Levels 0 and 1 push at the front, so the newest entry comes out first; other levels append
	 * before the head, giving first-in, first-out order.
	 */
	public synchronized void addAtTop(P payload, int priority)
	{
		QueueEntry<P> entry = new QueueEntry<P>(payload, priority);
		entries.put(entry.uid, entry);

		if (priority < 2)
			entry.insertAfter(queues[priority]);
		else
			entry.insertBefore(queues[priority]);

		itemPresenceMask |= 1 << (31 - priority);
	}

	private synchronized QueueEntry<P> getFirstEntry(int priority)
	{
		int topPriority;
		do {
			// The lowest set level sits at the highest set bit, so the leading-zero count gives
			// its number. For example, with levels 2 and 5 filled, bits 29 and 26 are set and the
			// count is 2; an empty mask gives 32.
			topPriority = Integer.numberOfLeadingZeros(itemPresenceMask);
			// Blocks while the most urgent filled level is above the threshold or above the
			// caller's limit, then re-reads the mask after waking.
			if (topPriority > consumptionThreshold || topPriority > priority)
			{
				try
				{
					wait();
				} catch (InterruptedException e)
				{
				}

				topPriority = Integer.numberOfLeadingZeros(itemPresenceMask);
			}
		} while (topPriority > consumptionThreshold || topPriority > priority); // race condition
		// happened

		return queues[topPriority].next;
	}

	/**
	 * Recomputes the mask from the rings themselves, setting a level's bit only when its head does
	 * not point back to itself.
	 */
	public synchronized void checkConsistency()
	{
		int mask = 0;

		for (int i = 0; i < queues.length; i++)
		{
			if (queues[i].next != queues[i])
			{
				mask |= 1 << (31 - i);
			}
		}

		itemPresenceMask = mask;
	}

	public synchronized P peek(int priority)
	{
		return getFirstEntry(priority).payload;
	}

	public synchronized int getSize()
	{
		return entries.size();
	}

	public synchronized boolean remove(P UID)
	{
		QueueEntry<P> entry = entries.remove(UID.getKey());
		if (entry!=null)
		{
			entry.remove();

			if (queues[entry.priority].next == queues[entry.priority])
				itemPresenceMask &= ~(1 << (31 - entry.priority)); // the subqueue is now empty
			
			return true;
		}
		
		return false;
	}

	/**
	 * The argument is used as a map key, so it must be the value that getKey returns, not the
	 * payload.
	 */
	public synchronized P find(Object payload)
	{
		QueueEntry<P> entry = entries.get(payload);
		return entry!=null ? entry.payload : null;
	}

	public synchronized void changePriority(P UID, int priority)
	{
		QueueEntry<P> entry = entries.get(UID.getKey());
		if (entry != null)
			changePriority(entry, priority);
	}
	
	private synchronized void changePriority(QueueEntry<P> entry, int priority)
	{
		entry.remove();
		if (queues[entry.priority].next == queues[entry.priority])
			itemPresenceMask &= ~(1 << (31 - entry.priority)); // the subqueue is now empty

		entry.priority = priority;

		if (priority < 2)
			entry.insertAfter(queues[priority]);
		else
			entry.insertBefore(queues[priority]);

		int nmask = itemPresenceMask | 1 << (31 - priority);
		if (nmask != itemPresenceMask)
			itemPresenceMask = nmask;
	}

	/**
	 * Wakes all waiting consumers so that they test their conditions again against the new
	 * threshold.
	 */
	public synchronized void setIdle(boolean idle)
	{
		if (idle)
			consumptionThreshold = NUM_PRIORITIES;
		else
			consumptionThreshold = IDLE_THRESHOLD;

		notifyAll();
	}

	public synchronized boolean raisePriority(P uid, int newPriority)
	{
		QueueEntry<P> entry = entries.get(uid.getKey());
		// Moves the entry only when the new level is equal to or more urgent than its current one,
		// that is, numerically less than or equal.
		if (entry.priority >= newPriority)
		{
			changePriority(entry, newPriority);
			return true;
		}

		return false;
	}

	public synchronized void visit(IRequestQueueVisitor<P> visitor)
	{
		// Scans from the most urgent filled level up to and including the threshold level; with an
		// empty mask the start is 32, so nothing is visited.
		int fromPriority = Integer.numberOfLeadingZeros(itemPresenceMask);
		int toPriority = Math.min(consumptionThreshold + 1, queues.length);
		
		for (int i = fromPriority; i < toPriority; i++)
		{
			QueueEntry<P> entry = queues[i].next;
			while (entry != queues[i])
			{
				// The successor is saved first, because an accepted entry is unlinked and the walk
				// must continue from the original next node.
				QueueEntry<P> next = entry.next;
			
				if (visitor.offerRequest(entry.payload))
				{
					entry.remove();
					entries.remove(entry.uid);

					if (queues[entry.priority].next == queues[entry.priority])
						itemPresenceMask &= ~(1 << (31 - entry.priority)); // the subqueue is now empty

					if (!visitor.wantsMore())
						return;
				}
				
				entry = next;
			}
		}
	}

	public synchronized int[] getQueueSizes()
	{
		int[] result = new int[NUM_PRIORITIES];

		for (int i = 0; i < NUM_PRIORITIES; i++)
		{
			QueueEntry<P> first = queues[i];
			// Counts the nodes in each ring by walking from the head until the walk returns to it.
			QueueEntry<P> current = first.next;

			int size = 0;
			while (first != current)
			{
				current = current.next;
				size++;
			}
			result[i] = size;
		}

		return result;
	}
}
