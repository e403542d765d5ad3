package com.dordarex.jvision.main;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.services.IHTTPClientService;

/**
 * A util class to send statistics to a server.
 */
public class StatisticsUtil {

	/**
	 * Send statistics to server.
	 *
	 * @param xml the statistics data in XML format
	 * @param serverPath the http server path for submitting the data
	 */
	public static void sendStatisticsToServer(String xml,
			String serverPath) {

		// Any Throwable is caught and logged, so failing to send statistics never reaches the
		// caller.
		try {
			IHTTPClientService service = IHTTPClientService.FACTORY.getInstance();
			service.performPOSTasString(serverPath, xml);
		} catch (Throwable e) {
			ALogger.getLogger(StatisticsUtil.class).error("Could not store usage statistics", e);
		}
	}
}
