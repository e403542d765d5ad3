package com.renvorio.hap.pacs.data.deidentify;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Optional;

/**
 * The RSA public key the original identifiers are encrypted with (Encrypted Attributes Sequence).
 * It is configured as the Base64 text of its X.509 (SubjectPublicKeyInfo) encoding under
 * {@value #CONFIG_KEY}.
 */
public final class CryptoKey
{
    private static final ALogger LOG = ALogger.getLogger(CryptoKey.class);

    static final String CONFIG_KEY = "com.renvorio.pacs.data.anonymize.publicKey";

    private CryptoKey()
    {
    }

    /**
     * @return the configured public key, or empty if none is configured or it cannot be read
     */
    public static Optional<Key> getPublicKey()
    {
        IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
        // An absent setting is no error and is not logged.
        if (!config.exists(CONFIG_KEY))
        {
            return Optional.empty();
        }
        return decode(config.getString(CONFIG_KEY));
    }

    static Optional<Key> decode(String base64)
    {
        if (base64 == null || base64.trim().isEmpty())
        {
            return Optional.empty();
        }
        try
        {
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so a key wrapped over several lines still decodes.
            byte[] encoded = Base64.getMimeDecoder().decode(base64.trim());
            return Optional.of(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded)));
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            // Bad Base64 and bytes that are no RSA public key both end here; callers only ever see
            // an empty result.
            LOG.error("Could not read the public key " + CONFIG_KEY, e);
            return Optional.empty();
        }
    }
}
