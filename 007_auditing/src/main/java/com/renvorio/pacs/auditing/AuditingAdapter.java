package com.renvorio.pacs.auditing;

import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.data.Attributes;

/**
 * Simple adapter for IAuditing. All methods declared in IAuditing are implemented. This means failure is silent, no
 * audit messages are sent (including annoying errors) and there are no auditing side-effects. Auditing services decide
 * which of the methods they want to override and care about.
 */
public abstract class AuditingAdapter implements IAuditing {

	/**
	 * Kept here so every subclass keeps the flag even though the adapter sends no messages.
	 */
	private boolean emergencyMode;

	/**
	 * Returns whether the DICOM node is in emergency mode.
	 * 
	 * @return true: emergency mode
	 */
	public boolean isEmergencyModeEnabled() {
		return emergencyMode;
	}

	/**
	 * Sets the emergency mode of the DICOM node. In emergency mode, the node permits all users to conduct their work
	 * irrespective of access control restrictions. This mode must be turned on in critical situations only.
	 * 
	 * @param emergencyMode
	 *            true for enabling emergency mode
	 */
	public void setEmergencyModeEnabled(boolean emergencyMode) {
		this.emergencyMode = emergencyMode;
	}

	/**
	 * Returns if the service can write audit messages.
	 * 
	 * @return true if IAuditing is configured and ready to use
	 */
	public boolean isUseable() {
		// Reports ready although nothing is written, so callers do not fall back or log errors
		// because of the adapter.
		return true;
	}

	/**
	 * Sets the TLS transport parameters.
	 * 
	 * @param trustManager
	 *            the truststore
	 * @param keyManager
	 *            the keystore
	 */
	public void setTLSEnabled(TrustManager trustManager, KeyManager keyManager, String... tlsCipherSuites) {
	}

	/**
	 * @param aet
	 *            the explicit AET of the caller
	 */
	public void setCallingAET(String aet) {
	}

	/**
	 * Convenience operation to calculate the referencedData argument.
	 */
	public ReferencedData prepareReferencedData(List<? extends Attributes> refInstances) {
		// Returns null rather than an empty result, so callers that use this value must accept
		// null.
		return null;
	}

	/**
	 * Logs application startup.
	 * 
	 * @param sourceHost
	 *            the IP or hostname of the source host
	 */
	public void logApplicationStartup(String sourceHost) {
	}

	/**
	 * Logs application shutdown.
	 * 
	 * @param sourceHost
	 *            the IP or hostname of the source host
	 */
	public void logApplicationShutdown(String sourceHost) {
	}

	/**
	 * Logs that a list of patients, studies or series are utilized.
	 * 
	 * @param studyOrSeriesInstances
	 *            Patient, Study or Series descriptions
	 */
	public void logStudyUsed(List<? extends Attributes> studyOrSeriesInstances) {
	}

	/**
	 * Logs patient export in emergency mode.
	 * 
	 * @param patients
	 *            list of patients to export
	 * @param aet
	 *            calling application entity title
	 * @param destinationAET
	 *            destination application entity title
	 * @param destinationHost
	 *            IP or hostname of the destination
	 */
	public AuditMessage logDataExportToPerson(List<? extends Attributes> patients, String aet, String destinationAET, String destinationHost) {
		// Null means no audit message was produced; a subclass that builds one returns it here.
		return null;
	}

	/**
	 * Logs a data export.
	 * 
	 * @param dataInstances
	 *            list of instances that are exported
	 * @param aet
	 *            calling application entity title
	 * @param destinationHost
	 *            IP or hostname of the destination
	 */
	public AuditMessage logDataExport(List<? extends Attributes> dataInstances, String aet, String destinationHost) {
		// Returns null by default; callers must not assume an export message exists.
		return null;
	}

	/**
	 * Logs a data import.
	 * 
	 * @param dataInstances
	 *            instances that are imported
	 * @param aet
	 *            calling application entity title
	 * @param fileName
	 *            specification of the imported dicom file
	 */
	public AuditMessage logDataImport(List<? extends Attributes> dataInstances, String aet, String fileName) {
		// Returns null by default, like the other message-returning methods here.
		return null;
	}

	/**
	 * Logs a failed authentication of remote node.
	 * 
	 * @param aet
	 *            the name of the remote AET
	 * @param ipAddr
	 *            the IP or hostname of the calling host
	 */
	public void logNodeAuthenticationFailure(String aet, String ipAddr) {
	}

	/**
	 * Logs a user authentication.
	 * 
	 * @param username
	 *            who tried the operation
	 * @param ipAddr
	 *            the IP or hostname of the calling host
	 * @param failure
	 *            whether the authentication failed
	 */
	public void logUserAuthentication(String username, String ipAddr, boolean failure) {
	}

