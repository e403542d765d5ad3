/*
 * Orders two image frames by a list of sort keys, for use in sorting. The constructor resolves
 * each key's tag number and the data type of its value representation once, into arrays indexed
 * like the sort fields. `compare` walks a range of keys and stops at the first one that differs,
 * inverting that result for descending keys. For each key it picks a source by tag. Some tags are
 * read from frame accessors, some from the first item of a per-frame sequence, and some from NM
 * vectors or private-tag strings. Any other tag is compared from the frame's DICOM attributes, by
 * a custom sort order or by the resolved data type.
 */
package com.renvorio.pacs.impaxee.splitsort;

import com.renvorio.hap.pacs.data.dicom.DataTypeForVR;
import com.renvorio.pacs.impaxee.sortorders.model.xml.CustomSortOrder;
import com.renvorio.pacs.impaxee.sortorders.registry.CustomSortOrderRegistry;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SortField;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.Orientation;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

class TagValueComparator {

	private static final ALogger log = ALogger.getLogger(TagValueComparator.class);

	/**
	 * The three arrays are parallel: index i in `intTags` and `dataTypes` describes
	 * `sortFields[i]`.
	 */
	protected final SortField[] sortFields;
	private final int[] intTags;
	protected final DataTypeForVR[] dataTypes;

	private static final int frameNumberTag = PrivateTagDictionary.frameNumber.getNumber();
	private static final int SLICE_ORIENTATION_TAG = PrivateTagDictionary.displaySetOrientation.getNumber();

	protected TagValueComparator(SortField[] sortFields) {
		this.sortFields = sortFields;
		intTags = new int[sortFields.length];
		dataTypes = new DataTypeForVR[sortFields.length];

		PrivateTagDictionary privateDict = TagDictionary.getInstance().getPrivateTagDictionary();

		for (int i = 0; i < sortFields.length; i++) {
			Integer tagNumber = sortFields[i].getTag();
			// A key without a tag keeps tag 0 and a null data type, so attribute comparison for it
			// falls through to string comparison.
			if (tagNumber != null) {
				intTags[i] = tagNumber;

				// Private tags take their value representation from the private dictionary, and
				// standard tags take theirs from the dcm4che element dictionary.
				if (PrivateTagDictionary.isPrivateTag(tagNumber)) {
					dataTypes[i] = DataTypeForVR.getDataType(privateDict.privateTagForNumber(tagNumber).getVRType());
				} else {
					dataTypes[i] = DataTypeForVR.getDataType(ElementDictionary.vrOf(tagNumber, null));
				}

			} else {
				intTags[i] = 0;
			}
		}
	}

	/**
	 * The custom order is used only when its name is non-empty and registered. An unknown name
	 * logs an error and compares the values as strings. Without a custom order, integer, float and
	 * date/time types get numeric or date comparison, and every other type compares as strings.
	 */
	private int compare(Attributes attrs1, Attributes attrs2, int fieldIndex, int tag) {
		SortField sortField = sortFields[fieldIndex];
		if (sortField.getCustomOrderName() != null && sortField.getCustomOrderName().length() > 0) {
			if (CustomSortOrderRegistry.getInstance().containsOrder(sortField.getCustomOrderName())) {
				// use custom order
				CustomSortOrder customOrder = CustomSortOrderRegistry.getInstance().getOrder(sortField.getCustomOrderName());
				if (intTags[fieldIndex] == 0) {
					log.warn("missing tag information in sort key... use tag information of custom sort order");
				}
				// prefer the sort key's own tag, otherwise the reference tag of the custom order
				return customOrderCompare(tag != 0 ? Integer.valueOf(tag) : customOrder.getReferenceTag(), attrs1, attrs2, sortField);

			} else {
				log.error("CustomOrdername '" + sortField.getCustomOrderName()+ "' not found in config. Fallback to simple alphabetic order.");
				return stringCompare(tag, attrs1, attrs2);
			}
		} else {
			if (dataTypes[fieldIndex] == DataTypeForVR.INTEGER) {
				return intCompare(tag, attrs1, attrs2);
			} else if (dataTypes[fieldIndex] == DataTypeForVR.FLOAT) {
				return doubleCompare(tag, attrs1, attrs2);
			} else if (dataTypes[fieldIndex] == DataTypeForVR.DATE || dataTypes[fieldIndex] == DataTypeForVR.DATETIME || dataTypes[fieldIndex] == DataTypeForVR.TIME) {
				return dateCompare(tag, attrs1, attrs2);
			} else {
				return stringCompare(tag, attrs1, attrs2);
			}
		}
	}

