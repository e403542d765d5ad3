/*
 * The project's replacement of org.dcm4che3.util.UIDUtils, written from the program's callers.
 * Makes UIDs under the "2.25" root of ISO/IEC 9834-8 (PS3.5 B.2): a random or a name-based (MD5) UUID
 * written as one decimal number.
 */
package org.dcm4che3.util;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UIDUtils {

    private UIDUtils() {
    }

    public static String createUID() {
        return toUID(UUID.randomUUID());
    }

    public static String createNameBasedUID(byte[] name) {
        return toUID(UUID.nameUUIDFromBytes(name));
    }

    private static String toUID(UUID uuid) {
        byte[] b = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
        return "2.25." + new BigInteger(1, b);
    }

    /** Whether s has the syntax of a UID: digit groups separated by dots, no leading zeros, at most 64. */
    public static boolean isValid(String s) {
        // Unlike dcm4che, one component or a first above 2 passes.
        return s != null && s.length() <= 64 && s.matches("(0|[1-9][0-9]*)(\\.(0|[1-9][0-9]*))*");
    }
}
