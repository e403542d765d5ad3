/*
 * Builds, once per process, a trust store that joins the certificates of a trust store bundled as
 * a classpath resource with those of the Windows root certificate store. getInstance hands out one
 * lazily created instance. Its loadImpaxEETrustStore does the loading and merging on the first
 * successful call and caches the result in combinedKeystore. A failure in either source is logged,
 * and the other source is still used.
 */
package com.renvorio.pacs.login.certificate;

import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.dcm4che3.net.SSLManagerFactory;

public class ImpaxEECertificate {

	private final static ALogger log = ALogger.getLogger(ImpaxEECertificate.class);
	
	/**
	 * The JVM initialises this holder only when getInstance first touches it, so creation is lazy
	 * and thread-safe without explicit locking.
	 */
	private static class LazyHolder {
		private static final ImpaxEECertificate instance = new ImpaxEECertificate();
	}

	public static ImpaxEECertificate getInstance() {
		return LazyHolder.instance;
	}

	/**
	 * A null result is never kept as a cached value, so while it stays null each call repeats the
	 * whole load.
	 */
	private KeyStore combinedKeystore;
	
	private ImpaxEECertificate() {
		
	}

	
	/**
	 * Load the keystore containing the trusted certificates for the Impax EE product.
	 * The first time this method is called, the keystore is initialized from a resource file
	 * Subsequent calls will return the same keystore
	 * @return the merged keystore
	 */
	public synchronized KeyStore loadImpaxEETrustStore() {
		if (combinedKeystore == null){
			KeyStore windowsTrustedKeystore = null;
			// first try to load the trusted certificates from Windows:
			try {
				// MSCAPI Java content
				windowsTrustedKeystore = KeyStore.getInstance("Windows-ROOT");
				
				// Without a provider for this store type, getInstance throws, and the Windows part
				// stays null.
				windowsTrustedKeystore.load(null,null);
			
			} catch (Exception e){
				log.error("Failed to load trusted certificates from Windows", e);
			}
	
			KeyStore impaxEE = null;
			InputStream is = null;
			try {
				impaxEE = KeyStore.getInstance(KeyStore.getDefaultType());
				is = getClass().getResourceAsStream("/IMPAXEE_trusted.jks");
				if (is == null)
					throw new IOException("/IMPAXEE_trusted.jks not found");
				impaxEE.load(is, "secret".toCharArray());

			} catch (Exception e){
				log.error("Failed to load application trust store from resource", e);
				// Dropping a partly loaded store makes mergeKeystores treat the bundled source as
				// absent.
				impaxEE = null;
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
						log.error("Failed to close stream to application trusted certificate");
					}
			}
	
			try {
				combinedKeystore = mergeKeystores( impaxEE, windowsTrustedKeystore );
			} catch (Exception e) {
				log.error("Failed to merge application and system keystores");
			} 
		}
		
		return combinedKeystore;
	}
	
	private KeyStore mergeKeystores( KeyStore keystore, KeyStore optionalKeystore ) throws KeyStoreException{
		// With no Windows store, the bundled store is returned unchanged, and that store may
		// itself be null.
		if (optionalKeystore == null)
			return keystore;
		
		List<X509Certificate> allTrusted = new ArrayList<X509Certificate>();
		if (keystore != null)
			addAllCertificates(keystore, allTrusted);
		addAllCertificates(optionalKeystore, allTrusted);

		// For example, 3 bundled certificates plus 150 from Windows give a new store built from
		// 153 certificates.
		return SSLManagerFactory.createKeyStore(allTrusted.toArray(new X509Certificate[allTrusted.size()]));
	}
	
	private void addAllCertificates(KeyStore keystore, List<X509Certificate> list) throws KeyStoreException {
		Enumeration<String> aliases = keystore.aliases();
		while (aliases.hasMoreElements()){
			String alias = aliases.nextElement();
			// A non-X.509 entry throws ClassCastException, which reaches the catch around the
			// merge and leaves the result null.
			list.add((X509Certificate) keystore.getCertificate(alias));
		}
	}
}
