/*
 * Collects the third-party license texts shown from the About dialog. createLicenseMap walks the
 * AboutModel's bundles and keeps those whose name contains "thirdparty" or appears in a fixed
 * list. It gathers each kept bundle's LICENSE files under its Bundle-Name, then adds fixed
 * non-bundle modules whose license lives on the classpath. The result is a TreeMap, sorted by
 * display name. createMergedLicenseFile turns one map entry into a single temporary text file.
 */
package com.renvorio.pacs.listtext.lta.base.about;

import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.StreamUtil;
import com.renvorio.pacs.tools.TempDirectoryProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.resolver.BundleDescription;
import org.osgi.framework.Bundle;

public class LicenseMapFactory {

    public static final ALogger log = ALogger.getLogger(LicenseMapFactory.class);
	
	/**
	 * Matched as a case-sensitive substring of the bundle symbolic name.
	 */
	private static final String SEARCHSTRING = "thirdparty";
	
	  /**
     * A list of OSGi bundles from TP which do not include the pattern '{@value #SEARCHSTRING}' in their name
     */
    private static final Set<String> THIRDPARTY_TARGET_PLATFORM_PLUGINS = new HashSet<>(Arrays.asList(
            "org.apache.commons.codec",
            "org.apache.commons.io",
            "org.apache.commons.lang",
            "org.apache.commons.commons-text",
            "org.apache.james.apache-mime4j",
            "org.jboss.resteasy"));
    
    
    /**
     * THIRDPARTY modules which are not bundles, thus the license can not be found
     * in a bundle. Add the information which locate and name these license here.
     */
    private static final List<ThirdpartyModule> THIRDPARTY_MODULES = Arrays.asList(
            new ThirdpartyModule("activation", "JavaBeans Activation Framework"),
            new ThirdpartyModule("jaxb", "Java Architecture for XML Binding"),
            new ThirdpartyModule("jax-ws", "Java API for XML Web Services")
    );
    
    /**
     * Describes a license found on the classpath rather than inside a bundle, with its display
     * name as the map key.
     */
    private static class ThirdpartyModule {
        private final String licenseIdentifier;
        private final String description;
        
        ThirdpartyModule(String licenseIdentifier, String description) {
            this.licenseIdentifier = licenseIdentifier;
            this.description = description;
        }
        
        URL getLicenseURL() {
            // The leading slash resolves from the classpath root. For example, "jaxb" resolves to
            // /LICENSE.jaxb.txt.
            return getClass().getResource("/LICENSE." + licenseIdentifier + ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        
        String getDescription() {
            return description;
        }
    }
    
	
	 @SuppressWarnings("boxing")
	    public static Map<String, List<URL>> createLicenseMap(AboutModel about) {

	        // Keys are sorted alphabetically. A later put with the same name replaces the earlier
	        // URL list, including module entries that match a bundle name.
	        Map<String, List<URL>> tpLicenseMap = new TreeMap<>();
	        for (BundleDescription bundle : about.getInstalledBundles()) {
		
		String bundleName = bundle.getName();
		if(isThirdpartyPlugin(bundleName)) {
			// Bundles that the platform cannot return are skipped silently.
			Bundle osgiBundle = Platform.getBundle(bundleName);

	        if (osgiBundle != null) {
                // Searches the whole bundle recursively for names such as LICENSE.txt or
                // LICENSE-foo.txt.
                Enumeration<?> enumeration = osgiBundle.findEntries("/", "LICENSE*.txt", true); //$NON-NLS-1$ //$NON-NLS-2$
                
                // add some files w/o .txt extension like APACHE LICENSES
                if ((enumeration == null) && THIRDPARTY_TARGET_PLATFORM_PLUGINS.contains(bundleName)) {
                    // The plain "LICENSE" fallback applies only to the listed target-platform
                    // plugins, and only when no .txt match was found.
                    enumeration = osgiBundle.findEntries("/", "LICENSE", true); //$NON-NLS-1$ //$NON-NLS-2$
                }
                
                if (enumeration != null) {
                	List<URL> licenseList = new LinkedList<URL>();
                	while(enumeration.hasMoreElements()) {
                		licenseList.add((URL) enumeration.nextElement());
                	}
                	
                	// for html replace whitespaces
                	String key = (String) osgiBundle.getHeaders().get("Bundle-Name");
                	// For example, "Apache Commons IO" becomes "Apache&nbsp;Commons&nbsp;IO",
                	// which keeps the name on one line when shown as HTML.
                	key = key.replace(" ", "&nbsp;");
	                tpLicenseMap.put(key, licenseList);
                }
            }
		}    
	}
	
	// now also add the licenses of the modules which are not bundles
	for (ThirdpartyModule thirdpartyModule : THIRDPARTY_MODULES) {
        URL licenseURL = thirdpartyModule.getLicenseURL();
        if (licenseURL == null) {
            // A missing resource is logged and the module is left out of the map.
            log.warn("Missing license URL for {}", thirdpartyModule.getDescription()); //$NON-NLS-1$
        } else {
            tpLicenseMap.put(thirdpartyModule.getDescription(),
            		Collections.singletonList(licenseURL));
        }
	}
	return tpLicenseMap;
}
	
	private static boolean isThirdpartyPlugin(String bundleName) {
		// StringUtils.contains returns false for a null name, so such a bundle qualifies only
		// through the fixed set.
		return StringUtils.contains(bundleName, SEARCHSTRING) 
				|| THIRDPARTY_TARGET_PLATFORM_PLUGINS.contains(bundleName);
    }


	/**
	 * Concatenates the entry's license texts in list order, each followed by five line separators,
	 * into a temporary file removed when the JVM exits. On an IOException the error is logged and
	 * whatever file exists is still returned; that is null if creation failed, or possibly a
	 * partial file.
	 */
	public static File createMergedLicenseFile(Map.Entry<String, List<URL>> entry) {
		
		File mergedFile = null;
		// Holds the system property key, and the separator itself is read on each write.
		String lineSeparator = "line.separator";
		
		try {
			mergedFile = TempDirectoryProvider.createTemporaryFile("LICENSE", ".txt");
			mergedFile.deleteOnExit();
			
			try (FileWriter fw = new FileWriter(mergedFile)) {
				for (URL url : entry.getValue()) {
					InputStreamReader reader = new InputStreamReader(url.openStream());
					String license = StreamUtil.readStream(reader);
					
					fw.write(license);
					fw.write(System.getProperty(lineSeparator));
					fw.write(System.getProperty(lineSeparator));
					fw.write(System.getProperty(lineSeparator));
					fw.write(System.getProperty(lineSeparator));
					fw.write(System.getProperty(lineSeparator));
					reader.close();
				}
			}

		} catch (IOException e) {
			log.error("Error on merging license files", e);
		}
		return mergedFile;
	}
	
}
