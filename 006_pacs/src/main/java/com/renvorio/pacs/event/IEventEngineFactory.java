package com.renvorio.pacs.event;

/**
 * Factory for instances of {@link IEventEngine}. Implementations are selected
 * by using the FactorySelector class.
 *
 */
public interface IEventEngineFactory {

	/**
	 * @return an instance of the {@link IEventEngine} implementation
	 */
	IEventEngine getEngineInt();

}
