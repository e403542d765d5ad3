/*
 * Implements the license manager's server hooks as HTTP GET requests to a licensing path, sent
 * through the HTTP client service: querying supported IDs, claiming and releasing a license, and
 * pinging a session. Claims stop being sent after two failed requests with no successful claim
 * between them.
 */
package com.renvorio.pacs.base.lic;

import com.renvorio.pacs.base.lic.xml.LicenseTicket;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.services.IHTTPClientService;
import com.renvorio.pacs.tools.URLEncodeUtil;

import java.util.Collections;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * A pure Agility Services implementation of LicenseManager
 */
public class AgilityServicesLicenseManager extends AbstractLicenseManager {

	private static final ALogger log = ALogger.getLogger(AgilityServicesLicenseManager.class);

	private static final String LICENSING_PATH = "Licensing/licensing";
	
	/**
	 * Counts exceptions thrown by claim requests. Only a non-empty claim reply resets it to 0, and
	 * at 2 or more claimLicense returns null without sending a request.
	 */
	private int networkErrorCounter = 0;

	protected AgilityServicesLicenseManager(boolean offline) {
		super(offline);
	}
	
	@Override
	public ILicense claimLicense(String productID, String ip, String mac, String role, String sessionID, String user) {
		if (networkErrorCounter >= 2) {
			return null;
		}
		StringBuilder urlS = new StringBuilder(64);
		urlS.append(LICENSING_PATH);
		urlS.append("?action=request&product=");
		urlS.append(productID);
		urlS.append('&');
		urlS.append("IP");
		urlS.append('=');
		urlS.append(ip);
		urlS.append('&');
		urlS.append("MAC");
		urlS.append('=');
		urlS.append(mac);
		if (sessionID != null) {
			urlS.append('&');
			urlS.append("SESSION");
			urlS.append('=');
			urlS.append(sessionID);
		}
		urlS.append('&');
		urlS.append("PINGING");
		urlS.append("=true");
		urlS.append('&');
		urlS.append("USER");
		urlS.append('=');
		urlS.append(URLEncodeUtil.encode(user));
		if (role != null && role.length() > 0) {
			role = URLEncodeUtil.encode(role);
			urlS.append('&');
			urlS.append("ROLE");
			urlS.append('=');
			urlS.append(role);
		}
		urlS.append('&');
		urlS.append("UNIQUE_HOST");
		urlS.append('=');
		urlS.append(Boolean.toString(LicenseManagerFactory.getInstance().isUniqueHost()));
		try {
			String result = IHTTPClientService.FACTORY.getInstance().performGETasString(urlS.toString());
			if (StringUtils.isEmpty(result)) {
				log.warn("No license found code(" + productID + ")");
				return null;
			}
			// Only the raw reply text is set on the ticket before it is wrapped.
			LicenseTicket ticket = new LicenseTicket();
			ticket.setSourceString(result);
			networkErrorCounter = 0;
			return new AgilityServicesLicense(ticket);
		} catch (Exception e) {
			log.error("License error", e);
			networkErrorCounter++;
			return null;
		}
	}

	@Override
	public Set<String> querySupported(String mac, String role) {
		String url = createSupportedLicensesQueryURL(mac, role);
		String result = IHTTPClientService.FACTORY.getInstance().performGETasString(url);
		if (StringUtils.isEmpty(result)) {
			return Collections.emptySet();
		}
		log.info("Supported Licenses:" + result);
		return Collections.unmodifiableSet(Set.of(StringUtils.split(result, ';')));
	}

	/**
	 * For example, MAC m with role "Doctor" gives
	 * Licensing/licensing?action=supported&MAC=m&ROLE=Doctor; the MAC is appended as given.
	 */
	public static String createSupportedLicensesQueryURL(String mac,
			String role) {
		StringBuilder urlS = new StringBuilder(32);
		urlS.append(LICENSING_PATH);
		urlS.append("?action=supported&");
		urlS.append("MAC");
		urlS.append('=');
		urlS.append(mac);
		if (role != null && role.length() > 0) {
			role = URLEncodeUtil.encode(role);
			urlS.append('&');
			urlS.append("ROLE");
			urlS.append('=');
			urlS.append(role);
		}
		return urlS.toString();
	}

	@Override
	public boolean ping(String session) {
		String urlS = LICENSING_PATH + "?action=ping&SESSION=" + session;
		return IHTTPClientService.FACTORY.getInstance().performGETasString(urlS) != null;
	}
	
	@Override
	public void unclaimLicense(String ticket, String product) {
		String urlS = LICENSING_PATH + "?action=unregister&ticket=" + ticket;
		String result = IHTTPClientService.FACTORY.getInstance().performGETasString(urlS);
		if (result == null) {
			log.warn("Could not unregister.");
			return;
		}
		log.debug("License unregistered:" + product);
	}

}
