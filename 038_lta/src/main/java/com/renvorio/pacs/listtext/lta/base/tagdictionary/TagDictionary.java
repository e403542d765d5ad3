package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * This class is a Wrapper class for the {@link DicomTagDictionary} and the {@link PrivateTagDictionary}
 */
public class TagDictionary {

	/**
	 * The logger is declared before instance, so it is already initialised when the constructor
	 * runs during class initialisation.
	 */
	private static final ALogger log = ALogger.getLogger(TagDictionary.class);

	private static DicomTagDictionary dicomTagDictionary;

	/**
	 * The single instance is created eagerly during class loading, and its constructor loads the
	 * whole DICOM dictionary at that point.
	 */
	private static TagDictionary instance = new TagDictionary();
	private DicomTag[] allTagsArray = null;
	private PrivateTagDictionary privateTagDictionary;

	public static TagDictionary getInstance() {
		return instance;
	}

	private TagDictionary() {
		// load the dictionary
		InputStream is = DicomTagDictionary.class.getClassLoader().getResourceAsStream("dicomTags.xml");
		try {
			// If parsing fails, the code falls back to an empty DicomTagDictionary. Lookups then
			// find only private tags, but the private dictionary is still built.
			dicomTagDictionary = (DicomTagDictionary) new XmlLoader().load(is, DicomTagDictionary.class);
		} catch (MarshalException e) {
			log.info("error while parsing dicomTags.xml", e);
			dicomTagDictionary = new DicomTagDictionary();
		}

		// initialize the private tag dictionary with the loaded Dicom tags
		privateTagDictionary = new PrivateTagDictionary(dicomTagDictionary);
	}

	/**
	 * @return An array with all Dicom and private tags sorted by their description
	 */
	public DicomTag[] getAllTags() {
		// The combined, sorted array is built on the first call and cached. Later changes to
		// either dictionary are not reflected, and callers share the same array instance.
		if (allTagsArray == null) {
			List<DicomTag> result = new ArrayList<>(1000);
			int privateTagsCount = privateTagDictionary.size();
			result.addAll(dicomTagDictionary.getAllTags());
			// Elements are taken by index from the name-sorted private list; the order does not
			// matter because of the sort that follows.
			for (int i = 0; i < privateTagsCount; i++) {
				result.add(privateTagDictionary.getPrivateTag(i));
			}

			Collections.sort(result, TagDescriptionComparator.getInstance());

			allTagsArray = result.toArray(new DicomTag[result.size()]);
		}
		return allTagsArray;
	}

	/**
	 * @return An array containing all DICOM tags sorted by their description
	 */
	public Tag[] getAllDicomTags() {
		DicomTag[] result = new DicomTag[dicomTagDictionary.size()];
		result = dicomTagDictionary.currentTagsAsList().toArray(result);

		// Sort the dicom tags by their description because the internal
		// tagdictionary may not be sorted right
		Arrays.sort(result, TagDescriptionComparator.getInstance());

		return result;
	}

	/**
	 * @return A private tag array sorted by their description.
	 */
	public Tag[] getAllPrivateTags() {
		Tag[] result = privateTagDictionary.allTags();

		// Sort the dicom tags by their description because the internal
		// tagdictionary may not be sorted right
		Arrays.sort(result, TagDescriptionComparator.getInstance());

		return result;
	}

	public List<DicomTag> getAllDicomTagsAsList() {
		List<DicomTag> result = dicomTagDictionary.currentTagsAsList();

		// Sort the dicom tags by their description because the internal
		// tagdictionary may not be sorted right
		Collections.sort(result, TagDescriptionComparator.getInstance());

		return result;
	}

	public List<DicomTag> getAllPrivateTagsAsList() {
		List<DicomTag> result = privateTagDictionary.allTagsAsList();

		// Sort the dicom tags by their description because the internal
		// tagdictionary may not be sorted right
		Collections.sort(result, TagDescriptionComparator.getInstance());

		return result;
	}

	public List<DicomTag> getAllTagsAsList() {
		// Private tags are appended to the list returned by currentTagsAsList, which is then
		// sorted in place.
		List<DicomTag> result = dicomTagDictionary.currentTagsAsList();
		result.addAll(privateTagDictionary.allTagsAsList());
		// Sort the dicom tags by their description because the internal
		// tagdictionary may not be sorted right
		Collections.sort(result, TagDescriptionComparator.getInstance());
		return result;
	}

	/**
	 * @param name
	 * @return A Dicom tag for a specific name or null if it doesn't exists.
	 */
	public DicomTag getDicomTagForName(String name) {
		return dicomTagDictionary.dicomTag(name);
	}

