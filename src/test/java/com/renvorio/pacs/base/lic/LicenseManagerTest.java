package com.renvorio.pacs.base.lic;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.login.IURLProvider;
import com.renvorio.pacs.login.URLProvider;
import com.renvorio.pacs.login.windows.WindowsSingleSignOn;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Licence check at viewer start (LayoutConfig asks LicenseManager for MULTI_MONITOR): after the direct
 * login, with no licence server (the configuration supports no roles) and no ./License.xml, the
 * licence code of 008 refuses every licence.
 */
class LicenseManagerTest {

	@BeforeAll
	static void platform() throws Exception {
		BaseTestPlatform.registerConfiguration();
		// The platform is shared across test classes, so the provider is added only once.
		if (!BaseTestPlatform.hasExtensions(IURLProvider.EXT_PT)) {
			BaseTestPlatform.extend(IURLProvider.EXT_PT,
					"<provider class=\"" + URLProvider.class.getName() + "\" priority=\"100\"/>");
		}
		// the program's direct login hands the OS user to the URL provider
		new WindowsSingleSignOn().createLoginConfiguration(null);
	}

	@Test
	void refusesEveryLicenceWithoutServerOrLicenceFile() {
		// Skips rather than fails where a local file or a server could grant licences.
		assumeFalse(Files.exists(Path.of("License.xml")), "a local licence file is present");
		assumeFalse(ConfigurationProviderFactory.getConfig().isSupportingRoles(), "a licence server is configured");

		LicenseManager manager = LicenseManager.getInstance();
		// the viewer's LicenseManager is the manager the factory made, not a second one
		assertSame(LicenseManagerFactory.getInstance(), manager);

		assertNull(manager.getLicense(ILicense.MULTI_MONITOR));
		assertNull(manager.getLicense(ILicense.MAIN_PRODUCT_LICENSE_ID));
		assertNull(manager.getLicense("CLONE_VIEW"));
		assertFalse(manager.isLicenseIDSupported("CLINICAL_TRIALS"));
		assertFalse(manager.isLicensePresent("THIN_SLICE"));
		// No supported IDs at all, not just the ones asked for above.
		assertFalse(manager.getSupportedLicenseIDs().iterator().hasNext());
	}
}
