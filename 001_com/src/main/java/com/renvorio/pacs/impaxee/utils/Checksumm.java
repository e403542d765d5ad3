/*
 * Computes an Adler-32 checksum of a string's bytes.
 */
package com.renvorio.pacs.impaxee.utils;

import java.util.zip.Adler32;

public class Checksumm {
	
	public static long getChecksumm(String text) {
		Adler32 digest = new Adler32();
		// The bytes use the default charset, so the same text can give different checksums on
		// different platforms.
		digest.update(text.getBytes());
		return digest.getValue();
	}

}
