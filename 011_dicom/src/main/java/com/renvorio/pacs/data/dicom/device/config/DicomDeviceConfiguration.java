/*
 * Reads the DICOM device section of the configuration tree and builds a dcm4che Device with its
 * network connections and application entities, binding the connections the first time the device
 * is requested. The constructor has every service provider register in one DicomServiceRegistry,
 * which becomes the DIMSE request handler of the configured AEs. createDevice must create the
 * connections before the AEs, because each AE finds its connections by common name in
 * localConnection. AEs can also be added later at runtime, reusing those connections, and the
 * class keeps the default AET, the remote implementation version names and the user identity
 * negotiation type for other callers.
 */
package com.renvorio.pacs.data.dicom.device.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.dicom.config.DicomConfigurationFactory;
import com.renvorio.pacs.data.dicom.device.DicomServiceFactory;
import com.renvorio.pacs.data.dicom.device.IDicomService;
import com.renvorio.pacs.data.dicom.transfercapability.TransferCapabilityFactory;
import com.renvorio.pacs.data.shared.certificate.CertificateFactory;
import com.renvorio.pacs.data.shared.certificate.ICertificateProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.Pattern;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Issuer;
import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.AssociationMonitor;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.Device;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.AAssociateAC;
import org.dcm4che3.net.pdu.AAssociateRJ;
import org.dcm4che3.net.pdu.UserIdentityRQ;
import org.dcm4che3.net.service.DicomServiceRegistry;

/**********************************************************************************/
/* Class Name: DicomDeviceConfiguration                                           */
/* Description: This class reads the dicom config properties and builds the       */
/*              DICOM network device from them                                    */
/**********************************************************************************/
public class DicomDeviceConfiguration
{

    // Type of user identity negotiation
	private static enum DicomAuthentication
    {
        /**
         * Parsed with valueOf, so the configured UserIdentityNegotiation value must match one of
         * these names exactly, including case.
         */
        USERNAME, USERPASSWORD, NO
    }
	
	private static final ALogger log = ALogger.getLogger(DicomDeviceConfiguration.class);

	/**
	 * Used both to fetch the node and as a prefix for absolute key lookups in ConfigListener.
	 */
	private String ROOT = "listtext.dicom.device.config";

	private Device device;

	private IConfigurationProvider config; // dicom config file

	private IConfigurationProvider root;

	/**
	 * Null until the device is created; then holds the first configured AE title, or the one
	 * flagged isDefault.
	 */
	private String defaultAET = null;

	/**
	 * Filled by the association monitor, keyed by remote AET; a later association with the same
	 * AET replaces the earlier name.
	 */
	private final Map<String, String> implVersionNames = new HashMap<>();

    private ConfigListener listener;

    private DicomServiceRegistry mainRegistry;
    
    /**
     * Filled by createDevice in configuration order and attached to every AE created at runtime.
     */
    private List<Connection> localConnection = null;
    
    /**
     * Stays null unless UserIdentityNegotiation parses; getUserIdentity treats null like NO.
     */
    private DicomAuthentication authenticationType = null;

    /** Supported cipher-suites */
    private static final String[] CIPHER_SUITES = { "TLS_RSA_WITH_AES_128_CBC_SHA" }; 

	// Instantiation of the class
	public DicomDeviceConfiguration() {
	    this.config = ConfigurationProviderFactory.getConfig();
        this.root = config.getNode(ROOT);
        this.listener = new ConfigListener();
        this.mainRegistry = new DicomServiceRegistry();
        this.localConnection = new ArrayList<>(2);

		// Handlers are registered before any AE exists, since AEs receive this registry as their
		// DIMSE handler when they are created.
		List<IDicomService> dicomServiceProvider = DicomServiceFactory.getInstance().getDicomServiceProvider();
		for (IDicomService dsp : dicomServiceProvider)
			dsp.registerIn(mainRegistry);
	}

	/**
	 * Get configured DicomServiceRegistry
	 * This Registry holds all configured service implementations
	 * 
	 */
	public synchronized DicomServiceRegistry getRegistry()
    {
        return mainRegistry;
    }
	
