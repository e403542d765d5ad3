package com.dordarex.base.data;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Maps public DICOM tags to the functional group sequence that holds them in enhanced multi-frame
 * objects, and maps some tags to an equivalent tag that should be looked up instead.
 */
public class EnhancedMapping 
{
	private final static PrivateTagDictionary PRIVATE_TAG_DICTIONARY =
			TagDictionary.getInstance().getPrivateTagDictionary();
	private static Map<Integer, Integer> tagMapping = new HashMap<Integer, Integer>();
	private static Map<Integer, Integer> sameTagMapping = new HashMap<Integer, Integer>();
	// the multi-frame image storage SOP classes whose frames are described by functional groups
	private static final Set<String> multiframeSOPClasses = new HashSet<String>(Arrays.asList(
			"1.2.840.10008.5.1.4.1.1.2.1", // Enhanced CT
			"1.2.840.10008.5.1.4.1.1.2.2", // Legacy Converted Enhanced CT
			"1.2.840.10008.5.1.4.1.1.4.1", // Enhanced MR
			"1.2.840.10008.5.1.4.1.1.4.3", // Enhanced MR Color
			"1.2.840.10008.5.1.4.1.1.4.4", // Legacy Converted Enhanced MR
			"1.2.840.10008.5.1.4.1.1.130", // Enhanced PET
			"1.2.840.10008.5.1.4.1.1.128.1", // Legacy Converted Enhanced PET
			"1.2.840.10008.5.1.4.1.1.6.2", // Enhanced US Volume
			"1.2.840.10008.5.1.4.1.1.12.1.1", // Enhanced XA
			"1.2.840.10008.5.1.4.1.1.12.2.1", // Enhanced XRF
			"1.2.840.10008.5.1.4.1.1.13.1.3" // Breast Tomosynthesis
			));
	
	// maps a DICOM tag to the functional group sequence that contains it
	static
	{
		addToMacro(0x280030, 0x289110);
		addToMacro(0x180050, 0x289110);
		addToMacro(0x209156, 0x209111);
		addToMacro(0x189151, 0x209111);
		addToMacro(0x189074, 0x209111);
		addToMacro(0x189220, 0x209111);
		addToMacro(0x189236, 0x209111);
		addToMacro(0x189214, 0x209111);
		addToMacro(0x209157, 0x209111);
		addToMacro(0x209128, 0x209111);
		addToMacro(0x209056, 0x209111);
		addToMacro(0x209057, 0x209111);
		addToMacro(0x209158, 0x209111);
		addToMacro(0x209453, 0x209111);
		addToMacro(0x200032, 0x209113);
		addToMacro(0x200037, 0x209116);
		addToMacro(0x209072, 0x209071);
		addToMacro(0x281052, 0x289145);
		addToMacro(0x281053, 0x289145);
		addToMacro(0x281054, 0x289145);
		addToMacro(0x281050, 0x289132);
		addToMacro(0x281051, 0x289132);
		addToMacro(0x281055, 0x289132);
		addToMacro(0x281056, 0x289132);
		addToMacro(0x189337, 0x180012);
		addToMacro(0x189342, 0x180012);
		addToMacro(0x189343, 0x180012);
		addToMacro(0x189344, 0x180012);
		addToMacro(0x283002, 0x289422);
		addToMacro(0x283006, 0x289422);
		addToMacro(0x289474, 0x289422);
		addToMacro(0x200020, 0x209450);
		// Putting the same key twice is harmless: a HashMap keeps one entry with the last value.
		addToMacro(0x209165, 0x209222);
		addToMacro(0x209165, 0x209222);
		addToMacro(0x209213, 0x209222);
		addToMacro(0x209167, 0x209222);
		addToMacro(0x209238, 0x209222);
		addToMacro(0x209421, 0x209222);
		addToMacro(0x089007, 0x189329);
		addToMacro(0x189302, 0x189301);
		addToMacro(0x189303, 0x189301);
		addToMacro(0x189333, 0x189301);
		addToMacro(0x189334, 0x189301);
		addToMacro(0x181140, 0x189304);
		addToMacro(0x189305, 0x189304);
		addToMacro(0x189306, 0x189304);
		addToMacro(0x189307, 0x189304);
		addToMacro(0x181130, 0x189304);
		addToMacro(0x181120, 0x189304);
		addToMacro(0x180090, 0x189304);
		addToMacro(0x189309, 0x189308);
		addToMacro(0x189310, 0x189308);
		addToMacro(0x189311, 0x189308);
		addToMacro(0x189327, 0x189326);
		addToMacro(0x189313, 0x189326);
		addToMacro(0x189318, 0x189326);
		addToMacro(0x181110, 0x189312);
		addToMacro(0x189335, 0x189312);
		addToMacro(0x189315, 0x189314);
		addToMacro(0x181210, 0x189314);
		addToMacro(0x189316, 0x189314);
		addToMacro(0x181100, 0x189314);
		addToMacro(0x189317, 0x189314);
		addToMacro(0x189322, 0x189314);
		addToMacro(0x189319, 0x189314);
		addToMacro(0x189320, 0x189314);
		addToMacro(0x189328, 0x189321);
		addToMacro(0x189330, 0x189321);
		addToMacro(0x189332, 0x189321);
		addToMacro(0x189323, 0x189321);
		addToMacro(0x189324, 0x189321);
		addToMacro(0x189345, 0x189321);
		addToMacro(0x189346, 0x189321);
		addToMacro(0x180060, 0x189325);
		addToMacro(0x181190, 0x189325);
		addToMacro(0x181160, 0x189325);
		addToMacro(0x187050, 0x189325);
		addToMacro(0x189351, 0x189325);
		addToMacro(0x189352, 0x189325);
		addToMacro(0x180080, 0x189112);
		addToMacro(0x181314, 0x189112);
		// These equivalents point at tags that are themselves keys of tagMapping, so
		// mapDicomTagToEquals must run before getSequenceForTag for them to resolve to a sequence.
		sameTagMapping.put(0x180081, 0x189082);
		sameTagMapping.put(0x180082, 0x189079);
		addToMacro(0x189082, 0x189114);
		addToMacro(0x189079, 0x189115);
		addToMacro(0x180094, 0x189125);
		addToMacro(0x181250, 0x189042);
		addToMacro(0x189087, 0x189117);
		addToMacro(0x189075, 0x189117);
		addToMacro(0x189076, 0x189117);
		addToMacro(0x189601, 0x189117);
		addToMacro(0x189147, 0x189117);
		sameTagMapping.put(0x201041, 0x189327);
	}

