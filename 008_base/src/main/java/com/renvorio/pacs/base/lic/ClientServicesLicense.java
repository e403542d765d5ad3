/*
 * Wraps a license ticket from the licensing server as an ILicense and checks that license's
 * signature. The ticket's parsed XML objects are read through thin nested adapters for the
 * customer, the license info, its limitations and their parameters. checkLicense verifies a
 * SHA256withDSA signature over the license's signature data, using a DSA public key embedded as a
 * Base64 X.509 string. That verifier is built once at class load by getPublicKey and
 * createVerifyingSignature and shared by every instance. If either step fails, the error is logged
 * and the shared Signature stays null, after which checkLicense returns false.
 */
package com.renvorio.pacs.base.lic;

import com.renvorio.pacs.base.lic.xml.v2.LicenseInfo;
import com.renvorio.pacs.base.lic.xml.v2.LicensesTicket;
import com.renvorio.pacs.base.lic.xml.v2.file.LicenseCustomer;
import com.renvorio.pacs.base.lic.xml.v2.file.LicenseLimitation;
import com.renvorio.pacs.base.lic.xml.v2.file.LicenseLimitationParameter;
import com.renvorio.pacs.logging.ALogger;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ClientServicesLicense extends AbstractLicense {

    private static final ALogger log = ALogger.getLogger(ClientServicesLicense.class);

    /**
     * Must pair with PUBLIC_KEY_ALG: the scheme is SHA-256 over DSA, so the key built by
     * getPublicKey has to be a DSA key or initVerify fails.
     */
    private static final String SIGNATURE_ALG = "SHA256withDSA";
    private static final String PUBLIC_KEY_ALG = "DSA";

    /** 
     * For DSA, the public key ASN.1 structure should look like this:
     * 
       <pre>
       DSAPublicKey ::= INTEGER -- public key, y
       
       DSS-Params ::= SEQUENCE {
                    p INTEGER, -- prime, p (L bits long)
                    q INTEGER, -- subprime, q (N bits long)
                    g INTEGER -- base, g
                    }
       </pre>
     */
    private static final String PUBLIC_KEY_X509 = 
            "MIIDQjCCAjUGByqGSM44BAEwggIoAoIBAQCPeTXZuarpv6vtiHrPSVG28y7FnjuvNxjo" +
            "6sSWHz79NgbnQ1GpxBgzObgJ58KuHFObp0dbhdARrbi0eYd1SYRpXKwOjxSzNggooi/6" +
            "JxEKPWKpk0U0CaD+aWxGWPhL3SCBnDcJoBBXsZWtzQAjPbpUhLYpH51kjviDRIZ3l5zs" +
            "BLQ0pqwudemYXeI9sCkvwRGMn/qdgYHnM423krcw17njSVkvaAmYchU5Feo9a4tGU8Yz" +
            "RY+AOzKkwuDycpAlbk4/ijsIOKHEUOThjBopo33fXqFD3ktm/wSQPtXPFiPhWNSHxgjp" +
            "fyEc2B3KI8tuOAdl+CLjQr5ITAV2OTlgHNZnAh0AuvaWpoV499/e5/pnyXfHhe8ysjO6" +
            "5YDAvNVpXQKCAQAWplxYIEhQcE51AqOXVwQNNNo6NHjBVNTkpcAtJC7gT5bmHkvQkEq9" +
            "rI837rHgnzGC0jyQQ8tkL4gAQWDt+coJsyB2p5wypifyRz6Rh5uixOdEvSCBVEy1W4As" +
            "No0fqD7UielOD6BojjJCilx4xHjGjQUntxyaOrsLC+EsRGiWOefTznTbEBplqiuH9kxo" +
            "Jts+xy9LVZmDS7TtsC98kOmkltOlXVNb6/xF1PYZ9j897buHOSXC8iTgdzEpbaiH7B5H" +
            "SPh++1/et1SEMWsiMt7lU92vAhErDR8C2jCXMiT+J67ai51LKSLZuovjntnhA6Y8UoEL" +
            "xoi34u1DFuHvF9veA4IBBQACggEAbeRV6qZksna/ldwfxZzApXKkqz/7MoHEY1xVy0gY" +
            "aJj/AKCyIk070pKlcEcBMRGJnApQ6Z8wgzxrPwSSIG3ynUFSZClrCTGR+Ot4lfR4S64v" +
            "5I/kxc8vVAWywXDX/NsgrgzLE4AyjRkhLC2/VAJzFFEo1kHw0ppJ2zZ3ue5260Sh5L1a" +
            "cq6OtiDwy05d5/fMlVQLg4m9n8jj7NssZVHM2bh/hZU2cLUUMBnJ+LTVZHDkw3NSNq7P" +
            "O0S18hkajRRBsCmjEaEMJSBMRcJlfJe9UU4NXQ+oxxRrrlqR+dod0z6K7fs6iUN18YI3" +
            "42cZHjhkAeQdFc3XFc4tJVsP+FpW8g==";

    /**
     * Built once when the class loads and shared by all instances. It is declared after log
     * because createVerifyingSignature and getPublicKey log through it on failure. It holds null
     * if key decoding or signature setup failed.
     */
    private static final Signature verifyingSignature = createVerifyingSignature();

    private String ticket;
    private LicenseInfo licensesInfo;
    private LicenseCustomer customer;

    /**
     * Takes the ticket id and customer from the ticket but keeps only the first license. The list
     * must hold at least one entry, since get(0) throws otherwise;
     * ClientServicesLicenseManager.claimLicense checks this before constructing.
     */
    public ClientServicesLicense(LicensesTicket licensesTicket) {
        ticket = licensesTicket.getTicketId();
        if (licensesTicket.getLicenses().size() > 1) {
            log.warn("Received more than 1 license ticket, using first");
        }
        licensesInfo = licensesTicket.getLicenses().get(0);
        customer = licensesTicket.getCustomer();
    }

    @Override
    public ILicenseCustomer getLicenseCustomer() {
        // A new adapter is made on each call, and it reads through to the stored customer rather
        // than copying its values.
        return new ClientServicesLicenseCustomer(this.customer);
    }

    @Override
    public ILicenseInfo getLicenseInfo() {
        return new ClientServicesLicenseInfo(this.licensesInfo);
    }

    @Override
    public String getID() {
        // The license id is the product id of the first license in the ticket, the same value
        // ClientServicesLicenseInfo.getId returns.
        return licensesInfo.getProductId();
    }

    @Override
    public String getTicket() {
        return ticket;
    }

    @Override
    public boolean checkLicense() {
        // Stays false unless verify succeeds, so any exception below yields false.
        boolean signatureValid = false;

        Signature signature = verifyingSignature;
        String signatureData = licensesInfo.getSignatureData();

        log.debug("Verifying signature for license with productId={}, data={}", licensesInfo.getProductId(), signatureData);

        try {
            // The signed bytes are the UTF-8 encoding of the signature data string, and the
            // signature arrives as Base64 and is decoded before verify. If verifyingSignature is
            // null, or either string is null, the NullPointerException lands in the catch and the
            // result is false. A completed verify resets the Signature to its initialized state,
            // so the shared instance is ready for the next check.
            signature.update(signatureData.getBytes(StandardCharsets.UTF_8));
            signatureValid = signature.verify(Base64.getDecoder().decode(licensesInfo.getSignature()));
        } catch (Exception e) {
            log.error("Failed to verify signature", e);
        }

        return signatureValid;
    }

    /**
     * Returns a Signature already in verify mode for the embedded key, or null if the key could
     * not be built or the algorithm is unavailable. Errors are logged rather than thrown, so class
     * loading does not fail.
     */
    private static Signature createVerifyingSignature() {
        try {
            PublicKey publicKey = getPublicKey();
            if (publicKey == null) {
                return null;
            }

            Signature signature = Signature.getInstance(SIGNATURE_ALG);
            signature.initVerify(publicKey);
            return signature;
        } catch (Exception e) {
            log.error("Unable to create verifying signature", e);
        }

        return null;
    }

    /**
     * Decodes the Base64 constant into X.509 SubjectPublicKeyInfo bytes and asks the DSA
     * KeyFactory for the key. Returns null after logging on any decoding or key error.
     */
    private static PublicKey getPublicKey() {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(PUBLIC_KEY_ALG);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY_X509));
            return keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
            log.error("Unable to create public key", e);
        }

        return null;
    }

    /**
     * Adapts one parsed LicenseInfo to ILicenseInfo, wrapping each of its limitations in a
     * ClientServicesLicenseLimitations.
     */
    public static class ClientServicesLicenseInfo implements ILicenseInfo {
        private LicenseInfo licensesInfo;

        public ClientServicesLicenseInfo(LicenseInfo licensesInfo) {
            this.licensesInfo = licensesInfo;
        }

        @Override
        public String getId() {
            return licensesInfo.getProductId();
        }

        @Override
        public List<ILicenseLimitation> getLimitation() {
            // A missing limitation list becomes an empty list, so callers never receive null.
            // Otherwise a new list is built on each call with one wrapper per entry in the same
            // order, e.g. three limitations give three wrappers.
            List<LicenseLimitation> limitations = licensesInfo.getLimitations();
            if (limitations != null) {
                return limitations.stream().map(ClientServicesLicenseLimitations::new).collect(Collectors.toList());
            } else {
                return Collections.emptyList();
            }
        }
    }

    public static class ClientServicesLicenseLimitations implements ILicenseLimitation {
        private LicenseLimitation ll;

        public ClientServicesLicenseLimitations(LicenseLimitation ll) {
            this.ll = ll;
        }

        @Override
        public String getLimitOn() {
            return ll.getLimitOn();
        }

        @Override
        public List<ILicenseParameter> getParameters() {
            // Same rule as getLimitation: null parameters give an empty list, otherwise one
            // ClientServicesLicenseParameter per entry, in order.
            List<LicenseLimitationParameter> parameters = ll.getParameters();
            if (parameters != null) {
                return parameters.stream().map(ClientServicesLicenseParameter::new).collect(Collectors.toList());
            } else {
                return Collections.emptyList();
            }
        }
    }

    /**
     * Name and value are passed through unchanged from the parsed parameter.
     */
    public static class ClientServicesLicenseParameter implements ILicenseParameter {
        private LicenseLimitationParameter lp;

        public ClientServicesLicenseParameter(LicenseLimitationParameter lp) {
            this.lp = lp;
        }

        @Override
        public String getName() {
            return lp.getName();
        }

        @Override
        public String getValue() {
            return lp.getValue();
        }
    }

    /**
     * Read-through view of the ticket's customer: each getter calls the stored object, so a null
     * customer fails only when a getter is used.
     */
    public static class ClientServicesLicenseCustomer implements ILicenseCustomer {
        private LicenseCustomer customer;

        public ClientServicesLicenseCustomer(LicenseCustomer customer) {
            this.customer = customer;
        }

        @Override
        public String getName() {
            return customer.getName();
        }

        @Override
        public String getLocation() {
            return customer.getLocation();
        }

        @Override
        public String getCountry() {
            return customer.getCountry();
        }
    }
}
