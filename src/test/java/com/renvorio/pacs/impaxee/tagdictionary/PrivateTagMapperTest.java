/*
 * Checks that the mapper fills a standard attribute from a configured private tag. Setup joins the
 * viewer platform, registers the data cache, and appends two mapping entries for the manufacturer
 * "Acme" to the configuration list. Each test then builds a dataset that holds both private values
 * and queries the mapper's single instance. Both tests depend on the mappings written once in the
 * @BeforeAll method. The datasets use "ACME", and the first test shows that this matches the
 * configured "Acme".
 */
package com.renvorio.pacs.impaxee.tagdictionary;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.cache.IDataCacheProvider;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactoryEclipseImpl;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.instrumentation.IInstrumentor;
import com.renvorio.pacs.memcache.DataCache;
import com.renvorio.pacs.memcache.ICachedObjectHandler;

import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Private tags mapped to readable tags per manufacturer from config PrivateTags: a missing
 * standard value is taken from the manufacturer's private tag and marked with "*".
 */
class PrivateTagMapperTest {

	/** Loaded by name (FactorySelector); named here so that the test compiled alone compiles them. */
	static final Class<?>[] FACTORIES = { DicomCacheFactoryEclipseImpl.class };

	/**
	 * Group 0029 is odd, which makes this a private tag under DICOM rules; it carries the
	 * thickness as a decimal string.
	 */
	private static final int PRIVATE_THICKNESS = 0x00291010;
	/**
	 * Stored below with VR UN, so the mapper has only raw bytes to turn into text.
	 */
	private static final int PRIVATE_UN = 0x00291020;

	@BeforeAll
	static void configureMappings() throws Exception {
		ViewerTestPlatform.join();
		// the mapper registers the private tags with the DICOM reader, which takes the memory pool
		BaseTestPlatform.declare(IInstrumentor.EXT_PT, ICachedObjectHandler.OBJECT_HANDLER_EXT_PT, IDicomCache.EXT_PT);
		// Contributes DataCache at priority 100 as the data cache provider.
		BaseTestPlatform.extend(IDataCacheProvider.DATA_CACHE_EXT_PT,
				"<cache class=\"" + DataCache.class.getName() + "\" priority=\"100\"/>");
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		config.exists("impaxee");
		// Maps the private thickness to Slice Thickness for "Acme".
		mapping(config, "Acme", PRIVATE_THICKNESS, Tag.SliceThickness);
		// Maps the UN value to Series Description, so a text attribute is filled from undecoded
		// bytes.
		mapping(config, "Acme", PRIVATE_UN, Tag.SeriesDescription);
	}

	/**
	 * Appends one item to the PrivateTags mapping list; the int tags are stored as longs.
	 */
	private static void mapping(IConfigurationProvider config, String manufacturer, int privateTag, int matchedTag) {
		IConfigurationProvider entry = config.getList("impaxee.jvision.PrivateTags.Mappings").appendItem();
		entry.setString("manufacturer", manufacturer);
		entry.setLong("privateTag", privateTag);
		entry.setLong("matchedTag", matchedTag);
	}

	/**
	 * Holds the manufacturer and both private values but no standard Slice Thickness or Series
	 * Description, so every standard read must go through a mapping.
	 */
	private static Attributes dataset(String manufacturer) {
		Attributes dataset = new Attributes();
		dataset.setString(Tag.Manufacturer, VR.LO, manufacturer);
		dataset.setString(PRIVATE_THICKNESS, VR.DS, "2.5");
		// Five US-ASCII bytes, read back as "AXIAL".
		dataset.setBytes(PRIVATE_UN, VR.UN, "AXIAL".getBytes(StandardCharsets.US_ASCII));
		return dataset;
	}

	@Test
	void missingStandardValueIsTakenFromTheManufacturersPrivateTag() {
		PrivateTagMapper mapper = PrivateTagMapper.getInstance();
		Attributes acme = dataset("ACME");

		// The borrowed value is marked with "*" as a single string ("2.5" becomes "2.5*"), but
		// getStrings gives it unmarked and getDouble parses it to 2.5.
		assertEquals("2.5*", mapper.getString(acme, Tag.SliceThickness));
		assertArrayEquals(new String[] { "2.5" }, mapper.getStrings(acme, Tag.SliceThickness, null));
		assertEquals(2.5, mapper.getDouble(acme, Tag.SliceThickness));
		// The pair names the manufacturer as the dataset spells it ("ACME", not the configured
		// "Acme") and the private tag it came from.
		assertEquals(Pair.of("ACME", PRIVATE_THICKNESS), mapper.getOriginatingTag(acme, Tag.SliceThickness));
		// a value of VR UN is read from its bytes
		assertEquals("AXIAL", mapper.getString(acme, Tag.SeriesDescription, null));

		// the standard value wins
		acme.setString(Tag.SliceThickness, VR.DS, "1");
		// Once a standard value exists, it comes back without "*" and no originating tag is
		// reported.
		assertEquals("1", mapper.getString(acme, Tag.SliceThickness));
		assertNull(mapper.getOriginatingTag(acme, Tag.SliceThickness));
	}

	@Test
	void otherManufacturersAndUnmappedTagsGiveNothing() {
		PrivateTagMapper mapper = PrivateTagMapper.getInstance();
		// "Other" has no mapping, so the string and the number are both null.
		assertNull(mapper.getString(dataset("Other"), Tag.SliceThickness));
		assertNull(mapper.getDouble(dataset("Other"), Tag.SliceThickness));
		// Pixel Spacing has no mapping for this manufacturer.
		assertNull(mapper.getString(dataset("ACME"), Tag.PixelSpacing));
		Attributes unparsable = dataset("acme");
		// "thick" cannot be parsed as a number, so getDouble gives null instead of throwing.
		unparsable.setString(PRIVATE_THICKNESS, VR.DS, "thick");
		assertNull(mapper.getDouble(unparsable, Tag.SliceThickness));
	}
}
