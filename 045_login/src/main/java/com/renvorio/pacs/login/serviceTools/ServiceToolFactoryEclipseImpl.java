/*
 * Loads each service tool contributed to the service-tool extension point when constructed,
 * creating the class attribute of every configuration element. It sorts the list by descending
 * priority before handing it out.
 */
package com.renvorio.pacs.login.serviceTools;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

public class ServiceToolFactoryEclipseImpl extends ServiceToolFactory {

	private List<IServiceTool> tools = new ArrayList<IServiceTool>();
	
	private static ALogger log = ALogger.getLogger(ServiceToolFactory.class);
	
	public ServiceToolFactoryEclipseImpl() {
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(
				IServiceTool.EXT_PT);
			for(IExtension ex : extp.getExtensions() ) {
				IConfigurationElement[] ce = ex.getConfigurationElements();
				
				// An extension without elements is simply skipped here, and a failing element is
				// logged on its own.
				for(IConfigurationElement c : ce) {
					try {
						IServiceTool provider = (IServiceTool) c.createExecutableExtension("class");
						tools.add(provider);
					} catch (CoreException e) {
						log.error("Advanced Filter Entry Provider", e);
					}
				}
			}
			
			
			Collections.sort(tools, new Sorter());
	}
	@Override
	protected List<IServiceTool> getServiceToolsInt() {
		return tools;
	}

	private static class Sorter implements Comparator<IServiceTool> {

		@Override
		public int compare(IServiceTool o1, IServiceTool o2) {
			// The arguments are swapped to give descending order. With o1 at priority 5 and o2 at
			// 10, the result is 1, so priority 10 sorts first. Collections.sort is stable, so
			// equal priorities keep registry order.
			return Integer.compare(o2.getPriority(),o1.getPriority());
		}

		
	}
}
