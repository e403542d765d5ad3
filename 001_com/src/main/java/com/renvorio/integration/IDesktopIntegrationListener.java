package com.renvorio.integration;

/**
 * Receiver side of the commands sent by integrated desktop applications.
 */
public interface IDesktopIntegrationListener {

	/**
	 * How entries sent to the list are added.
	 */
	public enum AddOption {
		/** add to the entries already shown */
		AddTo
	}
}
