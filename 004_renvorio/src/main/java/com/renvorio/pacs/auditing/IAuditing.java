package com.renvorio.pacs.auditing;

import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Connection;

/**
 * Interface definition for an auditing extension point.
 */
public interface IAuditing {

	/**
	 * Extension point identifier under which auditing implementations are registered and looked
	 * up.
	 */
	String EXT_PT = "com.renvorio.pacs.auditing.Auditing";
	
	boolean isUseable();

	boolean isEmergencyModeEnabled();

	void setEmergencyModeEnabled(boolean enabled);

	void logApplicationStartup(String aet);

	void logApplicationShutdown(String aet);

	/**
	 * Marks the start of a transfer; the matching completion is reported through
	 * logSendedDICOMInstances.
	 */
	void logBeginSendDICOMInstances(String local, String localAlt, String remoteHost, String remoteAet,
			String remoteHostIp, String remoteAetIp, List<? extends Attributes> instances);

	void logStudyUsed(List<? extends Attributes> instances);
	
	@Deprecated
	AuditMessage logSendedDICOMInstances(String local, String localAlt, String remoteHost, String remoteAet,
			String remoteHostIp, String remoteAetIp, List<? extends Attributes> instances);

	/**
	 * Same as the variant without <code>eventTime</code>; the default implementation ignores <code>eventTime</code>.
	 */
	default AuditMessage logSendedDICOMInstances(String local, String localAlt, String remoteHost, String remoteAet, String remoteHostIp, 
			String remoteAetIp, List<? extends Attributes> instances, Long eventTime) {
		// Delegates to the deprecated variant, so an implementation that overrides only that one
		// drops eventTime entirely.
		return logSendedDICOMInstances(local, localAlt, remoteHost, remoteAet, remoteHostIp, remoteAetIp, instances);
	}

	/**
	 * Same as the variant with both participants, with only the first one given.
	 */
	default AuditMessage logSendedDICOMInstances(String local, String localAlt, String remoteHost,
			List<? extends Attributes> instances) {
		return logSendedDICOMInstances(local, localAlt, remoteHost, null, null, null, instances);
	}

	AuditMessage logDataExportToPerson(List<? extends Attributes> instances, String remoteHost, 
			String remoteHostIp, String type);

	AuditMessage logDataExport(List<? extends Attributes> instances, String remoteHost, String aet);

	AuditMessage logDataImport(List<? extends Attributes> instances, String remoteHost, String aet);

	/**
	 * @param aet the AET used in the association
	 * @param sourceHost the host name or address from where the association was initiated 
	 */
	void logNodeAuthenticationFailure(String aet, String sourceHost);

	/**
	 * One method covers both outcomes; failure selects whether a failed or a successful login is
	 * logged.
	 */
	void logUserAuthentication(String user, String host, boolean failure);

	/**
	 * Log a custom error event.
	 * @param errorCode the error code
	 * @param errorMessage the error message
	 */
	void logCustomError(String errorCode, String errorMessage);
	
	/**
	 * The message is passed through as built; limitOperation is handed on to the implementation
	 * unchanged.
	 */
	void logAuditMessage(AuditMessage msg, String limitOperation);

	/**
	 * Returns a collector of the patients and studies found in the instances, to be added to an
	 * audit message by the caller.
	 */
	ReferencedData prepareReferencedData(List<? extends Attributes> instances);

	void logInstancesDeleted(List<? extends Attributes> instances);

	void logStudiesDeleted(List<? extends Attributes> instances);

	/**
	 * Enables TLS for this extension point implementation; with no cipher suites given the
	 * implementation's defaults are used.
	 */
	void setTLSEnabled(TrustManager trustManager, KeyManager keyManager, String... tlsCipherSuites);

	/**
	 * Set the calling AET that the logging infrastructure can use to identify the node
	 * @param aet The Application Entity Title of this node
	 */
	void setCallingAET(String aet);

	/**
	 * Create an alternative auditing connection that sends the same logs as another connection.
	 * 
	 * @param aetCallingAlt the calling AET of the alternative auditing connection
	 * @param hostName the host name to connect to
	 * @param port the remote port for the alternative instance
	 * @param protocol the protocol of the alternative connection
	 * @return the alternative auditing instance
	 */
	IAuditing createAlternativeAuditing(String aetCallingAlt, String hostName, int port, Connection.Protocol protocol);

	/**
	 * All permissions associated with specified role have been modified.
	 */
	void logPermissionModification(String hostName, String hostAet, String role);

	/**
	 * Role configuration was modified. 
	 */
	void logRoleConfiguration(String hostName, String... params);

	/**
	 * Device Configuration record was used to start or alter a configuration.
	 */
	void logSecurityConfiguration(String hostName, String... params);

}
