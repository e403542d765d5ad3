/*
 * Keeps the licenses this workstation uses, keyed by product ID, and picks one of three sources in
 * the constructor. Offline, it reads a serialized file. It uses the license server, through the
 * abstract querySupported, claimLicense, unclaimLicense and ping hooks, when roles are supported,
 * no local license is preferred and emergency mode is off. Otherwise it reads a signed License.xml
 * from the working directory. getLicense returns cached entries and claims missing ones from the
 * server, rejecting tickets that fail their own check or name another product. releaseAllLicenses
 * returns server licenses and deletes the offline file when online; when offline it writes the
 * current licenses to that file, so the next offline start can read them back.
 */
package com.renvorio.pacs.base.lic;

import com.renvorio.pacs.base.lic.impl.DummyLicense;
import com.renvorio.pacs.base.lic.impl.LocalLicenseChecker;
import com.renvorio.pacs.base.lic.impl.MACReader;
import com.renvorio.pacs.base.lic.xml.License;
import com.renvorio.pacs.base.lic.xml.LicenseFileType;
import com.renvorio.pacs.base.lic.xml.LicensesType;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.StreamUtil;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Base license manager obtaining licenses from a license server, an offline file or a local license file.
 */
public abstract class AbstractLicenseManager implements LicenseManager {

	private static final ALogger log = ALogger.getLogger(AbstractLicenseManager.class);

	private static final String OFFLINE_LICENSE_FILE = ".offlineLic.xml";

	/**
	 * Applied while reading the offline file: only classes from the listed packages may be
	 * deserialized, and the trailing !* rejects every other class.
	 */
	private static final ObjectInputFilter OFFLINE_LICENSE_FILTER = ObjectInputFilter.Config.createFilter(
			"com.renvorio.pacs.base.lic.**;java.lang.*;java.util.*;java.math.*;javax.xml.datatype.*;"
					+ "com.sun.org.apache.xerces.internal.**;!*");

	/**
	 * Product IDs that requestDefaultLicenses turns into DummyLicense entries, limited to those
	 * the server reports as supported; being a set, a repeated ID is held once.
	 */
	private static final Set<String> DEFAULT_LICENSES = new HashSet<String>(Arrays.asList(
			"WORKLIST",
			"MULTI_MONITOR",
			"UPS_REPORTING",
			"XDSI",
			"TEACHING_FILES",
			"SAVE_KO",
			"SAVE_SC",
			"SAVE_PR",
			"IMPORT",
			"DCMCDW_BURN",
			"DICOM_SEND",
			"DICOM_EXPORT",
			"LOCAL_BURN",
			"LOCAL_BURN",
			"IMAGE_EXPORT",
			"POWERPOINT_EXPORT",
			"MULTI_PATIENT_DISPLAY")
	);

	/**
	 * setOffline can change this after construction, which switches releaseLicense and
	 * releaseAllLicenses between returning licenses to the server and keeping or storing them.
	 */
	protected boolean isOffline = false;

	/**
	 * Once set by initLocal, getLicense never claims from the server and releaseLicense never
	 * unclaims.
	 */
	private boolean isLocal;
	private boolean uniqueHost = true; // by default only one instance is allowed on an IP address

	private String role;
	private String ip; // own IP
	private String mac; // own MAC
	private String sessionID;
	/**
	 * Stays empty until a source fills it; the offline path puts in a mutable HashSet, while the
	 * local and server paths put in unmodifiable sets.
	 */
	private Set<String> supportedIDs = Collections.emptySet();
	private String user;
	/**
	 * Cache of granted licenses by product ID; the public methods that change it are synchronized.
	 */
	private HashMap<String,ILicense> licenses = new HashMap<>();

	/**
	 * ip, mac and user are set before a source is chosen because the server path passes them to
	 * claimLicense.
	 */
	protected AbstractLicenseManager(boolean isOffline) {
		this.isOffline = isOffline;
		ip = determineMachine();
		mac = MACReader.getInstance().getMAC();
		user = URLProviderFactory.getProvider().getLoginInformation().getUserID();
		log.info("Current MAC Adress for Licensing:{}", mac);

		// random session ID
		long seed = new SecureRandom().nextLong();
		sessionID = Long.toHexString(seed);

		if (isOffline) {
			File offline = getOfflineLicenseFile();
			if (offline.exists()) {
				initOffline(offline);
			}
		} else if (ConfigurationProviderFactory.getConfig().isSupportingRoles() && !isLocalLicenseActivated()
				&& !Product.isInEmergencyMode()) {
			IURLProvider urlProvider = URLProviderFactory.getProvider();
			role = urlProvider.getLoginInformation().getRole();
			supportedIDs = querySupported(mac, role);
			requestDefaultLicenses();

			if (sessionID != null) {
				startPinging(sessionID);
			}
		} else {
			initLocal();
		}
	}

