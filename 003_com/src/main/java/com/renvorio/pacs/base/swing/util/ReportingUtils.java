/*
 * Holds a process-wide RIS communication switch, which is on by default. It also reports whether
 * any of three integration actors is running.
 */
package com.renvorio.pacs.base.swing.util;

import com.renvorio.integration.IIntegrationFramework;
import com.renvorio.integration.IntegrationFrameworkFactory;

public class ReportingUtils {
	/** Is the RIS comm enabled?
	 */
	private static boolean risCommunicationEnabled = true;

	public static boolean isRisCommunicationEnabled() {
		return risCommunicationEnabled;
	}
	public static void setRisCommunicationEnabled(boolean value) {
		risCommunicationEnabled = value;
	}

	public static boolean isRISInterfaceAvailable() {
		IIntegrationFramework framework = IntegrationFrameworkFactory.getInstance();
		boolean isRISActive = false;
		// Because of ||, the remaining actors are not queried once one running actor has been
		// found.
		isRISActive = framework.isActorRunning("RisComm");
		isRISActive = isRISActive || framework.isActorRunning("ContextServer");
		isRISActive = isRISActive || framework.isActorRunning("MEDOS");
		return isRISActive;
	}

}
