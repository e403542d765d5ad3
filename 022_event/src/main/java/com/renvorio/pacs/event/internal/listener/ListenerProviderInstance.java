/*
 * Serves a fixed collection of listeners and ignores the event and suffix given to the filtered
 * iterator, so every call yields the same listeners in the collection's own order.
 */
package com.renvorio.pacs.event.internal.listener;

import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

public class ListenerProviderInstance implements IEventListenerProvider<IEventListener>{

    /**
     * Stored as given with no copy, so later changes to the caller's collection appear in
     * iteration.
     */
    protected Collection<? extends IEventListener> listeners;
    
    
    public ListenerProviderInstance(Collection<? extends IEventListener> listeners){
        this.listeners = listeners;
    }
    
    /**
     * Wraps one listener in an immutable single-element list; null is rejected here rather than at
     * iteration.
     */
    public ListenerProviderInstance(IEventListener listener){
        if( listener == null ){
            throw new NullPointerException("Attempt to create an invalid listener provider ( listener == null )");
        }
        this.listeners = Collections.singletonList(listener);
    }
    
    
    public Iterator<IEventListener> iterator() {
        return (Iterator<IEventListener>) listeners.iterator( );
    }

    public Iterator<IEventListener> iterator(IEvent event, String suffix) {
        return iterator();
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder("LiProvInst[");
      
        // Every listener is followed by a comma, so listeners a and b print as "LiProvInst[a,b,]".
        for( IEventListener el : listeners ){
            ret.append(el).append(",");
        }
        
        ret.append("]");
        
        return ret.toString();
    }
}
