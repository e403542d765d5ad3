package com.renvorio.pacs.auditing;

import org.dcm4che3.net.Connection;

/**
 * No audit messages are sent (including annoying errors) and there are no auditing side-effects. The rest is inherited
 * from AuditingAdapter. Use instances of this class if audit messages shall be discarded unconditionally.
 */
public class NoAuditing extends AuditingAdapter {
	/**
	 * Ignores every argument and returns the same instance, so the alternative also discards
	 * everything.
	 */
	public IAuditing createAlternativeAuditing(String aet, String host, int auditingScp, Connection.Protocol udp) {
		return this;
	}
}
