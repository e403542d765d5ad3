/*
 * Supplies the IProfiler registered under the profiler extension point, instantiating it in the
 * constructor. With several registered elements each is created and the last success is kept; with
 * none, getProfiler returns null.
 */
package com.renvorio.pacs.data.shared.profiler;

import com.renvorio.pacs.logging.ALogger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings("all")
public class ProfilerEclipseImpl extends Profiler
{
	private IProfiler profiler;

	public ProfilerEclipseImpl()
	{
		IExtensionPoint extp = Platform.getExtensionRegistry().getExtensionPoint(IProfiler.EXT_PT);
		IExtension[] extensions = extp.getExtensions();
		for( IExtension ex : extensions )
		{
			IConfigurationElement[] ce = ex.getConfigurationElements();
			for( IConfigurationElement c : ce )
			{
				try
				{
					// Each success overwrites the previous profiler.
					profiler = (IProfiler) c.createExecutableExtension("class");
				}
				catch( CoreException e )
				{
					ALogger.getLogger(ProfilerEclipseImpl.class).error("DataInfoNode Provider", e);
				}
			}
		}
	}

	@Override
	public IProfiler getProfiler()
	{
		return profiler;
	}

}
