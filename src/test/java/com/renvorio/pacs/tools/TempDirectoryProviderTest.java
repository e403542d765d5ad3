package com.renvorio.pacs.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The per-process temporary directory (DCLITemp/&lt;random&gt; with a lock file under
 * java.io.tmpdir) that export and the list area write their files to; at start the directories
 * that earlier processes left behind are removed, while one made less than a minute ago is kept.
 */
class TempDirectoryProviderTest {

	@TempDir
	static Path tmp;

	@Test
	void givesEachProcessItsOwnDirectoryAndRemovesAbandonedOnes() throws Exception {
		// java.io.tmpdir is shared by the whole JVM, so it is restored in the finally block.
		String saved = System.getProperty("java.io.tmpdir");
		Path parent = Files.createDirectories(tmp.resolve("DCLITemp"));
		Path abandoned = Files.createDirectory(parent.resolve("abandoned"));
		Files.createFile(abandoned.resolve("lock"));
		Files.createFile(abandoned.resolve("export.dcm"));
		// Backdated by 5 minutes (300,000 ms), past the one-minute limit, so this directory counts
		// as abandoned and is removed with its files.
		assertTrue(abandoned.toFile().setLastModified(System.currentTimeMillis() - 5 * 60 * 1000));
		// Has no lock file but was just made, so it must be kept as younger than a minute.
		Path starting = Files.createDirectory(parent.resolve("starting"));
		File file;
		System.setProperty("java.io.tmpdir", tmp.toString());
		try {
			// The first call does the cleanup and creates this process's own directory with its
			// lock file.
			file = TempDirectoryProvider.createTemporaryFile("listtext", "dicomdir");
		} finally {
			System.setProperty("java.io.tmpdir", saved);
		}
		assertFalse(Files.exists(abandoned));
		assertTrue(Files.isDirectory(starting));

		Path own = file.toPath().getParent();
		assertEquals(parent, own.getParent());
		assertTrue(file.getName().startsWith("listtext") && file.getName().endsWith("dicomdir"));
		assertTrue(Files.exists(own.resolve("lock")));
		// Called after java.io.tmpdir was restored, yet still placed under the same directory, so
		// the process's directory is fixed at first use.
		Path sub = TempDirectoryProvider.createTempDirectory("images");
		assertEquals(own, sub.getParent());
	}
}
