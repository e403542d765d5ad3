/*
 * Callback pair for activation and deactivation of display synchronization.
 */
package com.renvorio.pacs.impaxee.sync;

public interface IDisplaySynchronizationListener {

	void notifySynchronizationActivation();

	void notifySynchronizationDeactivation();

}
