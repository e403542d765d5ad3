package com.renvorio.pacs.listtext.lta.base.webservice;

import com.renvorio.pacs.listtext.lta.base.IWebServiceVersion;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.services.IHTTPClientService;

import org.apache.commons.lang3.StringUtils;

/**
 * The version is resolved once, when the class is initialized, and cached for the life of the JVM.
 */
public class WebServiceVersionFactory {

	private static final ALogger log = ALogger.getLogger(WebServiceVersionFactory.class);
	
	/**
	 * A failure during lookup is not retried; UNKNOWN stays cached.
	 */
	private static final IWebServiceVersion servicesVersion = findServicesVersion();

	
	/**
	 * Returns the version of the web services. The version is read once via
	 * an HTTP GET on lta/common?action=version. If the request fails, returns
	 * nothing or the returned version is unintelligible (ie not a double), then
	 * {@link WebServiceUnreleasedVersion#UNKNOWN} is returned.
	 * 
	 * @return The LTA web services' version.
	 */
	public static IWebServiceVersion getVersion() {
		return servicesVersion;
	}
	
	private static IWebServiceVersion findServicesVersion() {
		try {
			String version = IHTTPClientService.FACTORY.getInstance().performGETasString("lta/common?action=version");
			
			if (version != null) {
				// Any response containing "nightly" in any case counts as nightly, before numeric
				// parsing is tried.
				if (StringUtils.containsIgnoreCase(version, "NIGHTLY")) {
					return WebServiceUnreleasedVersion.NIGHTLY;
				} else {
					// Non-numeric text makes parseDouble throw NumberFormatException, which is
					// logged as an error and yields UNKNOWN.
					return new WebServiceReleasedVersion(Double.parseDouble(version));
				}
			}
		} catch (UnsupportedOperationException e) {
			log.warn("Could not obtain web services version");
		} catch (Exception e) {
			log.error("Could not obtain web services version!", e);
		}
		
		return WebServiceUnreleasedVersion.UNKNOWN;
	}
}
