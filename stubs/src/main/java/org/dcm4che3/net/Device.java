/*
 * The project's replacement of org.dcm4che3.net.Device, written from the project's callers: a
 * DICOM device with its identity, connections, application entities, executors, association
 * monitor, TLS key/trust managers and device extensions.
 */
package org.dcm4che3.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.dcm4che3.data.Issuer;

public class Device {

    private String deviceName;
    private String description;
    private String manufacturer;
    private String manufacturerModelName;
    private String[] softwareVersions = {};
    private String stationName;
    private String deviceSerialNumber;
    private String[] primaryDeviceTypes = {};
    private String[] institutionNames = {};
    private String[] institutionAddresses = {};
    private String[] institutionalDepartmentNames = {};
    private Issuer issuerOfPatientID;
    private boolean installed = true;

    private Executor executor;
    private ScheduledExecutorService scheduledExecutor;
    private AssociationMonitor associationMonitor;
    private TrustManager trustManager;
    private KeyManager keyManager;
    private String keyStoreKeyPin;
    private SSLContext sslContext;

    private final List<Connection> connections = new ArrayList<Connection>();
    private final Map<String, ApplicationEntity> aes = new LinkedHashMap<String, ApplicationEntity>();
    private final List<DeviceExtension> extensions = new ArrayList<DeviceExtension>();

    public Device() {
    }

    public Device(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturerModelName() {
        return manufacturerModelName;
    }

    public void setManufacturerModelName(String manufacturerModelName) {
        this.manufacturerModelName = manufacturerModelName;
    }

    public String[] getSoftwareVersions() {
        return softwareVersions;
    }

    public void setSoftwareVersions(String... softwareVersions) {
        this.softwareVersions = softwareVersions;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String[] getPrimaryDeviceTypes() {
        return primaryDeviceTypes;
    }

    public void setPrimaryDeviceTypes(String... primaryDeviceTypes) {
        this.primaryDeviceTypes = primaryDeviceTypes;
    }

    public String[] getInstitutionNames() {
        return institutionNames;
    }

    public void setInstitutionNames(String... institutionNames) {
        this.institutionNames = institutionNames;
    }

    public String[] getInstitutionAddresses() {
        return institutionAddresses;
    }

    public void setInstitutionAddresses(String... institutionAddresses) {
        this.institutionAddresses = institutionAddresses;
    }

    public String[] getInstitutionalDepartmentNames() {
        return institutionalDepartmentNames;
    }

    public void setInstitutionalDepartmentNames(String... institutionalDepartmentNames) {
        this.institutionalDepartmentNames = institutionalDepartmentNames;
    }

    public Issuer getIssuerOfPatientID() {
        return issuerOfPatientID;
    }

    public void setIssuerOfPatientID(Issuer issuerOfPatientID) {
        this.issuerOfPatientID = issuerOfPatientID;
    }

    public boolean isInstalled() {
        return installed;
    }

    /** Uninstalling stops the listening connections; installing again does not rebind them. */
    public void setInstalled(boolean installed) {
        this.installed = installed;
        if (!installed)
            unbindConnections();
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public ScheduledExecutorService getScheduledExecutor() {
        return scheduledExecutor;
    }

    public void setScheduledExecutor(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }

    public AssociationMonitor getAssociationMonitor() {
        return associationMonitor;
    }

    public void setAssociationMonitor(AssociationMonitor associationMonitor) {
        this.associationMonitor = associationMonitor;
    }

    public TrustManager getTrustManager() {
        return trustManager;
    }

    public synchronized void setTrustManager(TrustManager trustManager) {
        this.trustManager = trustManager;
        sslContext = null;
    }

    public KeyManager getKeyManager() {
        return keyManager;
    }

    public synchronized void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
        sslContext = null;
    }

    public String getKeyStoreKeyPin() {
        return keyStoreKeyPin;
    }

    public void setKeyStoreKeyPin(String keyStoreKeyPin) {
        this.keyStoreKeyPin = keyStoreKeyPin;
    }

    /** TLS context from the device's key and trust managers (the JDK defaults where not set). */
    synchronized SSLContext sslContext() throws GeneralSecurityException {
        if (sslContext == null) {
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(keyManager != null ? new KeyManager[] { keyManager } : null,
                    trustManager != null ? new TrustManager[] { trustManager } : null, null);
            sslContext = ctx;
        }
        return sslContext;
    }

    public void addConnection(Connection conn) {
        conn.setDevice(this);
        connections.add(conn);
    }

    public boolean removeConnection(Connection conn) {
        conn.unbind();
        return connections.remove(conn);
    }

    public List<Connection> listConnections() {
        return connections;
    }

    public void addApplicationEntity(ApplicationEntity ae) {
        ae.setDevice(this);
        aes.put(ae.getAETitle(), ae);
    }

    public ApplicationEntity removeApplicationEntity(String aet) {
        return aes.remove(aet);
    }

    public ApplicationEntity getApplicationEntity(String aet) {
        return aes.get(aet);
    }

    public Collection<ApplicationEntity> getApplicationEntities() {
        return aes.values();
    }

    public Collection<String> getApplicationAETitles() {
        return aes.keySet();
    }

    public void addDeviceExtension(DeviceExtension ext) {
        ext.setDevice(this);
        extensions.add(ext);
    }

    public <T extends DeviceExtension> T getDeviceExtension(Class<T> clazz) {
        for (DeviceExtension ext : extensions)
            if (clazz.isInstance(ext))
                return clazz.cast(ext);
        return null;
    }

    /** Opens the listening sockets of the installed DICOM connections that have a port. */
    public void bindConnections() throws IOException, GeneralSecurityException {
        for (Connection conn : connections)
            conn.bind();
    }

    public void unbindConnections() {
        for (Connection conn : connections)
            conn.unbind();
    }

    /** Runs a task on the device's executor, or on a new daemon thread when none is set. */
    void execute(Runnable task) {
        // With no executor set, this stub starts a new daemon thread for the task, where dcm4che's
        // Device throws IllegalStateException.
        if (executor != null) {
            executor.execute(task);
        } else {
            Thread t = new Thread(task, "dicom-" + deviceName);
            t.setDaemon(true);
            t.start();
        }
    }

    @Override
    public String toString() {
        return "Device[" + deviceName + "]";
    }
}
