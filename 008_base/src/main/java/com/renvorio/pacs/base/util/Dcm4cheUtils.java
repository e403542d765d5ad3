package com.renvorio.pacs.base.util;

import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.ElementDictionary;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Helpers on dcm4che datasets: dates, nested datasets along a tag path, raw values as text, tag names
 * and the Java charset of the dataset.
 * <p>
 * A tag path alternates sequence tag and item index and ends with the leaf tag, e.g.
 * <tt>{seqTag, 0, leafTag}</tt>.
 */
@SuppressWarnings("nls")
public class Dcm4cheUtils {

	private static final ALogger log = ALogger.getLogger(Dcm4cheUtils.class);

	/**
	 * Java charset names of the DICOM Specific Character Set defined terms (PS3.3 C.12.1.1.2), with
	 * and without code extensions.
	 */
	private static final Map<String, String> CHARSET_NAMES = new HashMap<String, String>();

	static {
		// Keys are trimmed defined terms. The ISO 2022 forms map to the same Java charsets as the
		// plain forms. Only the multi-byte sets appear solely in their code extension form.
		CHARSET_NAMES.put("ISO_IR 6", "US-ASCII");
		CHARSET_NAMES.put("ISO_IR 100", "ISO-8859-1");
		CHARSET_NAMES.put("ISO_IR 101", "ISO-8859-2");
		CHARSET_NAMES.put("ISO_IR 109", "ISO-8859-3");
		CHARSET_NAMES.put("ISO_IR 110", "ISO-8859-4");
		CHARSET_NAMES.put("ISO_IR 144", "ISO-8859-5");
		CHARSET_NAMES.put("ISO_IR 127", "ISO-8859-6");
		CHARSET_NAMES.put("ISO_IR 126", "ISO-8859-7");
		CHARSET_NAMES.put("ISO_IR 138", "ISO-8859-8");
		CHARSET_NAMES.put("ISO_IR 148", "ISO-8859-9");
		CHARSET_NAMES.put("ISO_IR 203", "ISO-8859-15");
		CHARSET_NAMES.put("ISO_IR 13", "JIS_X0201");
		CHARSET_NAMES.put("ISO_IR 166", "TIS-620");
		CHARSET_NAMES.put("ISO_IR 192", "UTF-8");
		CHARSET_NAMES.put("GB18030", "GB18030");
		CHARSET_NAMES.put("GBK", "GBK");
		CHARSET_NAMES.put("ISO 2022 IR 6", "US-ASCII");
		CHARSET_NAMES.put("ISO 2022 IR 100", "ISO-8859-1");
		CHARSET_NAMES.put("ISO 2022 IR 101", "ISO-8859-2");
		CHARSET_NAMES.put("ISO 2022 IR 109", "ISO-8859-3");
		CHARSET_NAMES.put("ISO 2022 IR 110", "ISO-8859-4");
		CHARSET_NAMES.put("ISO 2022 IR 144", "ISO-8859-5");
		CHARSET_NAMES.put("ISO 2022 IR 127", "ISO-8859-6");
		CHARSET_NAMES.put("ISO 2022 IR 126", "ISO-8859-7");
		CHARSET_NAMES.put("ISO 2022 IR 138", "ISO-8859-8");
		CHARSET_NAMES.put("ISO 2022 IR 148", "ISO-8859-9");
		CHARSET_NAMES.put("ISO 2022 IR 203", "ISO-8859-15");
		CHARSET_NAMES.put("ISO 2022 IR 13", "JIS_X0201");
		CHARSET_NAMES.put("ISO 2022 IR 166", "TIS-620");
		CHARSET_NAMES.put("ISO 2022 IR 87", "ISO-2022-JP");
		CHARSET_NAMES.put("ISO 2022 IR 159", "ISO-2022-JP-2");
		CHARSET_NAMES.put("ISO 2022 IR 149", "EUC-KR");
		CHARSET_NAMES.put("ISO 2022 IR 58", "GB2312");
	}

	private Dcm4cheUtils() {
	}

	/**
	 * @return the date (or time) of the tag, null if the dataset is null, the value is missing or
	 *         cannot be parsed
	 */
	public static Date getDate(int tag, Attributes dataset) {
		if (dataset == null) {
			return null;
		}
		// A malformed value throws inside dcm4che. It is logged at debug level and treated as
		// missing.
		try {
			return dataset.getDate(tag);
		} catch (RuntimeException e) {
			log.debug("Could not parse date of tag " + Integer.toHexString(tag), e);
			return null;
		}
	}

