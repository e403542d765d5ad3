/*
 * Finds the retriever provider for an instance. A singleton subclass, chosen through
 * FactorySelector and created on first getInstance, supplies the ordered provider proxies, and
 * getProvider asks each in turn whether it can retrieve the instance. The accepting provider is
 * cached per concrete IInstanceInfo class, so later lookups try it first and scan the full list
 * again when it declines.
 */
package com.renvorio.pacs.data.shared.hw;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * {@link DicomRetrieverProviderFactory} retrieval an {@link IDicomRetrieverProvider}
 * 
 * <h2>Overview</h2> 
 * DicomRetrieverProviderFactory is finding a {@link IDicomRetrieverProvider} through the {@link IDicomRetrieverProvider#canRetrieve(IInstanceInfo)}.
 * 
 * <h2>Register</h2> 
 * 
 * <b>com.renvorio.pacs.data.shared.DicomRetrieverProvider</b>
 * <p><b>priority</b><br> Priority  specifies the order in which the {@link IDicomRetrieverProvider} could be used for searching a specialized provider.
 *  
 * <pre>
 * {@code
 * <extension point="com.renvorio.pacs.data.shared.DicomRetrieverProvider">
 *   <Factory class="com.renvorio.pacs.impl.data.shared.loadable.impl.XXDicomRetrieverProvider" priority="0"/>
 * </extension>
 * }
 * </pre>
 * 
 */

public abstract class DicomRetrieverProviderFactory {

	private static DicomRetrieverProviderFactory implementation;
	
	/**
	 * The cached entry only serves as a hint: getProvider checks it with canRetrieve again on each
	 * call.
	 */
	private Map<Class<?>, IDicomRetrieverProvider> providerCache = new ConcurrentHashMap<Class<?>, IDicomRetrieverProvider>();
	
	public static synchronized DicomRetrieverProviderFactory getInstance() {
		if (implementation == null)
			initialize();

		return implementation;
	}
	
	/**
	 * Returns null for a null instance or when no provider accepts it. A cache hit returns the
	 * provider itself and a scan returns its proxy, which delegates to that same provider.
	 */
	public IDicomRetrieverProvider getProvider(IInstanceInfo instanceInfo) {
		if (instanceInfo == null)
			return null;

		IDicomRetrieverProvider provider = null;
		if (providerCache != null){
			provider = providerCache.get(instanceInfo.getClass());
		}
		if (provider != null && provider.canRetrieve(instanceInfo)) {
			return provider;
		}
		
		// The first match wins, so list order decides between providers that both accept an
		// instance.
		List<DicomRetrieverProviderProxy> factories = implementation.getIDicomRetrieverFactoriesInt();
		for (DicomRetrieverProviderProxy dnf : factories) {
			if (dnf.canRetrieve(instanceInfo)) {
				if (providerCache != null)
					providerCache.put(instanceInfo.getClass(), dnf.getProvider());
				return dnf;
			}
		}
		return null;
	}
	
	/**
	 * Runs the full lookup, so it also fills the cache.
	 */
	public boolean canRetrieve(IInstanceInfo instanceInfo) {
		IDicomRetrieverProvider provider = this.getProvider(instanceInfo);		
		return provider != null;
	}
	
	protected abstract List<DicomRetrieverProviderProxy> getIDicomRetrieverFactoriesInt();
	
	/**
	 * On failure, implementation stays null and getInstance throws, so the next getInstance call
	 * tries again.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(DicomRetrieverProviderFactory.class.getName()));
			DicomRetrieverProviderFactory.implementation = (DicomRetrieverProviderFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException e) {
			ex = e;
		}
		if (ex != null)
			throw new RuntimeException("failed to create factory " + DicomRetrieverProviderFactory.class.getName(), ex);
	}
	
}
