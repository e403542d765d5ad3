package com.renvorio.pacs.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Salted digests.
 */
public class PasswordUtility {

	private PasswordUtility() {
	}

	/**
	 * Salted MD5 (SMD5): the MD5 digest of the data followed by the salt, with the salt appended to
	 * the digest.
	 *
	 * @return 16 bytes of digest followed by the salt
	 */
	public static byte[] calcSMD5(byte[] data, byte[] salt) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
			md5.update(data);
			// The salt is hashed after the data, and the result is the digest bytes followed by
			// the salt. For example, a 4-byte salt gives 16 + 4 = 20 bytes.
			md5.update(salt);
			byte[] digest = md5.digest();
			byte[] result = new byte[digest.length + salt.length];
			System.arraycopy(digest, 0, result, 0, digest.length);
			System.arraycopy(salt, 0, result, digest.length, salt.length);
			return result;
		} catch (NoSuchAlgorithmException e) {
			// every Java platform has MD5
			throw new IllegalStateException(e);
		}
	}
}
