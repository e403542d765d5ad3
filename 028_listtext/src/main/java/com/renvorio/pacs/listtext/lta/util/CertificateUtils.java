/*
 * Creates self-signed RSA certificates, checks whether a certificate is currently valid and
 * optionally issued to this machine's canonical host name, and empties a key store except for
 * chosen aliases. getLocalCN supplies the host name that the name check compares against. A
 * generated key and its certificate are returned together in CertificateInfo.
 */
package com.renvorio.pacs.listtext.lta.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.CertificateExtensions;
import sun.security.x509.DNSName;
import sun.security.x509.GeneralName;
import sun.security.x509.GeneralNames;
import sun.security.x509.SubjectAlternativeNameExtension;
import sun.security.x509.X500Name;

public class CertificateUtils {

	private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";
	private static final int KEYPAIR_LENGTH = 2048;

	/**
	 * The canonical host name of the local machine, which serves as the expected common name in
	 * the validity check.
	 */
	public static String getLocalCN() throws UnknownHostException {
		return InetAddress.getLocalHost().getCanonicalHostName();
	}

	public static boolean isCertificateValid(X509Certificate certificate) {
		return isCertificateValid(certificate, false);
	}

	/**
	 * Returns true only when the certificate is within its validity period now and, if checkCN is
	 * set, its subject CN equals the local host name ignoring case; any exception (expired, not
	 * yet valid, host lookup failure) yields false.
	 */
	public static boolean isCertificateValid(X509Certificate certificate, boolean checkCN) {
		try {
			certificate.checkValidity();

			if (!checkCN || StringUtils.equalsIgnoreCase(getLocalCN(), X500Name.asX500Name(certificate.getSubjectX500Principal()).getCommonName())) {
				return true;
			}
		} catch (Exception e) {
			// ignore
		}

		return false;
	}

	/**
	 * Puts commonName both in the subject and as a DNS subject alternative name, generates a
	 * 2048-bit RSA key pair and self-signs with SHA256withRSA starting now, lasting 3 * 365 = 1095
	 * days = 94,608,000 seconds.
	 */
	public static CertificateInfo createSelfSignedCertificate(String commonName, String organization, String organizationalUnit, String country) throws Exception {
		// create extension for subjektAlternateNames

		GeneralNames dnsNames = new GeneralNames()
				.add(new GeneralName(new DNSName(commonName)));
		CertificateExtensions extensions = new CertificateExtensions();
		extensions.set(SubjectAlternativeNameExtension.NAME, new SubjectAlternativeNameExtension(dnsNames));

		X500Name subject = new X500Name(commonName, organizationalUnit, organization, country);
		CertAndKeyGen keyGen = new CertAndKeyGen("RSA", SIGNATURE_ALGORITHM, null);
		keyGen.generate(KEYPAIR_LENGTH);

		// valid for three years
		X509Certificate certificate = keyGen.getSelfCertificate(subject, new Date(), TimeUnit.DAYS.toSeconds(3 * 365), extensions);

		return new CertificateInfo(keyGen.getPrivateKey(), certificate);
	}

	/**
	 * Removes all entries except excluded ones from given keyStore
	 *
	 * @param keyStore
	 * @throws KeyStoreException
	 */
	public static void clearKeystore(KeyStore keyStore, String... excludedAliases) throws KeyStoreException {
		Enumeration<String> eAliases = Collections.enumeration(Collections.list(keyStore.aliases()));
		while (eAliases.hasMoreElements()) {
			String alias = eAliases.nextElement();

			// A null excludedAliases array deletes every entry.
			if (excludedAliases != null && ArrayUtils.contains(excludedAliases, alias)) {
				continue;
			}

			// The aliases are collected before walking them, so deleting entries does not disturb
			// the enumeration.
			// Excluded aliases match case-sensitively.
			keyStore.deleteEntry(alias);
		}
	}


	/**
	 * Instances come only from createSelfSignedCertificate, since the constructor is private.
	 */
	public static class CertificateInfo {

		private final PrivateKey privateKey;
		private final X509Certificate certificate;

		private CertificateInfo(PrivateKey privateKey, X509Certificate certificate) {
			this.privateKey = privateKey;
			this.certificate = certificate;
		}

		public PrivateKey getPrivateKey() {
			return privateKey;
		}

		/**
		 * The certificate is exposed as the general Certificate type, so callers needing X.509
		 * methods must cast.
		 */
		public Certificate getCertificate() {
			return certificate;
		}

	}
}
