package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Provides a concrete {@link ReferencedObjectProviderFactory} instance<br>
 * The implementation class is selected through the {@link FactorySelector}.
 */
public abstract class ReferencedObjectProviderFactory {

    private static ReferencedObjectProviderFactory implementation;

    /**
     * @return a concrete {@link ReferencedObjectProviderFactory} instance
     */
    public synchronized static ReferencedObjectProviderFactory getInstance() {
        // The check and the creation both run under the class lock, so concurrent first callers
        // create only one implementation.
        if (implementation == null) { // created lazily on first access
            initialize();
        }
        return implementation;
    }

    /**
     * @return the {@link IReferencedObjectProvider}s of the selected implementation
     */
    public List<IReferencedObjectProvider> getReferencedObjectProviders() {
        return getReferencedObjectProvidersImpl();
    }

    /**
     * @param source
     * @return the {@link IReferencedObjectProvider} which support the given {@link IDataInfoSource}, null if no
     *         supporting provider has been found
     */
    public IReferencedObjectProvider getSupportedReferencedObjectProvider(IDataInfoSource source) {
        // Providers are asked in list order and the first one whose supportsSource accepts the
        // source wins, so the order of the list decides between overlapping providers.
        List<IReferencedObjectProvider> providers = getReferencedObjectProviders();
        for (IReferencedObjectProvider prov : providers) {
            if (prov.supportsSource(source)) {
                return prov;
            }
        }
        return null;
    }

    /**
     * Subclasses supply the provider list; callers iterate it directly, so it should not be null.
     */
    protected abstract List<IReferencedObjectProvider> getReferencedObjectProvidersImpl();

    /**
     * Looks up the implementation class name through FactorySelector and instantiates it via its
     * no-argument constructor; any reflective failure becomes a RuntimeException, so getInstance
     * never returns null.
     */
    private static synchronized void initialize() {
        Exception ex = null;
        try {
            Class<?> clazz =
                    Class.forName(FactorySelector.createFactory(ReferencedObjectProviderFactory.class.getName()));
            implementation = (ReferencedObjectProviderFactory) clazz.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
                | InvocationTargetException | NoSuchMethodException | SecurityException e) {
            ex = e;
        }

        if (ex != null) {
            throw new RuntimeException("failed to create factory " + ReferencedObjectProviderFactory.class.getName(),
                    ex);
        }
    }
}