	/**
	 * Get configured Dicom network device.
	 * Always returns the same Device, created just on the first access
	 * 
	 */
	public synchronized Device getDevice()
	{
        // Synchronized lazy creation, so concurrent first callers share one Device; once assigned
        // the field is never rebuilt, even if binding below failed.
        if (device == null)
        {
            try
            {
                device = createDevice();
                // With a SynchronousQueue each task goes straight to a thread, and a new thread
                // starts when none is idle; idle threads, the core one included, end after 15
                // seconds.
                final ThreadPoolExecutor service = new ThreadPoolExecutor(1, Integer.MAX_VALUE, 15, TimeUnit.SECONDS,
                                new SynchronousQueue<Runnable>());
                service.allowCoreThreadTimeOut(true);
                device.setExecutor(service);
                device.setScheduledExecutor(Executors.newSingleThreadScheduledExecutor());
                device.setAssociationMonitor(new DicomAssociationMonitor());
                device.setInstalled(true);
                // A port already in use surfaces here as an IOException, possibly as a
                // BindException or wrapping one.
                device.bindConnections();
            }
            catch (final IOException e)
            {
                // Only a port that is already in use is fatal; other errors are logged
                log.error("Error on activating device", e); //$NON-NLS-1$
                // Only a BindException, or one wrapped exactly one level deep, is rethrown; any
                // other IOException is only logged and the partly set up device is returned.
                if (e instanceof BindException)
                {
                    throw new IllegalStateException(e);
                }
                if (e.getCause() instanceof BindException)
                {
                    throw new IllegalStateException(e.getCause());
                }
            }
            catch (final GeneralSecurityException e)
            {
                log.error("Error on activating device", e); //$NON-NLS-1$
            }
        }
		return device;
	}

	public String getDefaultAET()
	{
		return defaultAET;
	}

	public String getImplVersionName(String remoteAET)
	{
		return implVersionNames.get(remoteAET);
	}

    /**
     * Registers an association acceptor AE at runtime.
     * Needed if the AE was unknown during configuration
     * 
     * @param aet
     */
	public void registerAssociationAcceptorAE(String aet)
	{
        // A blank AET is ignored and no AE is created.
        if (StringUtils.isBlank(aet))
        {
            return;
        }

        // Both initiator and acceptor capabilities are requested, because the AE may end up in
        // either role.
        List<TransferCapability> transferCapabilities = TransferCapabilityFactory.getInstance().getTransferCapabilities(true, true);

        ApplicationEntity nae = getDevice().getApplicationEntity(aet);
        if (nae == null)
        {
            // New AEs get the shared registry as handler; an existing initiator-only AE is
            // switched to acceptor and given the capabilities, and an existing acceptor is left
            // unchanged.
            nae = createNetworkApplicationEntity(aet, true, transferCapabilities);
            nae.setDimseRQHandler(mainRegistry);
        }
        else if (!nae.isAssociationAcceptor())
        {
            nae.setAssociationAcceptor(true);
            for (TransferCapability tc : transferCapabilities)
            {
                nae.addTransferCapability(tc);
            }
        }
	}

	/**
	 * Create new ApplicationEntity at runtime with AET
	 * If the ApplicationsEntity already exists, they will returned
	 * 
	 * @param aet
	 * @param isAcceptor
	 * @param capabilities
	 */
	public ApplicationEntity createNetworkApplicationEntity(String aet, boolean isAcceptor, List<TransferCapability> capabilities)
    {
        // An existing AE is returned as it is, ignoring isAcceptor and capabilities.
        ApplicationEntity naeNew = getDevice().getApplicationEntity(aet);
        if (naeNew != null)
        {
            return naeNew; // already exists
        }
        
        naeNew = new ApplicationEntity(aet);
        if (capabilities != null)
        {
            for (TransferCapability tc : capabilities)
            {
                naeNew.addTransferCapability(tc);
            }
        }
        naeNew.setAssociationAcceptor(isAcceptor);
        // Runtime AEs are always initiators, whatever isAcceptor says.
        naeNew.setAssociationInitiator(true);

        for (Connection conn : localConnection) // already configured connections
        {
            naeNew.addConnection(conn);
        }
        // No DIMSE handler is set here; callers that need one set it afterwards, as
        // registerAssociationAcceptorAE does.
        getDevice().addApplicationEntity(naeNew);
        log.info("Added new Network Application Entity with:" + aet);

        return naeNew;
    }

	public List<Connection> getLocalConnections()
	{
	    return localConnection;
	}
	
	public Connection getFirstLocalConnection()
	{
	    // Throws IndexOutOfBoundsException if no NetworkConnection is configured.
	    return localConnection.get(0);
	}
	
