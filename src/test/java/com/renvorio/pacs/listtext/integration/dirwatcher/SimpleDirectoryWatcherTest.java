/*
 * Checks that one scan of a watched folder, told to save its files to an archive node that nothing
 * answers, leaves the file where it was. The class setup joins the event test platform, registers
 * the shipped configuration, declares the cache, auditing and data-node extension points and
 * registers the DICOM test peers, all before the test runs; the teardown forgets the configuration
 * sources again. The test writes one Secondary Capture file, backdates it, accepts every file
 * through its listener and then looks for the file after the scan.
 */
package com.renvorio.pacs.listtext.integration.dirwatcher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.dicom.DicomTestPeers;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.listtext.integration.dicomsend.impl.DicomSendNode;

import java.io.File;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A watched folder whose files are saved to an archive.
 */
class SimpleDirectoryWatcherTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?>[] FACTORIES = { com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl.class,
			com.renvorio.pacs.auditing.AuditEclipseImpl.class };

	@TempDir
	File dir;

	@BeforeAll
	static void platform() throws Exception {
		// The platform is joined before any configuration source is registered, and the extension
		// points are declared before the peers are registered.
		EventTestPlatform.join();
		ShippedConfigurationSource.register();
		BaseTestPlatform.declare(IDicomCache.EXT_PT, IAuditing.EXT_PT, IDataInfoNodeProvider.EXT_PT);
		DicomTestPeers.register();
	}

	@AfterAll
	static void forget() throws Exception {
		// Drops the configuration sources that setup registered, so they do not carry over into
		// other test classes.
		DicomTestPeers.forgetConfigurationSources();
	}

	@Test
	void aFileThatCouldNotBeStoredStaysInTheFolder() throws Exception {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, DicomTestPeers.SC);
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.9.3");
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.9.1");
		ds.setString(Tag.SeriesInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.9.2");
		ds.setString(Tag.PatientID, VR.LO, "P9");
		File file = new File(dir, "sc.dcm");
		try (DicomOutputStream out = new DicomOutputStream(file)) {
			// Writes file meta information with the Explicit VR Little Endian transfer syntax
			// ahead of the dataset, so the file is a complete DICOM Part 10 file.
			out.writeDataset(ds.createFileMetaInformation(UID.ExplicitVRLittleEndian), ds);
		}
		// Sets the modification time 60000 ms, one minute, before now;
		// AdvancedDirectoryScannerTest ages its files the same way before a scan.
		file.setLastModified(System.currentTimeMillis() - 60000);
		IDirectoryWatcherListener acceptAll = new IDirectoryWatcherListener() {
			@Override
			public boolean newFileFound(File filePath, Attributes attributes) {
				// Returning true lets every found file go on to the Save action, so only the
				// failed store can keep the file in the folder.
				return true;
			}

			@Override
			public void performTagCoercion(Attributes attributes) {
			}
		};
		// nothing listens on this port
		DicomSendNode archive = new DicomSendNode("ARCHIVE", "127.0.0.1", "ARCHIVE", null, DicomTestPeers.freePort(),
				null, null, false, false);

		// A single pass over the folder with the Save action; the port from freePort has no
		// listener, so the store to ARCHIVE fails.
		new SimpleDirectoryWatcher().scanOnce(dir.getPath(), IDirectoryWatcher.WatcherAction.Save, acceptAll, archive);
		assertTrue(file.exists());
	}
}
