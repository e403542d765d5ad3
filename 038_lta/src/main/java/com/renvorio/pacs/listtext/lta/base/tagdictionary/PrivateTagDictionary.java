package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dcm4che3.data.VR;

/**
 * This dictionary contains some private tags needed for Cenable.
 * 
 * If you need a new private Tag, create a new Tag and register it in the
 * constructor, so you can use it all over Cenable.
 */
public class PrivateTagDictionary {

	private List<PrivateTag> privateTags = new ArrayList<>();

	private Map<String, PrivateTag> tagMap = new TreeMap<>();
	private Map<Integer, PrivateTag> tagNumberMap = new TreeMap<>();

	/**
	 * Map from {@link DicomTag}-number to private {@link DicomTag}: This {@link DicomTag} wraps a {@link DicomTag}
	 */
	private final Map<Integer, PrivateTag> mapPublicToWrappingPrivateTags = new TreeMap<>();

	/**
	 * Map from private {@link DicomTag}-number to the wrapped public {@link DicomTag}-number
	 */
	private final Map<Integer, Integer> mapWrappingPrivateToPublicTags = new TreeMap<>();

	/** The Tag number for the frame number of an image in a series */
	public static final int frameNumberTag = 0xffff0001;
	public static final PrivateTag frameNumber = new PrivateTag("FrameNumber", "Frame Number", frameNumberTag, VR.IS);

	/** The Tag number for the load order of studies in a row */
	public static final int studyLoadOrderTag = 0xffff0002;
	public static final PrivateTag studyLoadOrder =
		new PrivateTag("StudyLoadOrder", "Study Load Order", studyLoadOrderTag, VR.IS);

	public static final int seriesNumberOfImagesTag = 0xffff0003;
	public static final PrivateTag seriesNumberOfImages =
		new PrivateTag("SeriesNumberOfImages", "Number of Images in Series", seriesNumberOfImagesTag, VR.IS);

	public static final int studyNumberOfImagesTag = 0xffff0004;
	public static final PrivateTag studyNumberOfImages =
		new PrivateTag("StudyNumberOfImages", "Number of Images in Study", studyNumberOfImagesTag, VR.IS);

	/** The tag describes the number of image area screens in the image area */
	public static final int imageAreaNumberOfScreensTag = 0xffff0005;
	public static final PrivateTag imageAreaNumberOfScreens =
		new PrivateTag(
			"ImageAreaNumberOfScreens",
			"Number of Image Area Screens",
			imageAreaNumberOfScreensTag,
			VR.IS);

	public static final int displaySetNumberOfImagesTag = 0xffff0006;
	public static final PrivateTag displaySetNumberOfImages = new PrivateTag(
		"DisplaySetNumberOfImages" /* name */,
		"Number of Images in Display Set" /* description */,
		displaySetNumberOfImagesTag /* number */,
		VR.IS /* vr */);

	public static final int patientNumberOfLoadedStudiesTag = 0xffff0007;
	public static final PrivateTag patientNumberOfLoadedStudies = new PrivateTag(
		"PatientNumberOfLoadedStudies" /* name */,
		"Number of Loaded Studies" /* description */,
		patientNumberOfLoadedStudiesTag /* number */,
		VR.IS /* vr */);

	/** Orientation of a display set */
	public static final int displaySetOrientationTag = 0xffff0008;
	public static final PrivateTag displaySetOrientation = new PrivateTag(
		"DisplaySetOrientation" /* name */,
		"Display Set Orientation" /* description */,
		displaySetOrientationTag /* number */,
		VR.SH /* vr */);

	/** Display set type */
	public static final int displaySetTypeTag = 0xffff0009;
	public static final PrivateTag displaySetType = new PrivateTag(
		"DisplaySetType",
		"Display Set Type" /* description */,
		displaySetTypeTag /* number */,
		VR.SH /* vr */);

	/** The Tag number for the reverse load order of studies */
	public static final int studyLoadOrderReverseTag = 0xffff000A;
	public static final PrivateTag studyLoadOrderReverse =
		new PrivateTag(
			"StudyLoadOrderReverse",
			"Study Load Order Reverse",
			studyLoadOrderReverseTag,
			VR.IS);

	/** number of available prior studies */
	public static final int numberOfAvailablePriorsTag = 0xffff000B;
	public static final PrivateTag numberOfAvailablePriors =
		new PrivateTag(
			"NumberOfAvailablePriors",
			"Number of available priors",
			numberOfAvailablePriorsTag,
			VR.IS);

