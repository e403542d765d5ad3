package com.renvorio.pacs.data.shared.data.cache;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

/**
 * Abstract factory class for DicomCache creation.
 * <p>
 * Implementations of this class need be registered with the platform for future
 * discovery.
 * </p>
 * 
 */
public abstract class DicomCacheFactory {

    /**
     * Set once by initialize and then shared by every instance, including the instance it refers
     * to.
     */
    private static DicomCacheFactory implementation;

    protected DicomCacheFactory() {
    }

    /**
     * Return instance of the DicomCacheFactory. If no implementation of this
     * factory was registered, exceptions will be thrown.
     * 
     * @return an instance of the DicomCacheFactory
     */
    public static synchronized DicomCacheFactory getInstance() {
        if (implementation == null) {

            initialize();
        }

        return implementation;
    }

    /**
     * Delegates to the shared implementation rather than to this object, so getInstance must have
     * succeeded first; until then implementation is null.
     */
    public IDicomCache getDicomCache() {
        return implementation.getDicomCacheInt();
    }

    /**
     * Return an IDicomCache Instance.
     * 
     * @return the IDicomCache
     */
    protected abstract IDicomCache getDicomCacheInt();

    /**
     * On any reflection failure implementation stays null, so the next getInstance call tries
     * again; the cause is rethrown unchecked. The selected class needs an accessible no-argument
     * constructor.
     */
    private static synchronized void initialize() {
        Exception ex = null;
        try {
            Class<?> clazz = Class.forName(FactorySelector.createFactory(DicomCacheFactory.class.getName()));
            implementation = (DicomCacheFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            ex = e;
        }
        if (ex != null) {
            throw new RuntimeException("failed to create factory " + DicomCacheFactory.class.getName(), ex);
        }
    }
}