	private Device createDevice()
	{
		IConfigurationList naecl = root.getList("NetworkApplicationEntity");
		IConfigurationList nccl = root.getList("NetworkConnection");
		// The Device node is read first so that its Installed flag can serve as the default for
		// the connections.
		Device dev = createDevice(root.getNode("Device"));

		// Connections must be filled in before the AE loop, since AE creation resolves
		// NetworkConnectionReference against localConnection.
		for (IConfigurationProvider cp : nccl)
		{
			Connection nConnection = createNetworkConnection(cp, dev.isInstalled());
			localConnection.add(nConnection);
			dev.addConnection(nConnection);
		}
		List<ApplicationEntity> nael = new ArrayList<>();
		
		for (Map.Entry<String, IConfigurationProvider> el : naecl.getChildrenItems().entrySet())
		{
			createAndRegisterNetworkApplicationEntity(el.getValue(), dev, nael);
		}

		for (Connection nc : localConnection)
		{
			String hostAddress = null;
			try
			{
				// Name resolution is only for the log line; an unknown host is logged with an
				// empty address.
				hostAddress = InetAddress.getByName(nc.getHostname()).toString();
			}
			catch (UnknownHostException e)
			{
				hostAddress = "";
			}
			log.info("NetworkConnection [" + nc.getCommonName() + "] - Host: " + hostAddress + " - Port: " + nc.getPort());
		}
		
		for (ApplicationEntity nae : nael)
		{
			log.info("ApplicationEntity - AET: " + nae.getAETitle() + " - Acceptor: " + nae.isAssociationAcceptor() + " - Initiator: "
					+ nae.isAssociationInitiator());
		}
		
		log.info("--- Device --- (end)");
		return dev;
	}
	
    private class DicomAssociationMonitor implements AssociationMonitor
    {

        public void onAssociationFailed(Association as, Throwable e)
        {
            // ignore
        }

        @Override
        public void onAssociationEstablished(Association as)
        {

            String remoteAET = as.getRemoteAET();
            AAssociateAC associateAC = as.getAAssociateAC();
            // Nothing is stored when either the remote AET or the accept PDU is missing.
            if (remoteAET != null && associateAC != null)
            {
                implVersionNames.put(remoteAET, associateAC.getImplVersionName());
            }
        }

        @Override
        public void onAssociationAccepted(Association as)
        {

        }

        @Override
        public void onAssociationRejected(Association as, AAssociateRJ aarj)
        {

        }

    }

	private class ConfigListener implements IConfigurationChangeListener
	{

		@Override
		public void configurationChanged(String path)
		{
			// Re-reads the absolute key on every change; unlike createDevice, no windows-1252
			// fallback is applied, so a removed key sets the charset to null.
			if (config.exists(ROOT + ".Device.CharacterSet"))
				DicomConfigurationFactory.getConfiguration().setDefaultCharacterSet(
						config.getString(ROOT + ".Device.CharacterSet"));
			else
				DicomConfigurationFactory.getConfiguration().setDefaultCharacterSet(null);
		}
	}

