/*
 * The project's replacement of org.dcm4che3.net.audit.AuditLogger, written from the project's
 * callers: sends audit messages (their XML, PS3.15 A.5) as syslog messages (RFC 5424) to the
 * audit record repository device, over UDP (RFC 5426) or TLS (RFC 5425, octet counting).
 */
package org.dcm4che3.net.audit;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.dcm4che3.audit.AuditMessage;
import org.dcm4che3.audit.AuditMessages;
import org.dcm4che3.audit.AuditSourceIdentification;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.IncompatibleConnectionException;

public class AuditLogger {

    /** syslog facility authpriv (RFC 5424 6.2.1) */
    private static final int FACILITY_AUTHPRIV = 10;
    private static final int SEVERITY_ERR = 3;
    private static final int SEVERITY_WARNING = 4;
    private static final int SEVERITY_NOTICE = 5;
    private static final String MSG_ID = "IHE+RFC-3881";
    private static final byte[] BOM = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
    private static final int MAX_UDP = 65507;

    private static volatile AuditLogger defaultLogger;

    private Device device;
    private String applicationName;
    private boolean formatXML;
    private Boolean installed;
    private String[] auditSourceTypeCodes = {};
    private Device auditRecordRepositoryDevice;
    private final List<Connection> connections = new ArrayList<Connection>();

    public static AuditLogger getDefaultLogger() {
        return defaultLogger;
    }

    public static void setDefaultLogger(AuditLogger logger) {
        defaultLogger = logger;
    }

    /** The ID of this process. */
    public static String processID() {
        return Long.toString(ProcessHandle.current().pid());
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public boolean isFormatXML() {
        return formatXML;
    }

    public void setFormatXML(boolean formatXML) {
        this.formatXML = formatXML;
    }

    /**
     * This differs from dcm4che. There, a logger counts as installed only when its device is set
     * and installed and its own flag is unset or true. Here an explicitly set flag wins over the
     * device, and a logger with no device counts as installed.
     */
    public boolean isInstalled() {
        if (installed != null)
            return installed;
        return device == null || device.isInstalled();
    }

    public void setInstalled(Boolean installed) {
        this.installed = installed;
    }

    public String[] getAuditSourceTypeCodes() {
        return auditSourceTypeCodes;
    }

    public void setAuditSourceTypeCodes(String... codes) {
        this.auditSourceTypeCodes = codes != null ? codes : new String[0];
    }

    public Device getAuditRecordRepositoryDevice() {
        return auditRecordRepositoryDevice;
    }

    public void setAuditRecordRepositoryDevice(Device device) {
        this.auditRecordRepositoryDevice = device;
    }

    public void addConnection(Connection conn) {
        connections.add(conn);
    }

    public List<Connection> getConnections() {
        return connections;
    }

    /**
     * Sends the message to the audit record repository: the first of its connections whose
     * protocol matches one of this logger's connections. Not installed: nothing is sent.
     */
    public void write(Calendar timeStamp, AuditMessage msg)
            throws IncompatibleConnectionException, GeneralSecurityException, IOException {
        if (!isInstalled())
            return;
        Connection local = null;
        Connection remote = null;
        AuditRecordRepository arr = auditRecordRepositoryDevice != null
                ? auditRecordRepositoryDevice.getDeviceExtension(AuditRecordRepository.class) : null;
        if (arr != null)
            for (Connection l : connections)
                for (Connection r : arr.getConnections())
                    if (local == null && r.isInstalled() && l.getProtocol() == r.getProtocol()) {
                        local = l;
                        remote = r;
                    }
        if (remote == null)
            throw new IncompatibleConnectionException("No audit record repository connection fits " + connections);
        if (msg.getAuditSourceIdentification().isEmpty()) {
            AuditSourceIdentification asi = new AuditSourceIdentification();
            asi.setAuditSourceID(localHostName());
            for (String code : auditSourceTypeCodes)
                asi.getAuditSourceTypeCode().add(new AuditMessages.AuditSourceTypeCode(code));
            msg.getAuditSourceIdentification().add(asi);
        }
        byte[] syslog = toSyslog(timeStamp, msg);
        if (remote.getProtocol() == Connection.Protocol.SYSLOG_UDP)
            sendUDP(local, remote, syslog);
        else
            sendTLS(local, remote, syslog);
    }

    private byte[] toSyslog(Calendar timeStamp, AuditMessage msg) {
        String outcome = msg.getEventIdentification() != null
                ? msg.getEventIdentification().getEventOutcomeIndicator() : null;
        int severity = outcome == null || "0".equals(outcome) ? SEVERITY_NOTICE
                : "4".equals(outcome) ? SEVERITY_WARNING : SEVERITY_ERR;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
        f.setTimeZone(timeStamp.getTimeZone());
        String header = "<" + (FACILITY_AUTHPRIV * 8 + severity) + ">1 " + f.format(timeStamp.getTime()) + ' '
                + nil(localHostName()) + ' ' + nil(applicationName) + ' ' + processID() + ' ' + MSG_ID + " - ";
        byte[] h = header.getBytes(StandardCharsets.US_ASCII);
        byte[] x = AuditMessages.toXML(msg, formatXML).getBytes(StandardCharsets.UTF_8);
        byte[] all = new byte[h.length + BOM.length + x.length];
        System.arraycopy(h, 0, all, 0, h.length);
        System.arraycopy(BOM, 0, all, h.length, BOM.length);
        System.arraycopy(x, 0, all, h.length + BOM.length, x.length);
        return all;
    }

    private static String nil(String s) {
        if (s == null || s.isEmpty())
            return "-";
        return s.replace(' ', '_');
    }

    private static String localHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return null;
        }
    }

    private static void sendUDP(Connection local, Connection remote, byte[] b) throws IOException {
        int len = Math.min(b.length, MAX_UDP);
        String bind = local.getClientBindAddress();
        try (DatagramSocket ds = bind != null ? new DatagramSocket(new InetSocketAddress(bind, 0)) : new DatagramSocket()) {
            ds.send(new DatagramPacket(b, len, InetAddress.getByName(remote.getHostname()), remote.getPort()));
        }
    }

    /**
     * Opens a new TLS connection for every message and closes it after one write. dcm4che's
     * AuditLogger instead keeps the connection to the repository open for later messages.
     */
    private static void sendTLS(Connection local, Connection remote, byte[] b)
            throws IOException, GeneralSecurityException {
        try (Socket s = local.connect(remote)) {
            OutputStream out = s.getOutputStream();
            out.write((b.length + " ").getBytes(StandardCharsets.US_ASCII));
            out.write(b);
            out.flush();
        }
    }
}
