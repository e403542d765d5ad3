package com.renvorio.pacs.listtext.lta.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.auditing.IAuditing;
import com.renvorio.pacs.base.BaseTestPlatform;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.config.PacsConfigParser;
import com.renvorio.pacs.config.ShippedConfigurationSource;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.event.EventTestPlatform;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomField;
import com.renvorio.pacs.listtext.lta.filter.dicom.customfields.DicomCustomFields;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.dcm4che3.data.Tag;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tag names for the lists and the study chooser: the localised name of a tag (the standard
 * keyword where no translation is bundled) and back, and custom DICOM fields kept in the
 * configuration (listtext.customDicomTags) and read again.
 */
class LocaleDicomTagDictionaryTest {

	/**
	 * The tag of the custom field. The tag after it (+1) has no custom field and is used as the
	 * fallback case.
	 */
	private static final int PRIVATE_TAG = 0x00291010;

	/**
	 * The one archive setting the shipped pacsconfig.xml lacks: no master archive
	 * (listtext.datanode.mpiDatanode).
	 */
	public static class MasterArchiveSource extends BaseTestPlatform.Source {
		/**
		 * The snippet is parsed into the cache only once. Later requests return false and are left
		 * to the other sources.
		 */
		private boolean loaded;

		@Override
		public boolean requestKey(IConfigurationCache cache, String key, String pluginName, String role) {
			if (loaded) {
				return false;
			}
			// The lookup sends "listtext" keys to Local.Manufacturer. The empty mpiDatanode value
			// means no master archive.
			String config = "<PacsConfiguration><LookupSequence><Sequence Key=\"listtext\" Value=\"Local.Manufacturer\"/>"
					+ "</LookupSequence><Manufacturer><Config Key=\"listtext\"><Config Key=\"datanode\">"
					+ "<Config Key=\"mpiDatanode\" Type=\"String\"></Config></Config></Config></Manufacturer></PacsConfiguration>";
			try {
				// A snippet that does not parse becomes an IllegalStateException, so the test
				// fails at once instead of running without the setting.
				PacsConfigParser.readModuleConfig(null, new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), cache);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			loaded = true;
			return true;
		}
	}

	@BeforeAll
	static void platform() throws Exception {
		EventTestPlatform.join();
		// the tag dictionary collects the tags of the configured archives (Base) when it loads
		ShippedConfigurationSource.register();
		// Named by class in the extension, which is why MasterArchiveSource is public and static.
		BaseTestPlatform.extend(IConfigurationSource.CONFIGURATION_SOURCE_EXT_PT,
				"<source class=\"" + MasterArchiveSource.class.getName() + "\"/>");
		// These extension points are declared without contributions, so they are present but
		// empty.
		BaseTestPlatform.declare(IAuditing.EXT_PT, IDataInfoNodeProvider.EXT_PT);
		// the archives' DICOM device reads the services and transfer capabilities the program contributes
		BaseTestPlatform.declare(com.renvorio.pacs.data.dicom.device.IDicomService.EXT_PT);
		BaseTestPlatform.declare(com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider.EXT_PT);
	}

	@Test
	void namesTagsWithTheCustomFieldsOfTheConfiguration() {
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		DicomCustomFields fields = DicomCustomFields.createInstance(config);
		// Clears fields left in the shared configuration by earlier runs, so the count below is
		// exactly 1.
		fields.removeAllFields();
		fields.addField(new DicomCustomField(PRIVATE_TAG, "Scan Protocol", Level.Series));
		// Writes the fields to the configuration. The second instance below reads them back from
		// there.
		fields.modified();

		DicomCustomFields read = DicomCustomFields.createInstance(config);
		assertEquals(1, read.getSize());
		assertEquals("Scan Protocol", read.findField(PRIVATE_TAG).getName());
		assertEquals(Level.Series, read.findField(PRIVATE_TAG).getLevel());
		assertFalse(read.hasFieldOfTag(Tag.PatientName));

		// the dictionary, made at first use, names standard tags as dicomdic.properties does and adds the custom fields
		LocaleDicomTagDictionary dictionary = DicomTagDictionaryFactory.getLocaleDictionary();
		assertEquals("Patient Name", dictionary.getNameForTag(Tag.PatientName));
		assertEquals(Integer.valueOf(Tag.StudyInstanceUID), dictionary.getTagForName("Study Instance UID"));
		// For the custom field's tag, its configured name is used.
		assertEquals("Scan Protocol", dictionary.getNameForTagWithPrefix(PRIVATE_TAG));
		assertEquals(Integer.valueOf(PRIVATE_TAG), dictionary.getTagForName("Scan Protocol"));
		// 0x00291011 has no name, so its hex digits are shown without leading zeros: "291011".
		assertEquals("291011", dictionary.getNameForTagWithPrefix(PRIVATE_TAG + 1));
		// An unknown name gives null, not an exception.
		assertNull(dictionary.getTagForName("NoSuchTag"));
	}
}
