package com.renvorio.pacs.login.certificate;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * With no Windows root store and no bundled trust store the merged store is null, so the TLS
 * context that LoginManager installs keeps the Java runtime's trusted certificates instead of an
 * empty store that trusts nothing.
 */
class ImpaxEECertificateTest {

	@Test
	void noStoreAtHandLeavesTheDefaultTrust() {
		// Holds only on a machine with neither store. Null, not an empty store, is the expected
		// result.
		assertNull(ImpaxEECertificate.getInstance().loadImpaxEETrustStore());
	}
}
