package com.renvorio.pacs.tools;

import com.renvorio.pacs.logging.ALogger;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator, that iterates through other iterators. 
 * <p>
 * This is sometimes useful, so that one 
 * implementation of iterator inside a loop can operate on different objects to iterate through.
 *
 * @param <T> the type of elements returned by this iterator
 */
public abstract class SuperIterator<T> implements Iterator<T>
{
	/**
	 * The iterator currently being drained. It is null before the first hasNext and after
	 * iterate() has run out.
	 */
	protected Iterator<T> sub;

	@Override
	public final boolean hasNext()
	{
		try
		{
			if (sub == null)
				sub = iterate();

			// Skips empty sub-iterators until one has elements or iterate() returns null.
			while (sub != null && !sub.hasNext())
				sub = iterate();

			return sub != null;
		}
		
		catch(NullPointerException np)
		{
			ALogger.getLogger(SuperIterator.class).error("!DANGER! MUST NOT HAPPEN !DANGER!",np);
			return false;
		}		
	}

	@Override
	public final T next()
	{
		try
		{
			// A call without hasNext first finds sub null and falls into the retry below.
			return sub.next();
		}
		catch (Throwable th)
		{
			ALogger.getLogger(SuperIterator.class).error("exp: SuperIterator -> someone did not check for hasNext()", th);
			// try again after advancing to the next sub iterator via hasNext()
			if (hasNext())
				return sub.next();
			throw new NoSuchElementException();
		}
	}

	/**
	 * Get iterators one by one. After the last iterator has been returned, null must be returned.
	 *
	 * @return the next iterator or null, if none is left
	 */
	protected abstract Iterator<T> iterate();

	@Override
	public void remove()
	{
		throw new UnsupportedOperationException();
	}
}