	/**
	 * `startKeyIndex` is inclusive and `endKeyIndex` is exclusive. Keys are tried in order and the
	 * first non-zero result decides. For example, if key 0 is equal and key 1 returns -1 on a
	 * descending field, the result is 1.
	 */
	public int compare(IFrameObjectData frame1, IFrameObjectData frame2, int startKeyIndex, int endKeyIndex) {
		Attributes attrs1 = null;
		Attributes attrs2 = null;

		int result = 0;
		for (int i = startKeyIndex; i < endKeyIndex; i++) {
			int tag = intTags[i];
			if (tag == Tag.InstanceNumber) {
				result = Integer.compare(frame1.getInstanceNumber(), frame2.getInstanceNumber());
			} else if (tag == frameNumberTag) {
				result = Integer.compare(frame1.getFrameNumber(), frame2.getFrameNumber());
			} else if (tag == Tag.StackID || tag == Tag.TemporalPositionIndex || tag == Tag.InStackPositionNumber) {
				result = comparePerFrameData(frame1, frame2, Tag.FrameContentSequence, tag, i);
			} else if (tag == Tag.DimensionIndexValues) {
				result = comparePerFrameDimensionIndex(frame1, frame2);
				
			} else if (tag == Tag.EnergyWindowVector || tag == Tag.DetectorVector || tag == Tag.PhaseVector || tag == Tag.TimeSliceVector
					|| tag == Tag.RotationVector || tag == Tag.RRIntervalVector || tag == Tag.TimeSlotVector || tag == Tag.AngularViewVector) {
				result = compareNMVectors(frame1, frame2, tag);
			} else if (PrivateTagDictionary.isPrivateTag(tag)) {
				result = privateTagIntCompare(frame1, frame2, tag, dataTypes[i]);
			} else if (tag == SLICE_ORIENTATION_TAG) {
				result = sliceOrientationCompare(frame1, frame2);
			} else if (tag == Tag.DiffusionBValue && frame1.isEnhancedSliceObject()) {
				result = comparePerFrameData(frame1, frame2, Tag.MRDiffusionSequence, tag, i);
			} else {
				// The DICOM objects are fetched lazily and only once per call, and only when some
				// key actually needs attribute access.
				if (attrs1 == null) {
					attrs1 = frame1.getDicomObject();
					attrs2 = frame2.getDicomObject();
				}

				result = compare(attrs1, attrs2, i, tag);
			}

			if (result != 0) {
				if (sortFields[i].getIsDescending()) {
					result *= -1;
				}
				break;
			}
		}
		return result;
	}

	/**
	 * The vector value is looked up at each frame's own frame number. If either value is negative,
	 * the frames count as equal for this key.
	 */
	private int compareNMVectors(IFrameObjectData frame1, IFrameObjectData frame2, int tag) {
		int value1 = frame1.getImageInformation().getNMVectorValue(tag, frame1.getFrameNumber());
		int value2 = frame2.getImageInformation().getNMVectorValue(tag, frame2.getFrameNumber());
		
		if (value1 >= 0 && value2 >= 0)
			return Integer.compare(value1, value2);
		else
			return 0;
	}

	/**
	 * Compares the dimension index values from the first Frame Content item lexicographically;
	 * [1,2] against [1,3] gives -1. A missing item, missing values or arrays of different length
	 * all yield 0.
	 */
	private int comparePerFrameDimensionIndex(IFrameObjectData frame1, IFrameObjectData frame2) {

		Attributes dcm1 = getPerFrameSubSequence(frame1, Tag.FrameContentSequence);
		Attributes dcm2 = getPerFrameSubSequence(frame2, Tag.FrameContentSequence);

		if (dcm1 == null || dcm2 == null) {
			return 0;
		}

		int[] values1 = dcm1.getInts(Tag.DimensionIndexValues);
		int[] values2 = dcm2.getInts(Tag.DimensionIndexValues);

		if (values1 == null || values2 == null)
			return 0;

		if (values1.length != values2.length)
			return 0;

		for (int i = 0; i < values1.length; i++) {
			if (values1[i] != values2[i])
				return values1[i] < values2[i] ? -1 : 1;
		}

		return 0;
	}

	/**
	 * Returns the first item of the given sequence in the frame's per-frame object, or null when
	 * the sequence is absent or empty.
	 */
	private Attributes getPerFrameSubSequence(IFrameObjectData frame, int subSequence) {
		Sequence seq = frame.getPerFrameDicomObject().getSequence(subSequence);
		if (seq == null || seq.isEmpty())
			return null;

		return seq.get(0);
	}