	/**
	 * Uses the local host's IP address; if the host name cannot be resolved, it falls back to a
	 * fixed workstation label.
	 */
	private static String determineMachine() {
		try {
			InetAddress local = InetAddress.getLocalHost();
			String localS = local.getHostAddress();
			return localS;
		} catch (UnknownHostException ex) {
		}
		return "DU WORKSTATION";
	}

	abstract Set<String> querySupported(String mac, String role);

	abstract ILicense claimLicense(String productID, String ip, String mac, String role, String sessionID, String user);

	abstract void unclaimLicense(String ticket, String product);

	abstract boolean ping(String session);

	/**
	 * A daemon thread, so it never keeps the JVM alive, pings every 45 seconds and stops at the
	 * first failed ping. An interrupt only cuts one sleep short and does not end the loop.
	 */
	private void startPinging(final String session) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(45000L);
					} catch (InterruptedException e) {
					}

					if (!ping(session)) {
						break;
					}
				}
				log.warn("Could not ping.");
			}
		});
		t.setDaemon(true);
		t.setName("LicensePinging");
		t.setPriority(Thread.MIN_PRIORITY);
		t.start();
	}

	@Override
	public void setUniqueHost(boolean uniqueHostFlag) {
		uniqueHost = uniqueHostFlag;
	}

	@Override
	public boolean isUniqueHost() {
		return uniqueHost;
	}

	/**
	 * Resolves to pacs/.offlineLic.xml under the Eclipse configuration location.
	 */
	protected static File getOfflineLicenseFile() {
		File config = new File(Platform.getConfigurationLocation().getURL()
				.getFile(), "pacs");
		File lic = new File(config, OFFLINE_LICENSE_FILE);
		return lic;
	}

	/**
	 * Keeps the default IDs that are also supported; for example, supported {WORKLIST, XDSI, FOO}
	 * yields WORKLIST and XDSI. Nothing is added unless the main product license is already
	 * cached, and each dummy shares its customer.
	 */
	private void requestDefaultLicenses() {
		Set<String> defaulClaimed = new HashSet<String>(DEFAULT_LICENSES);
		defaulClaimed.retainAll(supportedIDs);

		ILicense mainLicense = licenses.get(ILicense.MAIN_PRODUCT_LICENSE_ID);
		if (mainLicense == null) {
			return;
		}
		ILicenseCustomer customer = mainLicense.getLicenseCustomer();
		for (String license : defaulClaimed) {
			DummyLicense dummy = new DummyLicense(license, customer);
			licenses.put(license, dummy);
		}
	}

	/**
	 * Any exception ends reading and is logged, but licenses read before it stay in the map and in
	 * supportedIDs.
	 */
	private void initOffline(File offline) {
		try (InputStream fis = Files.newInputStream(offline.toPath());
			 ObjectInputStream ois = new ObjectInputStream(fis) ) {
			ois.setObjectInputFilter(OFFLINE_LICENSE_FILTER);
			supportedIDs = new HashSet<>();
			boolean isEOF = false;
			while (!isEOF) {
				isEOF = readUntilEOF(ois);
			}
		} catch (Exception e1) {
			log.error("Problem reading licenses", e1);
		}
	}

	/**
	 * Returns true only at end of stream; objects that are not ILicense are skipped.
	 */
	private boolean readUntilEOF(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		try {
			Object o = ois.readObject();
			if (o instanceof ILicense) {
				ILicense license = (ILicense) o;
				licenses.put(license.getID(), license);
				supportedIDs.add(license.getID());
			}
			return false;
		} catch (EOFException e) {
			return true;
		}
	}

	private boolean isLocalLicenseActivated() {
		return "true".equals(System.getProperty("preferLocalLicense"));
	}

	/**
	 * isLocal is set before the file checks, so even with no License.xml the server is never
	 * contacted.
	 */
	private void initLocal() {
		isLocal = true;
		Path licFile = Path.of("License.xml");
		if (!Files.exists(licFile)) {
			log.error("No local license available");
			return;
		}

		try (InputStream inputStream = Files.newInputStream(licFile)) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
			// The raw text is kept as well as the parsed tree, because LocalLicenseChecker
			// receives both.
			String content = StreamUtil.readStream(reader);
			Document doc = builder.parse(new InputSource(new StringReader(content)));
			LicenseFileType licenseFile = new LicenseFileType(doc.getDocumentElement());
			Set<String> supported = new HashSet<String>();
			Calendar cal = Calendar.getInstance();
			if (LocalLicenseChecker.checkLicense(content, licenseFile)) {
				LicensesType localLicense = licenseFile.getLicenses();
				for (License license : localLicense.getLicense()) {
					// A license with no due date is kept, and so is one whose due date is not
					// earlier than now. A due date one day in the past is dropped.
					if (license.getDueDate() == null || !license.getDueDate().toGregorianCalendar().before(cal)) { // accept valid licenses only
						licenses.put(license.getId(), new AgilityServicesLicense(localLicense.getIssuer(), license));
						supported.add(license.getId());
					}
				}
				// supportedIDs is replaced only when the file passes the check; on failure it
				// keeps its previous value.
				supportedIDs = Collections.unmodifiableSet(supported);
			} else {
				log.error("Found no valid license file");
			}
		} catch (Exception e) {
			log.error("Could not parse license file", e);
		}
	}

	@Override
	public synchronized void synchronizeLicenses(Set<String> productIds) {
		Set<String> toDelete = new HashSet<String>(licenses.keySet());
		for (String id : toDelete) {
			if (!productIds.contains(id)) {
				releaseLicense(id);
			}
		}

		for (String id : productIds) {
			if (!licenses.containsKey(id)) {
				getLicense(id);
			}
		}
	}

	@Override
	public synchronized ILicense getLicense(String productID) {
		ILicense ticket = licenses.get(productID);
		if (ticket!=null){
			return ticket;
		}
		
		if (!isLocal){	
			ticket = claimLicense(productID, ip, mac, role, sessionID, user);
		}
		if (ticket == null) {
			log.debug("License could not be obtained for:" + productID);
			return null;
		}

		if (!ticket.checkLicense()) {
			ALogger.getLogger(AgilityServicesLicenseManager.class).error(
					"Tampered ticket");
			return null;
		}
		
		if (!productID.equals((ticket.getLicenseInfo().getId()))){
			return null;
		}

		licenses.put(productID, ticket);
		return ticket;
	}




	/**
	 * Local and dummy licenses are never removed or unclaimed. Otherwise the entry is dropped from
	 * the cache before the server is told.
	 */
	private synchronized void releaseLicense(ILicense license) {
		if (isLocal || license instanceof DummyLicense) {
			return;
		}
		licenses.remove(license.getID());
		unclaimLicense(license.getTicket(), license.getID());
	}

	@Override
	public synchronized void releaseLicense(String productID) {
		// When offline, nothing is released, so the map still holds the licenses for
		// releaseAllLicenses to store.
		if (!isOffline) {
			ILicense lic = licenses.get(productID);
			if (lic != null){
				releaseLicense(lic);
			}
		}
	}

	@Override
	public synchronized void releaseAllLicenses() {
		File offlineLicense = getOfflineLicenseFile();
		if (!isOffline) {
			List<ILicense> toDelete = new LinkedList<ILicense>(licenses.values());
			for (ILicense lic : toDelete) {
				releaseLicense(lic);
			}

			if (offlineLicense.exists()) {
				if (!offlineLicense.delete()) {
					log.warn("Failed to delete offline license file on release");
				}
			}
		} else {
			// store to file
			List<ILicense> toStore = new LinkedList<ILicense>(licenses.values());
			// An existing offline file is never overwritten, so the first stored set is the one
			// read at the next offline start.
			if (!offlineLicense.exists()) {
				try (ObjectOutputStream oos = new ObjectOutputStream(Files.newOutputStream(offlineLicense.toPath()))) {
					for (ILicense lic : toStore) {
						oos.writeObject(lic);
					}
				} catch (Exception e) {
					log.error("Could not store licenses", e);
				}
			}
		}
		// Runs on both branches, so the cache is empty afterwards whether licenses were released
		// or stored.
		licenses.clear();
	}

	@Override
	public Iterable<String> getSupportedLicenseIDs() {
		return supportedIDs;
	}

	@Override
	public boolean isLicenseIDSupported(String name) {
		// A null set counts as supported here but as not present in isLicensePresent; the field
		// starts as an empty set.
		return supportedIDs != null ? supportedIDs.contains(name) : true;
	}

	@Override
	public boolean isLicensePresent(String id) {
		return (supportedIDs != null ? supportedIDs.contains(id) : false);
	}

	@Override
	public void setOffline(boolean offline) {
		isOffline = offline;
	}

}
