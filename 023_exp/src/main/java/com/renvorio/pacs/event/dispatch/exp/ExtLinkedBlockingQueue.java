/*
 * A LinkedBlockingQueue, bounded or not, that adds a put which interruption cannot cut short. The
 * dispatcher uses it to enqueue task groups.
 */
package com.renvorio.pacs.event.dispatch.exp;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Extension of {@link LinkedBlockingQueue} with a <em>put uninterrupted</em> method. 
 *
 */
public class ExtLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> implements IExtBlockingQueue<E> {
    
    private static final long serialVersionUID = 8728364119730L;

    public ExtLinkedBlockingQueue() { 
        super();
    }
    
    public ExtLinkedBlockingQueue(int capacity){
        super(capacity);
    }
    
    public ExtLinkedBlockingQueue(Collection<? extends E> c) {
        super(c);
    }
    
    /**
     * Retries put until it succeeds and remembers any interrupt. The interrupt flag is set again
     * only after the element is in, so the caller still sees it, but it does not end the retry
     * loop.
     */
    public void putUninterruptly(E element) {
        boolean putDone = false;
        boolean interrupted = false;
        while (!putDone) {
            try {
                this.put( element);
                putDone = true;
            } 
            catch (InterruptedException e) {
                interrupted = true;
            }
        }
        // reset flag after interrupt
        if (interrupted)
            Thread.currentThread().interrupt();
    }
}