	private Device createDevice(IConfigurationProvider cp)
	{
		// DeviceName is required.
		Device dev = new Device(cp.getString("DeviceName"));

		String charset = getOptional(cp, "CharacterSet");
		log.info("Computer's default character set:" + Charset.defaultCharset().displayName());
		// Example: no CharacterSet and a JVM default of windows-1252 give "ISO_IR 100"; with any
		// other default, null is set.
		if (charset == null && Charset.defaultCharset().displayName().equals("windows-1252"))
		{
			charset = "ISO_IR 100";
		}
		DicomConfigurationFactory.getConfiguration().setDefaultCharacterSet(charset);
		log.info("Setting the input character set to:" + charset);

		// Later edits of CharacterSet reach ConfigListener, which updates the default character
		// set.
		cp.registerConfigurationChangeListener("CharacterSet", listener);

		try
		{
			// If Installed cannot be read, the error is logged and the device keeps its prior
			// installed state.
			dev.setInstalled(cp.getBoolean("Installed"));
		}
		catch (Exception e)
		{
			log.error("Could not install device" , e); 
		}
		
		dev.setDescription(getOptional(cp, "Description"));
		dev.setManufacturer(getOptional(cp, "Manufacturer"));
		dev.setManufacturerModelName(getOptional(cp, "ManufacturerModelName"));
		dev.setSoftwareVersions(getOptionalStrings(cp, "SoftwareVersion"));
		dev.setStationName(getOptional(cp, "StationName"));
		dev.setDeviceSerialNumber(getOptional(cp, "DeviceSerialNumber"));
		dev.setPrimaryDeviceTypes(getOptionalStrings(cp, "PrimaryDeviceType"));
		dev.setInstitutionNames(getOptionalStrings(cp, "InstitutionName"));
		dev.setInstitutionAddresses(getOptionalStrings(cp, "InstitutionAddress"));
		dev.setInstitutionalDepartmentNames(getOptionalStrings(cp, "InstitutionalDepartmentName"));
		String issuer = getOptional(cp, "IssuerOfPatientID");
		if (issuer != null)
			dev.setIssuerOfPatientID(new Issuer(issuer));

		// TLS setup from the certificate provider
		try
		{
			// Any failure while reading trust, keys or pin is logged and the device is returned
			// without the remaining TLS settings.
			ICertificateProvider cf = CertificateFactory.getProvider();
			if (cf != null)
			{
				dev.setTrustManager(cf.getTrustManager());
				// The provider's key manager is installed on the device when the provider
				// supplies one.
				KeyManager km = cf.getKeyManager();
				if (km != null)
				{
					dev.setKeyManager(km);
				}
				char[] pass = cf.getKeyPairPassword();
				if (pass != null)
				{
					dev.setKeyStoreKeyPin(new String(pass));
				}
			}
		}
		catch (Exception e)
		{
			log.error("Inititialization of DICOM TLS failed", e); 	
		}
		
		return dev;
	}

	private void createAndRegisterNetworkApplicationEntity(IConfigurationProvider aeConfig, Device dev, List<ApplicationEntity> allAEs)
    {
        ApplicationEntity nae = createNetworkApplicationEntity(aeConfig);
        dev.addApplicationEntity(nae);

        // Every AE from configuration handles incoming DIMSE requests through the shared registry.
        nae.setDimseRQHandler(mainRegistry);
        allAEs.add(nae);
    }

	private ApplicationEntity createNetworkApplicationEntity(IConfigurationProvider cp)
    {
        ApplicationEntity nae = new ApplicationEntity(cp.getString("AETitle"));
        nae.setDescription(getOptional(cp, "Description"));
        // AssociationAcceptor and AssociationInitiator are required; Installed defaults to true.
        nae.setAssociationAcceptor(cp.getBoolean("AssociationAcceptor"));
        nae.setAssociationInitiator(cp.getBoolean("AssociationInitiator"));
        nae.setSupportedCharacterSets(getOptionalStrings(cp, "SupportedCharacterSet"));
        nae.setInstalled(cp.exists("Installed") ? cp.getBoolean("Installed") : true);

        // Each reference is matched against connection common names; a reference with no match is
        // skipped, and every connection sharing that name is attached.
        String nccnl[] = getMandatoryStrings(cp, "NetworkConnectionReference");
        for (String nccn : nccnl)
        {
            for (Connection nc : localConnection)
            {
                if (nccn.equals(nc.getCommonName()))
                {
                    nae.addConnection(nc);
                }
            }
        }

        // Capabilities depend on the roles just set, so the roles must be assigned before this
        // call.
        List<TransferCapability> tcs = TransferCapabilityFactory.getInstance().getTransferCapabilities(nae.isAssociationInitiator(), nae.isAssociationAcceptor());
        
        for (TransferCapability tc : tcs)
        {
            nae.addTransferCapability(tc);
        }
        
        // Read from the root node, not the AE node, so the same value is parsed again for each AE;
        // a value that fails to parse logs a warning and keeps the earlier type.
        if (root.exists("UserIdentityNegotiation"))
        {
            String type = root.getString("UserIdentityNegotiation");
            try {
                authenticationType = DicomAuthentication.valueOf(type);
            } catch (Exception e) {
                log.warn("Could not parse authentication", e);
            }
        }

        // an AE flagged isDefault becomes the default; otherwise the first AE is used
        if (cp.exists("isDefault") && cp.getBoolean("isDefault"))
        {
            defaultAET = nae.getAETitle();
        }
        // Example: AEs A then B with isDefault gives A after the first call and B after the
        // second; if several are flagged, the last flagged wins.
        if (defaultAET == null)
            defaultAET = nae.getAETitle();
        return nae;
    }

