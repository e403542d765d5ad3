package com.renvorio.pacs.base.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.base.lic.ILicense;
import com.renvorio.pacs.core.ApplicationType;
import com.renvorio.pacs.core.IApplicationInformation;
import com.renvorio.pacs.core.app.ApplicationInformationFactory;
import com.renvorio.pacs.impaxee.cdviewer.CDViewerInformation;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Product identity and mode flags as the CD viewer's bundle joins them: the application information
 * contributed at the ApplicationInformation extension point decides the product type and name; the
 * start modes come from the program arguments (system properties).
 */
class ProductTest {

	@BeforeAll
	static void platform() throws Exception {
		// The registry keeps contributions for the whole run, so the CD viewer information is
		// contributed only if no other test class has contributed one yet.
		if (!BaseTestPlatform.hasExtensions(IApplicationInformation.EXTENSION_POINT)) {
			BaseTestPlatform.extend(IApplicationInformation.EXTENSION_POINT,
					"<info class=\"" + CDViewerInformation.class.getName() + "\"/>");
		}
	}

	@AfterEach
	void clearModes() {
		// System properties are shared by the whole JVM; clearing them keeps one test's start
		// modes out of the next.
		System.clearProperty(Product.PROPERTY_EMERGENCY);
		System.clearProperty(Product.PROPERTY_AUTO_TESTS);
		System.clearProperty(Product.PROPERTY_PASTA);
	}

	@Test
	void identifiesTheMediaViewer() {
		IApplicationInformation info = ApplicationInformationFactory.getInstance().getApplicationInformation();
		// If another test class contributed a different application first, the test is skipped
		// rather than failed.
		assumeTrue(info != null && info.getType() == ApplicationType.ImpaxEECDViewer, "another application is contributed");

		assertTrue(Product.isCDViewer());
		assertFalse(Product.isReducedVersion());
		assertEquals(info.getName(), Product.getProductName());
		// the media viewer runs with reduced memory and threads
		assertTrue(Product.hasReducedResources());
		// the full product licence id, not the reduced one
		assertEquals("IMPAXEE20", ILicense.MAIN_PRODUCT_LICENSE_ID);
	}

	@Test
	void readsStartModesAndOwnObjects() {
		assertFalse(Product.isInEmergencyMode());
		System.setProperty(Product.PROPERTY_EMERGENCY, "true");
		assertTrue(Product.isInEmergencyMode());
		// The flag is read without regard to case, so "TRUE" counts.
		System.setProperty(Product.PROPERTY_AUTO_TESTS, "TRUE");
		assertTrue(Product.isRunningAutoTests());

		// objects the product made carry its name and vendor (case and blanks do not matter)
		assertTrue(Product.isOwnModelName(" " + Product.getProductName().toUpperCase() + " "));
		assertTrue(Product.isOwnManufacturer(Product.getProductVendor().toLowerCase()));
		assertFalse(Product.isOwnModelName(null));
		assertFalse(Product.isOwnManufacturer("Other Vendor"));
	}

	@Test
	void marksBuildsWithoutReleaseVersionAsUnreleased() {
		// the classes are not loaded from a versioned bundle here
		assumeTrue("0.0.0".equals(Product.getVersionString()));
		assertFalse(Product.isReleasedVersion());
		// An unreleased build still has a constraints text, and its minimum services version is
		// 0.0.
		assertFalse(Product.getReleaseConstraintsText().isEmpty());
		assertEquals(0.0, Product.getServicesVersionMinimum());
	}
}
