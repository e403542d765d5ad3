package com.renvorio.hap.pacs.data.deidentify;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Private attributes with a text value that may be kept when de-identifying (Retain Safe Private
 * Option, DICOM PS3.15 Table E.3.10-1). Private numeric values are kept by the caller anyway.
 * A private attribute is identified by its private creator, its group and the low byte of its
 * element (the high byte is the block reserved by the creator).
 */
public final class SafePrivateTags
{
    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, Set<Integer>> SAFE_TAGS = new HashMap<>();

    static
    {
        // Scan Pitch Ratio (0043,xx27)
        add("GEMS_PARM_01", 0x0043, 0x27);
    }

    private SafePrivateTags()
    {
    }

    private static void add(String privateCreator, int group, int elementOffset)
    {
        SAFE_TAGS.computeIfAbsent(privateCreator, k -> new HashSet<>()).add(key(group, elementOffset));
    }

    private static int key(int group, int elementOffset)
    {
        // Group in the upper bits, element offset in the low byte: group 0x0043 with offset 0x27
        // gives 0x4327.
        return (group << 8) | (elementOffset & 0xFF);
    }

    /**
     * @return true if the private attribute of the given creator is listed as safe; false for
     *         a null creator
     */
    public static boolean isSafeTag(int tag, String privateCreator)
    {
        if (privateCreator == null)
        {
            return false;
        }
        // Creator values may carry padding spaces, so they are trimmed before the lookup.
        Set<Integer> tags = SAFE_TAGS.getOrDefault(privateCreator.trim(), Collections.emptySet());
        // The block byte is dropped: tags 0x00431027 and 0x00431127 both give 0x4327 for the same
        // creator.
        return tags.contains(key(tag >>> 16, tag & 0xFF));
    }
}
