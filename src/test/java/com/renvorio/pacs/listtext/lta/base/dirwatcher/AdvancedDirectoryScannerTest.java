/*
 * Checks that the scanner handles a file again when a new file is written under the name of one it
 * has already handled and removed. The listener records each file's SOP Instance UID, deletes the
 * file and returns false. The test calls performCheck directly, twice, with the same path and
 * different content, and cancel in the finally block stops the scanner even when a check throws.
 */
package com.renvorio.pacs.listtext.lta.base.dirwatcher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcher;
import com.renvorio.pacs.base.dirwatcher.IDirectoryWatcherListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A watched folder whose files are taken away once handled.
 */
class AdvancedDirectoryScannerTest {

	@TempDir
	File dir;

	@Test
	void aNewFileWithTheNameOfAHandledOneIsHandledToo() throws Exception {
		List<String> handled = new ArrayList<>();
		IDirectoryWatcherListener takeAway = new IDirectoryWatcherListener() {
			@Override
			public boolean newFileFound(File filePath, Attributes attributes) {
				// Records the SOP Instance UID first; the file is then deleted, so the second
				// write creates a new file under the same name.
				handled.add(attributes.getString(Tag.SOPInstanceUID));
				filePath.delete();
				return false;
			}

			@Override
			public void performTagCoercion(Attributes attributes) {
			}
		};
		AdvancedDirectoryScanner scanner = new AdvancedDirectoryScanner(dir.getPath(), takeAway,
				IDirectoryWatcher.WatcherAction.Save, null, false);
		try {
			File file = new File(dir, "IM000001");
			write(file, "1.2.826.0.1.3680043.2.1125.8.1");
			// The first check handles the instance ending in .8.1; the second check, with the same
			// path, must handle .8.2 as well.
			scanner.performCheck(Collections.singletonList(file), 0);
			write(file, "1.2.826.0.1.3680043.2.1125.8.2");
			scanner.performCheck(Collections.singletonList(file), 0);
		} finally {
			scanner.cancel();
		}
		// Both UIDs must appear, in write order; if the scanner recognised the reused name, only
		// the first would be listed.
		assertEquals(List.of("1.2.826.0.1.3680043.2.1125.8.1", "1.2.826.0.1.3680043.2.1125.8.2"), handled);
	}

	private static void write(File file, String sopInstanceUID) throws Exception {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		ds.setString(Tag.SOPInstanceUID, VR.UI, sopInstanceUID);
		try (DicomOutputStream out = new DicomOutputStream(file)) {
			out.writeDataset(ds.createFileMetaInformation(UID.ExplicitVRLittleEndian), ds);
		}
		// Backdated by one minute, as in SimpleDirectoryWatcherTest.
		file.setLastModified(System.currentTimeMillis() - 60000);
	}
}
