package com.renvorio.integration.ext;

/**
 * An application integrated with the workstation (for example a RIS interface), known by its
 * name, with its configuration properties.
 */
public interface ISimpleActor {

	String getName();

	/**
	 * @return the value of the actor's configuration property, or null if it has none
	 */
	String getProperty(String name);

	/**
	 * True while the actor runs; isActorRunning relies on this.
	 */
	boolean isRunning();
}
