/*
 * Builds DICOM audit messages with dcm4che and sends them through an AuditLogger to a Syslog audit
 * record repository. The repository is read from the 'auditing' configuration node, or passed to
 * the alternative factory method. Construction wires a device holding a local connection for the
 * logger and a remote connection to the repository; only when the host is non-empty and resolves
 * does the instance become useable, and the sending log methods do nothing otherwise. Each sender
 * assembles event identification, participants and referenced data, then hands the message to a
 * common sender that adds this workstation as audit source and the current user as requestor. The
 * export, import and transferred-instances builders return their message unsent, for a later
 * logAuditMessage call with an outcome, while a user-change listener refreshes the cached user on
 * the AWT event queue.
 */
package com.renvorio.pacs.auditing;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.ComputerName;
import com.renvorio.pacs.tools.Pattern;

import java.awt.EventQueue;
import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.dcm4che3.audit.ActiveParticipant;
import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.AuditMessages.EventTypeCode;
import org.dcm4che3.audit.AuditMessages.ParticipantObjectIDTypeCode;
import org.dcm4che3.audit.AuditSourceIdentification;
import org.dcm4che3.audit.EventIdentification;
import org.dcm4che3.audit.ParticipantObjectIdentification;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Connection.Protocol;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.IncompatibleConnectionException;
import org.dcm4che3.net.audit.AuditLogger;
import org.dcm4che3.net.audit.AuditLoggerDeviceExtension;
import org.dcm4che3.net.audit.AuditRecordRepository;

/**
 * Using dcm4che to do the logging.
 */
public class Auditing implements IAuditing {

    // The logger
    private static final ALogger LOG = ALogger.getLogger(Auditing.class);
    /**
     * Application name given to the audit logger by the public constructor; the private
     * constructor uses the caller's name instead.
     */
    private static final String APPLICATION_NAME = "DU_Insight";

    /**
     * Type code of the participant object that logSendedDICOMInstances adds when an overall
     * transfer time is given; that object's ID holds the time in milliseconds.
     */
    private static final ParticipantObjectIDTypeCode OVERALL_TIME_PARTICIPANT_OBJECT_ID_TYPE_CODE = new ParticipantObjectIDTypeCode(
            "1001001",
            "DeepUnity",
            "Overall Transfer Time");

    /**
     * Event name whose engine ID SwitchUserListener compares with each incoming event to detect a
     * user switch.
     */
    private static final String LTA_USER_CHANGED = "USER_CHANGED";

    /** LTA UI listener area */
    private static final String EVENT_PATH_LISTAREA = "lta.listarea.ui";

    /**
     * Shared event engine with which every instance registers its own switch-user listener in
     * init.
     */
    private static final IEventEngine EVENT_ENGINE = EventEngineFactory.getInstance();

    /** Listener for user changes */
    private IEventListenerProvider<IEventListener> switchUserListener;

    /** Default TLS cipher suites in case TLS connections are enabled but no cipher suites are specified */
    private static final String[] DEFAULT_TLS_CIPHER_SUITES = {
            "TLS_RSA_WITH_AES_128_CBC_SHA",
            "SSL_RSA_WITH_3DES_EDE_CBC_SHA"
          };

    /** Default TLS cipher suites in case TLS connections are enabled but no cipher suites are specified */
    private final String[] defaultTLSCipherSuites;

    // public information
    private String[] callingAETs = null;
    /**
     * Set only by init: true once the Syslog host resolved and the device was fully wired. Every
     * sending method checks it first, and setTLSEnabled touches the connections only when it is
     * true.
     */
    private boolean useable = false;
    /**
     * User put into every sent message as the requesting participant; read once at construction
     * and replaced by SwitchUserListener after a user change.
     */
    private String userID;
    /**
     * Process ID from AuditLogger; used as alternative user ID of the requesting participant and
     * as user ID of the application in authentication messages.
     */
    private String processID;
    /**
     * Workstation ID used as audit source ID, as requestor access point and as fallback access
     * point for transfer sources.
     */
    private String computerName;
    /**
     * When true, the access, transfer, export and deletion messages get the restricted-function
     * event type in addition to their own; import, authentication and application messages do not.
     */
    private boolean emergencyMode;

    // internal objects
    private AuditLogger audit = new AuditLogger();

    // internal objects for detailed configuration
    private Connection arrRemote;
    /**
     * Connection owned by the audit logger, with port -1 and a client bind address, while
     * arrRemote belongs to the repository extension.
     */
    private Connection arrLocal;
    /**
     * Device carrying both connections, the repository extension and the logger extension; it also
     * receives the TLS managers. All three fields stay null when init does not reach the wiring
     * step.
     */
    private Device arrDevice;



