package com.renvorio.pacs.base.util;

import com.renvorio.pacs.base.Messages;
import com.renvorio.pacs.core.ApplicationType;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.core.app.ApplicationInformationFactory;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.LoginManager;
import com.renvorio.pacs.tools.TempDirectoryProvider;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;
import java.security.CodeSource;
import java.util.Date;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.Version;

/**
 * Identity and mode flags of the running product.
 * <p>
 * The application type, name and version come from the contributed {@link IApplicationInformation}
 * (the CD viewer contributes one); without one the product is the full viewer and the version is the
 * one of the bundle holding this class. The mode flags given at start (as <tt>key=value</tt> program
 * arguments, which the login turns into system properties) are read from the system properties.
 */
@SuppressWarnings("nls")
public final class Product {

	private static final ALogger log = ALogger.getLogger(Product.class);

	/**
	 * System properties of the start modes.
	 */
	public static final String PROPERTY_EMERGENCY = "emergency";
	public static final String PROPERTY_AUTO_TESTS = "autotests";
	public static final String PROPERTY_PASTA = "pasta";

	private static final String PRODUCT_GROUP_NAME = "ImpaxEE";
	private static final String DEFAULT_PRODUCT_NAME = "ImpaxEE";
	private static final String PRODUCT_VENDOR = "Renvorio";
	private static final String VENDOR_ADDRESS = "Renvorio";
	private static final String VENDOR_WEBSITE = "www.renvorio.com";
	private static final String DIAGNOSTIC_DESKTOP = "diagnostic";
	private static final String UNRELEASED_QUALIFIER = "SNAPSHOT";
	private static final String DEVELOPMENT_QUALIFIER = "qualifier";

	private static IApplicationInformation applicationInformation;
	private static boolean applicationInformationRead = false;

	private static Version version;
	private static Date buildDate;

	private Product() {
	}

	/**
	 * The contributed application information, read once; null when none is contributed.
	 */
	private static synchronized IApplicationInformation getApplicationInformation() {
		// The flag is set before the lookup, so a lookup that throws is not retried and null stays
		// the answer for the rest of the run.
		if (!applicationInformationRead) {
			applicationInformationRead = true;
			try {
				applicationInformation = ApplicationInformationFactory.getInstance().getApplicationInformation();
			} catch (RuntimeException e) {
				log.warn("No application information available, running as full viewer: " + e);
			}
		}
		return applicationInformation;
	}

	private static ApplicationType getApplicationType() {
		IApplicationInformation info = getApplicationInformation();
		// Without information or without a type, the full viewer type applies.
		if (info == null || info.getType() == null) {
			return ApplicationType.ImpaxEE;
		}
		return info.getType();
	}

	/**
	 * The version of the product: the one of the application information, else the one of the bundle
	 * holding this class, else the implementation version of its package, else 0.0.0.
	 */
	private static synchronized Version getVersion() {
		// The version is cached after the first call, including when it ended up as 0.0.0.
		if (version == null) {
			String text = null;
			IApplicationInformation info = getApplicationInformation();
			if (info != null) {
				text = info.getVersion();
			}
			if (text == null) {
				Bundle bundle = FrameworkUtil.getBundle(Product.class);
				if (bundle != null) {
					text = bundle.getVersion().toString();
				}
			}
			if (text == null && Product.class.getPackage() != null) {
				text = Product.class.getPackage().getImplementationVersion();
			}
			try {
				// '-' becomes '.', so "1.2.3-SNAPSHOT" parses as 1.2.3 with qualifier SNAPSHOT.
				// "1.2-SNAPSHOT" becomes "1.2.SNAPSHOT", which is not a valid version and ends up
				// as 0.0.0 instead of failing.
				version = text == null ? Version.emptyVersion : Version.parseVersion(text.trim().replace('-', '.'));
			} catch (IllegalArgumentException e) {
				log.warn("Unreadable product version " + text);
				version = Version.emptyVersion;
			}
		}
		return version;
	}

	/**
	 * The date the product's code was built: the time stamp of the file (jar or folder) it was loaded
	 * from, else now.
	 */
	private static synchronized Date getBuildDate() {
		if (buildDate == null) {
			long time = 0;
			try {
				CodeSource source = Product.class.getProtectionDomain().getCodeSource();
				URL location = source == null ? null : source.getLocation();
				// Only a file location yields a time stamp. Any other protocol, or a time of 0,
				// gives the time of the first call.
				if (location != null && "file".equals(location.getProtocol())) {
					time = new File(location.toURI()).lastModified();
				}
			} catch (Exception e) {
				log.debug("No build date: " + e);
			}
			buildDate = time > 0 ? new Date(time) : new Date();
		}
		return buildDate;
	}

	private static boolean isSet(String property) {
		// Only "true", in any case, counts. A missing property or any other text is false.
		return Boolean.parseBoolean(System.getProperty(property));
	}

	/**
	 * @return true for the media (CD) viewer
	 */
	public static boolean isCDViewer() {
		return getApplicationType() == ApplicationType.ImpaxEECDViewer;
	}

	/**
	 * @return true for the reduced (clinical) version of the viewer
	 */
	public static boolean isReducedVersion() {
		return getApplicationType() == ApplicationType.ImpaxEEReduced;
	}

