/*
 * Exposes a chain of IDataInfo nodes as one dcm4che Attributes object. Lookups start at the
 * delegate node's own attributes and move through getTreeParent() until they reach a node whose
 * getHierarchyLevel() is null, so a value at a child level hides the same tag at its ancestors.
 * Getters differ in what ends the walk: a true result, a non-null or non-empty value, a value
 * unlike the default, or a level that contains the tag, as noted at each one. tags() and accept()
 * cover all levels instead of stopping early, and value equality compares the levels of two views
 * pairwise. Methods that change data elements throw UnsupportedOperationException, while
 * properties, character set, time zones and string rendering use only the delegate's own
 * attributes.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.tools.CompareUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.DatePrecision;
import org.dcm4che3.data.DateRange;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.IOD;
import org.dcm4che3.data.ItemPointer;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.SpecificCharacterSet;
import org.dcm4che3.data.VR;
import org.dcm4che3.data.ValidationResult;
import org.dcm4che3.io.DicomEncodingOptions;
import org.dcm4che3.io.DicomOutputStream;

/**
 * Read-only attributes view that resolves values by walking from the delegate up through its tree parents.
 */
public class HierarchicalAttributes extends Attributes {

    /**
     * Shared precision object that getDate(int) and getDate(long) pass to the full overloads,
     * since their callers ask for no precision; being static, one instance goes to every such call
     * on every view.
     */
    private static final DatePrecision PERFECT_PRECISION = new DatePrecision();

    private static final long serialVersionUID = 2;

    /**
     * Node where every walk begins; it is dereferenced without a check, so it must not be null.
     * Its ancestors are reached through getTreeParent() on each call, so changes to the tree show
     * up in later lookups.
     */
    private final IDataInfo delegate;

    /**
     * Capacity 0 because the value getters here read from the delegate chain, not from the
     * base-class storage.
     */
    public HierarchicalAttributes(IDataInfo delegate) {
        super(0);
        this.delegate = delegate;
    }

    /**
     * Adding elements is refused with UnsupportedOperationException, as are the other structural
     * changes in this class; the only writes are setProperty, setProperties and clearProperty, and
     * they reach the delegate's own attributes, never a parent's.
     */
    @Override
    public boolean addAll(Attributes other) {
        throw new UnsupportedOperationException("Unsupported method: addAll(Attributes)");
    }

    public boolean addAll(Attributes other, boolean mergeOriginalAttributesSequence) {
        throw new UnsupportedOperationException("Unsupported method: addAll(Attributes, boolean)");
    }

    public boolean addNotSelected(Attributes other, int... selection) {
        throw new UnsupportedOperationException("Unsupported method: addNotSelected(Attributes, int...)");
    }

    public boolean addNotSelected(Attributes other, int[] selection, int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("Unsupported method: addNotSelected(Attributes, int[], int, int)");
    }

    public boolean addSelected(Attributes other, Attributes selection) {
        throw new UnsupportedOperationException("Unsupported method: addSelected(Attributes, Attributes)");
    }

    public boolean addSelected(Attributes other, String privateCreator, int tag) {
        throw new UnsupportedOperationException("Unsupported method: addSelected(Attributes, String, int)");
    }

    public boolean addSelected(Attributes other, int... selection) {
        throw new UnsupportedOperationException("Unsupported method: addSelected(Attributes, int...)");
    }

    public boolean addSelected(Attributes other, int[] selection, int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("Unsupported method: addSelected(Attributes, int[], int, int)");
    }

    /**
     * Update variants throw as well; getLeafDicomObject() returns the delegate's own attributes,
     * and changes made there affect only that level, not the ancestors this view also reads.
     */
    public boolean update(UpdatePolicy updatePolicy, Attributes newAttrs, Attributes modified) {
        throw new UnsupportedOperationException("Unsupported method: update(UpdatePolicy, Attributes, Attributes)");
    }

    public boolean update(UpdatePolicy updatePolicy, boolean mergeOriginalAttributesSequence, Attributes newAttrs, Attributes modified) {
        throw new UnsupportedOperationException("Unsupported method: update(UpdatePolicy, boolean, Attributes, Attributes)");
    }

    public boolean testUpdate(UpdatePolicy updatePolicy, Attributes newAttrs, Attributes modified) {
        throw new UnsupportedOperationException("Unsupported method: testUpdate(UpdatePolicy, Attributes, Attributes)");
    }

    public boolean updateSelected(UpdatePolicy updatePolicy, Attributes newAttrs, Attributes modified, int... selection) {
        throw new UnsupportedOperationException("Unsupported method: updateSelected(UpdatePolicy, Attributes, Attributes, int...)");
    }

    public boolean testUpdateSelected(UpdatePolicy updatePolicy, Attributes newAttrs, Attributes modified, int... selection) {
        throw new UnsupportedOperationException("Unsupported method: testUpdateSelected(UpdatePolicy, Attributes, Attributes, int...)");
    }

