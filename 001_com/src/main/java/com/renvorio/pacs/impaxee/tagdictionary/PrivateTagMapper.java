package com.renvorio.pacs.impaxee.tagdictionary;

import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.config.ConfigUtilities;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.hw.manager.InputStreamDicomDataReader;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.logging.ALogger;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.util.TagUtils;

/**
 * Maps private tags to standard or more readable counterparts, depending on the manufacturer.
 */
public class PrivateTagMapper {

	private static ALogger LOGGER = ALogger.getLogger(PrivateTagMapper.class);

	private final static PrivateTagMapper INSTANCE = new PrivateTagMapper();

	/**
	 * Map from standard or commonly used private tag to map from manufacturer to private tag
	 */
	private final Map<Integer, Map<String, Integer>> map = new HashMap<>();

	private PrivateTagMapper() {
		initFromConfig();
	}

	public static PrivateTagMapper getInstance() {
		return INSTANCE;
	}

	private void initFromConfig() {
		IConfigurationList list = Config.impaxee.jvision.PrivateTags.Mappings.getList();
		ConfigUtilities.readConfigList(list, "private tag mapping", this::initFromConfigEntry);
	}

	/* package */void initFromConfigEntry(IConfigurationProvider entry) {
		String manufacturer = entry.getString("manufacturer");
		int privateTag = (int) entry.getLong("privateTag");
		// Boxed so the same key object is used for both the lookup and the insert below.
		Integer matchedTag = (int) entry.getLong("matchedTag");

		// Registers the private tag with the reader so its value is kept when data is read.
		InputStreamDicomDataReader.addRequiredPrivateTag(privateTag);

		Map<String, Integer> mappings = map.get(matchedTag);
		if (mappings == null) {
			mappings = new HashMap<>(2);
			map.put(matchedTag, mappings);
		}
		// Manufacturer keys are upper-cased with a fixed locale so lookups match regardless of
		// case; a second entry for the same manufacturer and matched tag replaces the first.
		mappings.put(manufacturer.toUpperCase(Locale.ENGLISH), privateTag);

		if (LOGGER.isDebugEnabled()) {
			StringBuilder msg = new StringBuilder();
			msg.append("Private tag mapping for ");
			msg.append(manufacturer);
			msg.append(": ");
			msg.append(TagUtils.toString(privateTag));
			msg.append(" => ");
			msg.append(TagUtils.toString(matchedTag));
			LOGGER.debug(msg.toString());
		}
	}

	/**
	 * Looks up tag in given Attributes, including private mappings.
	 * 
	 * @param dataset
	 * @param tag
	 * @return String value of the tag, or {@code null} if not found
	 */
	public String getString(Attributes dataset, int tag) {
		// By default a value taken from a private tag gets "*" appended, which marks its origin.
		return getString(dataset, tag, "*");
	}

	/**
	 * Looks up tag in given Attributes by replace value suffix, including private mappings.
	 * 
	 * @param dataset
	 * @param tag
	 * @param privateValueSuffix Suffix to add to the value if taken from a private tag, {@code null} skips
	 * 							 adding suffix.
	 * @return String value of the tag, or {@code null} if not found
	 */
	public String getString(Attributes dataset, int tag, String privateValueSuffix) {
		// A value in the standard tag always takes precedence over any private mapping.
		if (dataset.containsValue(tag)) {
			return dataset.getString(tag);
		}

		return getMatchingPrivateString(dataset, tag, privateValueSuffix);
	}

	/**
	 * Looks up tag in given Attributes, including private mappings.
	 * 
	 * @param dataset
	 * @param tag
	 * @return String values of the tag, or {@code null} if not found
	 */
	public String[] getStrings(Attributes dataset, int tag) {
		return getStrings(dataset, tag, "*");
	}

	public String[] getStrings(Attributes dataset, int tag, String privateValueSuffix) {
		if (dataset.containsValue(tag)) {
			return dataset.getStrings(tag);
		}

		String value = getMatchingPrivateString(dataset, tag, privateValueSuffix);
		if (value == null) {
			return null;
		}
		// A private value is always returned as a single-element array, never split into multiple
		// values.
		return new String[] { value };
	}

	/**
	 * Looks up tag in given Attributes, including private mappings.
	 * 
	 * @param dataset
	 * @param tag
	 * @return double value of the tag, or {@code null} if not found or not parsable
	 */
	public Double getDouble(Attributes dataset, int tag) {
		if (dataset.containsValue(tag)) {
			// Present but unparsable standard values yield NaN, whereas private values that fail
			// to parse yield null.
			return dataset.getDouble(tag, Double.NaN);
		}

		// No suffix is requested here, so the parsed text is the raw private value.
		String value = getMatchingPrivateString(dataset, tag, null);

		if (value != null) {
			try {
				return Double.valueOf(value);
			}
			catch (Exception e) {
				LOGGER.warn("Parsing double value from private tag failed:" + tag);
				return null;
			}
		}

		return null;
	}

	/**
	 * Returns the originating private tag.
	 * 
	 * @param dataset
	 * @param tag
	 * @return {@code null} if the tag is present or the originating private tag, if not.
	 */
	public Pair<String, Integer> getOriginatingTag(Attributes dataset, int tag) {
		// Returns null when the standard tag is present, since no private tag was used then.
		if (dataset.containsValue(tag)) {
			return null;
		}

		return getMatchingPrivateTag(dataset, tag);
	}

	private String getMatchingPrivateString(Attributes dataset, int tag, String valueSuffix) {
		Pair<String, Integer> privateInfo = getMatchingPrivateTag(dataset, tag);
		if (privateInfo == null) {
			return null;
		}

		int privateTag = privateInfo.getRight();
		String value;
		try {
			// Values with VR UN have no typed decoding, so their raw bytes are converted to text
			// instead.
			if (dataset.getVR(privateTag) == VR.UN) {
				value = Dcm4cheUtils.getBytesAsString(dataset, privateTag);
			} else {
				value = dataset.getString(privateTag);
			}
		} catch (Exception e) {
			// Read failures are logged and treated as a missing value rather than thrown.
			LOGGER.warn("Parsing private tag failed:" + privateTag);

			value = null;
		}

		if (value != null && valueSuffix != null) {
			value = value + valueSuffix;
		}

		return value;
	}

	private Pair<String, Integer> getMatchingPrivateTag(Attributes dataset, int tag) {
		Map<String, Integer> mappings = map.get(tag);
		if (mappings != null) {
			// Without a Manufacturer value no mapping can apply, so null is returned.
			String manufacturer = dataset.getString(Tag.Manufacturer);
			if (manufacturer != null) {
				Integer privateTag = mappings.get(manufacturer.toUpperCase(Locale.ENGLISH));
				if (privateTag != null) {
					return Pair.of(manufacturer, privateTag);
				}
			}
		}
		return null;
	}

}