	/**
	 * @param dateTimeTag
	 *            date tag in the upper and time tag in the lower 32 bits (as {@link Tag#StudyDateAndTime})
	 * @return the combined date and time, null if the dataset is null, the date is missing or cannot be
	 *         parsed
	 */
	public static Date getDateTime(long dateTimeTag, Attributes dataset) {
		if (dataset == null) {
			return null;
		}
		try {
			// The long tag makes dcm4che combine the date and time elements into one Date.
			return dataset.getDate(dateTimeTag);
		} catch (RuntimeException e) {
			log.debug("Could not parse date time of tag " + Long.toHexString(dateTimeTag), e);
			return null;
		}
	}

	/**
	 * Walks the tag path down to the dataset that holds its leaf tag; a null path is the dataset itself.
	 *
	 * @param create
	 *            whether missing sequences and items are added on the way
	 * @return the dataset holding the leaf tag; without create null when a sequence or item is
	 *         missing
	 */
	public static Attributes getNestedDataset(int[] tagPath, Attributes dataset, boolean create) {
		// Steps two entries per level, so the last entry is the leaf. Example: for {seq, 0, leaf}
		// the loop runs once with i = 0 and stops at i = 2, since 2 < 2 fails. A null path returns
		// the dataset unchanged.
		for (int i = 0; dataset != null && tagPath != null && i < tagPath.length - 1; i += 2) {
			Sequence seq;
			if (dataset.contains(tagPath[i])) {
				seq = dataset.getSequence(tagPath[i]);
				// The tag exists but holds no sequence, so the path cannot go on.
				if (seq == null) {
					return null;
				}
			} else if (create) {
				// A new sequence with room for one item.
				seq = dataset.newSequence(tagPath[i], 1);
			} else {
				return null;
			}

			if (seq.size() > tagPath[i + 1]) {
				dataset = seq.get(tagPath[i + 1]);
			} else if (create) {
				// The new item is appended at the end, whatever index the path asks for.
				dataset = new Attributes();
				seq.add(dataset);
			} else {
				return null;
			}
		}
		return dataset;
	}

	/**
	 * @return the values of the leaf tag of the path, null if the path or the value is missing
	 */
	public static String[] getStrings(int[] tagPath, Attributes dataset) {
		Attributes nested = getNestedDataset(tagPath, dataset, false);
		// The path must not be null or empty here, since its last entry is read.
		return nested == null ? null : nested.getStrings(tagPath[tagPath.length - 1]);
	}

	/**
	 * The raw bytes of a value (e.g. of VR UN) as text in the character set of the dataset, without
	 * trailing padding.
	 *
	 * @return the text, null if the value is missing or cannot be read
	 */
	public static String getBytesAsString(Attributes dataset, int... tagPath) {
		Attributes nested = getNestedDataset(tagPath, dataset, false);
		if (nested == null) {
			return null;
		}
		try {
			byte[] bytes = nested.getBytes(tagPath[tagPath.length - 1]);
			if (bytes == null) {
				return null;
			}
			int end = bytes.length;
			// Strips trailing NUL and space padding. Example: bytes 'A', 'B', ' ', 0 give end = 2,
			// so the text is "AB".
			while (end > 0 && (bytes[end - 1] == 0 || bytes[end - 1] == ' ')) {
				end--;
			}
			// Decoded with the character set of the top-level dataset, not of the nested one.
			return new String(bytes, 0, end, getCharset(dataset));
		} catch (IOException e) {
			log.warn("Could not read value of " + Integer.toHexString(tagPath[tagPath.length - 1]), e);
			return null;
		}
	}

	/**
	 * @return the standard keyword of the tag, null for a tag the dictionary doesn't know
	 */
	public static String getStandardNameForTag(int tag) {
		String keyword = ElementDictionary.keywordOf(tag, null);
		// An unknown tag can give null or an empty keyword, and both become null.
		return keyword == null || keyword.isEmpty() ? null : keyword;
	}

	/**
	 * @return the Java charset name of the Specific Character Set of the dataset, null if it has
	 *         none or an unknown one
	 */
	public static String getCharsetName(Attributes dataset) {
		// The dataset must not be null.
		String[] values = dataset.getStrings(Tag.SpecificCharacterSet);
		if (values == null) {
			return null;
		}
		for (String value : values) {
			// Only the first non-blank value counts. For "\ISO 2022 IR 87" the empty first value
			// is skipped, which gives ISO-2022-JP.
			if (value != null && !value.trim().isEmpty()) {
				// A term not in the table gives null.
				return CHARSET_NAMES.get(value.trim());
			}
		}
		return null;
	}

	private static Charset getCharset(Attributes dataset) {
		String name = getCharsetName(dataset);
		if (name != null && Charset.isSupported(name)) {
			return Charset.forName(name);
		}
		// Without a known, supported charset the bytes are read as ISO-8859-1, which maps each
		// byte to one character.
		return StandardCharsets.ISO_8859_1;
	}
}
