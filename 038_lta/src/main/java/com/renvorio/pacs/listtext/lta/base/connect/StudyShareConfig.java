/*
 * Reads the study-share settings from the "listtext.lta.base.connect" configuration node and hands
 * them out through one shared instance and several static helpers. Every getter asks the
 * configuration provider again on each call; nothing is cached in this class. Credentials come
 * either from the current login or from fixed configured values. A nested default-settings object
 * turns configured values into an expiration date and a permission, which the share dialogs use as
 * their starting values.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.hap.pacs.impaxee.data.AuthenticationData;
import com.renvorio.hap.pacs.impaxee.studyshare.AbstractStudyShareConfig;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;

import java.util.Calendar;
import java.util.Date;

public class StudyShareConfig extends AbstractStudyShareConfig {

	private static final StudyShareConfig INSTANCE = new StudyShareConfig();

	private static final IConfigurationProvider CONFIG = ConfigurationProviderFactory.getConfig().getNode(
	    "listtext.lta.base.connect");

	private static IStudyShareSettings DEFAULT_SETTINGS = new DefaultStudyShareSettings();

	private StudyShareConfig() {
		super();
	}

	public static StudyShareConfig getInstance() {
		return INSTANCE;
	}

	public boolean isSeparateArchiveUsed() {
		return CONFIG.getBoolean("useSeparateArchive");
	}

	public String getDestinationAET() {
		return CONFIG.getString("aet");
	}

	public String getInternalURL() {
		return CONFIG.getString("internalURL");
	}

	public String getExternalBaseURL() {
		return CONFIG.getString("externalBaseURL");
	}

	@Override
	protected AuthenticationData getAuthenticationData() {
		String user;
		String password;
		// When reuse is enabled, the user ID and password of the current login are sent. Otherwise
		// the configured user and password are used.
		if (CONFIG.getBoolean("authentication.isReuseEnabled")) {
			user = URLProviderFactory.getProvider().getLoginInformation().getUserID();
			password = URLProviderFactory.getProvider().getLoginInformation().getPassword();
		} else {
			user = CONFIG.getString("authentication.user");
			password = CONFIG.getString("authentication.password");
		}
		return new AuthenticationData(user, password);
	}

	protected String getUserIdImpl() {
		return CONFIG.getString("userId");
	}

	static IStudyShareSettings getDefaultSettings() {
		return DEFAULT_SETTINGS;
	}

	private static class DefaultStudyShareSettings implements IStudyShareSettings {

		private static final ALogger LOGGER = ALogger.getLogger(DefaultStudyShareSettings.class);

		private int getDefaultExpirationDuration() {
			// The configured long is cast to int, so a value outside the int range wraps around
			// instead of failing.
			return (int) CONFIG.getLong("defaultExpiration");
		}

		@Override
		public Date getExpirationDate() {
			Calendar defaultExpirationDate = Calendar.getInstance();
			// Adds whole days to the current moment and keeps the time of day. For example, a
			// configured 30 gives a date thirty days from now, and a negative value gives a date
			// in the past.
			defaultExpirationDate.add(Calendar.DATE, getDefaultExpirationDuration());
			return defaultExpirationDate.getTime();
		}

		@Override
		public StudySharePermission getPermission() {
			// VIEW is the fallback. It is kept when the configured text is missing or names no
			// constant, because Enum.valueOf then throws and the exception is only logged.
			StudySharePermission defaultPermission = StudySharePermission.VIEW;
			try {
				defaultPermission = StudySharePermission.valueOf(CONFIG.getString("defaultPermission"));
			} catch (Exception e) {
				LOGGER.error("Reading default share study permission from config failed.", e);
			}
			return defaultPermission;
		}
	}

	static boolean isQRCodeEnabledByDefault() {
		return CONFIG.getBoolean("isQRCodeEnabled");
	}

	static boolean isPrintEnabled() {
		return CONFIG.getBoolean("isPrintEnabled");
	}

	static String getDefaultDepartmentName() {
		// Read from the root configuration, not from this class's node, so the department default
		// is shared with the import settings.
		return ConfigurationProviderFactory.getConfig().getString("listtext.import.departmentName");
	}

	static IStudySharePDFOptions.PatientIdentificationType getDefaultPatientIdentificationType() {
		// There is no fallback here, unlike getPermission. A missing or unknown value makes
		// valueOf throw to the caller.
		return IStudySharePDFOptions.PatientIdentificationType.valueOf(CONFIG.getString("patientIdentificationType"));
	}
}