	/** The Tag number for attributes that could be attached to a display set */
	public static final int displaySetPropertiesTag = 0xffff000C;
	public static final PrivateTag displaySetProperties = new PrivateTag(
		"DisplaySetProperties",
		"Display Set Properties",
		displaySetPropertiesTag,
		VR.SH);

	public static final int numberOfDisplaySetsInStudyTag = 0xffff000D;
	public static final PrivateTag numberOfDisplaySetsInStudy = new PrivateTag(
		"NumberOfDisplaySetsInStudy" /* name */,
		"Number Of Display Sets In Study" /* description */,
		numberOfDisplaySetsInStudyTag /* number */,
		VR.US /* vr */);

	/** age of the study */
	public static final int studyAgeTag = 0xffff000E;
	public static final PrivateTag studyAge = new PrivateTag(
		"StudyAge",
		"Study Age",
		studyAgeTag,
		VR.SH);

	/** number of 4d runs */
	public static final int numberOfRuns4DTag = 0xffff000F;
	public static final PrivateTag numberOfRuns4D = new PrivateTag(
		"NumberOf4DRuns" /* name */,
		"Number Of 4D Runs" /* description */,
		numberOfRuns4DTag /* number */,
		VR.IS /* vr */);

	public static final int SOURCE_ARCHIVE_TAG = 0xffff0010;
	public static final PrivateTag SOURCE_ARCHIVE = new PrivateTag(
		"SourceArchive" /* name */,
		"Source Archive" /* description */,
		SOURCE_ARCHIVE_TAG /* number */,
		VR.ST /* vr */);

	/** Study Grouping flag */
	public static final int STUDY_GROUPED_TAG = 0xffff0011;
	public static final PrivateTag STUDY_GROUPED = new PrivateTag(
		"StudyGrouped" /* name */,
		"Study Grouped" /* description */,
		STUDY_GROUPED_TAG /* number */,
		VR.IS /* vr */);

	/** Study Group Name */
	public static final int STUDY_GROUP_NAME_TAG = 0xffff0012;
	public static final PrivateTag STUDY_GROUP_NAME = new PrivateTag(
		"StudyGroupName" /* name */,
		"Study Group Name" /* description */,
		STUDY_GROUP_NAME_TAG /* number */,
		VR.ST /* vr */);

	/**
	 * Suffix appended to the description of wrapping private tags.
	 */
	public static final String DEFAULT_PRIVATE_VALUE_SUFFIX = "*";

	/**
	 * Registration order does not matter, because addPrivateTag keeps the list sorted by name. The
	 * wrapping tag is added last because it needs the loaded public dictionary for its name and
	 * description.
	 */
	PrivateTagDictionary(DicomTagDictionary dic) {
		super();
		addPrivateTag(frameNumber);
		addPrivateTag(studyLoadOrder);
		addPrivateTag(seriesNumberOfImages);
		addPrivateTag(studyNumberOfImages);
		addPrivateTag(imageAreaNumberOfScreens);
		addPrivateTag(displaySetNumberOfImages);
		addPrivateTag(patientNumberOfLoadedStudies);
		addPrivateTag(displaySetOrientation);
		addPrivateTag(displaySetType);
		addPrivateTag(studyLoadOrderReverse);
		addPrivateTag(numberOfAvailablePriors);
		addPrivateTag(displaySetProperties);
		addPrivateTag(numberOfDisplaySetsInStudy);
		addPrivateTag(studyAge);
		addPrivateTag(numberOfRuns4D);
		addPrivateTag(SOURCE_ARCHIVE);
		addPrivateTag(STUDY_GROUPED);
		addPrivateTag(STUDY_GROUP_NAME);

		// wrap public tag (0018,9087) under private number 0xffffee01
		addWrappingPrivateTag(dic, 0x00189087, /* newPrivateTag = */ 0xffffee01); // -4607
	}

	/**
	 * The index refers to the name-sorted list, not to registration order or tag number. Any index
	 * out of range yields null rather than an exception.
	 */
	public PrivateTag getPrivateTag(int index) {
		if (index >= 0 && index < privateTags.size())
			return privateTags.get(index);
		return null;
	}

	public void addPrivateTag(PrivateTag tag) {
		// The binary search relies on privateTags always being sorted by Tag.compareTo, which
		// compares names with a Collator. Every insert must therefore go through this method.
		int pos = Collections.binarySearch(privateTags, tag);
		// A tag whose name is already present is ignored entirely: neither the list nor the name
		// and number maps are updated, so the first registration wins.
		if (pos < 0) {
			// A negative result encodes the insertion point as -(point) - 1. For example, -3 means
			// insert at index 2, which keeps the list sorted.
			privateTags.add(-pos - 1, tag);
			tagMap.put(tag.getName(), tag);
			tagNumberMap.put(tag.getNumber(), tag);
		}
	}

