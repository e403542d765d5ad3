/*
 * Looks up the IStudyGrouper extension point in the Eclipse registry and builds the grouper from
 * the "class" attribute of the first configuration element of the first extension. If there is no
 * extension or element, or creating it throws, the factory itself becomes the grouper. It then
 * reports isEnabled false, so StudyGrouping puts each study into its own singleton group.
 */
package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.logging.ALogger;

import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.RegistryFactory;

public class StudyGrouperFactoryEclipseImpl extends StudyGrouperFactory implements IStudyGrouper
{

	private static final ALogger LOGGER = ALogger.getLogger(StudyGrouperFactoryEclipseImpl.class);
	/**
	 * Built while this factory is constructed, so the registry is read once per factory instance.
	 */
	private final IStudyGrouper instance = createStudyGrouper();

	private IStudyGrouper createStudyGrouper()
	{
		try
		{
			IConfigurationElement[] ce;
			IExtensionPoint extp = RegistryFactory.getRegistry().getExtensionPoint(IStudyGrouper.EXTENSION_POINT);

			IExtension[] extensions = extp.getExtensions();
			if (extensions.length <= 0)
				return this;

			ce = extensions[0].getConfigurationElements();
			if (ce == null || ce.length <= 0)
				return this;

			return (IStudyGrouper) ce[0].createExecutableExtension("class"); //$NON-NLS-1$

		}
		catch (Exception e)
		{
			LOGGER.error("Failed to instantiate IStudyGrouper implementation", e); //$NON-NLS-1$
		}
		return this;
	}


	@Override
	IStudyGrouper getStudyGrouper()
	{
		return instance;
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}

	@Override
	public List<IStudyInfoGroup> groupStudies(List<IStudyInfo> tracked, IWholePatientProvider additionalStudiesProvider)
	{
		return null;
	}
}
