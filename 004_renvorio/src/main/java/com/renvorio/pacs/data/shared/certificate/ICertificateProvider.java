package com.renvorio.pacs.data.shared.certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

/**
 * Provides the needed certificates and passwords to sign, encrypt or decrypt a message in a secure way 
 *
 */
public interface ICertificateProvider {
	/**
	 * Extension point id under which implementations of this interface are registered and looked
	 * up; changing the string detaches every existing contributor.
	 */
	final public static String EXT_PT = "com.renvorio.pacs.data.shared.CertificateProvider";
	
	/**
	 * Key manager in case this provider stores private keys,
	 * @return the provided keymanager or null if no keymanager is provided
	 */
	public KeyManager getKeyManager();
	
	/**
	 * Trust manager which provides the trusted Certificates. 
	 * The trust manager determines which certificates can be trusted.
	 * @return the trust manager or null if no trust manager is provided
	 */
	public TrustManager getTrustManager();
	
	/**
	 * @return the password to encrypt PKCS#8 Keys or to sign data using plain RSA.
	 */
	public char[] getKeyPairPassword();
}
