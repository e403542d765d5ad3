/*
 * Reads import settings from the global configuration provider under the listtext.import prefix,
 * fetching them afresh on every call. The flag and string getters catch any exception, log a
 * warning and return a fixed default: true for showing the preview, false for the other flags,
 * null for strings. getConfiguredInstitutionNames differs: errors in getting the provider or the
 * list reach the caller, and only entries without a readable name are skipped.
 * shouldImportDepartmentName is true only when its flag is set and a department name can be read.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BasicImportConfig {

	private static final ALogger log = ALogger.getLogger(BasicImportConfig.class);

	public static boolean isShowImportPreviewConfigured() {
		final String CONFIG_PATH = "listtext.import.showPreview";
		try {
			return ConfigurationProviderFactory.getConfig().getBoolean(CONFIG_PATH);
		} catch (final Exception e) {
			log.warn("Reading 'show import preview' from configuration failed. Using default: true");
			// Unlike the other flags, this one defaults to true when reading fails.
			return true;
		}
	}

	public static boolean isAdditionalInfosImportConfigured() {
		final String CONFIG_PATH = "listtext.import.importAdditionalInfos";
		try {
			return ConfigurationProviderFactory.getConfig().getBoolean(CONFIG_PATH);
		} catch (final Exception e) {
			log.warn("Reading import additional infos from configuration failed. Using default: false");
			return false;
		}
	}

	public static Collection<String> getConfiguredInstitutionNames() {
		final String CONFIG_PATH = "listtext.import.institutions";
		final IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
		final List<String> institutions = new ArrayList<String>();

		// A missing key yields an empty list, not an exception.
		if (rootCp.exists(CONFIG_PATH)) {
			final IConfigurationList cList = rootCp.getList(CONFIG_PATH);

			// Each list element is its own provider. Entries whose name can't be read are dropped,
			// and duplicates are kept.
			for (final IConfigurationProvider cp : cList) {
				try {
					institutions.add(cp.getString("name"));
				} catch (final Exception e) {
					log.warn("Reading configured default institution name failed. Skipping...");
				}
			}
		}

		// Sorted without regard to case, so "beta", "Alpha" becomes "Alpha", "beta". List.sort is
		// stable, so names that differ only in case keep their order.
		institutions.sort(String.CASE_INSENSITIVE_ORDER);
		return institutions;
	}

	public static boolean shouldImportDepartmentName() {
		final String CONFIG_PATH = "listtext.import.importDepartmentName";
		try {
			final IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			// Short-circuits: the name is read only when the flag is true. Because
			// getConfiguredDepartmentName returns null on failure, a set flag with an unreadable
			// name gives false.
			return rootCp.getBoolean(CONFIG_PATH) && getConfiguredDepartmentName() != null;
		} catch (final Exception e) {
			log.warn("Reading configured import department name flag failed -> Department name not considered in imports");
			return false;
		}
	}

	public static String getConfiguredDepartmentName() {
		final String CONFIG_PATH = "listtext.import.departmentName";
		try {
			final IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			return rootCp.getString(CONFIG_PATH);
		} catch (final Exception e) {
			log.warn("Reading configured import department name failed -> Department name not considered in imports");
			return null;
		}
	}

	public static boolean shouldImportStudyDescription() {
		final String CONFIG_PATH = "listtext.import.importStudyDescription";
		try {
			final IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			return rootCp.getBoolean(CONFIG_PATH);
		} catch (final Exception e) {
			log.warn("Reading configured import study-description flag failed -> Study Description won't be considered in imports");
			return false;
		}
	}

	public static boolean shouldAppendStudyDescription() {
		final String CONFIG_PATH = "listtext.import.appendStudyDescription";
		try {
			final IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			return rootCp.getBoolean(CONFIG_PATH);
		} catch (final Exception e) {
			log.warn("Reading configured append study-description flag failed -> Configured study-description will be added in imports");
			return false;
		}
	}

	public static String getConfiguredStudyDescription() {
		final String CONFIG_PATH = "listtext.import.studyDescription";
		try {
			final IConfigurationProvider rootCp = ConfigurationProviderFactory.getConfig();
			return rootCp.getString(CONFIG_PATH);
		} catch (final Exception e) {
			log.warn("Reading configured study-description failed -> Study-Description will be an empty string");
			return null;
		}
	}

}
