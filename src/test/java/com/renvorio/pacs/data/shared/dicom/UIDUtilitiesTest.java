/*
 * Checks UIDUtilities against the SOP classes and transfer syntaxes that DicomTestPeers puts into
 * configuration before all tests and removes afterwards. The tests cover three things: the
 * classification of UIDs into types, the transfer syntax chosen for a send from what a peer
 * offers, and the map from SOP class to transfer syntaxes built from separate default and image
 * syntax lists.
 */
package com.renvorio.pacs.data.shared.dicom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.dicom.DicomTestPeers;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SOP classes and transfer syntaxes classified from the config node com.renvorio.pacs.data.base
 * (given by {@link DicomTestPeers}), the transfer syntax chosen for a send, and the SOP class to
 * transfer syntax map built from them.
 */
class UIDUtilitiesTest {

	/**
	 * Explicit and implicit VR little endian and JPEG baseline, plus an SR class that the
	 * configuration gives no types.
	 */
	private static final String EVRLE = "1.2.840.10008.1.2.1";
	private static final String IVRLE = "1.2.840.10008.1.2";
	private static final String JPEG = "1.2.840.10008.1.2.4.50";
	private static final String SR = "1.2.840.10008.5.1.4.1.1.88.11";

	@BeforeAll
	static void register() throws Exception {
		DicomTestPeers.register();
	}

	@AfterAll
	static void forget() throws Exception {
		// Removing the configuration sources keeps these settings from reaching later test
		// classes.
		DicomTestPeers.forgetConfigurationSources();
	}

	@Test
	void classifiesConfiguredUIDs() {
		// The configured SC class resolves to base type Image and also carries SecondaryCapture
		// among its types.
		assertEquals(UIDType.Image, UIDUtilities.getBaseType(DicomTestPeers.SC));
		assertTrue(UIDUtilities.isViewableType(DicomTestPeers.SC));
		assertTrue(UIDUtilities.getSOPClassUIDTypes(DicomTestPeers.SC).contains(UIDType.SecondaryCapture));
		assertFalse(UIDUtilities.isViewableType(SR));
		assertTrue(UIDUtilities.getSOPClassUIDTypes(SR).isEmpty());
		assertTrue(UIDUtilities.getSOPClassUIDs(UIDType.Video).isEmpty());

		// Only the two little endian syntaxes are configured as defaults.
		assertEquals(Set.of(EVRLE, IVRLE), UIDUtilities.getDefaultTransferSyntaxUIDs());
		assertTrue(UIDUtilities.isTransferSyntaxType(JPEG, UIDType.Lossy));
		assertFalse(UIDUtilities.isTransferSyntaxType(JPEG, UIDType.Lossless));
	}

	@Test
	void choosesTheTransferSyntaxToSendWith() {
		String current = "1.2.840.10008.1.2.4.70";
		// When the current syntax is among those offered, it is kept even though JPEG comes first.
		assertEquals(current, UIDUtilities.selectTransferSyntaxUID(Arrays.asList(JPEG, current), current));
		// With no offered list, the current syntax comes back for a MONOCHROME2 image.
		assertEquals(current, UIDUtilities.selectTransferSyntaxUID((List<String>) null, current, "MONOCHROME2"));
		// lossless before lossy, whatever the order offered
		assertEquals(IVRLE, UIDUtilities.selectTransferSyntaxUID(new String[] { JPEG, IVRLE }, current));
		// An unconfigured UID such as 1.2.3 is passed over and the known JPEG is chosen.
		assertEquals(JPEG, UIDUtilities.selectTransferSyntaxUID(new String[] { "1.2.3", JPEG }, current));
		// When nothing offered is known, the result is null.
		assertNull(UIDUtilities.selectTransferSyntaxUID(new String[] { "1.2.3" }, current));
	}

	@Test
	void mapsImageClassesToImageSyntaxes() {
		// As the assertions show, the image class SC gets the image syntax list, and the non-image
		// SR class gets the default list.
		UIDMap map = UIDUtilities.createUIDMap(Arrays.asList(DicomTestPeers.SC, SR), new String[] { EVRLE },
				new String[] { EVRLE, JPEG });
		assertEquals(Set.of(EVRLE, JPEG), map.getTransferSyntaxUIDs(DicomTestPeers.SC));
		assertEquals(Set.of(EVRLE), map.getTransferSyntaxUIDs(SR));
	}
}
