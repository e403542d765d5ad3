/*
 * Factory backed by the Eclipse extension registry. The constructor instantiates the class
 * attribute of every configuration element of every extension contributed to
 * IImageObjectLoader.EXT_PT. Each request returns the first loader collected, whatever objects are
 * passed, or null when none were loaded.
 */
package com.renvorio.pacs.listtext.lta.util.imageobject;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ImageObjectLoaderProviderFactoryEclipseImpl extends ImageObjectLoaderProviderFactory{

	private List<IImageObjectLoader> loaders = null;
	
	public ImageObjectLoaderProviderFactoryEclipseImpl() {
		loaders = new ArrayList<IImageObjectLoader>(); 
		
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IImageObjectLoader.EXT_PT);

		//Collect all classes implementing one of the extension points.
		for (IExtension ex : extp.getExtensions()) {
			IConfigurationElement[] ce = ex.getConfigurationElements();
			// An extension without configuration elements aborts construction, whereas a
			// CoreException is only logged and skips that extension's remaining elements.
			if (ce == null || ce.length == 0) {
				throw new IllegalStateException("No IImageObjectLoader implementation found");
			}

			//Create objects and add them to the list
			try {
				for(IConfigurationElement c : ce) {
					IImageObjectLoader loader = (IImageObjectLoader) c.createExecutableExtension("class");
					loaders.add(loader);
				}
			} catch (CoreException e) {
				ALogger.getLogger(ImageObjectLoaderProviderFactoryEclipseImpl.class).error("Factory exception", e);
			}
		}
	}
	
	@Override
	protected IImageObjectLoader getImageObjectLoaderImpl(List<IObjectInfo> objects) {
		if(loaders != null && !loaders.isEmpty()){
			return loaders.get(0);
		}
		return null;
	}

}