	/**
	 * @param name
	 * @return A Private tag for a specific name or null if it doesn't exists.
	 */
	public PrivateTag getPrivateTagForName(String name) {
		return privateTagDictionary.privateTagForName(name);
	}

	/**
	 * @param name
	 * @return DICOM Tag or Private Tag for a specific name or null if it does not exists.
	 */
	public DicomTag getTagForName(String name) {
		DicomTag result = getDicomTagForName(name);
		// A DICOM tag takes precedence over a private tag with the same name.
		return result != null ? result : getPrivateTagForName(name);
	}

	/**
	 * @param name
	 * @return name of a Dicom tag or Private tag for a specified name. returns null if it doesn't exists.
	 */
	public String getNameForName(String name) {
		Tag tag = getDicomTagForName(name);

		if (tag == null)
			tag = getPrivateTagForName(name);

		if (tag != null)
			return tag.getName();

		return null;
	}

	/**
	 * @param number
	 * @return The Dicom tag or null for a specific number.
	 */
	public DicomTag getDicomTag(Integer number) {
		// A null number throws here through unboxing.
		return dicomTagDictionary.dicomTag(number.intValue());
	}

	public String descriptionForTag(int tag) {
		// The DICOM dictionary is consulted first; the private dictionary is only asked when the
		// DICOM dictionary has no description for the number.
		String description = dicomTagDictionary.descriptionForTag(tag);
		if (description != null) {
			return description;
		}

		return privateTagDictionary.descriptionForTag(tag);
	}

	public String descriptionForTag(String tagName) {
		// An unknown name throws NullPointerException rather than returning null.
		return getTagForName(tagName).getDescription();
	}

	public boolean isPrivatTag(String tagName) {
		return privateTagDictionary.privateTagForName(tagName) != null ? true : false;
	}

	public PrivateTagDictionary getPrivateTagDictionary() {
		return privateTagDictionary;
	}

	/**
	 * Exports the currently defined tags into an HTML file.
	 * 
	 * @param file
	 *            Filename of the HTML file.
	 * @param sortBy
	 *            Which "order" will be used for sorting the entries? 0=name, 1=vr, 2=number, ...
	 * @throws IOException
	 *             Something went wrong.
	 */
	public void exportDicomTagsToHTML(File file, int sortBy)
		throws IOException {
		if (file == null) {
			return;
		}

		// Any sortBy value other than 0, 1 or 2 leaves the dictionary's own order.
		Comparator<? super DicomTag> comp = null;
		List<DicomTag> dicomTags = dicomTagDictionary.currentTagsAsList();

		if (sortBy == 0)
			comp = new TagComparatorName();
		else if (sortBy == 1)
			comp = new TagComparatorVR();
		else if (sortBy == 2)
			comp = new TagComparatorNumber();

		if (comp != null) {
			Collections.sort(dicomTags, comp);
		}

		// The file is overwritten, and both streams are closed even if writing fails.
		try (OutputStream fos = Files.newOutputStream(file.toPath());
				DataOutputStream dos = new DataOutputStream(fos)) {
			dos.write(convertDicomTagsToHTML(dicomTags));
		}
	}

	private byte[] convertDicomTagsToHTML(List<DicomTag> dicomTags) {
		StringBuffer outputBuffer = new StringBuffer();

		outputBuffer
			.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta name=\"GENERATOR\" content=\"");
		outputBuffer.append(Product.getProductName());
		outputBuffer.append("\"><title>\"Supported tags for hanging protocols\"</title></head><body>");

		outputBuffer.append("<h1 align=\"center\">Supported DICOM tags</h1>");
		outputBuffer.append("<p align=\"center\">Version " + Product.getVersionString() + "</p>");

		// Entries table:
		outputBuffer.append("<table align=\"center\" border=\"1\">");

		// Column headers:
		outputBuffer.append("<tr>");
		outputBuffer.append("<td><b>Number</b></td>");
		outputBuffer.append("<td><b>Name</b></td>");
		outputBuffer.append("<td><b>Description</b></td>");
		outputBuffer.append("<td><b>VR</b></td>");
		outputBuffer.append("</tr>");

		for (DicomTag tag : dicomTags) {
			outputBuffer.append("<tr>");
			appendAsTD(outputBuffer, tag.tagNumberAsFormatedString());
			appendAsTD(outputBuffer, tag.getName());
			appendAsTD(outputBuffer, tag.getDescription());
			appendAsTD(outputBuffer, tag.getVr());
			outputBuffer.append("</tr>");
		}

		outputBuffer.append("</table>");

