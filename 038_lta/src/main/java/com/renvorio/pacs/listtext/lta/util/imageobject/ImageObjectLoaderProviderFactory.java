/*
 * Lazily creates one process-wide factory, whose concrete class name comes from FactorySelector
 * and which is instantiated through its no-argument constructor. Both getInstance and initialize
 * are synchronized on the class, so the first call creates the instance once. Subclasses decide
 * which IImageObjectLoader to hand out for a list of objects.
 */
package com.renvorio.pacs.listtext.lta.util.imageobject;

import com.renvorio.pacs.core.FactorySelector;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class ImageObjectLoaderProviderFactory {
	
	private static ImageObjectLoaderProviderFactory implementation;
	
	public synchronized static ImageObjectLoaderProviderFactory getInstance() {
		if (null == implementation) {
			initialize();
		}
		return implementation;
	}
	
	public IImageObjectLoader getImageObjectLoader(List<IObjectInfo> objects){
		return getImageObjectLoaderImpl(objects);
	}
	
	protected abstract IImageObjectLoader getImageObjectLoaderImpl(List<IObjectInfo> objects);
	
	/*
	 * initializing
	 */
	@SuppressWarnings("rawtypes")
	private synchronized static void initialize() {
		Exception ex = null;
		try {
			Class clazz = Class.forName(FactorySelector.createFactory(ImageObjectLoaderProviderFactory.class.getName()));
			implementation = (ImageObjectLoaderProviderFactory)clazz.getDeclaredConstructor().newInstance();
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

		// Any reflection failure is rethrown unchecked, so getInstance fails instead of returning
		// null.
		if (ex != null)
			throw new RuntimeException("failed to create factory " + ImageObjectLoaderProviderFactory.class.getName(), ex);
	}
}