	public int size() {
		return privateTags.size();
	}

	/**
	 * A null name returns null here rather than being passed to the TreeMap, which would throw on
	 * a null key.
	 */
	public PrivateTag privateTagForName(String name) {
		if (name == null)
			return null;

		return tagMap.get(name);
	}

	/**
	 * A null number returns null for the same reason as in privateTagForName.
	 */
	public PrivateTag privateTagForNumber(Integer number) {
		if (number == null)
			return null;

		return tagNumberMap.get(number);
	}

	/**
	 * This returns a new array, so callers may sort it without disturbing the internal sorted
	 * order.
	 */
	public Tag[] allTags() {
		return privateTags.toArray(new Tag[privateTags.size()]);
	}

	/**
	 * This returns a copy, so sorting it by description leaves the binary-search order of
	 * privateTags intact.
	 */
	public List<DicomTag> allTagsAsList() {
		return new ArrayList<>(privateTags);
	}

	public String descriptionForTag(int tag) {
		PrivateTag privateTag = tagNumberMap.get(tag);
		if (privateTag != null) {
			return privateTag.getDescription();
		}
		return null;
	}

	/**
	 * The shift is arithmetic, so for 0xffff0001 it gives 0xffffffff, and the mask reduces that to
	 * 0xffff. Only group 0xffff counts as private here, which includes the wrapping number
	 * 0xffffee01.
	 */
	public static boolean isPrivateTag(int tag) {
		int group = ((tag >> 16) & 0xffff);
		return (group == 0xffff);
	}

	/**
	 * 
	 * @return {@link DicomTag}s which wrap another {@link DicomTag}
	 */
	public Collection<PrivateTag> getWrappingPrivateTags() {
		// This returns a live view of the map values, not a copy.
		return mapPublicToWrappingPrivateTags.values();
	}

	/**
	 * 
	 * @param privateTag
	 * @return True if the dicom tag is a wrapping private {@link DicomTag} (see
	 *         {@link #addWrappingPrivateTag(DicomTagDictionary, int, int)}
	 */
	public boolean isWrappingPrivateTag(Integer privateTag) {
		// A null argument is looked up as-is in a TreeMap, which throws rather than returning
		// false.
		return mapWrappingPrivateToPublicTags.containsKey(privateTag);
	}

	/**
	 * 
	 * @param tag
	 * @return The public {@link DicomTag} if the tag is a wrapping private {@link DicomTag}. Else the input parameter.
	 */
	public int convertToPublicTag(int tag) {
		// Numbers that are not wrapping tags pass through unchanged, so callers can apply this to
		// any tag number.
		Integer result = mapWrappingPrivateToPublicTags.get(tag);
		if (result == null) {
			return tag;
		} else {
			return result;
		}
	}

	/**
	 * This is the inverse of convertToPublicTag. For 0x00189087 it returns 0xffffee01, and any
	 * other number is returned unchanged.
	 */
	public Integer getWrappingPrivateOrPublicTag(int publicTag) {
		PrivateTag wrappingPrivateTag = mapPublicToWrappingPrivateTags.get(publicTag);
		if (wrappingPrivateTag == null) {
			return publicTag;
		} else {
			return wrappingPrivateTag.getNumber();
		}
	}

	/**
	 * Add a {@link DicomTag} to this {@link PrivateTagDictionary}: This {@link DicomTag} wraps a {@link DicomTag}
	 * 
	 * @param dic
	 * @param publicTag
	 * @param privateTag
	 */
	private void addWrappingPrivateTag(DicomTagDictionary dic, int publicTag, int privateTag) {
		// The name gets the prefix "Private" and the description gets
		// DEFAULT_PRIVATE_VALUE_SUFFIX, so the wrapper stays distinguishable from the public tag
		// in name-based lookups and in lists. The VR is always LO, whatever the public tag's VR
		// is.
		PrivateTag result =
			new PrivateTag(/* name= */"Private" + dic.nameForTag(publicTag),
				/* description= */dic.descriptionForTag(publicTag)
					+ PrivateTagDictionary.DEFAULT_PRIVATE_VALUE_SUFFIX, privateTag, VR.LO);
		// Both directions are recorded before the tag is registered, so the two wrapping maps
		// always stay in step with each other.
		mapPublicToWrappingPrivateTags.put(publicTag, result);
		mapWrappingPrivateToPublicTags.put(privateTag, publicTag);
		addPrivateTag(result);
	}
}
