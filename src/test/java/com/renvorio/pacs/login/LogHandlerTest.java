/*
 * Starts logging against the registered test configuration, then changes logging.level through the
 * live configuration and reads the root logger at once, with no new start of logging.
 */
package com.renvorio.pacs.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.TestConfigurationSource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.jupiter.api.Test;

/**
 * The log level of the program comes from the setting logging.level and follows its changes.
 */
class LogHandlerTest {

	@Test
	void rootLevelFollowsTheLoggingSetting() throws Exception {
		TestConfigurationSource.register();
		// The root logger is shared by the whole process, so its level is saved here and put back
		// in the finally block for the tests that follow.
		Level before = Logger.getRootLogger().getLevel();
		try {
			LogHandler.startLogging();
			assertEquals(Level.WARN, Logger.getRootLogger().getLevel());

			ConfigurationProviderFactory.getConfig().setString("logging.level", "DEBUG");
			assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
		} finally {
			ConfigurationProviderFactory.getConfig().removeValue("logging.level");
			Logger.getRootLogger().setLevel(before);
		}
	}
}
