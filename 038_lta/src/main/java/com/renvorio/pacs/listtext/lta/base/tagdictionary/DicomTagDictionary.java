package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.ElementDictionary;

/**
 * This class stores the current valid DicomTags read from the dcm4che library
 * using Reflection and from the list of Tags read from the xml file
 *
 */
public class DicomTagDictionary extends AbstractIntermediateXMLElement {

	private static final ALogger logger = ALogger.getLogger(DicomTagDictionary.class);

	/**
	 * currentTags maps numbers to tags from the library; allTags maps names to both library and
	 * XML tags, and later entries replace earlier ones with the same name.
	 */
	private Map<Integer, DicomTag> currentTags;
	private Map<String, DicomTag> allTags;
	private List<DicomTag> tagsInXML;

	/**
	 * Creates a DicomTagDictionary filled with the tags of the current dcm4che library
	 */
	public DicomTagDictionary() {
		currentTags = new HashMap<>();
		allTags = new HashMap<>();
		tagsInXML = new ArrayList<>();
		// Library tags are loaded first, so any tag added later from the XML with the same name
		// replaces the library entry in allTags.
		readCurrentTags();
	}

	public void addDicomTag(DicomTag tag) {
		tagsInXML.add(tag);
		allTags.put(tag.getName(), tag);
	}

	public DicomTag getDicomTag(int i) {
		// Out-of-range indexes, including negative ones, return null instead of throwing.
		return tagsInXML.size() > i && i >= 0 ? tagsInXML.get(i) : null;
	}

	/**
	 * Read the Current DicomTags and store name and desription
	 */
	public void readCurrentTags() {

		Field[] fields = org.dcm4che3.data.Tag.class.getFields();
		for (Field field : fields) {
			try {
				// Public fields that are not static ints throw here and are skipped by the empty
				// catch.
				Integer tag = field.getInt(null);
				String tagDescription = ElementDictionary.keywordOf(tag, null);
				DicomTag newDicomTag = new DicomTag(field.getName(), tagDescription, tag);
				currentTags.put(tag, newDicomTag);
				// If two fields share a number, the later one replaces the earlier one in
				// currentTags.
				allTags.put(newDicomTag.getName(), newDicomTag);
			}
			catch (Exception e) {
				// do nothing
			}
		}
	}

	List<DicomTag> currentTagsAsList() {
		ArrayList<DicomTag> result = new ArrayList<>();
		for (Map.Entry<Integer, DicomTag> entry : currentTags.entrySet()) {
			result.add(entry.getValue());
		}
		return result;
	}

	/**
	 * Replaces the tags for the xml file with all known tags.
	 */
	public void updateXML() {
		tagsInXML.clear();
		// The order of allTags is unspecified, so the rebuilt list has no guaranteed order.
		for (DicomTag tag : allTags.values()) {
			tagsInXML.add(tag);
		}

	}

	/**
	 * Get the description of the Tag
	 *
	 * @param tag
	 * @return
	 */
	public String descriptionForTag(int tag) {
		DicomTag dicomTag = currentTags.get(tag);
		if (dicomTag != null) {
			return dicomTag.getDescription();
		}
		return null;
	}

	/**
	 * Get the name of the Tag
	 *
	 * @param tag
	 * @return
	 */
	public String nameForTag(int tag) {
		DicomTag dicomTag = currentTags.get(tag);
		if (dicomTag != null) {
			return dicomTag.getName();
		}
		return null;
	}

	/**
	 * Get the number of a tag using the tags name
	 *
	 * @param name
	 * @return
	 */
	public Integer tagForName(String name) {
		if (name == null) {
			return null;
		}
		DicomTag dicomTag = allTags.get(name);
		if (dicomTag != null) {
			return dicomTag.getNumber();
		}
		return null;
	}

	/**
	 * get a DicomTag instance for the given tag
	 *
	 * @return
	 */
	public DicomTag dicomTag(int tag) {
		return currentTags.get(tag);
	}

	/**
	 * get a DicomTag instance for the given tag
	 *
	 * @param tag
	 * @return
	 */
	public DicomTag dicomTag(String tag) {
		return allTags.get(tag);
	}

	Collection<DicomTag> getAllTags() {
		// Read-only view over the live map, so later changes to currentTags show through.
		return Collections.unmodifiableCollection(currentTags.values());
	}

	/**
	 * Return the number of currently valid tags
	 *
	 * @return
	 */
	public int size() {
		return currentTags.size();
	}

	/**
	 * Leaves in tagsInXML only the tags that are missing from the library or were renamed;
	 * matching tags are removed.
	 */
	public void filterTagsForXML() {
		checkForChangedNumbers();
		for (Iterator<DicomTag> it = tagsInXML.iterator(); it.hasNext();) {
			DicomTag dicomTag = it.next();
			// The lookup is by number only, so a tag whose number changed is seen as missing or
			// renamed here.
			DicomTag currentTag = this.currentTags.get(dicomTag.getNumber());
			if (currentTag == null) {
				logger.warn("tag with number " + dicomTag.getNumber() + " and name " + dicomTag.getName() + " not present in current DCM4Chee anymore"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			else if (currentTag.getName().equals(dicomTag.getName())) {
				// tag is good, remove it from list
				it.remove();
			}
			else {
				logger.warn("tag name changed from " + dicomTag.getName() + " to " + currentTag.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
	}

	/**
	 * Only logs; no number is corrected and no list is changed.
	 */
	private void checkForChangedNumbers() {
		Map<String, DicomTag> htmlTagsMap = new HashMap<>();
		for (DicomTag dicomTag : tagsInXML) {
			htmlTagsMap.put(dicomTag.getName(), dicomTag);
		}
		for (DicomTag currentDicomTag : this.currentTags.values()) {
			DicomTag tagInXML = htmlTagsMap.get(currentDicomTag.getName());
			if (tagInXML != null && !tagInXML.getNumber().equals(currentDicomTag.getNumber())) {
				logger.error("tag number for tag " + tagInXML.getName() + " has been changed from " + tagInXML.getNumber() + " to " + currentDicomTag.getNumber()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
	}

}
