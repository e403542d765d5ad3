/*
 * Converts between Java values and dcm4che Attributes for subclasses that build or read DICOM
 * datasets. Most typed set overloads first pass the value through checkForNull, which decides by
 * Type what a null value does. Otherwise they write the element with the VR the ElementDictionary
 * gives for the public tag. Every get overload wraps the dcm4che read in a try block, so a
 * decoding failure is logged through exceptionHandlingOnGet and becomes null. The only shared
 * state is the static logger; instances hold no data of their own.
 */
package com.renvorio.pacs.data.shared.data;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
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

public class DatasetAccessor {

	private static final ALogger log = ALogger
			.getLogger(DatasetAccessor.class);

	/**
	 * Only Mandatory and MandatoryOrEmpty change what checkForNull does with a null value; the
	 * other four constants all leave the dataset unchanged there. For those four,
	 * set(DatasetSource, ...) also removes an existing element, and the combined date-time setter
	 * acts only on MandatoryOrEmpty.
	 */
	public enum Type {
		/** element is mandatory (warning if null) **/
		Mandatory,
		/** element is mandatory and needs to be set to an empty value if null **/
		MandatoryOrEmpty,
		/** element is optional (will not be set) **/
		Optional,
		/** element is conditionally mandatory (will not be set if null) **/
		ConditionalMandatory,
		/** element is conditionally mandatory (will not be set if null) **/
		ConditionalMandatoryOrEmpty,
		/** element is conditional (will not be set) **/
		ContinonalOptional,
	}

	/**
	 * Protected, so the helpers are reached by subclassing rather than by creating a standalone
	 * accessor.
	 */
	protected DatasetAccessor() {
	}