    public boolean updateNotSelected(UpdatePolicy updatePolicy, Attributes newAttrs, Attributes modified, int... selection) {
        throw new UnsupportedOperationException("Unsupported method: updateNotSelected(UpdatePolicy, Attributes, Attributes, int...)");
    }

    public boolean testUpdateNotSelected(UpdatePolicy updatePolicy, Attributes newAttrs, Attributes modified, int... selection) {
        throw new UnsupportedOperationException("Unsupported method: testUpdateNotSelected(UpdatePolicy, Attributes, Attributes, int...)");
    }

    public Attributes addOriginalAttributes(String sourceOfPreviousValues, Date modificationDateTime, String reasonForModification, String modifyingSystem,
        Attributes originalAttributes) {
        throw new UnsupportedOperationException("Unsupported method: addOriginalAttributes(String, Date, String, String, Attributes)");
    }

    /**
     * Tries the delegate first and then each ancestor, stopping at the first level that holds the
     * tag, so the result is an OR over the chain. If the delegate itself has a null hierarchy
     * level, no level is asked and the answer is false.
     */
    @Override
    public boolean contains(String privateCreator, int tag) {
        boolean contains = false;
        IDataInfo current = delegate;
        while (!contains && current.getHierarchyLevel() != null) {
            contains = current.getAttributes().contains(privateCreator, tag);
            current = current.getTreeParent();
        }
        return contains;
    }

    @Override
    public boolean contains(int tag) {
        boolean contains = false;
        IDataInfo current = delegate;
        while (!contains && current.getHierarchyLevel() != null) {
            contains = current.getAttributes().contains(tag);
            current = current.getTreeParent();
        }
        return contains;
    }

    /**
     * Same walk as contains, but a level only counts when it holds a non-empty value, so an empty
     * element at the child does not hide a filled one at the parent.
     */
    @Override
    public boolean containsValue(String privateCreator, int tag) {
        boolean contains = false;
        IDataInfo current = delegate;
        while (!contains && current.getHierarchyLevel() != null) {
            contains = current.getAttributes().containsValue(privateCreator, tag);
            current = current.getTreeParent();
        }
        return contains;
    }

    /**
     * True when any single level has a tag between firstTag and lastTag; the range test runs level
     * by level, never on a merged tag set.
     */
    @Override
    public boolean containsTagInRange(int firstTag, int lastTag) {
        boolean contains = false;
        IDataInfo current = delegate;
        while (!contains && current.getHierarchyLevel() != null) {
            contains = current.getAttributes().containsTagInRange(firstTag, lastTag);
            current = current.getTreeParent();
        }
        return contains;
    }

    @Override
    public boolean containsValue(int tag) {
        boolean contains = false;
        IDataInfo current = delegate;
        while (!contains && current.getHierarchyLevel() != null) {
            contains = current.getAttributes().containsValue(tag);
            current = current.getTreeParent();
        }
        return contains;
    }

    /**
     * Acts only on the delegate's own attributes; properties stored on ancestors are neither read
     * nor cleared.
     */
    @Override
    public Object clearProperty(String key) {
        return delegate.getAttributes().clearProperty(key);
    }

    @Override
    public Attributes createFileMetaInformation(String tsuid) {
        throw new UnsupportedOperationException("Unsupported method: createFileMetaInformation(String)");
    }

