/*
 * At start imports hanging protocols, split/sort settings and demographic mappings from files in
 * the working directory, enabling auto hang-up only when the hanging import returns true.
 * hasAdvancedHangingProtocols lets CDLauncher decide whether DICOM files are read.
 */
package com.renvorio.pacs.impaxee.cdviewer;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.impaxee.demographics.DemographicsXmlLoader;
import com.renvorio.pacs.impaxee.hanging.HangingXmlLoader;
import com.renvorio.pacs.impaxee.splitsort.SplitSortXmlLoader;
import com.renvorio.pacs.login.serviceTools.IServiceTool;

import java.io.File;

/**
 * Imports XML settings provided on CD into memory.
 */
public class CDViewerPreparation implements IServiceTool {

	private static final String HANGINGS_FILE = "HANGING.AGH";
	private static final String SPLIT_SORT_FILE = "SPLTSORT.AGS";

	@Override
	public void start() {
		if (new HangingXmlLoader().importFromFile(new File(HANGINGS_FILE))) {
			ConfigurationProviderFactory.getConfig().setBoolean("impaxee.jvision.HANGMAN.AutoHangup", true);
		}
		new SplitSortXmlLoader().importFromFile(new File(SPLIT_SORT_FILE));
		// Always read mappings
		DemographicsXmlLoader.overloadDemographicsFromFile(new File("MAPPINGS.AGM"));
	}

	/**
	 * Checks only whether either file exists, not whether its import succeeded.
	 */
	public static boolean hasAdvancedHangingProtocols() {
		return new File(HANGINGS_FILE).exists() || new File(SPLIT_SORT_FILE).exists();
	}

	/**
	 * Priority at which this service tool runs.
	 */
	@Override
	public int getPriority() {
		return 100;
	}

}