	/**
	 * Writes the enum's dicom() text; the VR comes from the dictionary for a public tag, since the
	 * private creator passed to vrOf is null.
	 */
	protected void set(final DicomEnum value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setString(tag, 
					ElementDictionary.vrOf(tag,null),
					value.dicom());
		}
	}
	
	/**
	 * Maps each constant through dicom() in array order and stores them as one multi-valued string
	 * element, so index 0 becomes the first value.
	 */
	protected void set(final DicomEnum[] value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			final String[] valueStrings = new String[value.length];
			for (int i = 0; i < value.length; i++) {
				valueStrings[i] = value[i].dicom();
			}
			dicomSet.setString(tag, 
					ElementDictionary.vrOf(tag,null),
					valueStrings);
		}
	}

	protected void set(final String value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setString(tag, 
					ElementDictionary.vrOf(tag,null),
					value);
		}
	}

	protected void set(final String[] value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setString(tag, 
					ElementDictionary.vrOf(tag,null),
					value);
		}
	}

	/**
	 * A single Date goes into a single-tag element, formatted by the dataset according to that
	 * tag's dictionary VR.
	 */
	protected void set(final Date value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setDate(tag,
					ElementDictionary.vrOf(tag,null),
					value);
		}
	}

	/**
	 * The combined tag packs the date tag in its upper 32 bits and the time tag in its lower 32
	 * bits, and this overload does not go through checkForNull.
	 */
	@SuppressWarnings("deprecation")
	protected void set(final Date value, final Attributes dicomSet,
			final long tag, final Type t) {
		// Only MandatoryOrEmpty writes empty date and time elements here; every other Type adds
		// nothing, and a null value never reaches the setDate call below.
		if ( value == null ) {
			// For 0x0008002000080030L the unsigned shift gives dateTag 0x00080020, and the int
			// cast keeps timeTag 0x00080030.
			final int dateTag = (int) (tag >>> 32);
			final int timeTag = (int) tag;
			if ( t == Type.MandatoryOrEmpty ) {
				dicomSet.setNull(
						dateTag,
						ElementDictionary.vrOf(dateTag,null));
				dicomSet.setNull(
						timeTag,
						ElementDictionary.vrOf(timeTag,null));
					
			} // all others Continue , and do nothing
			return;
		} // else set it as usual

		// The Attributes overload taking the combined tag writes both the date element and the
		// time element from the one Date value.
		dicomSet.setDate(tag, value);
	}

	protected void set(final Date[] value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setDate(tag,
					ElementDictionary.vrOf(tag,null),
					value
			);
		}
	}

	/**
	 * IS elements hold integers as decimal text, so the value is written with toString, e.g. 42
	 * becomes "42"; any other VR goes through setInt.
	 */
	protected void set(final Integer value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			
			if (
					ElementDictionary.vrOf(tag,null) == VR.IS) {
				dicomSet.setString(tag,
						ElementDictionary.vrOf(tag,null),
						value.toString());
			} else {
				dicomSet.setInt(tag, 
						ElementDictionary.vrOf(tag,null),
						value.intValue());
			}
		}
	}

	/**
	 * Stores all ints as one multi-valued element in array order.
	 */
	protected void set(final int[] value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setInt(tag, 
					ElementDictionary.vrOf(tag,null),
					value);
		}
	}

	/**
	 *
	 * @param value
	 *            the int array to set, does nothing if array is null
	 * @param dicomSet
	 *            the dataset to insert the element
	 * @param tag
	 *            the tag of the element
	 * @param privateCreator
	 *            the private creator string of a private tag
	 */
	protected void set(final int[] value, final Attributes dicomSet,
			final int tag, final String privateCreator) {
		// Private-tag variant with no Type: a null array is simply skipped, and the VR is looked
		// up with the private creator so that creator's dictionary applies.
		if ( value != null ) {
			dicomSet.setInt(
					privateCreator,
					tag, 
					ElementDictionary.vrOf(tag,privateCreator),
					value);
		}
	}

	/**
	 * Raw bytes are stored as given under the dictionary VR; a null array follows the usual Type
	 * rules.
	 */
	protected void set(final byte[] value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setBytes(tag, 
					ElementDictionary.vrOf(tag,null),
					value);
		}
	}

	/**
	 * @param value
	 *            the byte array to set, nothing happens if this array is null.
	 * @param dicomSet
	 *            the dataset to insert the element.
	 * @param tag
	 *            the tag of the element.
	 * @param privateCreator
	 *            the private creator string of a private tag.
	 */
	protected void set(final byte[] value, final Attributes dicomSet,
			final int tag, final String privateCreator) {
		// Same private-creator lookup as the int[] variant; null writes nothing and nothing is
		// logged.
		if (value != null) {
			dicomSet.setBytes(privateCreator, tag,
					ElementDictionary.vrOf(tag,privateCreator), value);
		}
	}

	/**
	 * Builds an encapsulated OB element with one fragment per list entry, in list order; a null
	 * list writes nothing, while an empty list still creates the element with no fragments.
	 */
	protected void setFragments(final List<byte[]> data, final Attributes dicomSet, int tag) {
		if (data != null) {
			final @SuppressWarnings("unchecked") Fragments fg = dicomSet.newFragments(tag, VR.OB, data.size());
			for (final byte[] b : data) {
				fg.add(b);
			}
		}
	}

	/**
	 * The parameter named Tag hides the org.dcm4che3.data.Tag class inside this method, so Tag
	 * here is the int argument.
	 */
	protected void set(final double[] value, final Attributes iSet, final int Tag,
			final Type t) {
		if ( ! checkForNull(value, iSet, Tag, t) ) {
			iSet.setDouble(Tag,
					ElementDictionary.vrOf(Tag,null),
					value);
		}
	}

	/**
	 * The boxed value is unboxed into a one-element array, giving a single-valued element.
	 */
	protected void set(final Float value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setFloat(tag, 
					ElementDictionary.vrOf(tag,null), 
					new float[] { value });
		}
	}

	/**
	 * Unboxed and passed as one value through setDouble's varargs.
	 */
	protected void set(final Double value, final Attributes iSet, final int tag,
			final Type t) {
		if ( ! checkForNull(value, iSet, tag, t) ) {
			iSet.setDouble(tag, 
					ElementDictionary.vrOf(tag,null), 
					value);
		}
	}

	protected void set(final float[] value, final Attributes dicomSet,
			final int tag, final Type t) {
		if ( ! checkForNull(value, dicomSet, tag, t) ) {
			dicomSet.setFloat(tag, 
					ElementDictionary.vrOf(tag,null), 
					value);
		}
	}

	protected void set(final DatasetSource value, final Attributes dicomSet,
			final int tag, final Type t) {
		// The null check forces VR.SQ, so MandatoryOrEmpty writes an empty sequence whatever the
		// dictionary says; a non-null source replaces the element with a one-item sequence holding
		// value.toDataset().
		if ( ! checkForNull(value, dicomSet, tag, t, VR.SQ)) {
			dicomSet.newSequence(tag, 1).add(value.toDataset());

		} else {
			// For a null value with an optional or conditional type, any existing element is
			// removed so an earlier sequence does not survive; Mandatory leaves it in place after
			// logging, and MandatoryOrEmpty keeps the empty sequence just written.
			if ( t != Type.Mandatory && t != Type.MandatoryOrEmpty ) {
				dicomSet.remove(tag);
			}
		}
	}

	/**
	 * Copies the source's elements straight into dicomSet at the top level instead of nesting them
	 * in a sequence; a null source adds nothing.
	 */
	protected void set(final DatasetSource codedEntry, final Attributes dicomSet) {
		if (codedEntry != null) {
			Attributes codedDataset = codedEntry.toDataset();
			dicomSet.addAll(codedDataset);
		}
	}

	protected void set(Collection<? extends Object> coll, final Attributes destination,
			final int tag, final Type t) {
		
		// empty collections are treated like null
		if (coll!=null && coll.isEmpty()) {
			coll=null;
		}
		
		// An empty collection now behaves like null, so MandatoryOrEmpty writes an empty element
		// and the other types write nothing. Past this check coll holds at least one element, and
		// its first element picks the branch: DicomEnum, then DatasetSource, then String. Any
		// other first element writes nothing.
		if ( checkForNull(coll, destination, tag, t) ) {
			return;
		}

		// a collection is assumed to contain elements of one type only
		final Object e = coll.iterator().next();

		// Enum
		if (e instanceof DicomEnum) {
			// Values keep the collection's iteration order, e.g. a two-element list yields a
			// two-valued string element.
			final String[] values = new String[coll.size()];
			int j = 0;
			for (final Iterator<?> it = coll.iterator(); it.hasNext();) {
				final DicomEnum val = (DicomEnum) it.next();
				values[j++] = val.dicom();
			}
			
			destination.setString(tag, 
					ElementDictionary.vrOf(tag,null),
					values);
			return;
		}

		// Dataset Source
		if (e instanceof DatasetSource) {
			// Each source becomes one item via toDataset, so a list of two codes gives a sequence
			// of two items in iteration order.
			final Sequence dS = destination.newSequence(tag, coll.size());
			for (final Iterator<?> it = coll.iterator(); it.hasNext();) {
				final DatasetSource val = (DatasetSource) it.next();
				dS.add(val.toDataset());
			}
			return;
		}

		// String
		if (e instanceof String) {
			// All strings go into one multi-valued element in iteration order.
			destination.setString(tag, 
					ElementDictionary.vrOf(tag,null), 
					coll.toArray(new String[0]));
		}
	}

	/**
	 * dcm4che takes the private creator before the tag. As in every getter here, any exception is
	 * logged and turned into null, so null can mean either absent or undecodable.
	 */
	protected String getString(final Attributes dataset, final int tag,
			final String privateId) {
		try {
			return dataset.getString(privateId, tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	/**
	 * The null default makes an absent element return null; for a multi-valued element dcm4che
	 * returns the first value.
	 */
	protected String getString(final Attributes dataset, final int tag) {
		try {
			return dataset.getString(tag, null);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	protected String[] getStrings(final Attributes dataset, final int tag) {
		try {
			return dataset.getStrings(tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	protected List<String> getStringsAsList(final Attributes dataset,
			final int tag)  {
		try {
			// An absent tag yields an empty list rather than null; null is returned only when
			// reading fails.
			final String[] strings = dataset.getStrings(tag);
			final List<String> list = new ArrayList<String>();
			if (strings != null) {
				for (final String string : strings) {
					list.add(string);
				}
			}
			return list;
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	protected Integer getInteger(final Attributes dataset, final int tag) {
		try {
			// getInt with default 0 cannot tell an absent element from a stored 0, so presence is
			// checked first: absent gives null, a stored 5 gives 5.
			if (!dataset.contains(tag)) {
				return null;
			}
			return Integer.valueOf(dataset.getInt(tag, 0));
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}
	/**
	 * Same presence check, so an absent tag gives null.
	 */
	protected int[] getIntegers(final Attributes dataset, final int tag) {
		try {
			if (!dataset.contains(tag)) {
				return null;
			}
			return dataset.getInts(tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	/**
	 * Public static reader for LUT Descriptor. Only the first value is masked to 16 bits, e.g. -1
	 * becomes 65535 and -32768 becomes 32768, while the other values are returned as read.
	 */
	public static int[] getLUTDescriptor( Attributes ds) {
		try {
			if (!ds.contains(Tag.LUTDescriptor)) {
				return null;
			}
			int[] s = ds.getInts(Tag.LUTDescriptor);
			// the number of entries is read as unsigned 16 bit value
			s[0]=s[0]&0xFFFF;
			return s;
		} catch (final Exception ex) {
			exceptionHandlingOnGet(Tag.LUTDescriptor, ex);
			return null;
		}
	}	
	/**
	 * Private-tag read with the same presence check; the warning on failure names only the tag,
	 * not the private creator.
	 */
	protected int[] getIntegers(final Attributes dataset, final int tag,
			final String privateId) {
		try {
			if (!dataset.contains(privateId, tag)) {
				return null;
			}
			return dataset.getInts(privateId, tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	/**
	 * As in getInteger, an absent tag gives null rather than the 0 default.
	 */
	protected Integer getInteger(final Attributes dataset, final int tag,
			final String privateId) {
		try {
			if (!dataset.contains(privateId, tag)) {
				return null;
			}
			return Integer.valueOf(dataset.getInt(privateId, tag, 0));
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	protected Date getDate(final Attributes dataset, final int tag) {
		try {
			return dataset.getDate(tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	/**
	 * A failure is logged under the date tag from the upper 32 bits only, e.g. 0x00080020 for
	 * 0x0008002000080030L.
	 */
	protected Date getDate(final Attributes dataset, final long tag) {
		try {
			return dataset.getDate(tag);
		} catch (final Exception ex) {
			final int dateTag = (int) (tag >>> 32);
			exceptionHandlingOnGet(dateTag, ex);
			return null;
		}
	}

	protected Date[] getDates(final Attributes dataset, final int tag) {
		try {
			return dataset.getDates(tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	/**
	 * Presence check as in getInteger, so absent gives null while a stored 0.0 gives 0.0.
	 */
	protected Double getDouble(final Attributes dataset, final int tag) {
		try {
			if (!dataset.contains(tag)) {
				return null;
			}
			return Double.valueOf(dataset.getDouble(tag, 0d));
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	protected double[] getDoubles(final Attributes dataset, final int tag) {
		try {
			if (!dataset.contains(tag)) {
				return null;
			}
			return dataset.getDoubles(tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	/**
	 * Same absent-versus-zero handling for a single float.
	 */
	protected Float getFloat(final Attributes dataset, final int tag) {
		try {
			if (!dataset.contains(tag)) {
				return null;
			}
			return Float.valueOf(dataset.getFloat(tag, 0f));
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	protected float[] getFloats(final Attributes dataset, final int tag) {
		try {
			if (!dataset.contains(tag)) {
				return null;
			}
			return dataset.getFloats(tag);
		} catch (final Exception ex) {
			exceptionHandlingOnGet(tag, ex);
			return null;
		}
	}

	/**
	 * Null-safe element-wise comparison: two nulls match, exactly one null does not, otherwise
	 * lengths and every position must agree.
	 */
	protected boolean match(final int[] i1, final int[] i2) {
		
		if ((i1 == null) && (i2 == null))
			return true;
		
		if ( (i1 == null) != ( i2 == null)  )
			return false;
		
		if (i1.length != i2.length)
			return false;
		
		for (int i = 0; i < i1.length; i++) {
			if (i1[i] != i2[i]) {
				return false;
			}
		}
		return true;
	}

	protected boolean match(final double[] d1, final double[] d2) {

		if ((d1 == null) && (d2 == null))
			return true;

		if ( (d1 == null) != ( d2 == null)  )
			return false;

		if (d1.length != d2.length)
			return false;

		for (int i = 0; i < d1.length; i++) {
			// Compared with !=, so a NaN never matches even itself, while 0.0 and -0.0 match.
			if (d1[i] != d2[i]) {
				return false;
			}
		}
		return true;
	}

	protected boolean match(final Number number1, final Number number2) {

		if ((number1 == null) && (number2 == null))
			return true;
		
		if ( (number1 == null) != ( number2 == null)  )
			return false;

		// Delegates to equals after the null checks, so values of different boxed classes, such as
		// Integer 1 and Long 1, do not match.
		return number1.equals(number2);
	}

	/**
	 * Missing Mandatory values are reported only when debug logging is enabled; otherwise nothing
	 * is logged.
	 */
	private void warnIsNull(final int tag) {
		if ( log.isDebugEnabled() ) {
			log.debug("Mandatory field ("+ tagInfo(tag) + ") is null !");
		}
	}

	/**
	 * Formats the tag with dcm4che's TagUtils for log messages.
	 */
	private static String tagInfo(final int tag)  {
		return TagUtils.toString(tag);
	}

	/**
	 * Sets a null value in attributes depending on the type. Mandatory will
	 * warn, MandatoryOrEmpty will set the nullValue, all other
	 * (Optional/Conditionals) do nothing.<br>
	 * <br>
	 *
	 * @return true if value is null, false otherwise
	 */
	private boolean checkForNull(final Object value, final Attributes set,
			final int tag, final Type type, final VR valueRepresentation ) {

		// Returns true for every null value whatever the type, so callers write only when this
		// returns false; the VR is used only for the empty element of MandatoryOrEmpty.
		if (value == null) {
			if (type == Type.Mandatory) {
				warnIsNull(tag);
			} else if (type == Type.MandatoryOrEmpty) {
				set.setNull(tag, valueRepresentation);
			}
			return true;
		}
		return false;
	}
	/**
	 * Uses the dictionary VR of the public tag; set(DatasetSource, ...) calls the five-argument
	 * form to force SQ instead.
	 */
	private boolean checkForNull(final Object value, final Attributes set,
			final int tag, final Type type ) {
		return checkForNull(value, set, tag, type, ElementDictionary.vrOf(tag,null) );
	}

	/**
	 * Logs at warn level with the exception class and message only; the exception is not rethrown,
	 * and the calling getter returns null.
	 */
	private static void exceptionHandlingOnGet(final int tag, final Exception ex) {
		log.warn("Tag " + tagInfo(tag) + " decoding problem: "
				+ ex.getClass() + " " + ex.getMessage());	
	}
}
