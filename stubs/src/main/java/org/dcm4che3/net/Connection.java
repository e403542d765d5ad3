/*
 * The project's replacement of org.dcm4che3.net.Connection, written from the project's callers: a
 * network connection of a device (host, port, protocol, timeouts, socket options, TLS cipher
 * suites). A DICOM connection with a port listens once the device binds it.
 */
package org.dcm4che3.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

public class Connection {

    public enum Protocol {
        DICOM, HL7, SYSLOG_TLS, SYSLOG_UDP;

        public boolean isTCP() {
            return this != SYSLOG_UDP;
        }

        public boolean isSyslog() {
            return this == SYSLOG_TLS || this == SYSLOG_UDP;
        }
    }

    public static final int NOT_LISTENING = -1;
    /** TLS protocols tried, newest first. */
    private static final String[] TLS_PROTOCOLS = { "TLSv1.3", "TLSv1.2", "TLSv1.1", "TLSv1" };

    private Device device;
    private String commonName;
    private String hostname = "localhost";
    private int port = NOT_LISTENING;
    private Protocol protocol = Protocol.DICOM;
    private String clientBindAddress;
    private Boolean installed;
    private String[] tlsCipherSuites = {};
    private int acceptTimeout;
    private int connectTimeout;
    private int idleTimeout;
    private int releaseTimeout;
    private int requestTimeout;
    private int responseTimeout;
    private int retrieveTimeout;
    private int sendBufferSize;
    private int receiveBufferSize;
    private int socketCloseDelay = 50;
    private boolean tcpNoDelay = true;

    private volatile ServerSocket server;

    public Connection() {
    }

    public Connection(String commonName, String hostname) {
        this(commonName, hostname, NOT_LISTENING);
    }

