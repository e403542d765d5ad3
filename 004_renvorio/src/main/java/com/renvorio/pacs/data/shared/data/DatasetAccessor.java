/*
 * Gives subclasses typed helpers for writing values into and reading values out of dcm4che
 * Attributes. Setters look up each element's VR in the standard dictionary, or for a private
 * creator when one is passed. Most setters send null input through checkForNull, where the Type
 * decides whether to log, write an empty element or write nothing. Getters catch any exception,
 * log a warning through exceptionHandlingOnGet and return null, so callers cannot tell a missing
 * element from an undecodable one. DatasetSource values are nested as sequence items by calling
 * their toDataset.
 */
package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("javadoc")
public class DatasetAccessor
{
    /**
     * Only subclasses create instances. The helpers work on the Attributes passed in and keep no
     * state except the shared logger.
     */
    protected DatasetAccessor()
    {

    }

    /**
     * In the shown code only Mandatory and MandatoryOrEmpty change what happens on null input. The
     * other four act alike: nothing is written, and in the DatasetSource setter any existing
     * element at the tag is removed.
     */
    public static enum Type {
        Mandatory, MandatoryOrEmpty, Optional, ConditionalMandatory, ConditionalMandatoryOrEmpty, ContinonalOptional
    }

    /**
     * The element gets the enum's dicom() string, with the VR that the standard dictionary gives
     * for the tag.
     */
    protected void set(DicomEnum src, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(src, attrs, tag, type))
        {
            return;
        }

