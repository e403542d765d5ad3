package com.renvorio.pacs.impaxee.hanging.attributes;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.Tag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDescriptionComparator;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class contains the attributes of the hierarchy-level (patient, study, series, instance).
 */
public class AbstractAttributeFilterSubset extends AbstractIntermediateXMLElement {
	/** Logger for this class */
	private static final ALogger log = ALogger.getLogger(AbstractAttributeFilterSubset.class);

	/**
	 * Returns the {@link Attr} at the given index.
	 *
	 * @param index Integer from 0 to attributes.size()-1
	 * @return the {@link Attr} at the given index.
	 */
	public Attr getAttr(int index) {
		// Out-of-range indices give null instead of throwing; the walk is linear because the map
		// keeps insertion order but has no index access.
		if (index >= 0 && index < attributes.size()) {
			int currentIndex = 0;
			Iterator<Attr> it = attributes.values().iterator();
			while (currentIndex < index && it.hasNext()) {
				currentIndex++;
				it.next();
			}
			if (it.hasNext()) {
				return (it.next());
			} else {
				return (null);
			}
		} else {
			return (null);
		}
	}

	/**
	 * Adds the given {@link Attr} to the set of attributes.
	 * @param value
	 */
	public void addAttr(Attr value)
	{
		// Keyed by the int tag, so adding a second Attr with the same tag replaces the first but
		// keeps its original position. An Attr with a null tag is stored under the null key.
		attributes.put(value.tagAsInt(), value);
	}

	/**
	 * Checks if the given tag is in the list of attributes.
	 * @param 	value 		tag to check
	 * @return	true, if the value is in the list of attributes
	 */
	public boolean isIn(int value) {
		return (attributes.containsKey(value));
	}

	/** The contained attributes.*/
	private Map<Integer, Attr> attributes = new LinkedHashMap<>();

	/**
	 * Returns the number of contained attributes.
	 * @return the number of contained attributes.
	 */
	public int attributeCount() {
		return (attributes.size());
	}

	public Attr[] toArray() {
		return (attributes.values().toArray( new Attr[attributes.size()]));
	}

	/**
	 * Generates the filter-tag list from the contained attributes.
	 * @return	the filter-tag list
	 */
	public List<DicomTag> createDicomTagList() {
		ArrayList<DicomTag> result = new ArrayList<>();

		for( Attr attr : attributes.values())
		{
			try
			{
				// The tag is stored as an int but rebuilt from its eight-digit hex string here;
				// tags the dictionary does not know are skipped silently.
				DicomTag tag = TagDictionary.getInstance().getDicomTag( Integer.parseInt( attr.getTag(), 16));
				if (tag != null) {
					result.add(tag);
				}
			} catch( NumberFormatException nfe)
			{
				log.error( attr.getTag() + " is not a valid DICOM tag number!", nfe);
			}
		}

		return result;
	}

	/**
	 * Generates the filter-tag list from the contained attributes.
	 * @return	the filter-tag list
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List<Tag> createTagList() {
		List<Tag> result = new ArrayList<>();

		for( Attr attr : attributes.values())
		{
			try
			{
				DicomTag tag = TagDictionary.getInstance().getDicomTag( Integer.parseInt( attr.getTag(), 16));
				if (tag != null) {
					((List) result).add(tag);
				}
			} catch( NumberFormatException nfe)
			{
				log.error( attr.getTag() + " is not a valid DICOM tag number!", nfe);
			}
		}

		// sort by description
		Collections.sort(result, TagDescriptionComparator.getInstance());
		return result;
	}

	/**
	 * Returns all tags of the attributes.
	 * @return all contained tags
	 */
	Set<Integer> getAllContainedTags() {
		// The live key set of the map is returned, so later additions or removeAll show up in it.
		return attributes.keySet();
	}

	public void removeAll() {
		attributes.clear();
	}
}