    public Connection(String commonName, String hostname, int port) {
        this.commonName = commonName;
        this.hostname = hostname;
        this.port = port;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isServer() {
        return port > 0;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public String getClientBindAddress() {
        return clientBindAddress;
    }

    public void setClientBindAddress(String clientBindAddress) {
        this.clientBindAddress = clientBindAddress;
    }

    /** Follows the device when not set. */
    public boolean isInstalled() {
        if (installed != null)
            return installed;
        return device == null || device.isInstalled();
    }

    public Boolean getInstalled() {
        return installed;
    }

    public void setInstalled(Boolean installed) {
        this.installed = installed;
    }

    public String[] getTlsCipherSuites() {
        return tlsCipherSuites;
    }

    public void setTlsCipherSuites(String... tlsCipherSuites) {
        this.tlsCipherSuites = tlsCipherSuites != null ? tlsCipherSuites : new String[0];
    }

    public boolean isTls() {
        return tlsCipherSuites.length > 0;
    }

    public int getAcceptTimeout() {
        return acceptTimeout;
    }

    public void setAcceptTimeout(int acceptTimeout) {
        this.acceptTimeout = acceptTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getIdleTimeout() {
        return idleTimeout;
    }

    public void setIdleTimeout(int idleTimeout) {
        this.idleTimeout = idleTimeout;
    }

    public int getReleaseTimeout() {
        return releaseTimeout;
    }

    public void setReleaseTimeout(int releaseTimeout) {
        this.releaseTimeout = releaseTimeout;
    }

    public int getRequestTimeout() {
        return requestTimeout;
    }

    public void setRequestTimeout(int requestTimeout) {
        this.requestTimeout = requestTimeout;
    }

    public int getResponseTimeout() {
        return responseTimeout;
    }

    public void setResponseTimeout(int responseTimeout) {
        this.responseTimeout = responseTimeout;
    }

    public int getRetrieveTimeout() {
        return retrieveTimeout;
    }

    public void setRetrieveTimeout(int retrieveTimeout) {
        this.retrieveTimeout = retrieveTimeout;
    }

    public int getSendBufferSize() {
        return sendBufferSize;
    }

    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public int getReceiveBufferSize() {
        return receiveBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }

    public int getSocketCloseDelay() {
        return socketCloseDelay;
    }

    public void setSocketCloseDelay(int socketCloseDelay) {
        this.socketCloseDelay = socketCloseDelay;
    }

    public boolean isTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public boolean isListening() {
        return server != null;
    }

    // ---------------------------------------------------------------- sockets

    void setSocketOptions(Socket s) throws IOException {
        s.setTcpNoDelay(tcpNoDelay);
        if (sendBufferSize > 0)
            s.setSendBufferSize(sendBufferSize);
        if (receiveBufferSize > 0)
            s.setReceiveBufferSize(receiveBufferSize);
    }

    /**
     * Opens a socket from this (local) connection to the remote one; TLS when the remote
     * connection names cipher suites, with the key and trust managers of this connection's device.
     */
    public Socket connect(Connection remote) throws IOException, GeneralSecurityException {
        // Unlike dcm4che's Connection.connect, which throws IllegalStateException when this
        // connection is not installed and IncompatibleConnectionException when the remote one does
        // not match it, this stub checks neither and opens the socket anyway.
        Socket s = new Socket();
        if (clientBindAddress != null && !clientBindAddress.isEmpty())
            s.bind(new InetSocketAddress(clientBindAddress, 0));
        setSocketOptions(s);
        int timeout = connectTimeout > 0 ? connectTimeout : remote.connectTimeout;
        s.connect(new InetSocketAddress(remote.getHostname(), remote.getPort()), timeout);
        String[] suites = remote.isTls() ? remote.tlsCipherSuites : tlsCipherSuites;
        if (remote.isTls() || (protocol == Protocol.SYSLOG_TLS || remote.protocol == Protocol.SYSLOG_TLS)) {
            Device d = device != null ? device : remote.device;
            SSLContext ctx = d != null ? d.sslContext() : SSLContext.getDefault();
            SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(s, remote.getHostname(), remote.getPort(), true);
            enableTls(ssl.getSupportedProtocols(), ssl.getSupportedCipherSuites(), suites, ssl);
            ssl.startHandshake();
            return ssl;
        }
        return s;
    }

    private static void enableTls(String[] supportedProtocols, String[] supportedSuites, String[] wanted, Object sock)
            throws IOException {
        List<String> protos = new ArrayList<String>();
        for (String p : TLS_PROTOCOLS)
            if (Arrays.asList(supportedProtocols).contains(p))
                protos.add(p);
        List<String> suites = new ArrayList<String>();
        for (String s : wanted)
            if (Arrays.asList(supportedSuites).contains(s))
                suites.add(s);
        if (wanted.length > 0 && suites.isEmpty())
            throw new IOException("None of the TLS cipher suites " + Arrays.toString(wanted) + " is supported");
        if (sock instanceof SSLSocket) {
            ((SSLSocket) sock).setEnabledProtocols(protos.toArray(new String[0]));
            if (!suites.isEmpty())
                ((SSLSocket) sock).setEnabledCipherSuites(suites.toArray(new String[0]));
        } else {
            ((SSLServerSocket) sock).setEnabledProtocols(protos.toArray(new String[0]));
            if (!suites.isEmpty())
                ((SSLServerSocket) sock).setEnabledCipherSuites(suites.toArray(new String[0]));
        }
    }

    /** Starts listening (DICOM protocol, port set, installed); accepted sockets go to the device. */
    synchronized boolean bind() throws IOException, GeneralSecurityException {
        if (server != null || !isServer() || !isInstalled() || protocol != Protocol.DICOM)
            return false;
        ServerSocket ss;
        if (isTls()) {
            SSLServerSocket sss = (SSLServerSocket) device.sslContext().getServerSocketFactory().createServerSocket();
            enableTls(sss.getSupportedProtocols(), sss.getSupportedCipherSuites(), tlsCipherSuites, sss);
            ss = sss;
        } else {
            ss = new ServerSocket();
        }
        ss.setReuseAddress(true);
        String host = hostname == null || hostname.isEmpty() ? "0.0.0.0" : hostname;
        ss.bind(new InetSocketAddress(host, port));
        server = ss;
        final ServerSocket listening = ss;
        device.execute(new Runnable() {
            @Override
            public void run() {
                acceptLoop(listening);
            }
        });
        return true;
    }

    private void acceptLoop(ServerSocket ss) {
        while (server == ss) {
            final Socket s;
            try {
                s = ss.accept();
            } catch (IOException e) {
                break;
            }
            try {
                setSocketOptions(s);
            } catch (IOException e) {
                // keep the defaults
            }
            device.execute(new Runnable() {
                @Override
                public void run() {
                    Association.accept(Connection.this, s);
                }
            });
        }
    }

    synchronized void unbind() {
        ServerSocket ss = server;
        server = null;
        if (ss != null) {
            try {
                ss.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    @Override
    public String toString() {
        return "Connection[" + commonName + " " + hostname + ":" + port + " " + protocol + (isTls() ? " TLS" : "") + "]";
    }
}
