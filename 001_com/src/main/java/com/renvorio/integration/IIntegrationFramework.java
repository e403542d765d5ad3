package com.renvorio.integration;

import com.renvorio.integration.ext.ISimpleActor;
import com.renvorio.integration.messages.AbstractCommandMessage;
import com.renvorio.integration.notifications.AbstractNotification;

import java.util.Map;

/**
 * The workstation's link to integrated desktop applications (actors): it tells them about events
 * (notifications), takes commands for the workstation and runs scripts.
 */
public interface IIntegrationFramework {

	/**
	 * Starts the delivery of notifications and commands.
	 * 
	 * @param offline
	 *            true if the workstation runs without its servers
	 */
	void start(boolean offline);

	/**
	 * True only if an actor of that name is integrated and is running.
	 */
	boolean isActorRunning(String actorName);

	/**
	 * @return the actor, or null if no actor of that name is integrated
	 */
	ISimpleActor getSimpleActorByName(String actorName);

	void queueNotification(AbstractNotification notification);

	/**
	 * The command goes to the workstation, while a notification goes to the actors.
	 */
	void queueCommand(AbstractCommandMessage command);

	/**
	 * Runs the script with the given objects in scope.
	 * 
	 * @return the script's result, or null if it could not be run
	 */
	Object createScriptObject(String script, Map<String, Object> context);
}