    /**
     * Creates a standard client auditing class and registers it.
     */
    public Auditing() {

        // The public constructor reads all connection settings from the 'auditing' configuration
        // node; createAlternativeAuditing goes through the private constructor instead.
        audit.setApplicationName(APPLICATION_NAME);

        // Get configuration from properties.
        IConfigurationProvider cp = ConfigurationProviderFactory.getConfig().getNode("auditing");

        String host = cp.getString("host");
        // The configured port is read as a long and narrowed to int.
        final int port = (int) cp.getLong("port");
        final String protocolS = cp.getString("protocol");
        Protocol protocol = Protocol.SYSLOG_UDP;
        // Only 'UDP', in any letter case, selects Syslog over UDP; every other value, for example
        // 'tcp', gives Syslog over TLS.
        if (!protocolS.equalsIgnoreCase("UDP")) {
            protocol = Protocol.SYSLOG_TLS;
        }

        // The configured suites are stored here but only applied when setTLSEnabled is later
        // called without suites of its own.
        defaultTLSCipherSuites = validateTLSCipherSuitesFromConfig(cp.getString("tlsCipherSuites"));

        // init runs last, after the application name and default cipher suites are set, because it
        // installs this logger as the default and may mark it installed.
        init(host, port, protocol);
    }

    /**
     * Creates an auditing client with given parameters.
     * 
     * @param applicationName the name of the application
     * @param host the host of the Syslog server
     * @param port the port of the Syslog server
     * @param protocol the protocol to be used
     */
    private Auditing(String applicationName, String host, int port, Protocol protocol) {
        
        // Used only by createAlternativeAuditing; it skips the configuration node and falls back
        // to the built-in cipher suites.
        audit.setApplicationName(applicationName);
        
        defaultTLSCipherSuites = DEFAULT_TLS_CIPHER_SUITES;
        
        init(host, port, protocol);
    }

    /**
     * Evaluates the TLS cipher suites configuration option.
     * @param tlsCipherSuites the TLS cipher suites configuration option
     * @return the TLS cipher suites from the configuration, if valid;
     * otherwise the default ones
     */
    private static String[] validateTLSCipherSuitesFromConfig(String tlsCipherSuites) {
        // A missing or empty option means the built-in suites; otherwise the option is split with
        // the shared comma pattern and the parts are used as given.
        if (tlsCipherSuites == null || tlsCipherSuites.isEmpty()) {
            return DEFAULT_TLS_CIPHER_SUITES;
        }
        
        return Pattern.COMMA.split(tlsCipherSuites);
    }

    /**
     * Initializes the auditing connection
     * 
     * @param host the host of the Syslog server
     * @param port the port of the Syslog server
     * @param protocol the protocol to be used
     */
    private void init(String host, final int port, final Protocol protocol) {

        // Create listener for LTA switch user process
        switchUserListener = EVENT_ENGINE.createListenerProvider(new SwitchUserListener());
        
        // Registration happens before the host is checked, so even an unusable instance follows
        // user changes; each instance, alternative ones included, registers its own listener.
        EVENT_ENGINE.register(switchUserListener, EVENT_PATH_LISTAREA);

        audit.setFormatXML(true);
        
        // Each construction installs its logger as the static default, so the most recently
        // created instance, including one made by createAlternativeAuditing, replaces the earlier
        // default.
        AuditLogger.setDefaultLogger(audit);

        // User, process and workstation are resolved once here and reused by sendAuditMessage for
        // every message.
        userID = getUserID();
        processID = AuditLogger.processID();
        computerName = getComputerName();

        // Removes the port-part of the host, if given (illegal at this point)
        if (host.contains(":")) {
            // Everything from the first colon on is dropped, for example 'auditsrv:6514' becomes
            // 'auditsrv'; the port always comes from the separate port value.
            host = host.substring(0, host.indexOf(':'));
            LOG.info("Incorrect host, port information cutted out.");
        }

        // Create the devices only if host is filled
        if (host.length() > 0) {
            // Any exception in this block, including an unresolvable host from
            // InetAddress.getByName, leaves the instance unusable instead of failing the
            // constructor.
            try {
                // First, try if host is a real hostname
                InetAddress.getByName(host);

                // Create Device
                arrDevice = new Device("ARR");

                // Device extension: Audit Record Repository
                AuditRecordRepository arr = new AuditRecordRepository();
                // The repository extension is attached to the device; only the remote connection
                // is added to it further down.
                arrDevice.addDeviceExtension(arr);

                // Audit Record Repository: Remote connection
                arrRemote = new Connection("audit-remote", host, port);
                // The remote connection points at the configured Syslog server with the UDP or TLS
                // protocol chosen by the caller.
                arrRemote.setProtocol(protocol);

                // Local auditing connection
                arrLocal = new Connection("audit-local", "localhost", -1);
                arrLocal.setClientBindAddress("0.0.0.0");
                // Both connections get the same protocol so that the logger's local end and the
                // repository's remote end match.
                arrLocal.setProtocol(protocol);

                // Device: add connections
                arrDevice.addConnection(arrLocal);
                arrDevice.addConnection(arrRemote);

                // Audit Record Repository: add connections
                arr.addConnection(arrRemote);

                // Device extension: Audit Logger
                AuditLoggerDeviceExtension ext = new AuditLoggerDeviceExtension();
                arrDevice.addDeviceExtension(ext);
                // The logger joins the same device whose trust and key managers setTLSEnabled
                // later sets.
                ext.addAuditLogger(audit);

                // Audit Logger: add connection
                audit.addConnection(arrLocal);

                // Audit Logger: set audit source
                audit.setAuditSourceTypeCodes(new String[] { "4" });

                // Audit Logger: set Audit Record Repository device
                audit.setAuditRecordRepositoryDevice(arrDevice);
                // Only reached after the whole device is built, so a true useable means arrDevice,
                // arrRemote and arrLocal are all non-null.
                useable = true;
                audit.setInstalled(Boolean.TRUE);

            } catch (Exception e) { // Host could not be resolved
                useable = false;
                LOG.error("AuditLogger instantiation failed: Configured host not resolvable!", e);
            }
        } else {
            useable = false;
            // An empty host, also one that was only ':port' before the cut, leaves the instance
            // unusable without any network lookup.
            LOG.warn("Not sending Syslog packages as target a localhost");
        }

    }
    
