package com.renvorio.integration;

import com.renvorio.integration.ext.ISimpleActor;
import com.renvorio.integration.messages.AbstractCommandMessage;
import com.renvorio.integration.notifications.AbstractNotification;
import com.renvorio.pacs.logging.ALogger;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * The integration framework of this build. No desktop application (actor) is integrated, so no
 * actor runs and notifications and commands have no receiver; they are logged. Scripts run in the
 * JavaScript engine of the Java runtime, if it has one.
 */
class IntegrationFramework implements IIntegrationFramework {

	private static final ALogger log = ALogger.getLogger(IntegrationFramework.class);

	private static final String SCRIPT_ENGINE_NAME = "JavaScript"; //$NON-NLS-1$

	/**
	 * Volatile so that the flag set by start on one thread is seen by logging on other threads.
	 */
	private volatile boolean started = false;

	@Override
	public void start(boolean offline) {
		started = true;
		log.info("Integration framework started (offline=" + offline + "), no actors integrated"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public boolean isActorRunning(String actorName) {
		// With the lookup below never finding an actor, this is always false.
		ISimpleActor actor = getSimpleActorByName(actorName);
		return actor != null && actor.isRunning();
	}

	@Override
	public ISimpleActor getSimpleActorByName(String actorName) {
		// no actor is integrated
		return null;
	}

	@Override
	public void queueNotification(AbstractNotification notification) {
		log.debug("No actor receives notification {} (started={})", notification, Boolean.valueOf(started)); //$NON-NLS-1$
	}

	@Override
	public void queueCommand(AbstractCommandMessage command) {
		log.debug("No receiver for command {} (started={})", command, Boolean.valueOf(started)); //$NON-NLS-1$
	}

	@Override
	public Object createScriptObject(String script, Map<String, Object> context) {
		// The manager hands out a new engine on each call, so no variables carry over from one
		// script to the next.
		ScriptEngine engine = new ScriptEngineManager().getEngineByName(SCRIPT_ENGINE_NAME);
		// Newer Java runtimes ship without a JavaScript engine; every script then gives null.
		if (engine == null) {
			log.warn("No " + SCRIPT_ENGINE_NAME + " engine available, script not run"); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		try {
			Bindings bindings = engine.createBindings();
			// A null context runs the script with empty bindings.
			if (context != null) {
				bindings.putAll(context);
			}
			return engine.eval(script, bindings);
		} catch (Exception e) {
			log.error("Script failed", e); //$NON-NLS-1$
			return null;
		}
	}
}
