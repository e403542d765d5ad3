/*
 * Resolves the concrete factory class named by FactorySelector, creates it through its public
 * no-argument constructor, and shares that one instance as the source of the IStudyGrouper.
 */
package com.renvorio.pacs.listtext.lta.grouping;

import com.renvorio.pacs.core.FactorySelector;

public abstract class StudyGrouperFactory
{
	private static class LazyHolder
	{
		/**
		 * Created on the first getInstance call; JVM class initialization runs this once, even
		 * with concurrent callers.
		 */
		private static final StudyGrouperFactory INSTANCE = initialize();

		private static StudyGrouperFactory initialize()
		{
			try
			{
				Class<?> clazz = Class.forName(FactorySelector.createFactory(StudyGrouperFactory.class.getName()));
				return (StudyGrouperFactory) clazz.getConstructor().newInstance();
			}
			catch (ReflectiveOperationException | IllegalArgumentException | SecurityException e)
			{
				throw new RuntimeException("Failed to create factory " + StudyGrouperFactory.class.getName(), e); //$NON-NLS-1$
			}
		}
	}

	static StudyGrouperFactory getInstance()
	{
		return LazyHolder.INSTANCE;
	}

	abstract IStudyGrouper getStudyGrouper();
}
