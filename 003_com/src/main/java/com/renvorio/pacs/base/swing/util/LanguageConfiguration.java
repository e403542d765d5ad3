/*
 * Reads the configured language and optional country when the service starts, builds a Locale from
 * them and installs it as the default for both the JVM and Swing components. If the new language
 * differs from the one in effect before start, the AWT Toolkit resource bundle is reloaded through
 * reflection. The language code found at startup is kept in a static field for later queries.
 * Without a configured language, nothing is changed.
 */
package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.serviceTools.IServiceTool;

import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JComponent;

/**
 * Controls the language settings of the LTA.
 */
public class LanguageConfiguration implements IServiceTool {
	
	private static final ALogger LOGGER = ALogger.getLogger(LanguageConfiguration.class);
	private static Locale defaultLocale;
	private static String originalLanguageCode = "";
	
	/* (non-Javadoc)
	 * @see com.renvorio.pacs.login.serviceTools.IServiceTool#start()
	 */
	public void start() {
		IConfigurationProvider configProvider = ConfigurationProviderFactory.getConfig();
		
		// Captured before the default is replaced. getOriginalLanguageCode returns "" until start
		// has run.
		originalLanguageCode = Locale.getDefault().getLanguage();
		
		if(configProvider.exists("listtext.language")) {
			String languageCode = configProvider.getString("listtext.language");
			String countryCode; 

			if(configProvider.exists("listtext.workstation.country")) {
				// Upper-casing with Locale.ENGLISH keeps the result independent of the current
				// default locale.
				countryCode = configProvider.getString("listtext.workstation.country").toUpperCase(Locale.ENGLISH);
				LOGGER.debug("Country code configured as {}", countryCode);
			}
			else {
				countryCode = getCountryCode();
				LOGGER.debug("Country code determined to be {}", countryCode);
			}

			defaultLocale = new Locale(languageCode, countryCode);

			JComponent.setDefaultLocale(defaultLocale);
			Locale.setDefault(defaultLocale);

			// Only the language is compared, so a country change alone does not reload Toolkit
			// resources.
			if (!originalLanguageCode.equals(defaultLocale.getLanguage())) {
				reinitializeToolkitResources();
			}
		}
	}

	/**
	 * When the Locale language changes this method reinitializes the Toolkit resources.
	 */
	private void reinitializeToolkitResources() {
		// Every failure, including reflective access being denied, is logged and swallowed, so
		// start always completes.
		try {
			Field field = Toolkit.class.getDeclaredField("resources");
			field.setAccessible(true);
			field.set(null, ResourceBundle.getBundle("sun.awt.resources.awt", Toolkit.class.getModule()));
		}
		catch (Throwable e) {
			LOGGER.warn("Reinitializing Toolkit resources after language change failed", e);
		}
	}
	
	private String getCountryCode() 
	{
		String countryCode = "";
		
		// user.region takes precedence, and only the text before its first underscore is used, so
		// "AB_CD" gives "AB". Unlike the configured value, this result is not upper-cased.
		String region = System.getProperty("user.region");
		if (region != null) {
			int underscoreIndex = region.indexOf('_');
			countryCode = underscoreIndex >= 0 ? region.substring(0, underscoreIndex) : region;
		}
		else {
			countryCode = System.getProperty("user.country", "");
		}
		
		return countryCode;
	}
	
	
	public static String getOriginalLanguageCode() {
		
		return originalLanguageCode;
	}

	/* (non-Javadoc)
	 * @see com.renvorio.pacs.login.serviceTools.IServiceTool#getPriority()
	 */
	public int getPriority() {
		return 1000;
	}
}
