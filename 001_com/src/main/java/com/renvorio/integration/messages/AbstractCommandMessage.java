package com.renvorio.integration.messages;

/**
 * A command for the workstation, queued through the integration framework and handed to the
 * registered desktop integration listeners.
 */
public abstract class AbstractCommandMessage {

	@Override
	public String toString() {
		// Prints the simple class name only, so log lines name the command type but not its
		// contents.
		return getClass().getSimpleName();
	}
}
