/*
 * Holds the process-wide IProfiler, chosen once in the static initializer by loading the class
 * FactorySelector names for Profiler and asking it for a profiler. The enabled flag starts from
 * that profiler's startup state.
 */
package com.renvorio.pacs.data.shared.profiler;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

@SuppressWarnings("all")
public abstract class Profiler
{
	private static IProfiler instance;
	private static volatile boolean enabled = false;

	static
	{
		initialize();
	}

	public static boolean isProfilingEnabled()
	{
		return enabled;
	}

	public static void setProfilingEnabled( boolean enabled )
	{
		// Without a profiler the call is ignored and the flag stays false.
		if( instance != null )
		{
			Profiler.enabled = enabled;
			instance.setProfilingEnabled(enabled);
		}
	}

	public static IProfiler getInstance()
	{
		// May return null when the implementation supplied no profiler, so callers must check.
		return instance;
	}

	public abstract IProfiler getProfiler();

	private synchronized static void initialize()
	{
		try
		{
			Class<?> clazz = Class.forName(FactorySelector.createFactory(Profiler.class.getName()));
			Profiler implementation = (Profiler) clazz.getDeclaredConstructor().newInstance();
			instance = implementation.getProfiler();
			if( instance != null )
				enabled = instance.getStartupProfilerState();
		}
		catch( ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException ex )
		{
			// Thrown while the class initializes, so a failure here leaves Profiler unusable.
			throw new RuntimeException("failed to create factory " + Profiler.class.getName(), ex);
		}
	}
}