	private Connection createNetworkConnection(IConfigurationProvider cp, boolean installed)
	{
		Connection nc = new Connection();
		nc.setCommonName(cp.getString("CommonName"));
		nc.setHostname(cp.exists("Hostname")? cp.getString("Hostname") : "0.0.0.0");

		nc.setTlsCipherSuites(getOptionalStrings(cp, "TLSCipherSuite"));
		
		try
		{
			// A connection's own Installed flag overrides the device default passed in.
			nc.setInstalled(cp.exists("Installed")? cp.getBoolean("Installed") : installed);
		}
		catch (Exception e)
		{
			log.error("Installing Connection failed", e);
		}

		// Numeric values are read as long and cast to int, so a value outside the int range is
		// truncated.
		if (cp.exists("Port"))
			nc.setPort((int) cp.getLong("Port"));
		
		if (cp.exists("Hostname"))
			nc.setHostname(cp.getString("Hostname"));

		if (cp.exists("AcceptTimeout"))
			nc.setAcceptTimeout((int) cp.getLong("AcceptTimeout"));
		if (cp.exists("ConnectTimeout"))
			nc.setConnectTimeout((int) cp.getLong("ConnectTimeout"));
		if (cp.exists("IdleTimeout"))
			nc.setIdleTimeout((int) cp.getLong("IdleTimeout"));
		if (cp.exists("ReleaseTimeout"))
			nc.setReleaseTimeout((int) cp.getLong("ReleaseTimeout"));
		if (cp.exists("RequestTimeout"))
			nc.setRequestTimeout((int) cp.getLong("RequestTimeout"));
		if (cp.exists("DimseRspTimeout"))
			nc.setResponseTimeout((int) cp.getLong("DimseRspTimeout"));
		if (cp.exists("RetrieveRspTimeout"))
			nc.setRetrieveTimeout((int) cp.getLong("RetrieveRspTimeout"));
		if (cp.exists("SendBufferSize"))
			nc.setSendBufferSize((int) cp.getLong("SendBufferSize"));
		if (cp.exists("ReceiveBufferSize"))
			nc.setReceiveBufferSize((int) cp.getLong("ReceiveBufferSize"));
		if (cp.exists("SocketCloseDelay"))
			nc.setSocketCloseDelay((int) cp.getLong("SocketCloseDelay"));
		if (cp.exists("TCPNoDelay"))
			nc.setTcpNoDelay(cp.getBoolean("TCPNoDelay"));
		// Secure true replaces any TLSCipherSuite list read above with CIPHER_SUITES.
		if (cp.exists("Secure") && cp.getBoolean("Secure"))
		{
			nc.setTlsCipherSuites(CIPHER_SUITES);
		}

		// The dicom.port system property overrides the port of every connection, including a
		// configured Port; a non-numeric value throws NumberFormatException out of device
		// creation.
		if (System.getProperty("dicom.port") != null)
		{
			nc.setPort(Integer.parseInt(System.getProperty("dicom.port")));
			log.info("Dicom port overriden by command line");
		}
		return nc;
	}

	private String getOptional(IConfigurationProvider cp, String key)
	{
		if (!cp.exists(key))
			return null;
		return cp.getString(key);
	}

	private String[] getOptionalStrings(IConfigurationProvider cp, String key)
	{
		// Returns an empty array, never null, for a missing key.
		if (!cp.exists(key))
			return new String[0];
		return Pattern.COMMA.split(cp.getString(key));
	}

	private String[] getMandatoryStrings(IConfigurationProvider cp, String key)
	{
		return Pattern.COMMA.split(cp.getString(key));
	}

    // User identity of the current login for association negotiation
    public UserIdentityRQ getUserIdentity()
    {

        // A null result means no user identity is sent in the association request.
        if (authenticationType == null || authenticationType == DicomAuthentication.NO)
        {
            return null;
        }

        // The user ID comes from the current login information for both USERNAME and USERPASSWORD.
        String userID = URLProviderFactory.getProvider().getLoginInformation().getUserID();
        if (authenticationType == DicomAuthentication.USERPASSWORD)
        {
            String password = URLProviderFactory.getProvider().getLoginInformation().getPassword();
            return new UserIdentityRQ(userID, password.toCharArray());
        }
        else
        {
            // USERNAME sends only the user ID, with a positive response requested.
            return new UserIdentityRQ(userID, true);
        }
    }
     
}
