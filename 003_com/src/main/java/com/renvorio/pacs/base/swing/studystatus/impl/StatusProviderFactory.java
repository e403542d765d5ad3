/*
 * Finds the handler that reports status for a study or task by asking a list of handler providers,
 * highest priority first, and returning the first non-null answer. A single shared instance is
 * created by reflection from the class name that FactorySelector gives for this type, and
 * subclasses supply the raw provider list. The list is fetched and sorted once, on first use.
 * Active lookups also remember the last request and handler, so a repeat for the same object skips
 * the provider search.
 */
package com.renvorio.pacs.base.swing.studystatus.impl;

import com.renvorio.pacs.base.swing.studystatus.IStudyStatusHandler;
import com.renvorio.pacs.base.swing.studystatus.IStudyStatusHandlerProvider;
import com.renvorio.pacs.base.swing.studystatus.IStudyStatusNotification;
import com.renvorio.pacs.core.FactorySelector;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class StatusProviderFactory {

	/**
	 * Set once by initialize and then returned by every getInstance call.
	 */
	private static StatusProviderFactory implementation;
        
        private List<IStudyStatusHandlerProvider> orderedHandlers = null;
        
        /**
         * Holds at most one request/handler pair; both are weak references, so the cache does not
         * keep either object reachable.
         */
        private CachedHandler cache = null;
        
        private static class CachedHandler {
            public final WeakReference<Object> cachedRequest;
            public final WeakReference<IStudyStatusHandler> cachedHandler;

            public CachedHandler(IStudyStatusHandler handler, Object request) {
                cachedHandler = new WeakReference<IStudyStatusHandler>(handler);
                cachedRequest = new WeakReference<Object>(request);
        }
        }

	public static synchronized StatusProviderFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	/**
	 * The chosen class needs a no-argument constructor; any reflection failure is wrapped in a
	 * RuntimeException and leaves implementation null.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			// get the factory implementation
			Class<?> clazz = Class.forName(FactorySelector.createFactory(StatusProviderFactory.class.getName()));
			implementation = (StatusProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException 
                        | IllegalArgumentException | InvocationTargetException | NoSuchMethodException 
                        |SecurityException e) {
			ex = e;
		}
		if (ex != null) {
			throw new RuntimeException("failed to create factory " + StatusProviderFactory.class.getName(), ex); //$NON-NLS-1$
		}
	}

        // if caching is active, cache the first handler found for this study or task
	public IStudyStatusHandler getHandlerForObject(Object studyORTask, IStudyStatusNotification notification, boolean active) {
            // A hit needs the very same object (identity, not equals), and only active lookups use
            // the cache; the new notification is added to the cached handler.
            if(active && cache != null && (studyORTask == cache.cachedRequest.get())) {
                IStudyStatusHandler handler = cache.cachedHandler.get();
                if (handler != null) {
                    handler.addNotificationListener(notification);
                    return handler;
                }
                // The handler has been garbage collected, so the stale entry is dropped and the
                // full provider search runs below.
                cache = null;                
            }
            for (IStudyStatusHandlerProvider provider: getHandlerFactoriesOrdered()) {
		IStudyStatusHandler handler = provider.handle(studyORTask, notification, active);
		if (handler != null) {
                    // Only active lookups refresh the cache; an inactive one neither reads nor
                    // replaces it.
                    if(active) {
			cache = new CachedHandler(handler, studyORTask);
                    }
                    return handler;
		}
                }
		return null;
	}

        public void init() {
                if(orderedHandlers == null) {
                        orderedHandlers = getHandlerFactoriesInt();
                        // Sorts in place, so getHandlerFactoriesInt must return a mutable list;
                        // the sort is stable, so equal priorities keep their registration order.
                        Collections.sort(orderedHandlers, new HandlerComparator());
                }
        }
        
        private List<IStudyStatusHandlerProvider> getHandlerFactoriesOrdered() {
                init();
                return orderedHandlers;
	}

	protected abstract List<IStudyStatusHandlerProvider> getHandlerFactoriesInt();

	private static class HandlerComparator implements Comparator<IStudyStatusHandlerProvider> {
		@Override
		public int compare(IStudyStatusHandlerProvider o1, IStudyStatusHandlerProvider o2) {
			// Puts higher priorities first: priorities 5 and 2 give 2 - 5 = -3, so the priority-5
			// provider comes first.
			return o2.getPriority() - o1.getPriority();
		}
	}
}
