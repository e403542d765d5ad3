/*
 * Defers creating a listener from a plugin configuration element until the provider is first
 * iterated. Either iterator method calls wakeup, which creates the listener from the element's
 * "class" attribute under the registry's write lock and then drops the element, so later calls
 * only use the cached listener. Each iterator wraps that one listener, or nothing if creation
 * failed.
 */
package com.renvorio.pacs.event.internal.lazy;

import com.renvorio.pacs.event.EventEngine;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.Iterator;
import java.util.concurrent.locks.Lock;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class LazyListenerProvider implements IEventListenerProvider<IEventListener>{

    /**
     * Non-null until the listener has been created; clearing it marks the provider as awake.
     */
    private IConfigurationElement ce;
    private IEventListener el;
    
    
    private static final ALogger logger = ALogger.getLogger(LazyListenerProvider.class);
    
   
    /**
     * Yields the given listener at most once; a null listener gives an empty iterator, and next
     * after exhaustion returns null rather than throwing.
     */
    public static class Itr implements Iterator<IEventListener> {
        
        private IEventListener itrEl;
        
        public Itr(IEventListener itrEl){
            this.itrEl = itrEl;
        }
        
        public boolean hasNext() {
            return (itrEl != null);
        }

        public IEventListener next() {
            IEventListener ret = itrEl;
            itrEl = null;
            return ret;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }
    
    public LazyListenerProvider(IConfigurationElement ce){
        this.ce = ce;
   }
    
    
    public Iterator<IEventListener> iterator() {
        // This check is made without the lock so later calls skip locking; wakeup checks again
        // under the lock.
        if( ce != null ){
            wakeup(null);
        }
        return new Itr(el);
    }

    public Iterator<IEventListener> iterator(IEvent event, String suffix) {
        if( ce != null ){
            wakeup( event );
        }
        return new Itr(el);
    }
   
    protected void wakeup( IEvent event ){
        
        Lock registryLock = EventEngine.registry.getLock().writeLock();
        
        registryLock.lock();
        try{
            // Rechecked after taking the lock so two concurrent first iterations create only one
            // listener.
            if( ce != null ){

                EventEngine.registry.enableDeferredRegistration();
                
                el = (IEventListener)ce.createExecutableExtension("class");

                if( logger.isDebugEnabled()){
                    logger.debug("lazy listener creation: " + ce.getDeclaringExtension().getLabel() + " >because of> " + event );
                }
                
                // Cleared only after success; on CoreException it stays set, so the next iteration
                // retries and the current one gets an empty iterator.
                ce = null;
            }
        } catch( CoreException ex ){
            logger.error("error during wakeup", ex );
        }finally{
            registryLock.unlock();
        }
    }
    
    
    @Override
    public String toString() {
        String ret = "LazyLiProvInst[";
        
        if( ce != null ){
            ret += ce.getDeclaringExtension().getLabel();
        }else{
            ret += el;
        }
        
        ret += "]";
        
        return ret;
    }

    
}
