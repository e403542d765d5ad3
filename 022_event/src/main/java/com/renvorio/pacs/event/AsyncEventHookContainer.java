package com.renvorio.pacs.event;

import com.renvorio.pacs.logging.ALogger;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * List of async hooks that is also its own listener provider; iteration is gated by a ticket pair
 * so each send hands out at most one real iterator.
 */
public class AsyncEventHookContainer extends java.util.ArrayList<IEventListener> implements IEventListenerProvider<IEventListener>
{
	private static final ALogger LOGGER = ALogger.getLogger(AsyncEventHookContainer.class);
	
	/**
	 * Count of iterators handed out; compared against the ticket set by the engine on each send.
	 */
	private long takeTicketIntern = 0;
	private long takeTicketExtern = 0;

	/**
	 * Called by the engine with its send counter before each dispatch, and again with the lowered
	 * value if the dispatch throws.
	 */
	public void setTicket(long ticket)
	{
		takeTicketExtern = ticket;
	}

	// iterator reuse
	private transient CachedIterator cached = new CachedIterator();

	/**
	 * Reused iterator so the common case allocates nothing; only one caller may hold it at a time,
	 * tracked by isUsed.
	 */
	protected final class CachedIterator implements Iterator<IEventListener>
	{
		private int myIdx = 0;
		public boolean isUsed = false;

		public void reset()
		{
			// Marks the shared instance busy so a second iterator() call gets a fresh list
			// iterator instead.
			cached.isUsed = true;
			myIdx = 0;
		}

		@Override
		public final boolean hasNext()
		{
			// Clears isUsed once the end is reached, which frees the cached iterator for the next
			// call.
			return isUsed = myIdx < AsyncEventHookContainer.this.size();
		}

		@Override
		public final IEventListener next()
		{
			try
			{
				// The list may shrink between hasNext and next; an out-of-range index becomes
				// NoSuchElementException.
				return AsyncEventHookContainer.this.get(myIdx++);
			}
			catch (ArrayIndexOutOfBoundsException aiob)
			{
				LOGGER.warn("AsyncEventHookContainer: exp");
				throw new NoSuchElementException();
			}
		}

		@Override
		public final void remove()
		{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public java.util.Iterator<IEventListener> iterator()
	{
		// this protects from over take queued hooks by concurrent running events
		if (takeTicketIntern >= takeTicketExtern)
		{
			return org.apache.commons.collections4.IteratorUtils.emptyIterator();
		}

		// TODO ugly hack to achieve reference counting thread save
		// this makes it possible to use the synch. emptyIterator if
		// number of returned normal iterators is consistent

		takeTicketIntern++;

		// A caller that stops before the end never clears isUsed, so every later call falls back
		// to super.iterator().
		if (cached.isUsed)
		{
			// cached iterator is busy, hand out a fresh one
			return super.iterator();
		}
		else
		{
			cached.reset();
			return cached;
		}
	}

	@Override
	public java.util.Iterator<IEventListener> iterator(IEvent event, String suffix)
	{
		// Event and suffix are ignored; the same ticket gating applies.
		return iterator();
	}

	public void registerEventID(String name, int id)
	{
		// TODO encapsulation since iterator consistency
		java.util.Iterator<IEventListener> itr = super.iterator();
		while (itr.hasNext())
		{
			try
			{
				IEventListener li = itr.next();
				if (li instanceof IEventHook)
				{
					((IEventHook) li).registerEventID(name, id);
				}
			}
			catch (Throwable e)
			{
				// itentionally catching throwable
				// we are at top level here!
				LOGGER.error("", e);
			}
		}

	}

	public void registerProvider(IEventListenerProvider<?> prov, String groupID)
	{
		// TODO encapsulation since iterator consistency
		java.util.Iterator<IEventListener> itr = super.iterator();
		while (itr.hasNext())
		{
			try
			{
				IEventListener li = itr.next();
				if (li instanceof IEventHook)
				{
					((IEventHook) li).registerProvider(prov, groupID);
				}
			}
			catch (Throwable e)
			{
				// itentionally catching throwable
				// we are at top level here!
				LOGGER.error("", e);
			}
		}
	}

	public void unregisterProvider(IEventListenerProvider<?> prov, String groupID)
	{
		// TODO encapsulation since iterator consistency
		java.util.Iterator<IEventListener> itr = super.iterator();
		while (itr.hasNext())
		{
			try
			{
				IEventListener li = itr.next();
				if (li instanceof IEventHook)
				{
					((IEventHook) li).unregisterProvider(prov, groupID);
				}
			}
			catch (Throwable e)
			{
				// itentionally catching throwable
				// we are at top level here!
				LOGGER.error("", e);
			}
		}
	}

}