	private static void addToMacro(int dcmTagId, int macroTagId)
	{
		// A later call with the same tag replaces the earlier sequence, so each tag belongs to one
		// sequence only.
		tagMapping.put(dcmTagId, macroTagId);
	}

	static int mapDicomTagToEquals(int dicomTag)
	{
		Integer equivalent = sameTagMapping.get(dicomTag);
		// Tags without an equivalent are returned unchanged, so callers can always use the result.
		return equivalent != null ? equivalent : dicomTag;
	}

	static int getSequenceForTag(int dicomTag)
	{
		Integer sequenceIndex = tagMapping.get(dicomTag);
		// Returns -1 when the tag lives in no functional group sequence; callers must test for it
		// before use.
		return sequenceIndex != null ? sequenceIndex : -1;
	}

	/**
	 * Tries to find the sequence attribute, first in the frame dataset, then
	 * in the shared functional groups of the dataset.
	 * 
	 * @param sequenceTag
	 *            the DICOM tag of the sequence
	 * @param dataset
	 *            the {@link Attributes} dataset for this SOP object
	 * @param frameDataset
	 *            the {@link Attributes} dataset for the current frame, or <code>null</code>
	 * @return the sequence {@link Attributes} object, or <code>null</code> if it is not existing
	 */
	public static Attributes findSequence(int sequenceTag, Attributes dataset, Attributes frameDataset)
	{
		Attributes seq = null;

		if (frameDataset != null)
		{
			// try in the framedataset first...
			seq = frameDataset.getNestedDataset(sequenceTag);
		}

		// The per-frame group wins; the shared group is consulted only when the frame has no such
		// sequence or no frame dataset is given.
		if (seq == null)
		{
			// A dataset without the shared group yields null rather than an exception; dataset
			// itself must not be null.
			if (dataset.containsValue(Tag.SharedFunctionalGroupsSequence))
			{
				// no sequence in frame dataset, fall back to the shared functional groups...
				seq = dataset.getNestedDataset(Tag.SharedFunctionalGroupsSequence).getNestedDataset(sequenceTag);
			}
		}

		return seq;
	}

	public static boolean hasMappingFor(int dicomTag)
	{
		// Private tags are first converted to their public form, so a private tag with a mapped
		// public equivalent also reports a mapping.
		final Integer publicTag = PRIVATE_TAG_DICTIONARY.convertToPublicTag(dicomTag);
		return tagMapping.containsKey(publicTag) || sameTagMapping.containsKey(publicTag);
	}

	/**
	 * Finds the dataset that holds the given tag: the functional group sequence item the tag is
	 * mapped to (looked up through sequenceProvider), else the object's own dataset.
	 * 
	 * @return the dataset containing the tag, or <code>null</code> if neither holds it
	 */
	public static Attributes getDicomElement(Attributes dataset, int dicomTag, Function<Integer, Attributes> sequenceProvider)
	{
		int sequenceTag = getSequenceForTag(mapDicomTagToEquals(dicomTag));
		if (sequenceTag >= 0)
		{
			Attributes seq = sequenceProvider.apply(sequenceTag);
			if (seq != null && seq.contains(dicomTag))
			{
				return seq;
			}
		}
		return dataset.contains(dicomTag) ? dataset : null;
	}

	public static boolean isMultiframeSOPClass(String sopClassUID)
	{
		return multiframeSOPClasses.contains(sopClassUID);
	}
}
