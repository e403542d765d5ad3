package com.renvorio.pacs.auditing;

import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Connection;

/**
 * Interface for an auditing component.
 *
 */
public interface IAuditing {

	/**
	 * The extension point id to look up the extension
	 */
	public static final String EXT_PT = "com.renvorio.pacs.auditing.Auditing";

	/**
	 * Checks whether this auditing extension is useable.
	 * @return
	 * 		whether this extension is useable
	 */
	public boolean isUseable();

	/**
	 * Returns whether the auditor is in emergency mode,
	 * i.e. the user explicitly switched off auditing.
	 * 
	 * @return
	 * 		whether emergency mode is enabled or not
	 */
	public boolean isEmergencyModeEnabled();

	/**
	 * Sets the emergency mode, i.e. this is a switch
	 * that may be flipped by the user in an emergency
	 * situation. No auditing messages will be sent as
	 * long as emergency mode is enabled.
	 * <p>
	 * Use with caution!
	 * 
	 * @param enabled
	 * 		enables or disables the emergency mode
	 */
	public void setEmergencyModeEnabled(boolean enabled);

	public void logApplicationStartup(String appVersion);

	public void logApplicationShutdown(String appVersion);

	/**
	 * Logged before transfer begins; completion is reported separately.
	 */
	public void logBeginSendDICOMInstances(String patientName, String sendingAE,
			String clientHost, List<? extends Attributes> instances);

	/**
	 * Returns the built message so the caller can inspect it or pass it on; the list of moved
	 * instances feeds its referenced patients and studies.
	 */
	public AuditMessage logMovedDICOMInstances(String moveOriginatorAE,
			String moveDestinationAE, String clientHost, String movingAE,
			String aeHost, List<? extends Attributes> instances);

	public void logStudyUsed(List<? extends Attributes> instances);

	public AuditMessage logSendedDICOMInstances(
			String senderAE,
			String destinationAE,
			String destinationHostName,
			List<? extends Attributes> objects);

	public AuditMessage logDataExportToPerson(List<? extends Attributes> objects, String patientName, String patientID,
			String purpose);

	public AuditMessage logDataExport(List<? extends Attributes> objects, String purpose);

	public AuditMessage logDataImport(List<? extends Attributes> objects, String purpose);

	public void logNodeAuthenticationFailure(String callingAE, String clientHost);

	public void logUserAuthentication(String userName, String clientHost, boolean success);

	public void logCustomError(
			String ActionCode,
			String errorMessage);

	/**
	 * Sends an already built message; the purpose string travels with it as context for the log
	 * entry.
	 */
	public void logAuditMessage(AuditMessage message, String purpose);

	/**
	 * This method operates on the parameters in the conformance chapter
	 * and maps them to the message structures in the dcm4che auditing library.
	 * 
	 * @param instances
	 * 		list of instances that should be logged
	 * 
	 * @return
	 * 		referenced data, ready to use for auditing messages
	 */
	public ReferencedData prepareReferencedData(List<? extends Attributes> instances);
	/**
	 * Each attribute set should carry patient and study identifiers so the deleted data can be
	 * referenced.
	 */
	public void logInstancesDeleted(List<? extends Attributes> instances);
	public void logStudiesDeleted(List<? extends Attributes> instances);

	public void setTLSEnabled(TrustManager trustManager, KeyManager keyManager);
	/**
	 * The calling AE title identifies this node as the source of the audit messages it sends.
	 */
	public void setCallingAET(String aet);

	/**
	 * Returns a separate auditing instance aimed at the given host, AE title, port and protocol,
	 * so a second audit destination can be used without changing this one.
	 */
	public IAuditing createAlternativeAuditing(String auditHost, String auditAET, int auditPort,
			Connection.Protocol protocol);
}