	/**
	 * @return true when the program runs under the automatic tests (test environment of the
	 *         application information or start argument <tt>autotests=true</tt>)
	 */
	public static boolean isRunningAutoTests() {
		IApplicationInformation info = getApplicationInformation();
		// Either source is enough to switch on the test mode.
		return (info != null && info.isTestEnvironment()) || isSet(PROPERTY_AUTO_TESTS);
	}

	/**
	 * @return true when the program runs without a display
	 */
	public static boolean isHeadless() {
		return GraphicsEnvironment.isHeadless();
	}

	/**
	 * @return true when started in emergency mode (start argument <tt>emergency=true</tt>): no
	 *         server is used
	 */
	public static boolean isInEmergencyMode() {
		return isSet(PROPERTY_EMERGENCY);
	}

	/**
	 * @return true when started in offline mode (file <tt>pacs/.offline</tt> in the configuration
	 *         area)
	 */
	public static boolean isInOfflineModus() {
		return LoginManager.isInOfflineModus();
	}

	/**
	 * @return true for the PASTA product (start argument <tt>pasta=true</tt>)
	 */
	public static boolean isPasta() {
		return isSet(PROPERTY_PASTA);
	}

	/**
	 * @return true when the product runs with reduced memory and threads: the CD viewer and the
	 *         reduced version
	 */
	public static boolean hasReducedResources() {
		return isCDViewer() || isReducedVersion();
	}

	/**
	 * @return true when the product is a medical device: the diagnostic desktop form
	 */
	public static boolean isMedicalDevice() {
		// This is a prefix match, so every desktop type starting with "diagnostic" is a medical
		// device.
		return TempDirectoryProvider.getDesktopType().startsWith(DIAGNOSTIC_DESKTOP);
	}

	/**
	 * @return true for a released build: a version stamped with a build qualifier; a version without
	 *         qualifier, with the unexpanded "qualifier" or with a SNAPSHOT qualifier is a development
	 *         build
	 */
	public static boolean isReleasedVersion() {
		String qualifier = getVersion().getQualifier();
		// 1.2.3.v42 is released. 1.2.3, 1.2.3.qualifier and 1.2.3.build-snapshot are not, because
		// the SNAPSHOT test ignores case and matches anywhere in the qualifier.
		return !qualifier.isEmpty() && !DEVELOPMENT_QUALIFIER.equalsIgnoreCase(qualifier)
				&& !qualifier.toUpperCase().contains(UNRELEASED_QUALIFIER);
	}

	/**
	 * @return the text appended to the product name and version of builds that are not released, an
	 *         empty string for released builds
	 */
	public static String getReleaseConstraintsText() {
		return isReleasedVersion() ? "" : Messages.getString("Product.ReleaseConstraints");
	}

	public static String getProductName() {
		IApplicationInformation info = getApplicationInformation();
		if (info != null && info.getName() != null) {
			return info.getName();
		}
		return DEFAULT_PRODUCT_NAME;
	}

	/**
	 * @return the name of the product family, the same for all its variants
	 */
	public static String getProductGroupName() {
		return PRODUCT_GROUP_NAME;
	}

	public static String getProductVendor() {
		return PRODUCT_VENDOR;
	}

	public static String getVendorAddress() {
		return VENDOR_ADDRESS;
	}

	public static String getVendorWebsite() {
		return VENDOR_WEBSITE;
	}

	/**
	 * @return major.minor.micro
	 */
	public static String getVersionString() {
		Version v = getVersion();
		// The qualifier is dropped, so 1.2.3.v42 gives "1.2.3".
		return v.getMajor() + "." + v.getMinor() + "." + v.getMicro();
	}

	/**
	 * @return the whole version, with the build qualifier
	 */
	public static String getLongVersionString() {
		return getVersion().toString();
	}

	/**
	 * @return the unique device identifier, or null when the product has none
	 */
	public static String getUDI() {
		// Always null: this product has no device identifier.
		return null;
	}

	/**
	 * The first and last release dates are both the build date.
	 */
	public static Date getFirstReleaseDate() {
		return getBuildDate();
	}

	public static Date getLastReleaseDate() {
		return getBuildDate();
	}

	/**
	 * @return the lowest version of the server's web services this product works with: the services
	 *         of the same major.minor release
	 */
	public static double getServicesVersionMinimum() {
		Version v = getVersion();
		// For example, version 3.4.1 gives 3.4.
		return Double.parseDouble(v.getMajor() + "." + v.getMinor());
	}

	/**
	 * @return the version of the server's web services recommended for this product
	 */
	public static double getServicesVersionRecommended() {
		// The recommended version is the same as the minimum.
		return getServicesVersionMinimum();
	}

	/**
	 * @param modelName a manufacturer model name, may be null
	 * @return true if the model name is the one this product writes into the objects it creates
	 */
	public static boolean isOwnModelName(String modelName) {
		// The model name is compared with the product name after trimming and ignoring case.
		return modelName != null && modelName.trim().equalsIgnoreCase(getProductName());
	}

	/**
	 * @param manufacturer a manufacturer, may be null
	 * @return true if the manufacturer is the one this product writes into the objects it creates
	 */
	public static boolean isOwnManufacturer(String manufacturer) {
		// The manufacturer is compared with the vendor after trimming and ignoring case.
		return manufacturer != null && manufacturer.trim().equalsIgnoreCase(getProductVendor());
	}
}