		// The bytes are encoded as UTF-8 to match the charset declared in the meta tag.
		return outputBuffer.toString().getBytes(StandardCharsets.UTF_8);

	}

	public void exportPrivateTagsToHTML(File file, int sortBy)
		throws IOException {
		if (file == null) {
			return;
		}

		Comparator<Tag> comp = null;
		List<DicomTag> tags = privateTagDictionary.allTagsAsList();

		// Private tags can only be sorted by name or by VR; every other value keeps the name order
		// from allTagsAsList.
		if (sortBy == 0)
			comp = new TagComparatorName();
		else if (sortBy == 1)
			comp = new TagComparatorVR();

		if (comp != null) {
			Collections.sort(tags, comp);
		}

		try (OutputStream fos = Files.newOutputStream(file.toPath());
				DataOutputStream dos = new DataOutputStream(fos)) {
			dos.write(convertPrivateTagsToHTML(tags));
		}
	}

	private byte[] convertPrivateTagsToHTML(List<DicomTag> tags) {
		StringBuffer outputBuffer = new StringBuffer();

		outputBuffer
			.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"><meta name=\"GENERATOR\" content=\"");
		outputBuffer.append(Product.getProductName());
		outputBuffer.append("\"><title>\"Supported tags for hanging protocols\"</title></head><body>");

		outputBuffer.append("<h1 align=\"center\">Supported private tags</h1>");
		outputBuffer.append("<p align=\"center\">Version " + Product.getVersionString() + "</p>");

		// Entries table:
		outputBuffer.append("<table align=\"center\" border=\"1\">");

		// Column headers:
		outputBuffer.append("<tr>");
		outputBuffer.append("<td><b>Name</b></td>");
		outputBuffer.append("<td><b>Description</b></td>");
		outputBuffer.append("<td><b>VR</b></td>");
		outputBuffer.append("</tr>");

		for (Tag tag : tags) {
			outputBuffer.append("<tr>");
			appendAsTD(outputBuffer, tag.getName());
			appendAsTD(outputBuffer, tag.getDescription());
			appendAsTD(outputBuffer, tag.getVr());
			outputBuffer.append("</tr>");
		}

		outputBuffer.append("</table>");
		return outputBuffer.toString().getBytes(StandardCharsets.UTF_8);
	}

	private void appendAsTD(StringBuffer dest, String value) {
		dest.append("<td>");
		dest.append(value);
		dest.append("</td>");
	}

	private static class TagComparatorNumber implements Comparator<DicomTag> {

		public TagComparatorNumber() {

		}

		@Override
		public int compare(DicomTag o1, DicomTag o2) {
			if (o1 != null) {
				if (o2 != null) {
					// Masking to an unsigned long makes numbers with a high group sort after
					// public ones. For example, 0xffff0001 becomes 4294901761 instead of a
					// negative int.
					long val1 = o1.getNumber().intValue() & 0xffffffffL;
					long val2 = o2.getNumber().intValue() & 0xffffffffL;
					if (val1 < val2)
						return -1;
					if (val1 > val2)
						return 1;
					return 0;
				}
				// Null entries sort before all non-null tags.
				return 1;
			}
			if (o2 == null)
				return 0;
			return -1;
		}
	}

	private static class TagComparatorName implements Comparator<Tag> {
		Collator collator;

		public TagComparatorName() {
			collator = Collator.getInstance(Locale.getDefault());
		}

		@Override
		public int compare(Tag o1, Tag o2) {
			return collator.compare(o1.getName(), o2.getName());
		}
	}

	private static class TagComparatorVR implements Comparator<Tag> {
		Collator collator;

		public TagComparatorVR() {
			collator = Collator.getInstance(Locale.getDefault());
		}

		@Override
		public int compare(Tag o1, Tag o2) {
			return collator.compare(o1.getVr(), o2.getVr());
		}
	}

	public Tag getTag(Integer tagNumber) {
		// Numbers with bit 16 set, such as the 0xffff group, are looked up only in the private
		// dictionary; all others go only to the DICOM dictionary. A null tagNumber throws.
		if ((tagNumber.intValue() & 0x10000) != 0) {
			return privateTagDictionary.privateTagForNumber(tagNumber);
		} else {
			return dicomTagDictionary.dicomTag(tagNumber.intValue());
		}
	}

	public PrivateTag getPrivateTag(Integer tagNumber) {
		return privateTagDictionary.privateTagForNumber(tagNumber);
	}

	public boolean isPrivatTag(Integer tagNumber) {
		return privateTagDictionary.privateTagForNumber(tagNumber) != null ? true : false;
	}
}
