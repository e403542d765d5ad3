/*
 * The project's replacement of org.dcm4che3.net.SSLManagerFactory, written from the project's
 * callers: key stores and trust/key managers for TLS connections.
 */
package org.dcm4che3.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SSLManagerFactory {

    private SSLManagerFactory() {
    }

    /** An in-memory key store holding the given certificates as trusted entries. */
    public static KeyStore createKeyStore(X509Certificate... certs) throws KeyStoreException {
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            ks.load(null, null);
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyStoreException(e);
        }
        int i = 0;
        for (X509Certificate cert : certs)
            ks.setCertificateEntry("cert" + (i++), cert);
        return ks;
    }

    public static TrustManager createTrustManager(KeyStore trustStore) throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        return tmf.getTrustManagers()[0];
    }

    public static KeyManager createKeyManager(KeyStore keyStore, char[] password) throws GeneralSecurityException {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        return kmf.getKeyManagers()[0];
    }
}