    /**
     * The walk continues past levels that return null or a zero-length array, so an element that
     * is present but empty at the child lets the parent's bytes show through. If no level has
     * bytes, the result is whatever the last level asked returned, null or an empty array, and
     * null when no level was asked. An IOException from any level propagates at once.
     */
    @Override
    public byte[] getBytes(int tag) throws IOException {
        byte[] value = null;
        IDataInfo current = delegate;
        while ((value == null || value.length == 0) && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getBytes(tag);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public byte[] getBytes(String privateCreator, int tag) throws IOException {
        byte[] value = null;
        IDataInfo current = delegate;
        while ((value == null || value.length == 0) && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getBytes(privateCreator, tag);
            current = current.getTreeParent();
        }
        return value;
    }

    /**
     * Same null-or-empty rule as getBytes, using each level's getSafeBytes, so no IOException is
     * declared.
     */
    @Override
    public byte[] getSafeBytes(String privateCreator, int tag) {
        byte[] value = null;
        IDataInfo current = delegate;
        while ((value == null || value.length == 0) && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getSafeBytes(privateCreator, tag);
            current = current.getTreeParent();
        }
        return value;
    }

    /**
     * Passes null as the default, so the walk in the six-argument overload ends at the first level
     * whose date is non-null.
     */
    @Override
    public Date getDate(int tag) {
        return getDate(null, tag, null, 0, null, PERFECT_PRECISION);
    }

    /**
     * A level's answer is kept only when it differs from defVal under CompareUtils.equals; a level
     * holding a date equal to defVal is treated like a missing one, and the walk moves up.
     * Example: with defVal null, a child lacking the tag and a parent holding a date, the parent's
     * date is returned; if no level has one, the last result, equal to defVal, comes back.
     */
    @Override
    public Date getDate(String privateCreator, int tag, VR vr, int valueIndex, Date defVal, DatePrecision precision) {
        Date value = defVal;
        IDataInfo current = delegate;
        while (CompareUtils.equals(value, defVal) && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getDate(privateCreator, tag, vr, valueIndex, defVal, precision);
            current = current.getTreeParent();
        }
        return value;
    }

    /**
     * Long-tag form with a null default; each level is asked through its own long-tag getDate
     * under the same stopping rule.
     */
    @Override
    public Date getDate(long tag) {
        return getDate(null, tag, null, PERFECT_PRECISION);
    }

    /**
     * Same default-comparison rule as the int-tag overload: walking continues while the level's
     * result equals defVal.
     */
    @Override
    public Date getDate(String privateCreator, long tag, Date defVal, DatePrecision precision) {
        Date value = defVal;
        IDataInfo current = delegate;
        while (CompareUtils.equals(value, defVal) && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getDate(privateCreator, tag, defVal, precision);
            current = current.getTreeParent();
        }
        return value;
    }

    public DateRange getDateRange(int tag, DateRange defVal) {
        return getDateRange(null, tag, defVal);
    }

    /**
     * Stops at the first level whose range differs from defVal under CompareUtils.equals; with
     * defVal null, that is the first level that has a range at all. When nothing differs, the last
     * result, equal to defVal, is returned.
     */
    @Override
    public DateRange getDateRange(String privateCreator, int tag, VR vr, DateRange defVal) {
        DateRange value = defVal;
        IDataInfo current = delegate;
        while (CompareUtils.equals(value, defVal) && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getDateRange(privateCreator, tag, vr, defVal);
            current = current.getTreeParent();
        }
        return value;
    }

    public DateRange getDateRange(long tag, DateRange defVal) {
        return getDateRange(null, tag, defVal);
    }

    /**
     * Long-tag twin of the range walk above, with the same stopping rule.
     */
    @Override
    public DateRange getDateRange(String privateCreator, long tag, DateRange defVal) {
        DateRange value = defVal;
        IDataInfo current = delegate;
        while (CompareUtils.equals(value, defVal) && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getDateRange(privateCreator, tag, defVal);
            current = current.getTreeParent();
        }
        return value;
    }

    /**
     * Only null moves the walk up here, so a non-null array from a level, even an empty one, is
     * returned as it is without looking at the parents.
     */
    @Override
    public Date[] getDates(String privateCreator, int tag) {
        Date[] value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getDates(privateCreator, tag);
            current = current.getTreeParent();
        }
        return value;
    }

    public Date[] getDates(int tag) {
        return getDates(null, tag);
    }

    @Override
    public double getDouble(int tag, double defVal) {
        return getDouble(null, tag, null, 0, defVal);
    }

    @Override
    public double getDouble(int tag, int valueIndex, double defVal) {
        return getDouble(null, tag, null, valueIndex, defVal);
    }

    public double getDouble(String privateCreator, int tag, VR vr, double defVal) {
        return getDouble(privateCreator, tag, vr, 0, defVal);
    }

    /**
     * Unlike the array getters, the deciding test is contains(privateCreator, tag): the first
     * level that has the element supplies the result, with its own default handling. Example: the
     * child holds the tag with no value, the parent holds 2.5, defVal is 0.0, so the child is
     * chosen and 0.0 is returned; if the child lacked the tag, 2.5 would be. When no level
     * contains it, defVal is returned.
     */
    @Override
    public double getDouble(String privateCreator, int tag, VR vr, int valueIndex, double defVal) {
        double value = defVal;
        IDataInfo current = delegate;
        while (current.getHierarchyLevel() != null) {
            if (current.getAttributes().contains(privateCreator, tag)) {
                value = current.getAttributes().getDouble(privateCreator, tag, vr, valueIndex, defVal);
                break;
            }
            current = current.getTreeParent();
        }
        return value;
    }

    /**
     * The first non-null array wins; as with getDates, an empty array also stops the walk.
     */
    @Override
    public double[] getDoubles(String privateCreator, int tag, VR vr) {
        double[] value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getDoubles(privateCreator, tag, vr);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public double[] getDoubles(int tag) {
        return getDoubles(null, tag, null);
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

    /**
     * Same contains-first rule as getDouble: the nearest level that holds the tag answers, even if
     * all it can give is defVal.
     */
    @Override
    public float getFloat(String privateCreator, int tag, VR vr, int valueIndex, float defVal) {
        float value = defVal;
        IDataInfo current = delegate;
        while (current.getHierarchyLevel() != null) {
            if (current.getAttributes().contains(privateCreator, tag)) {
                value = current.getAttributes().getFloat(privateCreator, tag, vr, valueIndex, defVal);
                break;
            }
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public float[] getFloats(String privateCreator, int tag, VR vr) {
        float[] value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getFloats(privateCreator, tag, vr);
            current = current.getTreeParent();
        }
        return value;
    }

    public float[] getFloats(int tag) {
        return getFloats(null, tag, null);
    }

    public int getInt(int tag, int valueIndex, int defVal) {
        return getInt(null, tag, null, valueIndex, defVal);
    }

    @Override
    public int getInt(int tag, int defVal) {
        return getInt(null, tag, null, 0, defVal);
    }

    /**
     * The nearest level that contains the tag decides. Example: getInt(tag, 1, -1) where the child
     * has values 3\4 and the parent has 7\8\9 returns 4 from the child; if the child had only 3,
     * the child still answers, and since index 1 is absent there, -1 comes back rather than the
     * parent's 8.
     */
    @Override
    public int getInt(String privateCreator, int tag, VR vr, int valueIndex, int defVal) {
        int value = defVal;
        IDataInfo current = delegate;
        while (current.getHierarchyLevel() != null) {
            if (current.getAttributes().contains(privateCreator, tag)) {
                value = current.getAttributes().getInt(privateCreator, tag, vr, valueIndex, defVal);
                break;
            }
            current = current.getTreeParent();
        }
        return value;
    }

    public int getInt(String privateCreator, int tag, VR vr, int defVal) {
        return getInt(privateCreator, tag, vr, 0, defVal);
    }

    /**
     * A non-null array from the nearest level is returned unchanged; values are never merged
     * across levels.
     */
    @Override
    public int[] getInts(String privateCreator, int tag, VR vr) {
        int[] value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getInts(privateCreator, tag, vr);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public int[] getInts(int tag) {
        return getInts(null, tag, null);
    }

    public Attributes getNestedDataset(int sequenceTag, int itemIndex) {
        return getNestedDataset(null, sequenceTag, itemIndex);
    }

    /**
     * The first level that yields the item at itemIndex answers. If the child's sequence has too
     * few items, a parent's sequence can supply the item, so the item may come from a different
     * level than the one getSequence(tag) would pick.
     */
    @Override
    public Attributes getNestedDataset(String privateCreator, int sequenceTag, int itemIndex) {
        Attributes value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getNestedDataset(privateCreator, sequenceTag, itemIndex);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public Attributes getNestedDataset(String privateCreator, int sequenceTag) {
        return getNestedDataset(privateCreator, sequenceTag, 0);
    }

    @Override
    public Attributes getNestedDataset(int sequenceTag) {
        return getNestedDataset(null, sequenceTag, 0);
    }

    public Attributes getNestedDataset(ItemPointer... itemPointers) {
        return getNestedDataset(Arrays.asList(itemPointers));
    }

    /**
     * The whole pointer path is resolved inside one level's attributes; a path is never continued
     * from a child's sequence into a parent's items.
     */
    @Override
    public Attributes getNestedDataset(List<ItemPointer> itemPointers) {
        Attributes value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getNestedDataset(itemPointers);
            current = current.getTreeParent();
        }
        return value;
    }

    /**
     * Private-creator lookups by tag throw; the getters instead take the creator string and pass
     * it down to each level.
     */
    public int tagOf(String privateCreator, int tag) {
        throw new UnsupportedOperationException("Unsupported method: tagOf(String, int)");
    }

    public String getPrivateCreator(int tag) {
        throw new UnsupportedOperationException("Unsupported method: getPrivateCreator(int)");
    }

    /**
     * Reads only the delegate's own property map; unlike element values, ancestors' properties are
     * not consulted.
     */
    @Override
    public Object getProperty(String key, Object defVal) {
        return delegate.getAttributes().getProperty(key, defVal);
    }

    @Override
    public Map<String, Object> getProperties() {
        return delegate.getAttributes().getProperties();
    }

    public Sequence ensureSequence(int tag, int initialCapacity) {
        throw new UnsupportedOperationException("Unsupported method: ensureSequence(int, int)");
    }

    @Override
    public Sequence ensureSequence(String privateCreator, int tag, int initialCapacity) {
        throw new UnsupportedOperationException("Unsupported method: ensureSequence(String, int, int)");
    }

    /**
     * The first non-null sequence is returned, as the object that level's attributes hold; items
     * in ancestors' sequences with the same tag are not appended.
     */
    @Override
    public Sequence getSequence(String privateCreator, int tag) {
        Sequence value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getSequence(privateCreator, tag);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public Sequence getSequence(int tag) {
        return getSequence(null, tag);
    }

    /**
     * Comes from the delegate's own attributes only; strings read from an ancestor are decoded by
     * that ancestor's own Attributes.
     */
    @Override
    public SpecificCharacterSet getSpecificCharacterSet() {
        return delegate.getAttributes().getSpecificCharacterSet();
    }

    public SpecificCharacterSet getSpecificCharacterSet(VR vr) {
        return delegate.getAttributes().getSpecificCharacterSet();
    }

    @Override
    public String getString(int tag, int valueIndex, String defVal) {
        return getString(null, tag, null, valueIndex, defVal);
    }

    public String getString(int tag, int valueIndex) {
        return getString(null, tag, null, valueIndex, null);
    }

    /**
     * Each level is asked with a null default so that a real value can be told from absence;
     * defVal is applied once, after the walk. Example: getString(tag, "X") with the child lacking
     * the tag and the parent holding "CT" gives "CT"; if neither holds it, the result is "X".
     */
    @Override
    public String getString(String privateCreator, int tag, VR vr, int valueIndex, String defVal) {
        String value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getString(privateCreator, tag, vr, valueIndex, null);
            current = current.getTreeParent();
        }
        return value != null ? value : defVal;
    }

    @Override
    public String getString(String privateCreator, int tag, VR vr, String defVal) {
        return getString(privateCreator, tag, vr, 0, defVal);
    }

    @Override
    public String getString(int tag, String defVal) {
        return getString(null, tag, null, 0, defVal);
    }

    @Override
    public String getString(int tag) {
        return getString(null, tag, null, 0, null);
    }

    /**
     * The first non-null string array wins, so levels are never merged value by value.
     */
    @Override
    public String[] getStrings(String privateCreator, int tag, VR vr) {
        String[] value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getStrings(privateCreator, tag, vr);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public String[] getStrings(int tag) {
        return getStrings(null, tag, null);
    }

    /**
     * Both the default and the effective time zone come from the delegate's attributes; ancestors'
     * time zone settings never apply.
     */
    @Override
    public TimeZone getDefaultTimeZone() {
        return delegate.getAttributes().getDefaultTimeZone();
    }

    @Override
    public TimeZone getTimeZone() {
        return delegate.getAttributes().getTimeZone();
    }

    /**
     * Returns the first non-null raw value, in whatever form that level's Attributes stores it.
     */
    @Override
    public Object getValue(String privateCreator, int tag) {
        Object value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getValue(privateCreator, tag);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public Object getValue(int tag) {
        Object value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getValue(tag);
            current = current.getTreeParent();
        }
        return value;
    }

    @Override
    public VR getVR(int tag) {
        return getVR(null, tag);
    }

    /**
     * VR of the nearest level that reports one; for a tag present at several levels, the child's
     * VR wins even if a parent holds the tag under another VR.
     */
    public VR getVR(String privateCreator, int tag) {
        VR value = null;
        IDataInfo current = delegate;
        while (value == null && current.getHierarchyLevel() != null) {
            value = current.getAttributes().getVR(privateCreator, tag);
            current = current.getTreeParent();
        }
        return value;
    }

    public Attributes getModified(Attributes other, Attributes result) {
        throw new UnsupportedOperationException("Unsupported method: getModified(Attributes, Attributes)");
    }

    public Attributes getRemovedOrModified(Attributes other) {
        throw new UnsupportedOperationException("Unsupported method: getRemovedOrModified(Attributes)");
    }

    public void internalizeStringValues(boolean decode) {
        throw new UnsupportedOperationException("Unsupported method: internalizeStringValues(boolean)");
    }

    public boolean matches(Attributes keys, boolean ignorePNCase, boolean matchNoValue) {
        throw new UnsupportedOperationException("Unsupported method: matches(Attributes, boolean, boolean)");
    }

    public Fragments newFragments(String privateCreator, int tag, VR vr, int initialCapacity) {
        throw new UnsupportedOperationException("Unsupported method: newFragments(String, int, VR, int)");
    }

    public Fragments newFragments(int tag, VR vr, int initialCapacity) {
        throw new UnsupportedOperationException("Unsupported method: newFragments(int, VR, int)");
    }

    @Override
    public Sequence newSequence(int tag, int initialCapacity) {
        throw new UnsupportedOperationException("Unsupported method: newSequence(int, int)");
    }

    @Override
    public Sequence newSequence(String privateCreator, int tag, int initialCapacity) {
        throw new UnsupportedOperationException("Unsupported method: newSequence(String, int, int)");
    }

    public String privateCreatorOf(int tag) {
        throw new UnsupportedOperationException("Unsupported method: privateCreatorOf(int)");
    }

    @Override
    public Object remove(int tag) {
        throw new UnsupportedOperationException("Unsupported method: remove(int)");
    }

    public Object remove(String privateCreator, int tag) {
        throw new UnsupportedOperationException("Unsupported method: remove(String, int)");
    }

    public int removeAllBulkData() {
        throw new UnsupportedOperationException("Unsupported method: removeAllBulkData()");
    }

    public int removeCurveData() {
        throw new UnsupportedOperationException("Unsupported method: removeCurveData()");
    }

    public int removeOverlayData() {
        throw new UnsupportedOperationException("Unsupported method: removeOverlayData()");
    }

    public int removePrivateAttributes() {
        throw new UnsupportedOperationException("Unsupported method: removePrivateAttributes()");
    }

    public int removePrivateAttributes(String privateCreator, int groupNumber) {
        throw new UnsupportedOperationException("Unsupported method: removePrivateAttributes(String, int)");
    }

    public void removeSelected(int... selection) {
        throw new UnsupportedOperationException("Unsupported method: removeSelected(int...)");
    }

    public void replaceSelected(Attributes others, int... selection) {
        throw new UnsupportedOperationException("Unsupported method: replaceSelected(Attributes, int...)");
    }

    public void replaceUIDSelected(int... selection) {
        throw new UnsupportedOperationException("Unsupported method: replaceUIDSelected(int...)");
    }

    /**
     * Every element setter throws; values change only through the attributes of the IDataInfo
     * nodes themselves.
     */
    @Override
    public Object setBytes(String privateCreator, int tag, VR vr, byte[] b) {
        throw new UnsupportedOperationException("Unsupported method: setBytes(String, int, VR, byte[])");
    }

    @Override
    public Object setBytes(int tag, VR vr, byte[] b) {
        throw new UnsupportedOperationException("Unsupported method: setBytes(int, VR, byte[])");
    }

    public Object setDate(String privateCreator, int tag, VR vr, Date... ds) {
        throw new UnsupportedOperationException("Unsupported method: setDate(Sting, int, VR, Date...)");
    }

    public Object setDate(String privateCreator, int tag, VR vr, DatePrecision precision, Date... ds) {
        throw new UnsupportedOperationException("Unsupported method: setDate(String, int, VR, DatePrecision, Date...)");
    }

    @Override
    public Object setDate(int tag, VR vr, Date... ds) {
        throw new UnsupportedOperationException("Unsupported method: setDate(int, VR, Date...)");
    }

    public Object setDate(int tag, VR vr, DatePrecision precision, Date... ds) {
        throw new UnsupportedOperationException("Unsupported method: setDate(int, VR, DatePrecision, Date...)");
    }

    @Override
    public void setDate(long tag, Date dt) {
        throw new UnsupportedOperationException("Unsupported method: setDate(long, Date)");
    }

    public void setDate(long tag, DatePrecision precision, Date dt) {
        throw new UnsupportedOperationException("Unsupported method: setDate(long, DatePrecision, Date)");
    }

    public void setDate(String privateCreator, long tag, Date dt) {
        throw new UnsupportedOperationException("Unsupported method: setDate(String, long, Date)");
    }

    public void setDate(String privateCreator, long tag, DatePrecision precision, Date dt) {
        throw new UnsupportedOperationException("Unsupported method: setDate(String, long, DatePrecision, Date)");
    }

    public Object setDateRange(String privateCreator, int tag, VR vr, DateRange range) {
        throw new UnsupportedOperationException("Unsupported method: setDateRange(String, int, VR, DateRange)");
    }

    public Object setDateRange(int tag, VR vr, DateRange range) {
        throw new UnsupportedOperationException("Unsupported method: setDateRange(int, VR, DateRange)");
    }

    public Object setDateRange(int tag, VR vr, DatePrecision precision, DateRange range) {
        throw new UnsupportedOperationException("Unsupported method: setDateRange(int, VR, DatePrecision, DateRange)");
    }

    public Object setDateRange(String privateCreator, int tag, VR vr, DatePrecision precision, DateRange range) {
        throw new UnsupportedOperationException("Unsupported method: setDateRange(String, int, VR, DatePrecision, DateRange)");
    }

    public void setDateRange(long tag, DateRange dr) {
        throw new UnsupportedOperationException("Unsupported method: setDateRange(long, DateRange)");
    }

    public void setDateRange(String privateCreator, long tag, DateRange range) {
        throw new UnsupportedOperationException("Unsupported method: setDateRange(String, long, DateRange)");
    }

    @Override
    public Object setDouble(String privateCreator, int tag, VR vr, double... ds) {
        throw new UnsupportedOperationException("Unsupported method: setDouble(String, int, VR, double...)");
    }

    @Override
    public Object setDouble(int tag, VR vr, double... ds) {
        throw new UnsupportedOperationException("Unsupported method: setDouble(int, VR, double...)");
    }

    @Override
    public Object setFloat(String privateCreator, int tag, VR vr, float... fs) {
        throw new UnsupportedOperationException("Unsupported method: setFloat(String, int, VR, float...)");
    }

    public Object setFloat(int tag, VR vr, float... fs) {
        throw new UnsupportedOperationException("Unsupported method: setFloat(int, VR, float...)");
    }

    @Override
    public Object setInt(String privateCreator, int tag, VR vr, int... is) {
        throw new UnsupportedOperationException("Unsupported method: setInt(String, int, VR, int...)");
    }

    @Override
    public Object setInt(int tag, VR vr, int... is) {
        throw new UnsupportedOperationException("Unsupported method: setInt(int, VR, int...)");
    }

    public Object setNull(String privateCreator, int tag, VR vr) {
        throw new UnsupportedOperationException("Unsupported method: setNull(String, int, VR)");
    }

    public Object setNull(int tag, VR vr) {
        throw new UnsupportedOperationException("Unsupported method: setNull(int, VR)");
    }

    /**
     * Writes to the delegate's own attributes, so getProperty on this view sees the new value
     * afterwards.
     */
    @Override
    public Object setProperty(String key, Object value) {
        return delegate.getAttributes().setProperty(key, value);
    }

    @Override
    public void setProperties(Map<String, Object> properties) {
        delegate.getAttributes().setProperties(properties);
    }

    @Override
    public Object setString(String privateCreator, int tag, VR vr, String s) {
        throw new UnsupportedOperationException("Unsupported method: setString(String, int, VR, String)");
    }

    @Override
    public Object setString(String privateCreator, int tag, VR vr, String... ss) {
        throw new UnsupportedOperationException("Unsupported method: setString(String, int, VR, String...)");
    }

    @Override
    public Object setString(int tag, VR vr, String s) {
        throw new UnsupportedOperationException("Unsupported method: setString(int, VR, String)");
    }

    @Override
    public Object setString(int tag, VR vr, String... ss) {
        throw new UnsupportedOperationException("Unsupported method: setString(int, VR, String...)");
    }

    public void setSpecificCharacterSet(String... codes) {
        throw new UnsupportedOperationException("Unsupported method: setSpecificCharacterSet(String...)");
    }

    public void setDefaultTimeZone(TimeZone tz) {
        throw new UnsupportedOperationException("Unsupported method: setDefaultTimeZone(TimeZone)");
    }

    public void setTimezone(TimeZone tz) {
        throw new UnsupportedOperationException("Unsupported method: setTimezone(TimeZone)");
    }

    public void setTimezoneOffsetFromUTC(String utcOffset) {
        throw new UnsupportedOperationException("Unsupported method: setTimezoneOffsetFromUTC(String)");
    }

    public Object setValue(int tag, VR vr, Object value) {
        throw new UnsupportedOperationException("Unsupported method: setValue(int, VR, Object)");
    }

    public Object setValue(String privateCreator, int tag, VR vr, Object value) {
        throw new UnsupportedOperationException("Unsupported method: setValue(String, int, VR, Object)");
    }

    public void clear() {
        throw new UnsupportedOperationException("Unsupported method: clear()");
    }

    /**
     * Unlike the getters, this walks the whole chain and collects each level's tags into a set, so
     * a tag held at both child and parent appears once. The result is sorted with Arrays.sort; the
     * capacity of 64 is only a starting size.
     */
    @Override
    public int[] tags() {
        IntHashSet tags = new IntHashSet(64);
        IDataInfo current = delegate;
        while (current.getHierarchyLevel() != null) {
            for (int tag : current.getAttributes().tags()) {
                tags.add(tag);
            }
            current = current.getTreeParent();
        }
        int[] result = tags.toArray();
        Arrays.sort(result);
        return result;
    }

    /**
     * Defaults used by toString() and toStringBuilder(StringBuilder): the number of lines and the
     * maximum line width passed to the rendering below.
     */
    private static final int TO_STRING_LIMIT = 50;
    private static final int TO_STRING_WIDTH = 78;

    @Override
    public String toString() {
        return toString(TO_STRING_LIMIT, TO_STRING_WIDTH);
    }

    public String toString(int limit, int maxWidth) {
        return toStringBuilder(limit, maxWidth, new StringBuilder(1024)).toString();
    }

    /**
     * Writes a header with the delegate's string form, then renders only the delegate's own
     * attributes, with one line fewer to leave room for the header; elements inherited from
     * ancestors are not listed.
     */
    @Override
    public StringBuilder toStringBuilder(int lines, int maxWidth, StringBuilder sb) {
        sb.append("Delegate to: ");
        sb.append(delegate);
        return delegate.getAttributes().toStringBuilder(lines - 1, maxWidth, sb);
    }

    public StringBuilder toStringBuilder(StringBuilder sb) {
        return toStringBuilder(TO_STRING_LIMIT, TO_STRING_WIDTH, sb);
    }

    public void trimToSize() {
        throw new UnsupportedOperationException("Unsupported method: trimToSize()");
    }

    public void trimToSize(boolean recursive) {
        throw new UnsupportedOperationException("Unsupported method: trimToSize(boolean)");
    }

    /**
     * Stream writing and length calculation throw, so this view cannot be encoded as it stands.
     */
    public void writeGroupTo(DicomOutputStream out, int groupLengthTag) throws IOException {
        throw new UnsupportedOperationException("Unsupported method: writeGroupTo(DicomOutputStream, int)");
    }

    public void writeItemTo(DicomOutputStream out) throws IOException {
        throw new UnsupportedOperationException("Unsupported method: writeItemTo(DicomOutputStream)");
    }

    public void writeTo(DicomOutputStream out) throws IOException {
        throw new UnsupportedOperationException("Unsupported method: writeTo(DicomOutputStream)");
    }

    public int calcLength(DicomEncodingOptions encOpts, boolean explicitVR) {
        throw new UnsupportedOperationException("Unsupported method: calcLength(DicomEncodingOptions, boolean)");
    }

    /**
     * Visits each level's attributes in order from the delegate to the last ancestor, so a tag
     * held at several levels is visited once per level, child first. A false from any level ends
     * the walk and is returned; true means every level accepted.
     */
    @Override
    public boolean accept(Visitor visitor, boolean visitNestedDatasets) throws Exception {
        IDataInfo current = delegate;
        while (current.getHierarchyLevel() != null) {
            if (!current.getAttributes().accept(visitor, visitNestedDatasets)) {
                return false;
            }
            current = current.getTreeParent();
        }
        return true;
    }

    public int diff(Attributes other, int[] selection, Attributes diff) {
        throw new UnsupportedOperationException("Unsupported method: diff(Attributes, int[], Attributes)");
    }

    public int diff(Attributes other, int[] selection, Attributes diff, boolean onlyModified) {
        throw new UnsupportedOperationException("Unsupported method: diff(Attributes, int[], Attributes, boolean)");
    }

    public ValidationResult validate(IOD iod) {
        throw new UnsupportedOperationException("Unsupported method: validate(IOD)");
    }

    public void validate(IOD.DataElement el, ValidationResult result) {
        throw new UnsupportedOperationException("Unsupported method: validate(DataElement, ValidationResult)");
    }

    /**
     * Returns the delegate's own mutable Attributes, holding only the elements stored at that
     * level, without inherited values.
     */
    public Attributes getLeafDicomObject() {
        return delegate.getAttributes();
    }

    public boolean equalValues(Attributes other, int tag) {
        return equalValues(other, null, tag);
    }

    /**
     * Goes through the static dispatcher so that this view, and the other one if it is
     * hierarchical too, are compared level by level.
     */
    @Override
    public boolean equalValues(Attributes other, String privateCreator, int tag) {
        return areEqualValues(this, other, privateCreator, tag);
    }

    /**
     * Accepts any mix of arguments: the first hierarchical, only the second hierarchical, or
     * neither, in which case the library comparison runs directly. When only the second is
     * hierarchical, each of its levels is compared against the plain first data set.
     */
    public static boolean areEqualValues(Attributes dataset1, Attributes dataset2, String privateCreator, int tag) {
        if (dataset1 instanceof HierarchicalAttributes) {
            return areEqualValues((HierarchicalAttributes) dataset1, dataset2, privateCreator, tag);
        } else {
            if (dataset2 instanceof HierarchicalAttributes) {
                return ((HierarchicalAttributes) dataset2).equalValuesNonHierarchicalOther(dataset1, privateCreator, tag);
            } else {
                return dataset1.equalValues(dataset2, privateCreator, tag);
            }
        }
    }

    /**
     * If both sides are hierarchical, levels are checked pairwise; if only this side is, each of
     * its levels is compared with the plain other.
     */
    private static boolean areEqualValues(HierarchicalAttributes dataset1, Attributes dataset2, String privateCreator, int tag) {
        if (dataset2 instanceof HierarchicalAttributes) {
            return dataset1.equalValuesHierarchicalOther((HierarchicalAttributes) dataset2, privateCreator, tag);
        } else {
            return dataset1.equalValuesNonHierarchicalOther(dataset2, privateCreator, tag);
        }
    }

    /**
     * For each level of this view, asks other to compare all of its own levels against that level,
     * so the result is true when any pair of levels, one from each chain, holds equal values.
     * Example: this child lacks the tag while this parent and the other child both hold "A", which
     * gives true on the second outer step. A parent value that a child hides during reads can
     * still produce a match here.
     */
    private boolean equalValuesHierarchicalOther(HierarchicalAttributes other, String privateCreator, int tag) {
        boolean isEqualValue = false;
        IDataInfo current = delegate;
        while (!isEqualValue && current.getHierarchyLevel() != null) {
            isEqualValue = other.equalValuesNonHierarchicalOther(current.getAttributes(), privateCreator, tag);
            current = current.getTreeParent();
        }
        return isEqualValue;
    }

    /**
     * Calls equalValues on each level in turn with the plain other and stops at the first true;
     * when no level can be asked, the result is false.
     */
    private boolean equalValuesNonHierarchicalOther(Attributes other, String privateCreator, int tag) {
        boolean isEqualValue = false;
        IDataInfo current = delegate;
        while (!isEqualValue && current.getHierarchyLevel() != null) {
            isEqualValue = current.getAttributes().equalValues(other, privateCreator, tag);
            current = current.getTreeParent();
        }
        return isEqualValue;
    }

    /**
     * Both are the inherited Attributes implementations; nothing in this class routes them through
     * the delegate chain.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
