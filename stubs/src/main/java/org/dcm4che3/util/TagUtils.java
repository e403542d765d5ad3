/*
 * The project's replacement of org.dcm4che3.util.TagUtils, written from the program's callers.
 * Tag number helpers: group/element parts, private groups and creators, "(gggg,eeee)" text.
 */
package org.dcm4che3.util;

public class TagUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private TagUtils() {
    }

    public static String toHexString(int tag) {
        char[] s = new char[8];
        for (int i = 7; i >= 0; i--, tag >>>= 4)
            s[i] = HEX[tag & 0xF];
        return new String(s);
    }

    /** "(gggg,eeee)" in upper case hex. */
    public static String toString(int tag) {
        String s = toHexString(tag);
        return "(" + s.substring(0, 4) + "," + s.substring(4) + ")";
    }

    public static int groupNumber(int tag) {
        return tag >>> 16;
    }

    public static int elementNumber(int tag) {
        return tag & 0xFFFF;
    }

    public static boolean isGroupLength(int tag) {
        return elementNumber(tag) == 0;
    }

    /** Odd groups other than 0001, 0003, 0005, 0007 and FFFF are private. */
    public static boolean isPrivateGroup(int tag) {
        // dcm4che tests only the odd group bit; this stub also rejects groups 0001-0007 and FFFF.
        int group = groupNumber(tag);
        return (group & 1) != 0 && group > 7 && group != 0xFFFF;
    }

    /** A private creator data element (gggg,0010-00FF). */
    public static boolean isPrivateCreator(int tag) {
        return isPrivateGroup(tag) && (tag & 0xFF00) == 0 && (tag & 0xF0) != 0;
    }

    public static boolean isPrivateTag(int tag) {
        return isPrivateGroup(tag) && !isPrivateCreator(tag) && !isGroupLength(tag);
    }

    /** The creator element (gggg,00xx) that reserves the block of a private element (gggg,xxee). */
    public static int creatorTagOf(int tag) {
        return (tag & 0xFFFF0000) | ((tag >>> 8) & 0xFF);
    }
}
