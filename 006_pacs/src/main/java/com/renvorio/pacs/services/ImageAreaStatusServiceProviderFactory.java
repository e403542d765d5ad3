/*
 * Holds the single status-provider factory. Its concrete class name comes from FactorySelector,
 * and it is instantiated reflectively through the no-argument constructor when this class
 * initializes. Subclasses supply the provider list.
 */
package com.renvorio.pacs.services;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.logging.ALogger;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class ImageAreaStatusServiceProviderFactory {
    public static final String IMAGE_AREA_STATUS_PROVIDER_EXTENSION_POINT = "com.renvorio.pacs.core.shared.ImageAreaStatusProvider";

    private static final ALogger LOGGER = ALogger.getLogger(ImageAreaStatusServiceProviderFactory.class);

    /**
     * If creation fails, getInstance returns null from then on instead of throwing.
     */
    private static final ImageAreaStatusServiceProviderFactory implementation = initialize();

    public static ImageAreaStatusServiceProviderFactory getInstance() {
        return implementation;
    }

    public abstract List<IImageAreaStatusProvider> getAllStatusProvider();

    private static ImageAreaStatusServiceProviderFactory initialize() {
        Exception ex = null;

        try {
            Class<?> clazz = Class
                    .forName(FactorySelector.createFactory(ImageAreaStatusServiceProviderFactory.class.getName()));
            return (ImageAreaStatusServiceProviderFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            ex = e;
        } catch (InstantiationException e) {
            ex = e;
        } catch (IllegalAccessException e) {
            ex = e;
        } catch (IllegalArgumentException e) {
            ex = e;
        } catch (InvocationTargetException e) {
            ex = e;
        } catch (NoSuchMethodException e) {
            ex = e;
        } catch (SecurityException e) {
            ex = e;
        }

        // Every reflective failure, such as a missing class or a throwing constructor, is logged
        // and mapped to null. SecurityManagerFactory throws in the same situation.
        LOGGER.error("Failed to create ImageAreaStatusServiceProviderFactory", ex);
        return null;
    }
}
