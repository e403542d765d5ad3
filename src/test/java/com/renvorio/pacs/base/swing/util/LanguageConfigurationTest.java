/*
 * Registers the base test configuration once, then runs LanguageConfiguration.start and checks the
 * default locale for Java and Swing, restoring both afterwards.
 */
package com.renvorio.pacs.base.swing.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;

import java.util.Locale;

import javax.swing.JComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The locale at login (the LanguageConfiguration service tool): language from listtext.language,
 * country from listtext.workstation.country (upper-cased), for Java and Swing alike.
 */
class LanguageConfigurationTest {

	@BeforeAll
	static void platform() throws Exception {
		BaseTestPlatform.registerConfiguration();
	}

	@Test
	void setsTheConfiguredLocale() {
		// The expected de_AT holds only for the base test configuration, so the test is skipped,
		// not failed, when its country key is missing.
		assumeTrue(ConfigurationProviderFactory.getConfig().exists("listtext.workstation.country"),
				"the configuration was read before the base test source was registered");
		Locale before = Locale.getDefault();
		Locale swingBefore = JComponent.getDefaultLocale();
		try {
			new LanguageConfiguration().start();
			assertEquals(new Locale("de", "AT"), Locale.getDefault());
			assertEquals(new Locale("de", "AT"), JComponent.getDefaultLocale());
			// The original language code must be the language in effect before start.
			assertEquals(before.getLanguage(), LanguageConfiguration.getOriginalLanguageCode());
		} finally {
			// Both defaults are JVM-wide, so they are restored in finally for tests that run later
			// in the same VM.
			Locale.setDefault(before);
			JComponent.setDefaultLocale(swingBefore);
		}
	}
}