	/**
	 * Reuses the attribute comparison with the same field index, so custom orders and data types
	 * also apply to values inside the per-frame item.
	 */
	private int comparePerFrameData(IFrameObjectData frame1, IFrameObjectData frame2, int subSequence, int tag, int fieldIndex) {

		Attributes dcm1 = getPerFrameSubSequence(frame1, subSequence);
		Attributes dcm2 = getPerFrameSubSequence(frame2, subSequence);

		if (dcm1 == null || dcm2 == null) {
			return 0;
		}

		return compare(dcm1, dcm2, fieldIndex, tag);
	}

	private int privateTagIntCompare(IFrameObjectData frame1, IFrameObjectData frame2, int tag, DataTypeForVR vr) {
		String s1 = frame1.resolveString(tag);
		String s2 = frame2.resolveString(tag);

		return stringCompare(s1, s2, vr);
	}

	/**
	 * For integer types, both strings are parsed as ints. If parsing throws, for instance on a
	 * null or "1.5", it falls back to the advanced string comparison, which is also used for every
	 * other type.
	 */
	protected int stringCompare(String s1, String s2, DataTypeForVR vr) {
		if (vr == DataTypeForVR.INTEGER) {
			try {
				return Integer.compare(Integer.parseInt(s1), Integer.parseInt(s2));
			} catch (Exception e) {
				return CompareUtils.compareAdvanced(s1, s2);
			}
		}

		return CompareUtils.compareAdvanced(s1, s2);
	}

	private int sliceOrientationCompare(IFrameObjectData frame1, IFrameObjectData frame2) {
		return CompareUtils.compareAdvanced(getSliceOrientationString(frame1), getSliceOrientationString(frame2));
	}

	private String getSliceOrientationString(IFrameObjectData frame) {
		Orientation orientation = Orientation.getOrientation(frame.getImageInformation());
		if (orientation == null) {
			return null;
		}

		return orientation.toString();
	}

	private int stringCompare(Integer tag, Attributes attrs1, Attributes attrs2) {
		String s1 = attrs1.getString(tag.intValue());
		String s2 = attrs2.getString(tag.intValue());

		return CompareUtils.compareAdvanced(s1, s2);
	}

	/**
	 * A null tag falls back to the sort field's own tag. Equal strings return 0 without a lookup;
	 * otherwise the comparison is between the positions the custom order assigns to each value.
	 */
	private int customOrderCompare(Integer tag, Attributes attrs1, Attributes attrs2, SortField sortField) {
		final int t;
		if (tag != null) {
			t = tag.intValue();
		} else {
			t = sortField.getTag();
		}

		String s1 = attrs1.getString(t);
		String s2 = attrs2.getString(t);

		if (CompareUtils.equals(s1, s2)) {
			return 0;
		}

		String orderName = sortField.getCustomOrderName();
		CustomSortOrder customOrder = CustomSortOrderRegistry.getInstance().getOrder(orderName);
		Integer indexS1 = customOrder.lookupIndex(s1);
		Integer indexS2 = customOrder.lookupIndex(s2);

		return CompareUtils.compareAdvanced(indexS1, indexS2);
	}

	/**
	 * A missing value reads as 0, so it sorts as if it were 0.
	 */
	private int intCompare(Integer tag, Attributes attrs1, Attributes attrs2) {
		int d1 = attrs1.getInt(tag.intValue(), 0);
		int d2 = attrs2.getInt(tag.intValue(), 0);

		return (d1 == d2) ? 0 : (d1 < d2) ? -1 : 1;
	}

	/**
	 * Missing values read as 0. Any exception while reading is logged, and the frames count as
	 * equal.
	 */
	private int doubleCompare(Integer tag, Attributes attrs1, Attributes attrs2) {
		try {
			return Double.compare(attrs1.getDouble(tag.intValue(), 0), attrs2.getDouble(tag.intValue(), 0));
		} catch (Exception e) {
			log.error("Error on double parsing", e);
		}

		return 0;
	}

	/**
	 * A date that cannot be read becomes null and is then handed to the advanced comparison
	 * together with the other date.
	 */
	private int dateCompare(Integer tag, Attributes attrs1, Attributes attrs2) {
		Date d1;
		try {
			d1 = attrs1.getDate(tag.intValue());
		} catch (Exception e) {
			d1 = null;
		}
		Date d2;
		try {
			d2 = attrs2.getDate(tag.intValue());
		} catch (Exception e) {
			d2 = null;
		}

		return CompareUtils.compareAdvanced(d1, d2);
	}
}