    /**
     * @see com.renvorio.pacs.auditing.IAuditing#setTLSEnabled(javax.net.ssl.TrustManager, javax.net.ssl.KeyManager, java.lang.String[])
     */
    @Override
    public void setTLSEnabled(TrustManager trusted, KeyManager km, String... tlsCipherSuites) {

        // The guard avoids building the Arrays.toString text when debug output is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Enabling TLS for auditing '{}' with cipher suites: {}", audit.getApplicationName(), Arrays.toString(tlsCipherSuites));
        }

        // TLS is applied only to a usable instance and only when both managers are given; an
        // unusable instance returns without any warning.
        if (useable && trusted != null && km != null) {
            final String[] cipherSuites;

            // A null or empty suite array falls back to the per-instance defaults: the configured
            // suites for the public constructor, the built-in ones for alternative instances.
            if (tlsCipherSuites == null || tlsCipherSuites.length == 0) {
                cipherSuites = defaultTLSCipherSuites;
            } else {
                cipherSuites = tlsCipherSuites;
            }

            // Each connection gets its own new array, so later changes to the caller's array or to
            // the shared defaults do not reach the connections.
            arrRemote.setTlsCipherSuites(Arrays.copyOf(cipherSuites, cipherSuites.length));
            arrLocal.setTlsCipherSuites(Arrays.copyOf(cipherSuites, cipherSuites.length));

            // The managers go on the device, to which both connections belong.
            arrDevice.setTrustManager(trusted);
            arrDevice.setKeyManager(km);

            if (LOG.isDebugEnabled()) {
                LOG.debug("TLS for auditing '{}' enabled with cipher suites {}", audit.getApplicationName(), Arrays.toString(cipherSuites));
            }
        } else if (useable) {
            LOG.warn("Enabling TLS for auditing '{}' failed due to missing trust and/or key manager", audit.getApplicationName());
        }

    }

    /**
     * Custom errors have no audit message of their own; they are written to the log only.
     */
    @Override
    public void logCustomError(String errorCode, String errorMessage) {
        // Nothing goes to the repository and useable is not checked, so this works even without a
        // Syslog host.
        LOG.warn("Audit custom error {}: {}", errorCode, errorMessage);
    }

    /**
     * @see com.renvorio.pacs.auditing.IAuditing#isUseable()
     */
    @Override
    public boolean isUseable() {
        return useable;
    }

    /**
     * @see com.renvorio.pacs.auditing.IAuditing#isEmergencyModeEnabled()
     */
    @Override
    public boolean isEmergencyModeEnabled() {
        return emergencyMode;
    }

    /**
     * @see com.renvorio.pacs.auditing.IAuditing#setEmergencyModeEnabled(boolean)
     */
    @Override
    public void setEmergencyModeEnabled(boolean enable) {
        emergencyMode = enable;
    }
    
    /**
     * Shutdown and startup share one builder that differs only in the event type code.
     */
    @Override
    public void logApplicationShutdown(String application) {
        logApplicationActivity(application, false);
    }

    @Override
    public void logApplicationStartup(String application) {
        logApplicationActivity(application, true);
    }

    /**
     * Records a read access to the given instances; unlike most senders here it stamps the event
     * with the current time and catches any exception, so a failure while building or sending is
     * only logged.
     */
    @Override
    public void logStudyUsed(final List<? extends Attributes> dcm) {

        if (useable) {
            try {
                AuditMessage mess = new AuditMessage();

                EventIdentification id = Audit.createEventIdentification(
                        AuditMessages.EventID.DICOMInstancesAccessed,
                        AuditMessages.EventActionCode.Read,
                        Calendar.getInstance(),
                        AuditMessages.EventOutcomeIndicator.Success,
                        null);

                if (emergencyMode) {
                    id.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
                }
                mess.setEventIdentification(id);

                addReferencedData(dcm, mess);
                sendAuditMessage(mess);
            } catch (Exception e) {
                LOG.error("Study used logging failed", e);
            }
        }
    }

    /**
     * Builds an application start or stop message with two own participants: the operating-system
     * user, as requestor, and the application, with the calling AE title as alternative ID once
     * setCallingAET was called. sendAuditMessage then appends the logged-in user as a further
     * requestor.
     */
    private void logApplicationActivity(String application, boolean started) {
        if (useable) {
            AuditMessage mess = new AuditMessage();

            EventIdentification id = Audit.createEventIdentification(
                    AuditMessages.EventID.ApplicationActivity,
                    AuditMessages.EventActionCode.Execute,
                    null,
                    AuditMessages.EventOutcomeIndicator.Success,
                    null);

            id.getEventTypeCode().add(
                    started ? AuditMessages.EventTypeCode.ApplicationStart : AuditMessages.EventTypeCode.ApplicationStop);

            mess.setEventIdentification(id);

            // user.name is the operating-system account, which can differ from the logged-in user
            // held in userID.
            String startingUser = System.getProperty("user.name");
            ActiveParticipant user = new ActiveParticipant();
            user.setUserID(startingUser);
            user.setUserIsRequestor(true);

            mess.getActiveParticipant().add(user);

            ActiveParticipant app = new ActiveParticipant();
            app.setUserID(application);
            if (getCallingAETs() != null) {
                app.setAlternativeUserID(AuditMessages.alternativeUserIDForAETitle(getCallingAETs()));
            }
            mess.getActiveParticipant().add(app);

            sendAuditMessage(mess);
        }
    }

    /**
     * Records the start of a transfer and sends it at once, unlike logSendedDICOMInstances, which
     * returns its message unsent.
     */
    @Override
    public void logBeginSendDICOMInstances(final String receivingParticipant, final String receivingMachine,
            final String receiverAET, final String sourceParticipant, final String sourceMachine, String sourceAET,
            final List<? extends Attributes> seqDatas) {

        if (useable) {
            AuditMessage mess = new AuditMessage();

            EventIdentification id = Audit.createEventIdentification(
                    AuditMessages.EventID.BeginTransferringDICOMInstances,
                    AuditMessages.EventActionCode.Execute,
                    null,
                    AuditMessages.EventOutcomeIndicator.Success,
                    null);

            if (emergencyMode) {
                id.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
            }

            mess.setEventIdentification(id);

            // Begin Destination Information
            ActiveParticipant destination = new ActiveParticipant();
            // Destination: receiver name as user ID, its AE title as alternative ID and its
            // machine as network access point.
            destination.setUserID(receivingParticipant);
            destination.setAlternativeUserID(AuditMessages
                    .alternativeUserIDForAETitle(new String[] { receiverAET }));
            destination.setNetworkAccessPointID(receivingMachine);
            destination.getRoleIDCode().add(AuditMessages.RoleIDCode.Destination);

            mess.getActiveParticipant().add(destination);
            // End of Destination Information

            if (sourceAET == null && callingAETs != null) {
                // callingAETs stays null until setCallingAET is called; until then a null
                // sourceAET stays null and the source gets no AE title.
                sourceAET = callingAETs[0];
            }
            ActiveParticipant source = new ActiveParticipant();
            // The source user ID prefers the explicit participant and falls back to the AE title;
            // the access point falls back to this workstation.
            source.setUserID(sourceParticipant != null ? sourceParticipant : sourceAET);
            source.setNetworkAccessPointID(sourceMachine != null ? sourceMachine : this.computerName);
            if (sourceAET != null) {
                source.setAlternativeUserID(AuditMessages
                        .alternativeUserIDForAETitle(new String[] { sourceAET }));
            }
            source.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
            // The source is requestor only when its AE title equals the one set by setCallingAET:
            // with setCallingAET("VIEWER") and a null sourceAET the fallback makes it "VIEWER" and
            // the source becomes requestor, while a sourceAET of "OTHER" does not.
            if (callingAETs != null && Arrays.asList(callingAETs).contains(sourceAET)) {
                source.setUserIsRequestor(true);
            }

            mess.getActiveParticipant().add(source);

            // Referenced instances are added after the participants, then the message goes to the
            // common sender.
            addReferencedData(seqDatas, mess);
            sendAuditMessage(mess);
        }
    }

    /**
     * Sends a security alert about a node that failed authentication; the node URI serves as both
     * user ID and network access point, with the description as user name.
     */
    @Override
    public void logNodeAuthenticationFailure(String nodeURI, String nodeDesc) {
        if (useable) {
            AuditMessage mess = new AuditMessage();

            EventIdentification id = Audit.createEventIdentification(
                    AuditMessages.EventID.SecurityAlert,
                    AuditMessages.EventActionCode.Execute,
                    null,
                    "4", // Minor failure
                    null);

            id.getEventTypeCode().add(AuditMessages.EventTypeCode.NodeAuthentication);
            mess.setEventIdentification(id);

            ActiveParticipant node = new ActiveParticipant();
            node.setNetworkAccessPointID(nodeURI);
            node.setUserID(nodeURI);
            node.setUserName(nodeDesc);

            mess.getActiveParticipant().add(node);
            sendAuditMessage(mess);
        }
    }

    /**
     * Same as the variant with the overall transfer time, without that time.
     */
    @Override
    @Deprecated
    public AuditMessage logSendedDICOMInstances(final String receivingParticipant, final String receivingMachine,
            final String receiverAET, final String sourceParticipant, final String sourceMachine, String sourceAET,
            final List<? extends Attributes> seqDatas) {
        // Passing null as overall time leaves out the transfer-time participant object.
        return logSendedDICOMInstances(receivingParticipant, receivingMachine, receiverAET, sourceParticipant,
                sourceMachine, sourceAET, seqDatas, null);
    }

    /**
     * Builds a transferred-instances message but neither checks useable nor sends it; the caller
     * finishes it with logAuditMessage, which sets the outcome and sends only on a usable
     * instance. Participants follow the same rules as in logBeginSendDICOMInstances.
     */
    @Override
    public AuditMessage logSendedDICOMInstances(final String receivingParticipant, final String receivingMachine,
            final String receiverAET, final String sourceParticipant, final String sourceMachine, String sourceAET,
            final List<? extends Attributes> seqDatas, Long overallTime) {

        // The referenced instances are collected first and attached after the participants.
        ReferencedData ref = prepareReferencedData(seqDatas);
        AuditMessage mess = new AuditMessage();

        EventIdentification id = Audit.createEventIdentification(
                AuditMessages.EventID.DICOMInstancesTransferred,
                AuditMessages.EventActionCode.Execute,
                null,
                AuditMessages.EventOutcomeIndicator.Success,
                null);

        if (emergencyMode) {
            id.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
        }

        mess.setEventIdentification(id);

        // Begin Destination Information
        ActiveParticipant destination = new ActiveParticipant();
        destination.setUserID(receivingParticipant);
        destination.setAlternativeUserID(AuditMessages
                .alternativeUserIDForAETitle(new String[] { receiverAET }));
        destination.setNetworkAccessPointID(receivingMachine);
        destination.getRoleIDCode().add(AuditMessages.RoleIDCode.Destination);

        mess.getActiveParticipant().add(destination);
        // End of Destination Information

        if (sourceAET == null && callingAETs != null) {
            // The same setCallingAET handling as in the begin-transfer method applies here.
            sourceAET = callingAETs[0];
        }

        ActiveParticipant source = new ActiveParticipant();
        source.setUserID(sourceParticipant != null ? sourceParticipant : sourceAET);
        source.setNetworkAccessPointID(sourceMachine != null ? sourceMachine : this.computerName);
        if (sourceAET != null) {
            source.setAlternativeUserID(AuditMessages
                    .alternativeUserIDForAETitle(new String[] { sourceAET }));
        }
        source.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
        if (callingAETs != null && Arrays.asList(callingAETs).contains(sourceAET)) {
            source.setUserIsRequestor(true);
        }

        mess.getActiveParticipant().add(source);

        ref.addToMessage(mess);

        // A given time becomes an extra participant object whose ID is the number followed by '
        // ms', so 1500 gives '1500 ms'.
        if (overallTime != null) {
            ParticipantObjectIdentification poi = new ParticipantObjectIdentification();
            poi.setParticipantObjectID(overallTime + " ms");
            poi.setParticipantObjectIDTypeCode(OVERALL_TIME_PARTICIPANT_OBJECT_ID_TYPE_CODE);
            poi.setParticipantObjectTypeCode("2");
            poi.setParticipantObjectTypeCodeRole("3");
            mess.getParticipantObjectIdentification().add(poi);
        }

        return mess;
    }

    /**
     * Export to a person: the receiver participant gets ID, name and machine but no role code;
     * logDataExportImpl then adds the event and the instances, and the message is returned unsent.
     */
    @Override
    public AuditMessage logDataExportToPerson(final List<? extends Attributes> seqDatas, final String receiverID,
            final String receiverName, final String receviverMachine) {
        AuditMessage mess = new AuditMessage();

        ActiveParticipant destination = new ActiveParticipant();
        destination.setUserID(receiverID);
        destination.setUserName(receiverName);
        destination.setNetworkAccessPointID(receviverMachine);
        mess.getActiveParticipant().add(destination);

        return logDataExportImpl(seqDatas, mess);
    }

    /**
     * Final step for messages from the build-only methods: the given outcome replaces the one set
     * at build time. The message must already carry an event identification; a null message or an
     * unusable instance sends nothing.
     */
    @Override
    public void logAuditMessage(AuditMessage message, String outcome) {
        if (this.useable && message != null) {
            message.getEventIdentification().setEventOutcomeIndicator(outcome);
            sendAuditMessage(message);
        }
    }

    /**
     * Each call appends this workstation as audit source and the current user as requesting
     * participant, then writes with the current time; passing the same message object twice
     * therefore adds these entries twice.
     */
    private void sendAuditMessage(AuditMessage message) {

        AuditSourceIdentification source = new AuditSourceIdentification();
        source.setAuditSourceID(this.computerName);
        source.getAuditSourceTypeCode().add(AuditMessages.AuditSourceTypeCode.EndUserDisplayDevice);
        message.getAuditSourceIdentification().add(source);

        ActiveParticipant participant = new ActiveParticipant();
        participant.setUserID(this.userID);
        participant.setAlternativeUserID(this.processID);
        participant.setUserIsRequestor(true);
        participant.setNetworkAccessPointID(this.computerName);
        participant.setNetworkAccessPointTypeCode("1");

        message.getActiveParticipant().add(participant);

        // Write failures are logged and swallowed, so callers never see them; only unchecked
        // exceptions leave this method.
        try {
            this.audit.write(Calendar.getInstance(), message);
        } catch (IncompatibleConnectionException e) {
            LOG.error("Could not find connection", e);
        } catch (GeneralSecurityException e) {
            LOG.error("Encryption error", e);
        } catch (IOException e) {
            LOG.error("IOException error", e);
        }
    }

    /**
     * Export to media: the destination is the media URI with the destination-media role and the
     * source is the exporting party; the message is returned unsent.
     */
    @Override
    public AuditMessage logDataExport(final List<? extends Attributes> seqDatas, final String exportSource,
            final String destinationMediaURI) {
        AuditMessage mess = new AuditMessage();

        ActiveParticipant destination = new ActiveParticipant();
        destination.setUserID(destinationMediaURI);
        destination.getRoleIDCode().add(AuditMessages.RoleIDCode.DestinationMedia);
        mess.getActiveParticipant().add(destination);

        ActiveParticipant source = new ActiveParticipant();
        source.setUserID(exportSource);
        source.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
        mess.getActiveParticipant().add(source);

        return logDataExportImpl(seqDatas, mess);
    }

    /**
     * Collects the attributes into a new ReferencedData and adds them to the message straight
     * away.
     */
    private void addReferencedData(final List<? extends Attributes> data, AuditMessage message) {
        ReferencedData ref = new ReferencedData();
        ref.addData(data);
        ref.addToMessage(message);
    }

    /**
     * Same collection as addReferencedData, but returned so the caller can attach it to a message
     * later.
     */
    @Override
    public ReferencedData prepareReferencedData(final List<? extends Attributes> data) {
        ReferencedData ref = new ReferencedData();
        ref.addData(data);
        return ref;
    }

    /**
     * Shared tail of both export builders: an export event with read action and, in emergency
     * mode, the restricted-function type; participants already added stay in place.
     */
    private AuditMessage logDataExportImpl(final List<? extends Attributes> seqDatas, AuditMessage mess) {
        EventIdentification id = Audit.createEventIdentification(
                AuditMessages.EventID.Export,
                AuditMessages.EventActionCode.Read,
                null,
                AuditMessages.EventOutcomeIndicator.Success,
                null);
        if (emergencyMode) {
            id.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
        }

        mess.setEventIdentification(id);

        addReferencedData(seqDatas, mess);
        return mess;
    }

    /**
     * Import: the source medium and the import target become participants; emergency mode is not
     * applied here, and the message is returned unsent.
     */
    @Override
    public AuditMessage logDataImport(final List<? extends Attributes> seqDatas, String sourceMedium, String importTarget) {
        AuditMessage mess = new AuditMessage();
        EventIdentification id = Audit.createEventIdentification(
                AuditMessages.EventID.Import,
                AuditMessages.EventActionCode.Execute,
                null,
                AuditMessages.EventOutcomeIndicator.Success,
                null);
        mess.setEventIdentification(id);

        ActiveParticipant source = new ActiveParticipant();
        source.setUserID(sourceMedium);
        source.getRoleIDCode().add(AuditMessages.RoleIDCode.SourceMedia);
        mess.getActiveParticipant().add(source);

        ActiveParticipant target = new ActiveParticipant();
        target.setUserID(importTarget);
        target.getRoleIDCode().add(AuditMessages.RoleIDCode.Destination);
        mess.getActiveParticipant().add(target);

        addReferencedData(seqDatas, mess);
        return mess;
    }

    /**
     * Sends a login or logout event; the participant added here is this process in the application
     * role, while the user comes from the cached userID in sendAuditMessage.
     */
    @Override
    public void logUserAuthentication(String userID, String userName, boolean isLogin) {

        if (this.useable) {
            AuditMessage mess = new AuditMessage();

            EventIdentification id = Audit.createEventIdentification(
                    AuditMessages.EventID.UserAuthentication,
                    AuditMessages.EventActionCode.Execute,
                    null,
                    AuditMessages.EventOutcomeIndicator.Success,
                    null);

            if (isLogin) {
                id.getEventTypeCode().add(AuditMessages.EventTypeCode.Login);
            }
            else {
                id.getEventTypeCode().add(AuditMessages.EventTypeCode.Logout);
            }
            mess.setEventIdentification(id);

            ActiveParticipant source = new ActiveParticipant();
            source.setUserID(processID);
            source.getRoleIDCode().add(AuditMessages.RoleIDCode.Application);
            source.setNetworkAccessPointID(this.computerName);
            mess.getActiveParticipant().add(source);
            sendAuditMessage(mess);
        }
    }

    /**
     * Deletion of single instances is recorded as an instances-accessed event with delete action;
     * timing, emergency flag and exception handling match logStudyUsed.
     */
    @Override
    public void logInstancesDeleted(List<? extends Attributes> dcm) {

        if (useable) {
            try {
                AuditMessage mess = new AuditMessage();

                EventIdentification id = Audit.createEventIdentification(
                        AuditMessages.EventID.DICOMInstancesAccessed,
                        AuditMessages.EventActionCode.Delete,
                        Calendar.getInstance(),
                        AuditMessages.EventOutcomeIndicator.Success,
                        null);

                if (emergencyMode) {
                    id.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
                }
                mess.setEventIdentification(id);

                addReferencedData(dcm, mess);
                sendAuditMessage(mess);
            } catch (Exception e) {
                LOG.error("Instance deletion logging failed", e);
            }
        }
    }

    /**
     * Study deletion uses its own event ID but otherwise the same steps as logInstancesDeleted.
     */
    @Override
    public void logStudiesDeleted(List<? extends Attributes> dcm) {

        if (useable) {
            try {
                AuditMessage mess = new AuditMessage();

                EventIdentification id = Audit.createEventIdentification(
                        AuditMessages.EventID.DICOMStudyDeleted,
                        AuditMessages.EventActionCode.Delete,
                        Calendar.getInstance(),
                        AuditMessages.EventOutcomeIndicator.Success,
                        null);

                if (emergencyMode) {
                    id.getEventTypeCode().add(AuditMessages.EventTypeCode.UseOfRestrictedFunction);
                }
                mess.setEventIdentification(id);

                addReferencedData(dcm, mess);
                sendAuditMessage(mess);
            } catch (Exception e) {
                LOG.error("Study deletion logging failed", e);
            }
        }
    }

    /**
     * Records a permission change as three participant objects with the fixed IDs 'role', 'path'
     * and 'permission', each carrying the given value as its name, then sends through
     * logAuditMessage with success outcome.
     */
    @Override
    public void logPermissionModification(String role, String path, String permission) {

        if (this.useable) {
            // Create security audit message with the required eventTypeCode and action code
            final String actionCode = AuditMessages.EventActionCode.Update;
            final EventTypeCode eventTypeCode = EventTypeCode.UserSecurityAttributesChanged;
            AuditMessage msg = createBasicSecurityAuditMessage(actionCode, eventTypeCode);

            // Add the role as first participant object
            ParticipantObjectIdentification roleObj = new ParticipantObjectIdentification();
            roleObj.setParticipantObjectID("role");
            roleObj.setParticipantObjectTypeCode("2");
            roleObj.setParticipantObjectTypeCodeRole("6");
            roleObj.setParticipantObjectName(role);
            msg.getParticipantObjectIdentification().add(roleObj);

            // Add the path as second participant object
            ParticipantObjectIdentification pathObj = new ParticipantObjectIdentification();
            pathObj.setParticipantObjectID("path");
            pathObj.setParticipantObjectTypeCode("2");
            pathObj.setParticipantObjectTypeCodeRole("4");
            pathObj.setParticipantObjectName(path);
            msg.getParticipantObjectIdentification().add(pathObj);

            // Add the permission as third participant object
            ParticipantObjectIdentification valueObj = new ParticipantObjectIdentification();
            valueObj.setParticipantObjectID("permission");
            valueObj.setParticipantObjectTypeCode("2");
            valueObj.setParticipantObjectTypeCodeRole("4");
            valueObj.setParticipantObjectName(permission);
            msg.getParticipantObjectIdentification().add(valueObj);

            logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
        }
    }

    /**
     * Records a role configuration action as one action object followed by one participant object
     * per role.
     */
    @Override
    public void logRoleConfiguration(String action, String... roles) {

        if (this.useable) {
            // Create security audit message with the required eventTypeCode and action code
            final String actionCode = AuditMessages.EventActionCode.Execute;
            final EventTypeCode eventTypeCode = EventTypeCode.SecurityRolesChanged;
            AuditMessage msg = createBasicSecurityAuditMessage(actionCode, eventTypeCode);

            // Add the action as first participant object
            ParticipantObjectIdentification roleObj = new ParticipantObjectIdentification();
            roleObj.setParticipantObjectID("action");
            roleObj.setParticipantObjectTypeCode("2");
            roleObj.setParticipantObjectTypeCodeRole("4");
            roleObj.setParticipantObjectName(action);
            msg.getParticipantObjectIdentification().add(roleObj);

            // Add the affected roles as additional participant objects
            int roleIndex = 1;
            for (String role : roles) {
                ParticipantObjectIdentification pathObj = new ParticipantObjectIdentification();
                // IDs are numbered only when more than one role is given: ["A","B"] gives 'role1'
                // and 'role2', a single role gives 'role', and no roles leave only the action
                // object.
                pathObj.setParticipantObjectID("role" + (roles.length > 1 ? roleIndex++ : ""));
                pathObj.setParticipantObjectTypeCode("2");
                pathObj.setParticipantObjectTypeCodeRole("6");
                pathObj.setParticipantObjectName(role);
                msg.getParticipantObjectIdentification().add(pathObj);
            }

            logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
        }
    }

    /**
     * Same layout as logRoleConfiguration, with the security-configuration event type and
     * participants in place of roles.
     */
    @Override
    public void logSecurityConfiguration(String action, String... participants) {

        if (this.useable) {
            // Create security audit message with the required eventTypeCode and action code
            final String actionCode = AuditMessages.EventActionCode.Execute;
            final EventTypeCode eventTypeCode = EventTypeCode.SecurityConfiguration;
            AuditMessage msg = createBasicSecurityAuditMessage(actionCode, eventTypeCode);

            // Add the action as first participant object
            ParticipantObjectIdentification roleObj = new ParticipantObjectIdentification();
            roleObj.setParticipantObjectID("action");
            roleObj.setParticipantObjectTypeCode("2");
            roleObj.setParticipantObjectTypeCodeRole("4");
            roleObj.setParticipantObjectName(action);
            msg.getParticipantObjectIdentification().add(roleObj);

            // Add the affected participants (users or roles) as additional participant objects
            int participantIndex = 1;
            for (String participant : participants) {
                ParticipantObjectIdentification pathObj = new ParticipantObjectIdentification();
                // Numbering follows the same rule: two participants give 'participant1' and
                // 'participant2', a single one gives 'participant'.
                pathObj.setParticipantObjectID("participant" + (participants.length > 1 ? participantIndex++ : ""));
                pathObj.setParticipantObjectTypeCode("2");
                pathObj.setParticipantObjectTypeCodeRole("6");
                pathObj.setParticipantObjectName(participant);
                msg.getParticipantObjectIdentification().add(pathObj);
            }

            logAuditMessage(msg, AuditMessages.EventOutcomeIndicator.Success);
        }
    }

    /**
     * Common frame of the three security messages: an application-activity event with the given
     * type and action, stamped now. Unlike sendAuditMessage, it reads user, workstation and server
     * fresh at call time instead of using the cached fields.
     */
    private AuditMessage createBasicSecurityAuditMessage(final String actionCode, final EventTypeCode eventTypeCode) {
        final String username = URLProviderFactory.getProvider().getLoginInformation().getUserID();
        final String workstation = ComputerName.getComputerId();
        final String server = URLProviderFactory.getProvider().getHost();

        AuditMessage msg = new AuditMessage();
        EventIdentification id = new EventIdentification();
        id.setEventID(AuditMessages.EventID.ApplicationActivity);
        id.getEventTypeCode().add(eventTypeCode);
        id.setEventActionCode(actionCode);
        id.setEventDateTime(Calendar.getInstance());
        id.setEventOutcomeIndicator(AuditMessages.EventOutcomeIndicator.Success);
        msg.setEventIdentification(id);

        ActiveParticipant source = new ActiveParticipant();
        source.setUserID(username);
        source.setUserIsRequestor(true);
        source.getRoleIDCode().add(AuditMessages.RoleIDCode.Source);
        // Access point and its type are set only when a workstation ID is available; the server
        // participant below follows the same rule.
        if (workstation != null) {
            source.setNetworkAccessPointID(workstation);
            source.setNetworkAccessPointTypeCode("1");
        }
        msg.getActiveParticipant().add(source);

        ActiveParticipant destination = new ActiveParticipant();
        destination.setUserID(server);
        // The process ID from AuditLogger is the destination's alternative ID.
        destination.setAlternativeUserID(AuditLogger.processID());
        destination.getRoleIDCode().add(AuditMessages.RoleIDCode.Destination);
        if (server != null) {
            destination.setNetworkAccessPointID(server);
            destination.setNetworkAccessPointTypeCode("1");
        }
        msg.getActiveParticipant().add(destination);

        return msg;
    }

    private String[] getCallingAETs() {
        return this.callingAETs;
    }

    private static String getComputerName() {
        return ComputerName.getComputerId();
    }

    /**
     * Reads the current login user from the URL provider; init caches the result and
     * SwitchUserListener refreshes it.
     */
    private static String getUserID() {
        return URLProviderFactory.getProvider().getLoginInformation().getUserID();
    }

    /**
     * Replaces any earlier value with a one-element array; the transfer methods then use it as
     * fallback source AE title and to mark the source as requestor.
     */
    public void setCallingAET(String AE) {
        this.callingAETs = new String[] { AE };
    }

    /**
     * @param applicationName the name of the application which logs the standard audit messages
     * @param host the host of the Syslog server
     * @param port the port of the Syslog server
     * @param protocol the protocol to be used
     * @return an <code>IAuditing</code> instance with the specified parameters
     */
    @Override
    public IAuditing createAlternativeAuditing(String applicationName, String host, int port, Protocol protocol) {
        // The new instance gets its own device, listener and built-in cipher suites, and its
        // logger becomes the static default in place of the current one; TLS must be enabled on it
        // separately.
        return new Auditing(applicationName, host, port, protocol);
    }

    /**
     * Listens for user change events.
     */
    private class SwitchUserListener implements IEventListener {

        @Override
        public boolean handleEvent(IEvent event) {
            // Only the user-changed event ID is acted on; every other event passes through
            // untouched.
            if (event.getEventID() == EventEngineFactory.getInstance().getEventID(LTA_USER_CHANGED)) {

                // Read the new user later on the event queue
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Runs later on the AWT event queue, so messages sent before it runs still
                        // carry the previous user.
                        Auditing.this.userID = URLProviderFactory.getProvider().getLoginInformation().getUserID();
                    }
                });
            }

            // The same false value is returned for every event, the handled one included.
            return false;
        }
        
        @Override
        public IListenerSynchronization getSync() {
            return null;
        }
    }

}
