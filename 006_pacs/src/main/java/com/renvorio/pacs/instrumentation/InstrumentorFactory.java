/*
 * Lazily builds one process-wide factory, a subclass whose class name comes from FactorySelector,
 * and hands out the instrumentor that subclass supplies. The first getInstrumentor call creates
 * the factory, and every call then delegates to getInstrumentorInt. Both static methods lock on
 * the class, so concurrent first calls create only one factory. Subclasses get a no-op
 * instrumentor to fall back on.
 */
package com.renvorio.pacs.instrumentation;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Level;

/**
 * Generalized Factory to return the configured {@linkplain IInstrumentor}.
 * The factory implementation is selected via {@link FactorySelector}.
 * 
 * @see IInstrumentor
 */
public abstract class InstrumentorFactory {
	
	/**
	 * Null until the first successful initialize; nothing here resets it afterwards.
	 */
	private static InstrumentorFactory implementation;

	public static synchronized IInstrumentor getInstrumentor() {
		// If initialize throws, this stays null, so the next call tries again.
		if (implementation == null) {
			initialize();
		}
		return implementation.getInstrumentorInt();
	}

	protected abstract IInstrumentor getInstrumentorInt();
	
	/**
	 * Records nothing: both createTUID overloads return the constant "---", the KPI TUID is null
	 * and the instrumentation level is OFF.
	 */
	protected static class DummyInstrumentor implements IInstrumentor {

		@Override
		public String createTUID() {
			return "---";
		}

		@Override
		public String createTUID(String aTUID) {
			return "---";
		}

		@Override
		public void record(String aTUID, String aCommand, String aParameter, long millis, String aMessage, Level aLogLevel) {
			// do nothing here
		}

		@Override
		public void recordStart(String aTUID, String aParameter, long millis, String aMessage, Level aLogLevel) {
			// do nothing here
		}

		@Override
		public void recordStart(String aTUID, String aParameter, String aMessage, Level aLogLevel) {
			// do nothing here
		}

		@Override
		public void recordStop(String aTUID, String aParameter, long millis, String aMessage, Level aLogLevel) {
			// do nothing here
		}

		@Override
		public void recordStop(String aTUID, String aParameter, String aMessage, Level aLogLevel) {
			// do nothing here
		}

		@Override
		public void record(String aTUID, String aCommand, String aParameter, String aMessage, Level aLogLevel) {
			// do nothing here
		}

		@Override
		public String getCurrentKPITransactionUID() {
			return null;
		}

		@Override
		public void recordKPI(String aCommand, String aParameter, long millis, String aMessage) {
			// do nothing here
		}

		@Override
		public void setCurrentKPITransactionUID(String aTUID) {
			// do nothing here
		}

		@Override
		public Level getCurrentInstrumentationLevel() {
			return Level.OFF;
		}

	}

	private static synchronized void initialize() {
		Class<?> clazz;
		try {
			// FactorySelector maps this class's name to the concrete factory class name, which
			// must have a no-arg constructor.
			clazz = Class.forName(FactorySelector.createFactory(InstrumentorFactory.class.getName()));
			implementation = (InstrumentorFactory) clazz.getDeclaredConstructor().newInstance();

		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			// Each reflective failure becomes one unchecked exception naming this factory, with
			// the cause kept.
			throw new RuntimeException("failed to create factory " + InstrumentorFactory.class.getName(), ex);
		}
	}
}
