/*
 * Lazily creates one process-wide factory instance by reflection and hands out its white-pages
 * providers. getWhitePages and getAllProviders both trigger initialize on first use. Both are
 * synchronized, so only one instance is ever created.
 */
package com.renvorio.pacs.listtext.lta.base.pwp;

import com.renvorio.pacs.core.FactorySelector;

import java.util.List;

public abstract class WhitePagesFactory {
    private static WhitePagesFactory implementation;
    
    
    /**
     * Returns the first provider in the implementation's list, or null when no provider is
     * registered.
     */
    public static synchronized IWhitePagesProvider getWhitePages() {
        if (implementation == null) {
            initialize();
        }
        if (implementation.getProviders().size() == 0) {
            return null;
        }
        return implementation.getProviders().get(0);
    }
    
    public static synchronized List<IWhitePagesProvider> getAllProviders(){
    	if (implementation == null){
    		initialize();
    	}
    	return implementation.getProviders();
    }

    protected abstract List<IWhitePagesProvider> getProviders();

    /**
     * FactorySelector.createFactory supplies the concrete class name, which is loaded and built
     * through its no-argument constructor. Any of the three reflective failures is rethrown
     * unchecked, so callers never receive a null implementation.
     */
    private static synchronized void initialize() {
        Exception ex = null;
        try {
            implementation = (WhitePagesFactory) Class.forName(FactorySelector.createFactory(WhitePagesFactory.class.getName())).newInstance();
        } catch (ClassNotFoundException e) {
            ex = e;
        } catch (InstantiationException e) {
            ex = e;
        } catch (IllegalAccessException e) {
            ex = e;
        }
        if (ex != null) {
            throw new RuntimeException("failed to create factory "+WhitePagesFactory.class.getName(), ex);
        }
    }

}