	/**
	 * Logs a custom error.
	 * 
	 * @param errorCode
	 *            the code of the error
	 * @param errorMessage
	 *            the error message
	 */
	public void logCustomError(String errorCode, String errorMessage) {
	}

	/**
	 * Logs a custom audit message.
	 * 
	 * @param msg
	 *            the audit message
	 * @param logKey
	 *            the scope of the auditing
	 */
	public void logAuditMessage(AuditMessage msg, String logKey) {
	}

	/**
	 * Logs deletion of instances.
	 * 
	 * @param instances
	 *            list of instance descriptions
	 */
	public void logInstancesDeleted(List<? extends Attributes> instances) {
	}

	/**
	 * Logs deletion of complete studies.
	 * 
	 * @param instances
	 *            list of instance descriptions
	 */
	public void logStudiesDeleted(List<? extends Attributes> instances) {
	}

	/**
	 * Logs changing user rights.
	 * 
	 * @param username
	 *            who changed the rights
	 * @param remoteUsername
	 *            the modified username or role
	 * @param rights
	 *            the rights
	 */
	public void logPermissionModification(String username, String remoteUsername, String rights) {
	}

	/**
	 * Logs changing role configuration.
	 * 
	 * @param username
	 *            the participant object
	 * @param detailedMsgs
	 *            custom messages
	 */
	public void logRoleConfiguration(String username, String... detailedMsgs) {
	}

	/**
	 * Logs changing security configuration.
	 * 
	 * @param username
	 *            the participant object
	 * @param detailedMsgs
	 *            custom messages
	 */
	public void logSecurityConfiguration(String username, String... detailedMsgs) {
	}

	/**
	 * Logs the begin of sending DICOM instances
	 * <ul>
	 * <li>(long-lasting operations)</li>
	 * </ul>
	 * 
	 * @param sourceAE
	 *            Source AE
	 * @param destinationAE
	 *            Destination AE
	 * @param explicitDestinationAE
	 *            Explicit Destination AE (if explicitDestinationAE != null we do not know if
	 *            destinationAE and explicitDestinationAE are the same)
	 * @param studyInstanceUID
	 *            StudyInstanceUID of sent objects
	 * @param seriesInstanceUID
	 *            SeriesInstanceUID of sent objects
	 * @param accessionNumber
	 *            AccessionNumber of sent objects
	 * @param instances
	 *            Instance descriptions for objects which were sent
	 */
	public void logBeginSendDICOMInstances(String sourceAE, String destinationAE, String explicitDestinationAE, String studyInstanceUID,
			String seriesInstanceUID, String accessionNumber, List<? extends Attributes> instances) {
	}

	/**
	 * Logs sending DICOM instances.
	 * 
	 * @param sourceAE
	 *            Source AE
	 * @param destinationAE
	 *            Destination AE
	 * @param explicitDestinationAE
	 *            Explicit Destination AE (if explicitDestinationAE != null we do not know if
	 *            destinationAE and explicitDestinationAE are the same)
	 * @param studyInstanceUID
	 *            StudyInstanceUID of sent objects
	 * @param seriesInstanceUID
	 *            SeriesInstanceUID of sent objects
	 * @param accessionNumber
	 *            AccessionNumber of sent objects
	 * @param instances
	 *            Instance descriptions for objects which were sent
	 * @return AuditMessage
	 */
	public AuditMessage logSendedDICOMInstances(String sourceAE, String destinationAE, String explicitDestinationAE, String studyInstanceUID,
			String seriesInstanceUID, String accessionNumber, List<? extends Attributes> instances) {
		// Null by default; subclasses that send the instances override this variant without a
		// fault code.
		return null;

	}

	/**
	 * Logs sending DICOM instances.
	 * 
	 * @param sourceAE
	 *            Source AE
	 * @param destinationAE
	 *            Destination AE
	 * @param explicitDestinationAE
	 *            Explicit Destination AE (if explicitDestinationAE != null we do not know if
	 *            destinationAE and explicitDestinationAE are the same)
	 * @param studyInstanceUID
	 *            StudyInstanceUID of sent objects
	 * @param seriesInstanceUID
	 *            SeriesInstanceUID of sent objects
	 * @param accessionNumber
	 *            AccessionNumber of sent objects
	 * @param instances
	 *            Instance descriptions for objects which were sent
	 * @param faultCode
	 *            the error code
	 * @return AuditMessage
	 */
	public AuditMessage logSendedDICOMInstances(String sourceAE, String destinationAE, String explicitDestinationAE, String studyInstanceUID,
			String seriesInstanceUID, String accessionNumber, List<? extends Attributes> instances, Long faultCode) {
		// Faulted variant; the boxed faultCode may be null, and the adapter ignores it and returns
		// null.
		return null;
	}
}
