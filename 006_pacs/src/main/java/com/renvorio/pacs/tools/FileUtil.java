package com.renvorio.pacs.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * File helpers: removing directory trees and packing entries into zip data.
 */
public class FileUtil {
	private static final Logger log = Logger.getLogger(FileUtil.class);

	private FileUtil() {
	}

	/**
	 * Deletes the file, or the directory with everything below it.
	 * 
	 * @return <code>true</code> if everything was deleted
	 */
	public static boolean remove(File file) {
		boolean ok = true;
		// Null for a plain file or an unreadable directory. In that case only the entry itself is
		// deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// &= keeps going after a failure, so as much as possible is removed.
				ok &= remove(child);
			}
		}
		// The exists() check makes a file that is already gone count as deleted.
		if (file.exists() && !file.delete()) {
			log.warn("Could not delete " + file);
			ok = false;
		}
		return ok;
	}

	/**
	 * Packs the entries with their contents into zip data, in the order of the map.
	 */
	public static byte[] zip(Map<ZipEntry, byte[]> entries) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The stream must close before toByteArray so that the central directory is written. A
		// second entry with the same name throws ZipException.
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (Map.Entry<ZipEntry, byte[]> entry : entries.entrySet()) {
				zos.putNextEntry(entry.getKey());
				zos.write(entry.getValue());
				zos.closeEntry();
			}
		}
		return bos.toByteArray();
	}

	/**
	 * Reads the entries with their contents from zip data, in the order they are stored.
	 */
	public static Map<ZipEntry, byte[]> unzip(byte[] data) throws IOException {
		Map<ZipEntry, byte[]> entries = new LinkedHashMap<ZipEntry, byte[]>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(data))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				// readAllBytes stops at the end of the current entry.
				entries.put(entry, zis.readAllBytes());
				zis.closeEntry();
			}
		}
		return entries;
	}
}
