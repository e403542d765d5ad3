package com.renvorio.pacs.event.internal.tools;

import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.tools.IterableIterator;

import java.util.Iterator;

/**
 * Iterator for an EventListenerProvider-Iterator, combining the listener-Iterators from each provider
 * to a new iterator of all listeners of these providers.
 */
public class EvLiProIteratorIterator<P extends IEventListenerProvider<IEventListener>> extends IterableIterator<IEventListener>
{
	protected IEvent	e;
	protected String	s;
	
	
	
	public EvLiProIteratorIterator(Iterator<P> it,IEvent e,String s)
	{
		super(it);
		this.e = e;
		this.s = s;
	}
		
	@Override
	@SuppressWarnings("unchecked")
	protected Iterator<IEventListener> iterate()
	{
		try{
			// Each provider contributes the listeners it yields for this event and string; a null
			// return, or a NullPointerException from a provider, ends the iteration here.
			return set.hasNext() ? ((IEventListenerProvider) set.next()).iterator(e,s) : null;
		}catch(NullPointerException npe){
			return null;
		}
	}
	
}
