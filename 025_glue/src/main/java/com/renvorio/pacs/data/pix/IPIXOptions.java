package com.renvorio.pacs.data.pix;

/**
 * Settings of a PIX (patient identifier cross-referencing) query: the proxy or the PIX manager
 * host to ask, the sending and receiving application and facility, the assigning authority and
 * the target domain, TLS, auditing and the timeouts.
 */
public interface IPIXOptions {

	/**
	 * Chooses between the proxy address and port and the host address and port.
	 */
	boolean getUsePIXProxy();

	String getProxyAddress();

	int getProxyPort();

	String getHostAddress();

	int getHostPort();

	String getHostApplication();

	String getHostFacility();

	String getHomeApplication();

	String getHomeFacility();

	String getUniversalID();

	String getTargetDomain();

	boolean getUseTLS();

	boolean getSendAuditLogForPIXQuery();

	int getConnectionTimeout();

	int getRequestTimeout();
}
