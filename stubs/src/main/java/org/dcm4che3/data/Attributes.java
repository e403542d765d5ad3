/*
 * The project's replacement of org.dcm4che3.data.Attributes, written from the program's callers
 * (among them 001's HierarchicalAttributes, which overrides most of these members).
 * A DICOM dataset: elements sorted by tag, each with its VR and value. Values are kept as
 * - String or String[] (string VRs; null entries for empty values), decoded lazily from the byte[] read
 *   from a stream with the dataset's Specific Character Set,
 * - byte[] (binary VRs, in this dataset's byte order),
 * - Sequence, Fragments, BulkData, or Value.NULL for an empty element.
 * Private elements are addressed by (privateCreator, tag): the creator's block is looked up, or
 * reserved when writing.
 */
package org.dcm4che3.data;

import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.dcm4che3.util.DateUtils;
import org.dcm4che3.util.TagUtils;
import org.dcm4che3.util.UIDUtils;

public class Attributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Implementation Class UID and Version Name written into file meta information. */
    public static final String IMPLEMENTATION_VERSION_NAME = "RENVORIO_STUBS";
    public static final String IMPLEMENTATION_CLASS_UID =
            UIDUtils.createNameBasedUID(IMPLEMENTATION_VERSION_NAME.getBytes(StandardCharsets.US_ASCII));

    public interface Visitor {
        boolean visit(Attributes attrs, int tag, VR vr, Object value) throws Exception;
    }

    /** How new values are merged into existing ones (named in 001's HierarchicalAttributes). */
    public enum UpdatePolicy {
        SUPPLEMENT, MERGE, OVERWRITE, REPLACE, PRESERVE
    }

    private int[] tags;
    private VR[] vrs;
    private Object[] values;
    private int size;
    private final boolean bigEndian;
    private Attributes parent;
    private transient SpecificCharacterSet cs;
    private TimeZone tz;
    private TimeZone defaultTz;
    private Map<String, Object> properties;
    private long itemPosition = -1;

    public Attributes() {
        this(false, 16);
    }

    public Attributes(int initialCapacity) {
        this(false, initialCapacity);
    }

    public Attributes(boolean bigEndian) {
        this(bigEndian, 16);
    }

    public Attributes(boolean bigEndian, int initialCapacity) {
        this.bigEndian = bigEndian;
        int n = Math.max(initialCapacity, 1);
        tags = new int[n];
        vrs = new VR[n];
        values = new Object[n];
    }

    public Attributes(Attributes other) {
        this(other, other.bigEndian());
    }

    public Attributes(Attributes other, boolean bigEndian) {
        this(bigEndian, Math.max(other.size(), 16));
        addAll(other);
    }

    public Attributes(Attributes other, int... selection) {
        this(other.bigEndian(), Math.max(selection.length, 1));
        addSelected(other, selection);
    }

    // ------------------------------------------------------------------ structure

    public final boolean bigEndian() {
        return bigEndian;
    }

    public Attributes getParent() {
        return parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    void setParent(Attributes parent) {
        this.parent = parent;
    }

    /** Position of this item in the stream it was read from, -1 if unknown. */
    public long getItemPosition() {
        return itemPosition;
    }

    public void setItemPosition(long itemPosition) {
        this.itemPosition = itemPosition;
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    public int[] tags() {
        return Arrays.copyOf(tags, size);
    }

    public void clear() {
        Arrays.fill(values, 0, size, null);
        size = 0;
        cs = null;
        tz = null;
    }

    public void trimToSize() {
        trimToSize(false);
    }

    public void trimToSize(boolean recursive) {
        if (tags.length > size && size > 0) {
            tags = Arrays.copyOf(tags, size);
            vrs = Arrays.copyOf(vrs, size);
            values = Arrays.copyOf(values, size);
        }
        if (recursive)
            for (int i = 0; i < size; i++)
                if (values[i] instanceof Sequence)
                    for (Attributes item : (Sequence) values[i])
                        item.trimToSize(true);
    }

    /** Binary search in the tags, which are kept in unsigned order (groups 8000-FFFF last). */
    private int indexOf(int tag) {
        int low = 0;
        int high = size - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int cmp = Integer.compareUnsigned(tags[mid], tag);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid;
        }
        return -(low + 1);
    }

    private int indexOf(String privateCreator, int tag) {
        if (privateCreator != null) {
            tag = tagOf(privateCreator, tag);
            if (tag == -1)
                return -1;
        }
        return indexOf(tag);
    }

    // ------------------------------------------------------------------ private creators

    /** The tag of a private element in the block that privateCreator reserved, -1 if it reserved none. */
    public int tagOf(String privateCreator, int tag) {
        if (privateCreator == null)
            return tag;
        int creatorTag = creatorTagOf(privateCreator, tag, false);
        return creatorTag == -1 ? -1 : (tag & 0xFFFF0000) | ((creatorTag & 0xFF) << 8) | (tag & 0xFF);
    }

    private int creatorTagOf(String privateCreator, int tag, boolean reserve) {
        int group = tag & 0xFFFF0000;
        int free = -1;
        for (int el = 0x10; el <= 0xFF; el++) {
            int i = indexOf(group | el);
            if (i < 0) {
                if (free == -1)
                    free = group | el;
                continue;
            }
            if (privateCreator.equals(stringAt(i, 0, null)))
                return group | el;
        }
        if (!reserve || free == -1)
            return -1;
        setValue(free, VR.LO, privateCreator);
        return free;
    }

    /** The creator of the block a private element lies in, null for standard elements or unreserved blocks. */
    public String privateCreatorOf(int tag) {
        if (!TagUtils.isPrivateTag(tag))
            return null;
        int i = indexOf(TagUtils.creatorTagOf(tag));
        return i < 0 ? null : stringAt(i, 0, null);
    }

    public String getPrivateCreator(int tag) {
        return privateCreatorOf(tag);
    }

    // ------------------------------------------------------------------ presence

    public boolean contains(int tag) {
        return indexOf(tag) >= 0;
    }

    public boolean contains(String privateCreator, int tag) {
        return indexOf(privateCreator, tag) >= 0;
    }

    public boolean containsValue(int tag) {
        return containsValue(null, tag);
    }

    public boolean containsValue(String privateCreator, int tag) {
        int i = indexOf(privateCreator, tag);
        return i >= 0 && !isEmptyValue(decoded(i));
    }

    public boolean containsTagInRange(int firstTag, int lastTag) {
        int i = indexOf(firstTag);
        if (i < 0)
            i = -i - 1;
        return i < size && Integer.compareUnsigned(tags[i], lastTag) <= 0;
    }

    private static boolean isEmptyValue(Object v) {
        if (v == null || v == Value.NULL)
            return true;
        if (v instanceof Value)
            return ((Value) v).isEmpty();
        if (v instanceof byte[])
            return ((byte[]) v).length == 0;
        if (v instanceof String)
            return ((String) v).isEmpty();
        if (v instanceof String[]) {
            for (String s : (String[]) v)
                if (s != null && !s.isEmpty())
                    return false;
            return true;
        }
        if (v instanceof List)
            return ((List<?>) v).isEmpty();
        return false;
    }

    // ------------------------------------------------------------------ raw access

    public Object getValue(int tag) {
        return getValue(null, tag);
    }

    public Object getValue(String privateCreator, int tag) {
        int i = indexOf(privateCreator, tag);
        return i < 0 ? null : values[i];
    }

    public VR getVR(int tag) {
        return getVR(null, tag);
    }

    public VR getVR(String privateCreator, int tag) {
        int i = indexOf(privateCreator, tag);
        return i < 0 ? null : vrs[i];
    }

    public SpecificCharacterSet getSpecificCharacterSet() {
        if (cs != null)
            return cs;
        int i = indexOf(Tag.SpecificCharacterSet);
        if (i >= 0) {
            Object v = decoded(i);
            cs = v instanceof String[] ? SpecificCharacterSet.valueOf((String[]) v)
                    : v instanceof String ? SpecificCharacterSet.valueOf((String) v) : SpecificCharacterSet.ASCII;
        } else
            cs = parent != null ? parent.getSpecificCharacterSet() : SpecificCharacterSet.ASCII;
        return cs;
    }

    public SpecificCharacterSet getSpecificCharacterSet(VR vr) {
        return vr.useSpecificCharacterSet() ? getSpecificCharacterSet() : SpecificCharacterSet.ASCII;
    }

    public void setSpecificCharacterSet(String... codes) {
        setString(Tag.SpecificCharacterSet, VR.CS, codes);
    }

    /** The value at i, string values decoded from bytes (and kept decoded). */
    private Object decoded(int i) {
        Object v = values[i];
        if (v instanceof byte[] && vrs[i].isStringType()) {
            v = decodeString((byte[]) v, vrs[i], getSpecificCharacterSet(vrs[i]));
            values[i] = v;
        }
        return v;
    }

    static Object decodeString(byte[] b, VR vr, SpecificCharacterSet cs) {
        if (b.length == 0)
            return Value.NULL;
        String s = cs.decode(b);
        if (vr.isTextType()) {
            s = vr == VR.UR ? s.trim() : trimEnd(s);
            return s.isEmpty() ? Value.NULL : s;
        }
        String[] ss = s.split("\\\\", -1);
        for (int k = 0; k < ss.length; k++) {
            String t = vr == VR.UI ? ss[k].replace("\0", "").trim() : ss[k].trim();
            ss[k] = t.isEmpty() ? null : t;
        }
        if (ss.length == 1)
            return ss[0] == null ? Value.NULL : ss[0];
        return ss;
    }

    private static String trimEnd(String s) {
        int end = s.length();
        while (end > 0 && (s.charAt(end - 1) == ' ' || s.charAt(end - 1) == '\0'))
            end--;
        return s.substring(0, end);
    }

    /** The string values of element i; numbers of binary VRs converted to text. */
    private String[] stringsAt(int i, VR vr) {
        Object v = decoded(i);
        VR evr = vrs[i];
        if (v instanceof byte[] && evr == VR.UN && (vr == null || vr.isStringType())) {
            // an element of unknown VR (private, read in implicit VR) is taken as text unless a VR is given
            VR tvr = vr != null ? vr : VR.LO;
            v = decodeString((byte[]) v, tvr, getSpecificCharacterSet(tvr));
        } else if (v instanceof byte[] && evr == VR.UN && vr != null) {
            evr = vr;
        }
        if (v == Value.NULL || v == null)
            return new String[0];
        if (v instanceof String)
            return new String[] { (String) v };
        if (v instanceof String[])
            return (String[]) v;
        if (v instanceof byte[])
            return binaryToStrings((byte[]) v, evr);
        return null;
    }

    private String stringAt(int i, int valueIndex, String defVal) {
        String[] ss = stringsAt(i, null);
        if (ss == null || valueIndex >= ss.length || ss[valueIndex] == null)
            return defVal;
        return ss[valueIndex];
    }

    private ByteBuffer buffer(byte[] b) {
        return ByteBuffer.wrap(b).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
    }

    private String[] binaryToStrings(byte[] b, VR vr) {
        ByteBuffer bb = buffer(b);
        String[] ss;
        switch (vr) {
        case US: case OW:
            ss = new String[b.length / 2];
            for (int k = 0; k < ss.length; k++)
                ss[k] = Integer.toString(bb.getShort(2 * k) & 0xFFFF);
            return ss;
        case SS:
            ss = new String[b.length / 2];
            for (int k = 0; k < ss.length; k++)
                ss[k] = Integer.toString(bb.getShort(2 * k));
            return ss;
        case UL: case OL:
            ss = new String[b.length / 4];
            for (int k = 0; k < ss.length; k++)
                ss[k] = Long.toString(bb.getInt(4 * k) & 0xFFFFFFFFL);
            return ss;
        case SL:
            ss = new String[b.length / 4];
            for (int k = 0; k < ss.length; k++)
                ss[k] = Integer.toString(bb.getInt(4 * k));
            return ss;
        case FL: case OF:
            ss = new String[b.length / 4];
            for (int k = 0; k < ss.length; k++)
                ss[k] = Float.toString(bb.getFloat(4 * k));
            return ss;
        case FD: case OD:
            ss = new String[b.length / 8];
            for (int k = 0; k < ss.length; k++)
                ss[k] = Double.toString(bb.getDouble(8 * k));
            return ss;
        case SV: case UV: case OV:
            ss = new String[b.length / 8];
            for (int k = 0; k < ss.length; k++)
                ss[k] = vr == VR.SV ? Long.toString(bb.getLong(8 * k)) : Long.toUnsignedString(bb.getLong(8 * k));
            return ss;
        case AT:
            ss = new String[b.length / 4];
            for (int k = 0; k < ss.length; k++)
                ss[k] = TagUtils.toHexString(((bb.getShort(4 * k) & 0xFFFF) << 16) | (bb.getShort(4 * k + 2) & 0xFFFF));
            return ss;
        default:
            return new String[] { new String(b, StandardCharsets.ISO_8859_1) };
        }
    }

    /** The numbers of element i as doubles (binary values or decimal strings), null if it has none. */
    private double[] numbersAt(int i, VR vr) {
        Object v = decoded(i);
        VR evr = vrs[i] == VR.UN && vr != null ? vr : vrs[i];
        if (v instanceof byte[] && evr == VR.UN) {
            String[] ss = stringsAt(i, null);
            try {
                double[] ds = new double[ss.length];
                for (int k = 0; k < ss.length; k++)
                    ds[k] = ss[k] == null ? Double.NaN : Double.parseDouble(ss[k].trim());
                return ds;
            } catch (NumberFormatException e) {
                // binary after all: the bytes below
            }
        }
        if (v instanceof byte[] && !evr.isStringType()) {
            byte[] b = (byte[]) v;
            ByteBuffer bb = buffer(b);
            double[] ds;
            switch (evr) {
            case US: case OW:
                ds = new double[b.length / 2];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = bb.getShort(2 * k) & 0xFFFF;
                return ds;
            case SS:
                ds = new double[b.length / 2];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = bb.getShort(2 * k);
                return ds;
            case UL: case OL:
                ds = new double[b.length / 4];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = bb.getInt(4 * k) & 0xFFFFFFFFL;
                return ds;
            case SL:
                ds = new double[b.length / 4];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = bb.getInt(4 * k);
                return ds;
            case AT:
                ds = new double[b.length / 4];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = ((bb.getShort(4 * k) & 0xFFFF) << 16) | (bb.getShort(4 * k + 2) & 0xFFFF);
                return ds;
            case FL: case OF:
                ds = new double[b.length / 4];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = bb.getFloat(4 * k);
                return ds;
            case FD: case OD:
                ds = new double[b.length / 8];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = bb.getDouble(8 * k);
                return ds;
            case SV: case UV: case OV:
                ds = new double[b.length / 8];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = bb.getLong(8 * k);
                return ds;
            default:
                ds = new double[b.length];
                for (int k = 0; k < ds.length; k++)
                    ds[k] = b[k] & 0xFF;
                return ds;
            }
        }
        String[] ss = stringsAt(i, vr);
        if (ss == null)
            return null;
        double[] ds = new double[ss.length];
        for (int k = 0; k < ss.length; k++)
            ds[k] = ss[k] == null ? Double.NaN : Double.parseDouble(ss[k].trim());
        return ds;
    }

    /** Like numbersAt, but integer values are kept exact (AT and UL beyond 2^31 included). */
    private int[] intsAt(int i, VR vr) {
        Object v = decoded(i);
        VR evr = vrs[i] == VR.UN && vr != null ? vr : vrs[i];
        if (v instanceof byte[] && (evr == VR.UL || evr == VR.SL || evr == VR.AT || evr == VR.OL)) {
            byte[] b = (byte[]) v;
            ByteBuffer bb = buffer(b);
            int[] is = new int[b.length / 4];
            for (int k = 0; k < is.length; k++)
                is[k] = evr == VR.AT ? ((bb.getShort(4 * k) & 0xFFFF) << 16) | (bb.getShort(4 * k + 2) & 0xFFFF)
                        : bb.getInt(4 * k);
            return is;
        }
        if (!(v instanceof byte[]) && evr.isStringType()) {
            String[] ss = stringsAt(i, vr);
            if (ss == null)
                return null;
            int[] is = new int[ss.length];
            for (int k = 0; k < ss.length; k++) {
                String s = ss[k] == null ? null : ss[k].trim();
                if (s == null)
                    is[k] = 0;
                else if (evr == VR.AT || s.length() == 8 && !s.matches("[-+]?[0-9]+"))
                    is[k] = (int) Long.parseLong(s, 16);
                else
                    try {
                        is[k] = (int) Long.parseLong(s);
                    } catch (NumberFormatException e) {
                        is[k] = (int) Double.parseDouble(s);
                    }
            }
            return is;
        }
        double[] ds = numbersAt(i, vr);
        if (ds == null)
            return null;
        int[] is = new int[ds.length];
        for (int k = 0; k < ds.length; k++)
            is[k] = (int) ds[k];
        return is;
    }

    // ------------------------------------------------------------------ strings

    public String getString(int tag) {
        return getString(null, tag, null, 0, null);
    }

    public String getString(int tag, String defVal) {
        return getString(null, tag, null, 0, defVal);
    }

    public String getString(int tag, int valueIndex) {
        return getString(null, tag, null, valueIndex, null);
    }

    public String getString(int tag, int valueIndex, String defVal) {
        return getString(null, tag, null, valueIndex, defVal);
    }

    public String getString(String privateCreator, int tag) {
        return getString(privateCreator, tag, null, 0, null);
    }

    public String getString(String privateCreator, int tag, String defVal) {
        return getString(privateCreator, tag, null, 0, defVal);
    }

    public String getString(String privateCreator, int tag, VR vr, String defVal) {
        return getString(privateCreator, tag, vr, 0, defVal);
    }

    public String getString(String privateCreator, int tag, int valueIndex, String defVal) {
        return getString(privateCreator, tag, null, valueIndex, defVal);
    }

    public String getString(String privateCreator, int tag, VR vr, int valueIndex, String defVal) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return defVal;
        String[] ss = stringsAt(i, vr);
        if (ss == null || valueIndex >= ss.length || ss[valueIndex] == null)
            return defVal;
        return ss[valueIndex];
    }

    public String[] getStrings(int tag) {
        return getStrings(null, tag, null);
    }

    public String[] getStrings(String privateCreator, int tag) {
        return getStrings(privateCreator, tag, null);
    }

    public String[] getStrings(String privateCreator, int tag, VR vr) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return null;
        String[] ss = stringsAt(i, vr);
        return ss == null ? null : ss.clone();
    }

    // ------------------------------------------------------------------ numbers

    public int getInt(int tag, int defVal) {
        return getInt(null, tag, null, 0, defVal);
    }

    public int getInt(int tag, int valueIndex, int defVal) {
        return getInt(null, tag, null, valueIndex, defVal);
    }

    public int getInt(String privateCreator, int tag, int defVal) {
        return getInt(privateCreator, tag, null, 0, defVal);
    }

    public int getInt(String privateCreator, int tag, VR vr, int defVal) {
        return getInt(privateCreator, tag, vr, 0, defVal);
    }

    public int getInt(String privateCreator, int tag, VR vr, int valueIndex, int defVal) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return defVal;
        if (vrs[i].isStringType() || values[i] instanceof String || values[i] instanceof String[]) {
            String[] ss = stringsAt(i, vr);
            if (ss == null || valueIndex >= ss.length || ss[valueIndex] == null)
                return defVal;
        }
        int[] is = intsAt(i, vr);
        return is == null || valueIndex >= is.length ? defVal : is[valueIndex];
    }

    public int[] getInts(int tag) {
        return getInts(null, tag, null);
    }

    public int[] getInts(String privateCreator, int tag) {
        return getInts(privateCreator, tag, null);
    }

    public int[] getInts(String privateCreator, int tag, VR vr) {
        int i = indexOf(privateCreator, tag);
        return i < 0 ? null : intsAt(i, vr);
    }

    public float getFloat(int tag, float defVal) {
        return getFloat(null, tag, null, 0, defVal);
    }

    public float getFloat(int tag, int valueIndex, float defVal) {
        return getFloat(null, tag, null, valueIndex, defVal);
    }

    public float getFloat(String privateCreator, int tag, VR vr, float defVal) {
        return getFloat(privateCreator, tag, vr, 0, defVal);
    }

    public float getFloat(String privateCreator, int tag, VR vr, int valueIndex, float defVal) {
        double d = getDouble(privateCreator, tag, vr, valueIndex, Double.NaN);
        return Double.isNaN(d) ? defVal : (float) d;
    }

    public float[] getFloats(int tag) {
        return getFloats(null, tag, null);
    }

    public float[] getFloats(String privateCreator, int tag) {
        return getFloats(privateCreator, tag, null);
    }

    public float[] getFloats(String privateCreator, int tag, VR vr) {
        double[] ds = getDoubles(privateCreator, tag, vr);
        if (ds == null)
            return null;
        float[] fs = new float[ds.length];
        for (int k = 0; k < ds.length; k++)
            fs[k] = (float) ds[k];
        return fs;
    }

    public double getDouble(int tag, double defVal) {
        return getDouble(null, tag, null, 0, defVal);
    }

    public double getDouble(int tag, int valueIndex, double defVal) {
        return getDouble(null, tag, null, valueIndex, defVal);
    }

    public double getDouble(String privateCreator, int tag, double defVal) {
        return getDouble(privateCreator, tag, null, 0, defVal);
    }

    public double getDouble(String privateCreator, int tag, VR vr, double defVal) {
        return getDouble(privateCreator, tag, vr, 0, defVal);
    }

    public double getDouble(String privateCreator, int tag, VR vr, int valueIndex, double defVal) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return defVal;
        double[] ds = numbersAt(i, vr);
        if (ds == null || valueIndex >= ds.length || Double.isNaN(ds[valueIndex]))
            return defVal;
        return ds[valueIndex];
    }

    public double[] getDoubles(int tag) {
        return getDoubles(null, tag, null);
    }

    public double[] getDoubles(String privateCreator, int tag) {
        return getDoubles(privateCreator, tag, null);
    }

    public double[] getDoubles(String privateCreator, int tag, VR vr) {
        int i = indexOf(privateCreator, tag);
        return i < 0 ? null : numbersAt(i, vr);
    }

    // ------------------------------------------------------------------ bytes

    public byte[] getBytes(int tag) throws IOException {
        return getBytes(null, tag);
    }

    /** The value bytes: binary values in this dataset's byte order, strings encoded and joined by '\'. */
    public byte[] getBytes(String privateCreator, int tag) throws IOException {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return null;
        Object v = values[i];
        if (v instanceof byte[])
            return (byte[]) v;
        if (v instanceof Value)
            return ((Value) v).toBytes(vrs[i], bigEndian);
        if (v instanceof String || v instanceof String[])
            return encodeString(v, vrs[i], getSpecificCharacterSet(vrs[i]));
        return null;
    }

    public byte[] getSafeBytes(int tag) {
        return getSafeBytes(null, tag);
    }

    public byte[] getSafeBytes(String privateCreator, int tag) {
        try {
            return getBytes(privateCreator, tag);
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] encodeString(Object v, VR vr, SpecificCharacterSet cs) {
        String s;
        if (v instanceof String[]) {
            String[] ss = (String[]) v;
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < ss.length; k++) {
                if (k > 0)
                    sb.append('\\');
                if (ss[k] != null)
                    sb.append(ss[k]);
            }
            s = sb.toString();
        } else
            s = (String) v;
        return cs.encode(s);
    }

    // ------------------------------------------------------------------ dates

    public TimeZone getDefaultTimeZone() {
        if (defaultTz != null)
            return defaultTz;
        return parent != null ? parent.getDefaultTimeZone() : TimeZone.getDefault();
    }

    public void setDefaultTimeZone(TimeZone tz) {
        this.defaultTz = tz;
    }

    /** The zone of Timezone Offset From UTC (0008,0201) of this or an enclosing dataset, else the default. */
    public TimeZone getTimeZone() {
        if (tz != null)
            return tz;
        String offset = getString(Tag.TimezoneOffsetFromUTC);
        if (offset != null && offset.matches("[-+][0-9]{4}")) {
            int minutes = Integer.parseInt(offset.substring(1, 3)) * 60 + Integer.parseInt(offset.substring(3, 5));
            tz = new java.util.SimpleTimeZone((offset.charAt(0) == '-' ? -minutes : minutes) * 60000, "UTC" + offset);
            return tz;
        }
        return parent != null ? parent.getTimeZone() : getDefaultTimeZone();
    }

    /**
     * Unlike dcm4che's Attributes, this stub only writes Timezone Offset From UTC and does not
     * shift the DA, TM and DT values already held into the new zone. The offset is the zone's
     * offset at the current instant, so a zone with daylight saving gives a different value
     * depending on the time of year.
     */
    public void setTimezone(TimeZone tz) {
        int offset = tz.getOffset(System.currentTimeMillis()) / 60000;
        setTimezoneOffsetFromUTC(String.format("%s%02d%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60,
                Math.abs(offset) % 60));
    }

    public void setTimezoneOffsetFromUTC(String utcOffset) {
        setString(Tag.TimezoneOffsetFromUTC, VR.SH, utcOffset);
        tz = null;
    }

    public Date getDate(int tag) {
        return getDate(null, tag, null, 0, null, new DatePrecision());
    }

    public Date getDate(int tag, Date defVal) {
        return getDate(null, tag, null, 0, defVal, new DatePrecision());
    }

    public Date getDate(int tag, DatePrecision precision) {
        return getDate(null, tag, null, 0, null, precision);
    }

    public Date getDate(String privateCreator, int tag) {
        return getDate(privateCreator, tag, null, 0, null, new DatePrecision());
    }

    public Date getDate(String privateCreator, int tag, VR vr, int valueIndex, Date defVal, DatePrecision precision) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return defVal;
        VR dvr = vr != null ? vr : vrs[i];
        String[] ss = stringsAt(i, dvr);
        if (ss == null || valueIndex >= ss.length || ss[valueIndex] == null)
            return defVal;
        try {
            return dvr.toDate(ss[valueIndex], getTimeZone(), 0, false, defVal, precision);
        } catch (RuntimeException e) {
            return defVal;
        }
    }

    /** Date and time of a DA/TM pair (date tag in the upper 32 bits of tag, time tag in the lower). */
    public Date getDate(long tag) {
        return getDate(null, tag, null, new DatePrecision());
    }

    public Date getDate(long tag, Date defVal) {
        return getDate(null, tag, defVal, new DatePrecision());
    }

    public Date getDate(String privateCreator, long tag, Date defVal, DatePrecision precision) {
        int daTag = (int) (tag >>> 32);
        int tmTag = (int) tag;
        Date date = getDate(privateCreator, daTag, VR.DA, 0, null, precision);
        if (date == null)
            return defVal;
        Date time = getDate(privateCreator, tmTag, VR.TM, 0, null, precision);
        if (time == null) {
            if (precision != null)
                precision.lastField = Calendar.DAY_OF_MONTH;
            return date;
        }
        return combine(date, time, getTimeZone());
    }

    private static Date combine(Date date, Date time, TimeZone tz) {
        Calendar d = new GregorianCalendar(tz);
        d.setTime(date);
        Calendar t = new GregorianCalendar(tz);
        t.setTime(time);
        d.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
        d.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
        d.set(Calendar.SECOND, t.get(Calendar.SECOND));
        d.set(Calendar.MILLISECOND, t.get(Calendar.MILLISECOND));
        return d.getTime();
    }

    public Date[] getDates(int tag) {
        return getDates(null, tag);
    }

    public Date[] getDates(String privateCreator, int tag) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return null;
        String[] ss = stringsAt(i, vrs[i]);
        if (ss == null)
            return null;
        Date[] ds = new Date[ss.length];
        for (int k = 0; k < ss.length; k++)
            try {
                ds[k] = ss[k] == null ? null : vrs[i].toDate(ss[k], getTimeZone(), 0, false, null, new DatePrecision());
            } catch (RuntimeException e) {
                ds[k] = null;
            }
        return ds;
    }

    public DateRange getDateRange(int tag) {
        return getDateRange(null, tag, null, null);
    }

    public DateRange getDateRange(int tag, DateRange defVal) {
        return getDateRange(null, tag, null, defVal);
    }

    public DateRange getDateRange(String privateCreator, int tag, DateRange defVal) {
        return getDateRange(privateCreator, tag, null, defVal);
    }

    /** A range match value "from-to" (either side may be empty); a single value is a range of its own. */
    public DateRange getDateRange(String privateCreator, int tag, VR vr, DateRange defVal) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return defVal;
        VR dvr = vr != null ? vr : vrs[i];
        String s = stringAt(i, 0, null);
        if (s == null)
            return defVal;
        try {
            return toDateRange(s, dvr, getTimeZone());
        } catch (RuntimeException e) {
            return defVal;
        }
    }

    private static DateRange toDateRange(String s, VR vr, TimeZone tz) {
        int dash = rangeDash(s, vr);
        if (dash < 0)
            return new DateRange(vr.toDate(s, tz, 0, false, null, new DatePrecision()),
                    vr.toDate(s, tz, 0, true, null, new DatePrecision()));
        String from = s.substring(0, dash).trim();
        String to = s.substring(dash + 1).trim();
        return new DateRange(from.isEmpty() ? null : vr.toDate(from, tz, 0, false, null, new DatePrecision()),
                to.isEmpty() ? null : vr.toDate(to, tz, 0, true, null, new DatePrecision()));
    }

    /** The '-' separating a range; in DT values a '-' after the 14th character is a UTC offset. */
    private static int rangeDash(String s, VR vr) {
        if (vr != VR.DT)
            return s.indexOf('-');
        for (int k = 0; k < s.length(); k++)
            if (s.charAt(k) == '-') {
                int start = k;
                String before = s.substring(0, start);
                if (before.length() > 0 && (before.indexOf('+') >= 0 || before.indexOf('-') >= 0))
                    continue;
                if (start == 0 || start >= 4 && s.length() > start + 1 && s.length() - start - 1 >= 4)
                    return start;
                if (start == s.length() - 1)
                    return start;
            }
        return -1;
    }

    public DateRange getDateRange(long tag, DateRange defVal) {
        return getDateRange(null, tag, defVal);
    }

    /** Range of a DA/TM pair: the date range narrowed by the time range on its first and last day. */
    public DateRange getDateRange(String privateCreator, long tag, DateRange defVal) {
        DateRange dates = getDateRange(privateCreator, (int) (tag >>> 32), VR.DA, null);
        if (dates == null)
            return defVal;
        DateRange times = getDateRange(privateCreator, (int) tag, VR.TM, null);
        if (times == null)
            return dates;
        TimeZone zone = getTimeZone();
        Date start = dates.getStartDate() == null ? null
                : times.getStartDate() == null ? dates.getStartDate() : combine(dates.getStartDate(), times.getStartDate(), zone);
        Date end = dates.getEndDate() == null ? null
                : times.getEndDate() == null ? dates.getEndDate() : combine(dates.getEndDate(), times.getEndDate(), zone);
        return new DateRange(start, end);
    }

    // ------------------------------------------------------------------ sequences

    public Sequence getSequence(int tag) {
        return getSequence(null, tag);
    }

    public Sequence getSequence(String privateCreator, int tag) {
        Object v = getValue(privateCreator, tag);
        return v instanceof Sequence ? (Sequence) v : null;
    }

    public Attributes getNestedDataset(int sequenceTag) {
        return getNestedDataset(null, sequenceTag, 0);
    }

    public Attributes getNestedDataset(int sequenceTag, int itemIndex) {
        return getNestedDataset(null, sequenceTag, itemIndex);
    }

    public Attributes getNestedDataset(String privateCreator, int sequenceTag) {
        return getNestedDataset(privateCreator, sequenceTag, 0);
    }

    public Attributes getNestedDataset(String privateCreator, int sequenceTag, int itemIndex) {
        Sequence seq = getSequence(privateCreator, sequenceTag);
        return seq == null || itemIndex >= seq.size() ? null : seq.get(itemIndex);
    }

    public Attributes getNestedDataset(ItemPointer... itemPointers) {
        return getNestedDataset(Arrays.asList(itemPointers));
    }

    public Attributes getNestedDataset(List<ItemPointer> itemPointers) {
        Attributes item = this;
        for (ItemPointer ip : itemPointers) {
            item = item.getNestedDataset(ip.privateCreator, ip.sequenceTag, ip.itemIndex);
            if (item == null)
                return null;
        }
        return item;
    }

    public Sequence newSequence(int tag, int initialCapacity) {
        return newSequence(null, tag, initialCapacity);
    }

    public Sequence newSequence(String privateCreator, int tag, int initialCapacity) {
        Sequence seq = new Sequence(this, privateCreator, tag, initialCapacity);
        set(privateCreator, tag, VR.SQ, seq);
        return seq;
    }

    public Sequence ensureSequence(int tag, int initialCapacity) {
        return ensureSequence(null, tag, initialCapacity);
    }

    public Sequence ensureSequence(String privateCreator, int tag, int initialCapacity) {
        Sequence seq = getSequence(privateCreator, tag);
        return seq != null ? seq : newSequence(privateCreator, tag, initialCapacity);
    }

    public Fragments newFragments(int tag, VR vr, int initialCapacity) {
        return newFragments(null, tag, vr, initialCapacity);
    }

    public Fragments newFragments(String privateCreator, int tag, VR vr, int initialCapacity) {
        Fragments frags = new Fragments(privateCreator, tag, vr, bigEndian, initialCapacity);
        set(privateCreator, tag, vr, frags);
        return frags;
    }

    // ------------------------------------------------------------------ writing values

    private Object set(String privateCreator, int tag, VR vr, Object value) {
        if (privateCreator != null) {
            int creatorTag = creatorTagOf(privateCreator, tag, true);
            if (creatorTag == -1)
                throw new IllegalStateException("no free block for private creator " + privateCreator);
            tag = (tag & 0xFFFF0000) | ((creatorTag & 0xFF) << 8) | (tag & 0xFF);
        }
        return setValue0(tag, vr, value);
    }

    private Object setValue0(int tag, VR vr, Object value) {
        if (value == null)
            value = Value.NULL;
        if (vr == null)
            vr = ElementDictionary.vrOf(tag, privateCreatorOf(tag));
        if (value instanceof Sequence && ((Sequence) value).getParent() != this) {
            Sequence src = (Sequence) value;
            Sequence seq = new Sequence(this, src.getPrivateCreator(), tag, src.size());
            seq.addAll(src);
            value = seq;
        }
        if (tag == Tag.SpecificCharacterSet) {
            cs = null;
            for (int k = 0; k < size; k++)
                if (tags[k] != tag)
                    decoded(k);
        }
        if (tag == Tag.TimezoneOffsetFromUTC)
            tz = null;
        int i = indexOf(tag);
        if (i >= 0) {
            Object old = values[i];
            vrs[i] = vr;
            values[i] = value;
            return old;
        }
        i = -i - 1;
        if (size == tags.length) {
            int n = Math.max(size * 2, 16);
            tags = Arrays.copyOf(tags, n);
            vrs = Arrays.copyOf(vrs, n);
            values = Arrays.copyOf(values, n);
        }
        System.arraycopy(tags, i, tags, i + 1, size - i);
        System.arraycopy(vrs, i, vrs, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        tags[i] = tag;
        vrs[i] = vr;
        values[i] = value;
        size++;
        return null;
    }

    public Object setNull(int tag, VR vr) {
        return set(null, tag, vr, Value.NULL);
    }

    public Object setNull(String privateCreator, int tag, VR vr) {
        return set(privateCreator, tag, vr, Value.NULL);
    }

    public Object setValue(int tag, VR vr, Object value) {
        return set(null, tag, vr, value);
    }

    public Object setValue(String privateCreator, int tag, VR vr, Object value) {
        return set(privateCreator, tag, vr, value);
    }

    public Object setBytes(int tag, VR vr, byte[] b) {
        return set(null, tag, vr, b);
    }

    public Object setBytes(String privateCreator, int tag, VR vr, byte[] b) {
        return set(privateCreator, tag, vr, b);
    }

    public Object setString(int tag, VR vr, String s) {
        return setString(null, tag, vr, s);
    }

    public Object setString(int tag, VR vr, String... ss) {
        return setString(null, tag, vr, ss);
    }

    public Object setString(String privateCreator, int tag, VR vr, String s) {
        return setString(privateCreator, tag, vr, new String[] { s });
    }

    /** Binary VRs take the numbers the strings give (AT: hex tags). */
    public Object setString(String privateCreator, int tag, VR vr, String... ss) {
        if (ss == null || ss.length == 0 || ss.length == 1 && (ss[0] == null || ss[0].isEmpty()))
            return set(privateCreator, tag, vr, Value.NULL);
        if (vr != null && !vr.isStringType() && vr != VR.SQ) {
            if (vr == VR.OB || vr == VR.UN)
                return set(privateCreator, tag, vr, String.join("\\", ss).getBytes(StandardCharsets.ISO_8859_1));
            if (vr == VR.FL || vr == VR.FD || vr == VR.OF || vr == VR.OD) {
                double[] ds = new double[ss.length];
                for (int k = 0; k < ss.length; k++)
                    ds[k] = Double.parseDouble(ss[k].trim());
                return setDouble(privateCreator, tag, vr, ds);
            }
            int[] is = new int[ss.length];
            for (int k = 0; k < ss.length; k++)
                is[k] = vr == VR.AT ? (int) Long.parseLong(ss[k].trim(), 16) : (int) Long.parseLong(ss[k].trim());
            return setInt(privateCreator, tag, vr, is);
        }
        if (vr != null && vr.isTextType() || ss.length == 1)
            return set(privateCreator, tag, vr, ss.length == 1 ? ss[0] : String.join("\\", ss));
        return set(privateCreator, tag, vr, ss.clone());
    }

    private byte[] toBinary(VR vr, double[] ds, boolean integral) {
        int n = vr.numEndianBytes();
        if (vr == VR.OB || vr == VR.UN)
            n = 1;
        ByteBuffer bb = ByteBuffer.allocate(ds.length * n).order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
        for (double d : ds) {
            switch (vr) {
            case FL: case OF:
                bb.putFloat((float) d);
                break;
            case FD: case OD:
                bb.putDouble(d);
                break;
            case SV: case UV: case OV:
                bb.putLong((long) d);
                break;
            case AT:
                int t = (int) (long) d;
                bb.putShort((short) (t >>> 16));
                bb.putShort((short) t);
                break;
            default:
                if (n == 1)
                    bb.put((byte) d);
                else if (n == 2)
                    bb.putShort((short) (long) d);
                else
                    bb.putInt((int) (long) d);
            }
        }
        return bb.array();
    }

    public Object setInt(int tag, VR vr, int... is) {
        return setInt(null, tag, vr, is);
    }

    public Object setInt(String privateCreator, int tag, VR vr, int... is) {
        if (vr.isStringType()) {
            String[] ss = new String[is.length];
            for (int k = 0; k < is.length; k++)
                ss[k] = Integer.toString(is[k]);
            return setString(privateCreator, tag, vr, ss);
        }
        double[] ds = new double[is.length];
        for (int k = 0; k < is.length; k++)
            ds[k] = vr == VR.UL || vr == VR.OL ? is[k] & 0xFFFFFFFFL : is[k];
        return set(privateCreator, tag, vr, toBinary(vr, ds, true));
    }

    public Object setFloat(int tag, VR vr, float... fs) {
        return setFloat(null, tag, vr, fs);
    }

    public Object setFloat(String privateCreator, int tag, VR vr, float... fs) {
        double[] ds = new double[fs.length];
        for (int k = 0; k < fs.length; k++)
            ds[k] = fs[k];
        if (vr.isStringType()) {
            String[] ss = new String[fs.length];
            for (int k = 0; k < fs.length; k++)
                ss[k] = formatDS(fs[k]);
            return setString(privateCreator, tag, vr, ss);
        }
        return set(privateCreator, tag, vr, toBinary(vr, ds, false));
    }

    public Object setDouble(int tag, VR vr, double... ds) {
        return setDouble(null, tag, vr, ds);
    }

    public Object setDouble(String privateCreator, int tag, VR vr, double... ds) {
        if (vr.isStringType()) {
            String[] ss = new String[ds.length];
            for (int k = 0; k < ds.length; k++)
                ss[k] = vr == VR.IS ? Long.toString(Math.round(ds[k])) : formatDS(ds[k]);
            return setString(privateCreator, tag, vr, ss);
        }
        return set(privateCreator, tag, vr, toBinary(vr, ds, false));
    }

    /** A decimal string of at most 16 characters (PS3.5 DS). */
    static String formatDS(double d) {
        if (d == Math.rint(d) && Math.abs(d) < 1e15)
            return Long.toString((long) d);
        String s = Double.toString(d);
        if (s.length() <= 16)
            return s;
        for (int digits = 15; digits > 0; digits--) {
            s = String.format(java.util.Locale.ROOT, "%." + digits + "G", d).replaceAll("\\.?0+(E|$)", "$1")
                    .replace("E+", "E");
            if (s.length() <= 16)
                return s;
        }
        return s;
    }

    public Object setDate(int tag, VR vr, Date... ds) {
        return setDate(null, tag, vr, new DatePrecision(), ds);
    }

    public Object setDate(int tag, VR vr, DatePrecision precision, Date... ds) {
        return setDate(null, tag, vr, precision, ds);
    }

    public Object setDate(String privateCreator, int tag, VR vr, Date... ds) {
        return setDate(privateCreator, tag, vr, new DatePrecision(), ds);
    }

    public Object setDate(String privateCreator, int tag, VR vr, DatePrecision precision, Date... ds) {
        String[] ss = new String[ds.length];
        for (int k = 0; k < ds.length; k++)
            ss[k] = ds[k] == null ? null : formatDate(vr, ds[k], precision);
        return setString(privateCreator, tag, vr, ss);
    }

    private String formatDate(VR vr, Date d, DatePrecision precision) {
        TimeZone zone = getTimeZone();
        switch (vr) {
        case DA:
            return DateUtils.formatDA(zone, d);
        case TM:
            return DateUtils.formatTM(zone, d, precision);
        case DT:
            return DateUtils.formatDT(zone, d, precision);
        default:
            throw new IllegalArgumentException("no date VR: " + vr);
        }
    }

    public void setDate(long tag, Date dt) {
        setDate(null, tag, new DatePrecision(), dt);
    }

    public void setDate(long tag, DatePrecision precision, Date dt) {
        setDate(null, tag, precision, dt);
    }

    public void setDate(String privateCreator, long tag, Date dt) {
        setDate(privateCreator, tag, new DatePrecision(), dt);
    }

    public void setDate(String privateCreator, long tag, DatePrecision precision, Date dt) {
        setDate(privateCreator, (int) (tag >>> 32), VR.DA, precision, dt);
        setDate(privateCreator, (int) tag, VR.TM, precision, dt);
    }

    public Object setDateRange(int tag, VR vr, DateRange range) {
        return setDateRange(null, tag, vr, new DatePrecision(), range);
    }

    public Object setDateRange(int tag, VR vr, DatePrecision precision, DateRange range) {
        return setDateRange(null, tag, vr, precision, range);
    }

    public Object setDateRange(String privateCreator, int tag, VR vr, DateRange range) {
        return setDateRange(privateCreator, tag, vr, new DatePrecision(), range);
    }

    public Object setDateRange(String privateCreator, int tag, VR vr, DatePrecision precision, DateRange range) {
        return setString(privateCreator, tag, vr, formatRange(vr, precision, range));
    }

    private String formatRange(VR vr, DatePrecision precision, DateRange range) {
        if (range == null)
            return null;
        Date start = range.getStartDate();
        Date end = range.getEndDate();
        String s = start != null ? formatDate(vr, start, precision) : "";
        String e = end != null ? formatDate(vr, end, precision) : "";
        return s.equals(e) ? s : s + "-" + e;
    }

    public void setDateRange(long tag, DateRange dr) {
        setDateRange(null, tag, dr);
    }

    public void setDateRange(String privateCreator, long tag, DateRange range) {
        setDateRange(privateCreator, (int) (tag >>> 32), VR.DA, range);
        setDateRange(privateCreator, (int) tag, VR.TM, range);
    }

    // ------------------------------------------------------------------ removing

    public Object remove(int tag) {
        return remove(null, tag);
    }

    public Object remove(String privateCreator, int tag) {
        int i = indexOf(privateCreator, tag);
        if (i < 0)
            return null;
        Object old = values[i];
        System.arraycopy(tags, i + 1, tags, i, size - i - 1);
        System.arraycopy(vrs, i + 1, vrs, i, size - i - 1);
        System.arraycopy(values, i + 1, values, i, size - i - 1);
        size--;
        values[size] = null;
        if (tag == Tag.SpecificCharacterSet)
            cs = null;
        if (tag == Tag.TimezoneOffsetFromUTC)
            tz = null;
        return old;
    }

    public void removeSelected(int... selection) {
        for (int tag : selection)
            remove(tag);
    }

    private int removeIf(java.util.function.IntPredicate tagTest, java.util.function.Predicate<Object> valueTest) {
        int removed = 0;
        int j = 0;
        for (int i = 0; i < size; i++) {
            if (tagTest.test(tags[i]) || valueTest.test(values[i])) {
                removed++;
                continue;
            }
            tags[j] = tags[i];
            vrs[j] = vrs[i];
            values[j] = values[i];
            j++;
        }
        Arrays.fill(values, j, size, null);
        size = j;
        return removed;
    }

    public int removePrivateAttributes() {
        return removeIf(TagUtils::isPrivateGroup, v -> false);
    }

    public int removePrivateAttributes(String privateCreator, int groupNumber) {
        int group = groupNumber << 16;
        int creatorTag = creatorTagOf(privateCreator, group, false);
        if (creatorTag == -1)
            return 0;
        int block = (creatorTag & 0xFF) << 8;
        return removeIf(t -> t == creatorTag || (t & 0xFFFF0000) == group && (t & 0xFF00) == block, v -> false);
    }

    public int removeAllBulkData() {
        int n = removeIf(t -> false, v -> v instanceof BulkData || v instanceof Fragments);
        for (int i = 0; i < size; i++)
            if (values[i] instanceof Sequence)
                for (Attributes item : (Sequence) values[i])
                    n += item.removeAllBulkData();
        return n;
    }

    /** Removes Overlay Data (60xx,3000). */
    public int removeOverlayData() {
        return removeIf(t -> (t & 0xFF00FFFF) == 0x60003000, v -> false);
    }

    /** Removes the retired curve groups 50xx. */
    public int removeCurveData() {
        return removeIf(t -> (t & 0xFF000000) == 0x50000000, v -> false);
    }

    // ------------------------------------------------------------------ copying

    /**
     * A value of src as it is copied into target: strings decoded with src's character set, byte order
     * adapted, sequence items copied. src is read through its public members only, so that a subclass
     * answering them (001's HierarchicalAttributes) is copied by what it answers.
     */
    private static Object copyValue(Attributes src, int tag, VR vr, Object v, Attributes target) {
        if (v instanceof byte[]) {
            byte[] b = (byte[]) v;
            if (vr.isStringType())
                return decodeString(b, vr, src.getSpecificCharacterSet(vr));
            return target.bigEndian != src.bigEndian() ? vr.toggleEndian(b, true) : b;
        }
        if (v instanceof String[])
            return ((String[]) v).clone();
        if (v instanceof Sequence) {
            Sequence from = (Sequence) v;
            Sequence seq = new Sequence(target, from.getPrivateCreator(), tag, from.size());
            for (Attributes item : from)
                seq.add(new Attributes(item, target.bigEndian));
            return seq;
        }
        if (v instanceof Fragments) {
            Fragments from = (Fragments) v;
            Fragments frags = new Fragments(from.getPrivateCreator(), tag, from.vr(), target.bigEndian, from.size());
            for (Object f : from)
                frags.add(f instanceof byte[] && target.bigEndian != from.bigEndian()
                        ? from.vr().toggleEndian((byte[]) f, true) : f);
            return frags;
        }
        return v;
    }

    /** Copies element tag of other (if present) into this; true if it was present. */
    private boolean copyFrom(Attributes other, int tag) {
        Object v = other.getValue(tag);
        VR vr = other.getVR(tag);
        if (vr == null)
            return false;
        setValue0(tag, vr, copyValue(other, tag, vr, v, this));
        return true;
    }

    public boolean addAll(Attributes other) {
        return addAll(other, false);
    }

    /**
     * The mergeOriginalAttributesSequence flag is ignored in this stub: Original Attributes
     * Sequence items of other replace this dataset's sequence rather than being merged into it as
     * dcm4che's Attributes does. Private elements are also copied under their raw tags, not moved
     * into the block this dataset reserves for their creator.
     */
    public boolean addAll(Attributes other, boolean mergeOriginalAttributesSequence) {
        boolean added = false;
        for (int tag : other.tags())
            added |= copyFrom(other, tag);
        return added;
    }

    public boolean addSelected(Attributes other, int... selection) {
        return addSelected(other, selection, 0, selection.length);
    }

    public boolean addSelected(Attributes other, int[] selection, int fromIndex, int toIndex) {
        boolean added = false;
        for (int k = fromIndex; k < toIndex; k++)
            added |= copyFrom(other, selection[k]);
        return added;
    }

    public boolean addSelected(Attributes other, String privateCreator, int tag) {
        Object v = other.getValue(privateCreator, tag);
        VR vr = other.getVR(privateCreator, tag);
        if (vr == null)
            return false;
        set(privateCreator, tag, vr, copyValue(other, tag, vr, v, this));
        return true;
    }

    /**
     * Adds the elements of other that selection names; a sequence in selection with an item selects
     * the item's elements of each item of other's sequence.
     */
    public boolean addSelected(Attributes other, Attributes selection) {
        boolean added = false;
        for (int tag : selection.tags()) {
            Sequence selSeq = selection.getSequence(tag);
            Sequence otherSeq = other.getSequence(tag);
            if (selSeq != null && !selSeq.isEmpty() && otherSeq != null) {
                Sequence seq = newSequence(tag, otherSeq.size());
                for (Attributes item : otherSeq) {
                    Attributes copy = new Attributes(bigEndian, item.size());
                    copy.addSelected(item, selSeq.get(0));
                    seq.add(copy);
                }
                added = true;
            } else
                added |= copyFrom(other, tag);
        }
        return added;
    }

    public boolean addNotSelected(Attributes other, int... selection) {
        return addNotSelected(other, selection, 0, selection.length);
    }

    public boolean addNotSelected(Attributes other, int[] selection, int fromIndex, int toIndex) {
        int[] sel = Arrays.copyOfRange(selection, fromIndex, toIndex);
        Arrays.sort(sel);
        boolean added = false;
        for (int tag : other.tags())
            if (Arrays.binarySearch(sel, tag) < 0)
                added |= copyFrom(other, tag);
        return added;
    }

    /** The elements of this whose value differs in other (or that other lacks), with this' values. */
    public Attributes getModified(Attributes other, Attributes result) {
        if (result == null)
            result = new Attributes(bigEndian, size);
        for (int tag : tags())
            if (!equalValues(other, null, tag))
                result.copyFrom(this, tag);
        return result;
    }

    /** File meta information for this dataset in the given transfer syntax. */
    public Attributes createFileMetaInformation(String tsuid) {
        // In this stub a dataset without SOP Class UID or SOP Instance UID still gets file meta
        // information, with those elements left empty, where dcm4che's Attributes rejects such a
        // dataset with an IllegalArgumentException. The Implementation Class UID and Version Name
        // are this stub's fixed constants, not the identifiers dcm4che takes from its own
        // implementation info.
        Attributes fmi = new Attributes(false, 6);
        fmi.setBytes(Tag.FileMetaInformationVersion, VR.OB, new byte[] { 0, 1 });
        fmi.setString(Tag.MediaStorageSOPClassUID, VR.UI, getString(Tag.SOPClassUID));
        fmi.setString(Tag.MediaStorageSOPInstanceUID, VR.UI, getString(Tag.SOPInstanceUID));
        fmi.setString(Tag.TransferSyntaxUID, VR.UI, tsuid);
        fmi.setString(Tag.ImplementationClassUID, VR.UI, IMPLEMENTATION_CLASS_UID);
        fmi.setString(Tag.ImplementationVersionName, VR.SH, IMPLEMENTATION_VERSION_NAME);
        return fmi;
    }

    // ------------------------------------------------------------------ properties

    public Object getProperty(String key, Object defVal) {
        if (properties == null)
            return defVal;
        Object v = properties.get(key);
        return v != null ? v : defVal;
    }

    public Object setProperty(String key, Object value) {
        if (properties == null)
            properties = new HashMap<>();
        return properties.put(key, value);
    }

    public Object clearProperty(String key) {
        return properties != null ? properties.remove(key) : null;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    // ------------------------------------------------------------------ visiting, comparing, text

    /** Calls visitor for every element with its value as kept; stops and answers false when it does. */
    public boolean accept(Visitor visitor, boolean visitNestedDatasets) throws Exception {
        for (int i = 0; i < size; i++) {
            Object v = values[i];
            if (!visitor.visit(this, tags[i], vrs[i], v))
                return false;
            if (visitNestedDatasets && v instanceof Sequence)
                for (Attributes item : (Sequence) v)
                    if (!item.accept(visitor, true))
                        return false;
        }
        return true;
    }

    public boolean equalValues(Attributes other, int tag) {
        return equalValues(other, null, tag);
    }

    /** Whether both have equal values for the element (both lacking it, or both empty, counts as equal). */
    public boolean equalValues(Attributes other, String privateCreator, int tag) {
        Object v1 = getValue(privateCreator, tag);
        Object v2 = other.getValue(privateCreator, tag);
        boolean empty1 = isEmptyValue(v1);
        boolean empty2 = isEmptyValue(v2);
        if (empty1 || empty2)
            return empty1 && empty2;
        if (v1 instanceof Sequence || v2 instanceof Sequence)
            return v1.equals(v2);
        VR vr1 = getVR(privateCreator, tag);
        VR vr2 = other.getVR(privateCreator, tag);
        if (v1 instanceof byte[] && v2 instanceof byte[] && !vr1.isStringType() && !vr2.isStringType()) {
            byte[] b2 = (byte[]) v2;
            if (bigEndian() != other.bigEndian())
                b2 = vr2.toggleEndian(b2, true);
            return Arrays.equals((byte[]) v1, b2);
        }
        String[] s1 = getStrings(privateCreator, tag, null);
        return s1 != null && Arrays.equals(s1, other.getStrings(privateCreator, tag, null));
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof Attributes))
            return false;
        Attributes other = (Attributes) o;
        int[] t = tags();
        if (!Arrays.equals(t, other.tags()))
            return false;
        for (int tag : t)
            if (!equalValues(other, null, tag))
                return false;
        return true;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < size; i++)
            h = 31 * h + tags[i];
        return h;
    }

    @Override
    public String toString() {
        return toString(50, 78);
    }

    public String toString(int limit, int maxWidth) {
        return toStringBuilder(limit, maxWidth, new StringBuilder(1024)).toString();
    }

    public StringBuilder toStringBuilder(StringBuilder sb) {
        return toStringBuilder(50, 78, sb);
    }

    /** One line per element: "(gggg,eeee) VR [value] Keyword", items indented by '>'; at most lines lines. */
    public StringBuilder toStringBuilder(int lines, int maxWidth, StringBuilder sb) {
        appendLines(sb, new int[] { lines }, maxWidth, "");
        return sb;
    }

    private void appendLines(StringBuilder sb, int[] lines, int maxWidth, String prefix) {
        for (int i = 0; i < size; i++) {
            if (lines[0]-- <= 0) {
                sb.append(prefix).append("...\n");
                return;
            }
            Object v = decoded(i);
            StringBuilder line = new StringBuilder(prefix).append(TagUtils.toString(tags[i])).append(' ').append(vrs[i]);
            if (v instanceof Sequence)
                line.append(" #").append(((Sequence) v).size());
            else if (v instanceof Fragments)
                line.append(" #").append(((Fragments) v).size()).append(" fragments");
            else if (v instanceof byte[] && !vrs[i].isStringType() && ((byte[]) v).length > 64)
                line.append(" #").append(((byte[]) v).length);
            else if (v instanceof Value && v != Value.NULL)
                line.append(' ').append(v);
            else {
                String[] ss = stringsAt(i, null);
                line.append(" [").append(ss == null ? "" : String.join("\\",
                        Arrays.stream(ss).map(s -> s == null ? "" : s).toArray(String[]::new))).append(']');
            }
            String kw = ElementDictionary.keywordOf(tags[i], null);
            if (kw != null)
                line.append(' ').append(kw);
            if (maxWidth > 0 && line.length() > maxWidth)
                line.setLength(maxWidth);
            sb.append(line).append('\n');
            if (v instanceof Sequence) {
                int n = 1;
                for (Attributes item : (Sequence) v) {
                    if (lines[0]-- <= 0) {
                        sb.append(prefix).append("...\n");
                        return;
                    }
                    sb.append(prefix).append('>').append("(FFFE,E000) #").append(n++).append(" Item\n");
                    item.appendLines(sb, lines, maxWidth, prefix + '>');
                }
            }
        }
    }
}
