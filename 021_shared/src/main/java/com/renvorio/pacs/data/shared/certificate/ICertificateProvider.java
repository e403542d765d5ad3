/*
 * Declares how callers obtain TLS key and trust managers and the key-pair password, plus two
 * shared string constants.
 */
package com.renvorio.pacs.data.shared.certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

public interface ICertificateProvider {
	public static String EXT_PT ="com.renvorio.pacs.data.shared.CertificateProvider";
	public final static String KEYSTORE_PASSWORD ="";

	public KeyManager getKeyManager();
	public TrustManager getTrustManager();
	
	public char[] getKeyPairPassword();

}
