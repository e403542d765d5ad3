/*
 * The project's replacement of org.dcm4che3.data.StandardElementDictionary, written from the program's
 * callers. The standard data dictionary, read once from StandardElementTable.
 */
package org.dcm4che3.data;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.util.TagUtils;

public class StandardElementDictionary extends ElementDictionary {

    static final StandardElementDictionary INSTANCE = new StandardElementDictionary();

    private final Map<Integer, VR> vrs = new HashMap<>(8192);
    private final Map<Integer, String> keywords = new HashMap<>(8192);
    private final Map<String, Integer> tags = new HashMap<>(8192);

    private StandardElementDictionary() {
        for (String chunk : StandardElementTable.TABLE) {
            for (String e : chunk.split(" ")) {
                if (e.length() < 11)
                    continue;
                int tag = (int) Long.parseLong(e.substring(0, 8), 16);
                String vr = e.substring(8, 10);
                String kw = e.substring(10);
                if (!vr.equals("--"))
                    vrs.put(tag, VR.valueOf(vr));
                keywords.put(tag, kw);
                tags.put(kw, tag);
            }
        }
    }

    public static StandardElementDictionary getStandardElementDictionary() {
        return INSTANCE;
    }

    /** Maps a tag of a repeating group or element range to the tag the dictionary lists it under. */
    private static int baseTag(int tag) {
        // Only the even groups 50xx, 60xx and 7Fxx and the (0020,31xx) elements are folded here.
        // Other repeating ranges of PS3.6, which dcm4che's dictionary resolves, find no entry in
        // this stub, so vrOf gives UN and keywordOf gives null for them.
        int group = tag >>> 16;
        if ((group & 0xFF00) == 0x5000 || (group & 0xFF00) == 0x6000 || (group & 0xFF00) == 0x7F00)
            if ((group & 1) == 0)
                return tag & 0xFF00FFFF;
        if ((tag & 0xFFFFFF00) == 0x00203100)
            return 0x00203100;
        return tag;
    }

    private <T> T lookup(Map<Integer, T> map, int tag) {
        T v = map.get(tag);
        return v != null ? v : map.get(baseTag(tag));
    }

    @Override
    public VR vrOf(int tag) {
        if ((tag & 0x0000FFFF) == 0)
            return VR.UL;
        if (TagUtils.isPrivateGroup(tag))
            return TagUtils.isPrivateCreator(tag) ? VR.LO : VR.UN;
        VR vr = lookup(vrs, tag);
        return vr != null ? vr : VR.UN;
    }

    @Override
    public String keywordOf(int tag) {
        return TagUtils.isPrivateGroup(tag) ? null : lookup(keywords, tag);
    }

    @Override
    public int tagForKeyword(String keyword) {
        Integer tag = tags.get(keyword);
        return tag != null ? tag : -1;
    }

    @Override
    public int tmTagOf(int daTag) {
        String kw = keywordOf(daTag);
        if (kw == null || !kw.endsWith("Date"))
            return 0;
        Integer tm = tags.get(kw.substring(0, kw.length() - 4) + "Time");
        return tm != null && vrs.get(tm) == VR.TM ? tm : 0;
    }

    @Override
    public int daTagOf(int tmTag) {
        String kw = keywordOf(tmTag);
        if (kw == null || !kw.endsWith("Time"))
            return 0;
        Integer da = tags.get(kw.substring(0, kw.length() - 4) + "Date");
        return da != null && vrs.get(da) == VR.DA ? da : 0;
    }
}