        attrs.setString(tag, ElementDictionary.vrOf(tag, null), src.dicom()); // $JL-OBJ_CMP$
    }

    /**
     * Each enum is mapped to its dicom() string in array order, and the results are written as one
     * multi-valued element.
     */
    protected void set(DicomEnum[] strings, Attributes attrs, int tag,
                       Type type)
    {
        if (checkForNull(strings, attrs, tag, type))
        {
            return;
        }

        String[] dicomStrings = new String[strings.length];

        for (int idx = 0; idx < strings.length; idx++)
            dicomStrings[idx] = strings[idx].dicom();

        attrs.setString(tag, ElementDictionary.vrOf(tag, null), dicomStrings); // $JL-OBJ_CMP$
    }

    protected void set(String src, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(src, attrs, tag, type))
        {
            return;
        }

        // When the dictionary does not know the tag, the VR comes from vrOf and is passed on as
        // given; no check is made here.
        attrs.setString(tag, ElementDictionary.vrOf(tag, null), src);
    }

    protected void set(String[] strings, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(strings, attrs, tag, type))
        {
            return;
        }

        attrs.setString(tag, ElementDictionary.vrOf(tag, null), strings);
    }

    protected void set(Date src, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(src, attrs, tag, type))
        {
            return;
        }

        attrs.setDate(tag, ElementDictionary.vrOf(tag, null), src);
    }

    /**
     * The long packs two tags, the date tag in the high 32 bits and the time tag in the low 32
     * bits. Example: 0x0008002000080030L gives 0x00080020 and 0x00080030. Like the other
     * setters, a null date writes nothing more after any empty values are written.
     */
    protected void set(Date src, Attributes attrs, long tags, Type type)
    {
        if (src == null)
        {
            final int triplet = (int) (tags >>> 32);
            final int offset = (int) (tags);

            // Only MandatoryOrEmpty writes the two empty elements. Unlike the checkForNull path, a
            // Mandatory null here is not logged.
            if (type == Type.MandatoryOrEmpty)
            {
                attrs.setNull(triplet, ElementDictionary.vrOf(triplet, null));
                attrs.setNull(offset, ElementDictionary.vrOf(offset, null));
            }

            return;
        }

        // Both the date tag and the time tag are filled from the single Date by dcm4che's combined
        // date and time setter.
        attrs.setDate(tags, src);
    }

    protected void set(Date[] dates, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(dates, attrs, tag, type))
        {
            return;
        }

        attrs.setDate(tag, ElementDictionary.vrOf(tag, null), dates);
    }

    /**
     * IS elements hold decimal text, so the number is written as a string; for example, 12 becomes
     * "12". Any other VR gets a one-value int array.
     */
    protected void set(Integer src, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(src, attrs, tag, type))
        {
            return;
        }

        if (ElementDictionary.vrOf(tag, null) == VR.IS)
        {
            attrs.setString(tag, ElementDictionary.vrOf(tag, null),
                            src.toString());
        }
        else
        {
            attrs.setInt(tag, ElementDictionary.vrOf(tag, null),
                         new int[] { src.intValue() });
        }
    }

    protected void set(int[] array, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(array, attrs, tag, type))
        {
            return;
        }

        attrs.setInt(tag, ElementDictionary.vrOf(tag, null), array);
    }

    /**
     * Private-creator variant. The VR is looked up for this creator and tag, and since no Type is
     * given, a null array simply writes nothing.
     */
    protected void set(final int[] array, final Attributes attrs,
                       final int tag, final String pc)
    {
        if (array == null)
        {
            return;
        }

        attrs.setInt(pc, tag, ElementDictionary.vrOf(tag, pc), array);
    }

    protected void set(float[] array, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(array, attrs, tag, type))
        {
            return;
        }

        attrs.setFloat(tag, ElementDictionary.vrOf(tag, null), array);
    }

    protected void set(Float f, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(f, attrs, tag, type))
        {
            return;
        }

        attrs.setFloat(tag, ElementDictionary.vrOf(tag, null), new float[] { f.floatValue() });
    }

    protected void set(Double d, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(d, attrs, tag, type))
        {
            return;
        }

        attrs.setDouble(tag, ElementDictionary.vrOf(tag, null),
                        new double[] {d.doubleValue()});
    }

    /**
     * Same private-creator rule: a null value writes nothing, and the VR comes from the creator
     * and tag.
     */
    protected void set(final Double d, final Attributes attrs,
                       final int tag, final String pc)
    {
        if (d == null)
        {
            return;
        }

        attrs.setDouble(pc, tag, ElementDictionary.vrOf(tag, pc), new double[] { d.doubleValue() });
    }

    protected void set(double[] array, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(array, attrs, tag, type))
        {
            return;
        }

        attrs.setDouble(tag, ElementDictionary.vrOf(tag, null), array);
    }

    /**
     * Same private-creator rule as the single Double variant, applied to a whole array.
     */
    protected void set(final double[] array, final Attributes attrs,
      final int tag, final String pc)
    {
        if (array == null)
        {
            return;
        }

        attrs.setDouble(pc, tag, ElementDictionary.vrOf(tag, pc), array);
    }

    protected void set(DatasetSource datasetSource, Attributes attrs, int tag,
                       Type type)
    {
        if (checkForNull(datasetSource, attrs, tag, type, VR.SQ))
        {
            // For MandatoryOrEmpty, checkForNull has already written an empty sequence. A
            // Mandatory null has only been logged, and any existing element at the tag stays in
            // place.
            if ((type == Type.Mandatory) || (type == Type.MandatoryOrEmpty))
            {
                return;
            }

            // For the optional and conditional types, a null source removes any element already at
            // the tag, so an earlier value does not survive.
            attrs.remove(tag);
            return;
        }

        // Creates a sequence at tag, sized for one item, and fills it with the dataset built by
        // the source.
        Sequence seq = attrs.newSequence(tag, 1);

        Attributes dataset = datasetSource.toDataset();
        seq.add(dataset);
    }

    /**
     * Merges the source's top-level elements into attrs directly instead of nesting them in a
     * sequence. A null source writes nothing, whatever is already in attrs.
     */
    protected void set(DatasetSource datasetSource, Attributes attrs)
    {
        if (datasetSource == null)
        {
            return;
        }

        Attributes dataset = datasetSource.toDataset();
        attrs.addAll(dataset);
    }

    protected void set(Collection<? extends Object> items, Attributes attrs,
                       int tag, Type type)
    {
        // An empty collection is treated like null, so MandatoryOrEmpty writes an empty element
        // and the other types write nothing.
        if ((items != null) && items.isEmpty())
        {
            items = null;
        }

        if (checkForNull(items, attrs, tag, type))
        {
            return;
        }

        // The first element picks the encoding for the whole collection, and later elements are
        // cast to the same kind.
        Object first = items.iterator().next();

        if (first instanceof DicomEnum)
        {
            // The array is filled in iteration order. For example, [A, B] gives the two dicom()
            // strings of A and B as values 1 and 2.
            String[] dicomStrings = new String[items.size()];

            int idx = 0;
            for (Iterator<? extends Object> it = items.iterator(); it.hasNext(); idx++)
            {
                dicomStrings[idx] = ((DicomEnum) it.next()).dicom();
            }

            attrs.setString(tag, ElementDictionary.vrOf(tag, null), // $JL-OBJ_CMP$
                            dicomStrings);
        }
        else if (first instanceof DatasetSource)
        {
            // Each DatasetSource becomes one item, in iteration order.
            Sequence seq = attrs.newSequence(tag, items.size());

            for (DatasetSource item : (Collection<DatasetSource>) items)
            {
                Attributes dataset = item.toDataset();
                seq.add(dataset);
            }
        }
        else if (first instanceof String)
        {
          attrs.setString(tag, ElementDictionary.vrOf(tag, null), // $JL-OBJ_CMP$
            items.toArray(new String[items.size()]));
        }
        else
        {
            // Elements of any other kind, or a null first element, leave attrs unchanged and log
            // nothing.
            return;
        }

    }

    protected void set(byte[] bytes, Attributes attrs, int tag, Type type)
    {
        if (checkForNull(bytes, attrs, tag, type))
        {
            return;
        }

        attrs.setBytes(tag, ElementDictionary.vrOf(tag, null), bytes);
    }

    /**
     * Private-creator variant for raw bytes. A null array writes nothing, and the VR is looked up
     * for this creator and tag.
     */
    protected void set(final byte[] bytes, final Attributes attrs,
                       final int tag, final String privateCreator)
    {
        if (bytes == null)
        {
            return;
        }

        attrs.setBytes(privateCreator, tag,
                            ElementDictionary.vrOf(tag, privateCreator), bytes);
    }

    /**
     * One fragment is added per array, in list order, as OB, the VR of encapsulated data.
     */
    protected void setFragments(final List<byte[]> bytesList,
                                final Attributes attrs, final int tag)
    {
        // A null list writes nothing, while an empty list still creates a fragments element with
        // no fragments.
        if (bytesList == null)
        {
            return;
        }

        Fragments fragments = attrs.newFragments(tag, VR.OB, bytesList.size());

        for (byte[] b : bytesList)
        {
            fragments.add(b);
        }
    }

    /**
     * Any exception while decoding is logged as a warning and turned into null, so null covers
     * both a missing element and a bad one. The same pattern holds for every getter below.
     */
    protected String getString(final Attributes attrs, final int tag,
                               final String pc)
    {
        try
        {
            return attrs.getString(pc, tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected String getString(final Attributes attrs, final int tag)
    {
        try
        {
            // The null default means that a missing element and an element with no value both give
            // null.
            return attrs.getString(tag, null);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    /**
     * Get a String array, even if there is no character data,
     * 
     * @param attrs
     * @param tag
     * @return a array filled with empty or non-empty Strings (if existing) or null if there is no such tag
     */
    protected String[] getStrings(final Attributes attrs, final int tag)
    {
        try
        {
            return attrs.getStrings(tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    /**
     * Get an List of Strings, even if there is no character data,
     * 
     * @param attrs
     * @param tag
     * @return a list filled with empty or non-empty Strings (if existing), an empty list if there is no such tag
     *         or null if decoding fails
     */
    protected List<String> getStringsAsList(final Attributes attrs, final int tag)
    {
        try
        {
            // getStrings gives null for a missing tag, which becomes an empty list here. Null is
            // kept only for the decoding failure path.
            final String[] dicomStrings = attrs.getStrings(tag);
            List<String> result = new ArrayList<String>();
            if (dicomStrings != null)
            {
                for (String oneString : dicomStrings)
                {
                    result.add(oneString);
                }
            }
            return result;
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected Integer getInteger(final Attributes attrs, final int tag)
    {
        try
        {
            // The contains check makes a missing element return null rather than the 0 default.
            // The default is returned only when the element exists but yields no value.
            if (!attrs.contains(tag))
            {
                return null;
            }

            return attrs.getInt(tag, 0);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected Integer getInteger(final Attributes attrs, final int tag,
                                 final String pc)
    {
        try
        {
            // Same contains-first rule as the public-tag variant, but the lookup is scoped to the
            // private creator.
            if (!attrs.contains(pc, tag))
            {
                return null;
            }

            return attrs.getInt(pc, tag, 0);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected int[] getIntegers(final Attributes attrs, final int tag)
    {
        try
        {
            // Without this check a missing element would not be told apart from an element that is
            // present; here absence always gives null.
            if (!attrs.contains(tag))
            {
                return null;
            }

            return attrs.getInts(tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected int[] getIntegers(final Attributes attrs, final int tag,
                                final String privateCreator)
    {
        try
        {
            if (!attrs.contains(privateCreator, tag))
            {
                return null;
            }

            return attrs.getInts(privateCreator, tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    public static int[] getLUTDescriptor(final Attributes attrs)
    {
        try
        {
            if (!attrs.contains(Tag.LUTDescriptor))
            {
                return null;
            }

            int[] d = attrs.getInts(Tag.LUTDescriptor);
            // Only the first value is masked to its low 16 bits. For example, a value decoded as
            // -32768 (0xFFFF8000) becomes 32768, while the other values are returned as decoded.
            d[0] &= 0xffff;
            return d;
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(Tag.LUTDescriptor, e);

            return null;
        }
    }

    protected Date getDate(final Attributes attrs, final int tag)
    {
        try
        {
            return attrs.getDate(tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    /**
     * Reads a combined date and time from the two tags packed into the long. On failure, only the
     * date tag in the high half is reported.
     */
    protected Date getDate(final Attributes attrs, final long tags)
    {
        try
        {
            return attrs.getDate(tags);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet((int) (tags >>> 32), e);

            return null;
        }
    }

    protected Date[] getDates(final Attributes attrs, final int tag_)
    {
        try
        {
            return attrs.getDates(tag_);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag_, e);

            return null;
        }
    }

    protected Double getDouble(final Attributes attrs, final int tag)
    {
        try
        {
            // Same contains-first rule as getInteger, so the 0 default never stands in for a
            // missing element.
            if (!attrs.contains(tag))
            {
                return null;
            }

            return attrs.getDouble(tag, 0);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected Double getDouble(final Attributes attrs, final int tag,
                               final String privateCreator)
    {
        try
        {
            if (!attrs.contains(privateCreator, tag))
            {
                return null;
            }

            return attrs.getDouble(privateCreator, tag, 0);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected double[] getDoubles(final Attributes attrs, final int tag)
    {
        try
        {
            if (!attrs.contains(tag))
            {
                return null;
            }

            return attrs.getDoubles(tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected double[] getDoubles(final Attributes attributes, final int tag,
                                  final String privateCreator)
    {
        try
        {
            if (!attributes.contains(privateCreator, tag))
            {
                return null;
            }

            return attributes.getDoubles(privateCreator, tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected Float getFloat(final Attributes attrs, final int tag)
    {
        try
        {
            if (!attrs.contains(tag))
            {
                return null;
            }

            return attrs.getFloat(tag, 0);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    protected float[] getFloats(final Attributes attrs, final int tag)
    {
        try
        {
            if (!attrs.contains(tag))
            {
                return null;
            }

            return attrs.getFloats(tag);
        }
        catch (Exception e)
        {
            DatasetAccessor.exceptionHandlingOnGet(tag, e);

            return null;
        }
    }

    /**
     * Arrays.equals treats two null arrays as equal and a null array as different from a non-null
     * one.
     */
    protected boolean match(int[] obj1, int[] obj2)
    {
        return Arrays.equals(obj1, obj2);
    }

    protected boolean match(double[] obj1, double[] obj2)
    {
        return Arrays.equals(obj1, obj2);
    }

    /**
     * Handles nulls safely, and equality follows the wrapper's equals, so Integer 1 and Long 1 do
     * not match.
     */
    protected boolean match(Number obj1, Number obj2)
    {
        if (obj1 == null)
        {
            return obj2 == null;
        }

        return obj1.equals(obj2);
    }

    /**
     * Returns a new array of the same length, so later changes to the copy do not reach the
     * caller's array, and the reverse. Null stays null.
     */
    protected static int[] copyArray(int[] original)
    {
        return original == null ? null : Arrays.copyOf(original,
                                                       original.length);
    }

    protected static double[] copyArray(double[] original)
    {
        return original == null ? null : Arrays.copyOf(original,
                                                       original.length);
    }

    /**
     * Copies references only, which is enough because String values cannot change.
     */
    protected static String[] copyArray(String[] original)
    {
        return original == null ? null : Arrays.copyOf(original,
                                                       original.length);
    }

    /**
     * Returns a new Date with the same millisecond time, because Date is mutable.
     */
    protected static Date copyDate(Date original)
    {
        return original == null ? null : new Date(original.getTime());
    }

    /**
     * Logs only at debug level, so a missing mandatory value does not show in normal logs.
     */
    private void warnIsNull(int tag)
    {
        if (log.isDebugEnabled())
        {
            log.debug("Mandatory field ({}) is null !", DatasetAccessor.tagInfo(tag));
        }
    }

    private static String tagInfo(int tag)
    {
        return TagUtils.toString(tag);
    }

    /**
     * Returns true when src is null, so the caller stops. Mandatory only logs and writes nothing;
     * MandatoryOrEmpty writes an element with no value, using vr; any other type writes nothing.
     * For example, set((String) null, attrs, tag, Type.MandatoryOrEmpty) leaves tag present but
     * empty.
     */
    private boolean checkForNull(Object src, Attributes attrs, int tag,
                                 Type type, VR vr)
    {
        if (src == null)
        {
            if (type == Type.Mandatory)
            {
                warnIsNull(tag);
            }
            else if (type == Type.MandatoryOrEmpty)
            {
                attrs.setNull(tag, vr);
            }

            return true;
        }

        return false;
    }

    /**
     * Uses the tag's dictionary VR for the empty element that MandatoryOrEmpty writes.
     */
    private boolean checkForNull(Object src, Attributes attrs, int tag,
                                 Type type)
    {
        return checkForNull(src, attrs, tag, type,
                            ElementDictionary.vrOf(tag, null));
    }

    /**
     * Only the exception class and message are logged, not the stack trace, because the exception
     * itself is not passed to the logger as an argument.
     */
    private static void exceptionHandlingOnGet(final int tag, final Exception e)
    {
        log.warn("Tag {} decoding problem: {} {}",
                       DatasetAccessor.tagInfo(tag), e.getClass(),
                       e.getMessage());
    }

    /**
     * Declared after the methods that use it, but as a static field it is set when the class
     * loads, before any of them can run.
     */
    private static final Logger log = LoggerFactory.getLogger(DatasetAccessor.class);

}
