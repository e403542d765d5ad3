/*
 * Checks the workstation settings read through ConfigurationFactory from a configuration served by
 * WorkstationSource. The stored width 6000 and height 700 are expected back as 1024 x 768, while
 * the corner, maximized and minimized flags come back as stored. Setting the monitor number writes
 * through to the configuration. With use_name_as_calling_AET on, the AE title of the device's
 * first network application entity is expected to be the upper-cased computer name.
 */
package com.renvorio.pacs.listtext.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.tools.ComputerName;

import java.awt.Dimension;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The workstation settings the look-and-feel start reads: the main window's stored geometry
 * (an impossible size falls back to 1024 x 768), the monitor chosen last, and the program's AE
 * title set to the computer name when use_name_as_calling_AET is on.
 */
class WorkstationTest {

	/** The workstation settings. */
	public static class WorkstationSource extends BaseTestPlatform.Source {
		/**
		 * Set after the first parse, so the XML is loaded into the cache once; every later request
		 * returns false.
		 */
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			// No monitorNumber is stored here, which is why the default screen number starts as
			// null.
			String config = "<PacsConfiguration><LookupSequence><Sequence Key=\"listtext\" Value=\"Local.Manufacturer\"/>"
					+ "</LookupSequence><Manufacturer><Config Key=\"listtext\"><Config Key=\"workstation\">"
					+ "<Config Key=\"mainwindow\"><Config Key=\"minimized\" Type=\"Boolean\">false</Config>"
					+ "<Config Key=\"maximized\" Type=\"Boolean\">true</Config>"
					+ "<Config Key=\"width\" Type=\"Long\">6000</Config><Config Key=\"height\" Type=\"Long\">700</Config>"
					+ "<Config Key=\"xleft\" Type=\"Long\">10</Config><Config Key=\"ytop\" Type=\"Long\">20</Config></Config>"
					+ "<Config Key=\"dicom\"><Config Key=\"use_name_as_calling_AET\" Type=\"Boolean\">true</Config></Config>"
					+ "</Config></Config></Manufacturer></PacsConfiguration>";
			try {
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		// The configuration platform is set up first, then the source is added under its extension
		// point.
		BaseTestPlatform.registerConfiguration();
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + WorkstationSource.class.getName() + "\"/>");
		DicomTestPeers.register();
	}

	@AfterAll
	static void forget() throws Exception {
		DicomTestPeers.forgetConfigurationSources();
	}

	@Test
	void readsTheWindowGeometryAndNamesTheAETitleAfterTheComputer() {
		IWorkstation workstation = ConfigurationFactory.getDefaultConfiguration().getWorkstation();
		// The 6000 x 700 size is not kept in part: the dimension falls back to 1024 x 768 as a
		// whole, so the valid height 700 is dropped too.
		assertEquals(new Dimension(1024, 768), workstation.getMainWindowDimension());
		assertEquals(new Point(10, 20), workstation.getWindowLeftUpperCorner());
		assertTrue(workstation.isMaximized());
		assertFalse(workstation.isMinimized());
		assertNull(workstation.getDefaultScreenNumber());
		// The setter stores the value under listtext.workstation.mainwindow.monitorNumber, which
		// is read back below through the general provider.
		workstation.setDefaultScreenNumber(1);
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		assertEquals(1, config.getLong("listtext.workstation.mainwindow.monitorNumber"));

		// Locale.ENGLISH keeps the case mapping independent of the default locale, where letters
		// such as i can map differently.
		String name = ComputerName.getComputerId().toUpperCase(Locale.ENGLISH);
		IConfigurationProvider ae = config.getNode("listtext.dicom.device.config")
				.getList("NetworkApplicationEntity").iterator().next();
		// A DICOM AE title holds at most 16 characters, so a longer computer name is expected to
		// be cut to its first 16.
		assertEquals(name.length() > 16 ? name.substring(0, 16) : name, ae.getString("AETitle"));
	}
}
