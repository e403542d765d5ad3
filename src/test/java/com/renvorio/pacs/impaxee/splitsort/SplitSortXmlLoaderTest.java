/*
 * Writes .AGS files in the layout SplitSortXmlLoader reads (version, salted MD5, XML) and imports
 * them into the shared registries. The setup stores empty rules and registers a CT descriptor, so
 * an import can either reuse it or add new descriptors. Each test then reads SplitSortRegistry and
 * DescriptorRegistry to see which descriptor ids the imported criteria reference. The registries
 * are static and shared, so descriptors added by one test stay for the others.
 */
package com.renvorio.pacs.impaxee.splitsort;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.dordarex.config.xml.minijaxb.ExportParameter;
import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.dordarex.util.expressions.OperatorEnum;
import com.renvorio.pacs.base.util.PasswordUtility;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSplitCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.registry.SplitSortRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Importing split/sort rules from a signed .AGS file: the version and checksum are checked,
 * descriptors already present with the same conditions are reused, new ones are imported, and the
 * rules' references follow them.
 */
class SplitSortXmlLoaderTest {

	/**
	 * DICOM Modality tag (0008,0060), group and element in one int; every descriptor here has one
	 * EQUAL condition on it.
	 */
	private static final int MODALITY = 0x00080060;

	/**
	 * Registered in setup with the same name and condition as the file's CT descriptor but under a
	 * registry id, so the import has to map the file's 4711 onto this id.
	 */
	private static Descriptor existing;

	@BeforeAll
	static void registry() throws Exception {
		ViewerTestPlatform.join();
		// the shipped default (empty text) does not parse; the registry needs rules to import into
		ConfigurationProviderFactory.getConfig().exists("impaxee");
		ConfigurationProviderFactory.getConfig().setText("impaxee.jvision.SORTSPLIT.splitAndSortDefinition",
				new XmlSaver(new SplitAndSort()).toXmlString());
		// Takes an unused id from the registry before the descriptor is added.
		existing = descriptor("CT images", DescriptorRegistry.getInstance().getFreeDescriptorID(), "CT");
		DescriptorRegistry.getInstance().addElement(existing);
	}

	private static Descriptor descriptor(String name, long id, String modality) {
		Descriptor d = new Descriptor();
		d.setName(name);
		d.setId(id);
		d.addCondition(new Condition(MODALITY, OperatorEnum.EQUAL, modality));
		return d;
	}

	private static ConditionalSplitCriterion criterion(Descriptor d) {
		ConditionalSplitCriterion criterion = new ConditionalSplitCriterion();
		criterion.setDescription(d.getName());
		criterion.addReferencedDescriptor(new ReferencedDescriptor(d));
		return criterion;
	}

	/** Writes the file as the loader reads it: version, salted MD5 of the XML, XML. */
	private static File agsFile(Path dir, int version, boolean corrupt) throws Exception {
		return agsFile(dir, version, corrupt, true);
	}

	/**
	 * Default content: CT images with id 4711, which matches existing by name and condition, and
	 * MR images with id 4712, which the registry does not hold yet.
	 */
	private static File agsFile(Path dir, int version, boolean corrupt, boolean withRules) throws Exception {
		return agsFile(dir, version, corrupt, withRules, descriptor("CT images", 4711L, "CT"),
				descriptor("MR images", 4712L, "MR"));
	}

	/** One split criterion per descriptor, in the given order. */
	private static File agsFile(Path dir, int version, boolean corrupt, boolean withRules, Descriptor... descriptors)
			throws Exception {
		// The content object carries the descriptors and the rules together; each criterion
		// references its descriptor through a ReferencedDescriptor.
		SplitSortImportExport content = new SplitSortImportExport();
		SplitAndSort rules = new SplitAndSort();
		// The static flag is off only while the file's descriptors, which are not in the registry,
		// are added and referenced; finally sets it back to true even if building throws, since
		// every later test sees the same flag.
		AbstractReferencedDescriptorsContainer.ignoreUnregisteredDescriptors = false;
		try {
			for (Descriptor d : descriptors) {
				content.addDescriptor(d);
				rules.addConditionalSplitCriterion(criterion(d));
			}
		} finally {
			AbstractReferencedDescriptorsContainer.ignoreUnregisteredDescriptors = true;
		}
		// With withRules false the file carries descriptors but no split and sort rules.
		content.setSplitAndSort(withRules ? rules : null);
		byte[] xml = new XmlSaver(content).toXmlString().getBytes(StandardCharsets.UTF_8);
		// The checksum is taken over the unchanged XML, so flipping a byte afterwards gives a file
		// whose hash no longer matches.
		byte[] smd5 = PasswordUtility.calcSMD5(xml, ExportParameter.Q1_2009.getSalt());
		if (corrupt) {
			// Flips the lowest bit of the third byte from the end, inside the closing part of the
			// XML.
			xml[xml.length - 3] ^= 1;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Big-endian ints from DataOutputStream: version, hash length then hash, XML length then
		// XML.
		out.writeInt(version);
		out.writeInt(smd5.length);
		out.write(smd5);
		out.writeInt(xml.length);
		out.write(xml);
		// Named with the loader's own extension constant.
		File file = dir.resolve("rules" + SplitSortXmlLoader.FILE_EXTENSION).toFile();
		Files.write(file.toPath(), bytes.toByteArray());
		return file;
	}

	@Test
	void signedFileReplacesTheRulesAndReusesOrImportsDescriptors(@TempDir Path dir) throws Exception {
		// Q1_2009 supplies both the version id written first and the salt for the hash, so this
		// file passes both checks.
		assertTrue(new SplitSortXmlLoader().importFromFile(agsFile(dir, ExportParameter.Q1_2009.getVersionID(), false)));

		SplitAndSort rules = SplitSortRegistry.getInstance().getSplitAndSort();
		assertEquals(2, rules.conditionalSplitCriteria().size());
		assertTrue(rules.couldBeEdited());
		// the same conditions under the same name: the existing descriptor is used
		assertEquals(existing.getId(), rules.getConditionalSplitCriterion(0).getReferencedDescriptor(0).getId());
		// a new descriptor is added to the registry and referenced under its registry id
		Descriptor imported = DescriptorRegistry.getInstance().getDescriptorByName("MR images");
		assertNotNull(imported);
		assertEquals(imported.getId(), rules.getConditionalSplitCriterion(1).getReferencedDescriptor(0).getId());
	}

	@Test
	void aFileWithoutRulesImportsNoRules(@TempDir Path dir) throws Exception {
		// A valid file without rules still counts as imported, and the registry then holds rules
		// with no criteria.
		assertTrue(new SplitSortXmlLoader().importFromFile(agsFile(dir, ExportParameter.Q1_2009.getVersionID(), false, false)));
		assertEquals(0, SplitSortRegistry.getInstance().getSplitAndSort().conditionalSplitCriteria().size());
	}

	@Test
	void corruptedOrForeignVersionFilesAreRefused(@TempDir Path dir) throws Exception {
		// Keeps the current rules object so the test can check that none of the three refused
		// imports replaced or changed it.
		SplitAndSort before = SplitSortRegistry.getInstance().getSplitAndSort();
		int criteria = before.conditionalSplitCriteria().size();
		assertFalse(new SplitSortXmlLoader().importFromFile(agsFile(dir, ExportParameter.Q1_2009.getVersionID(), true)));
		// 99 is refused as a version even though the hash matches the content.
		assertFalse(new SplitSortXmlLoader().importFromFile(agsFile(dir, 99, false)));
		// A file that was never written must give false rather than an exception.
		assertFalse(new SplitSortXmlLoader().importFromFile(dir.resolve("missing.AGS").toFile()));
		assertSame(before, SplitSortRegistry.getInstance().getSplitAndSort());
		assertEquals(criteria, before.conditionalSplitCriteria().size());
	}

	@Test
	void aReferenceMovedToAnImportedDescriptorIsNotMovedAgain(@TempDir Path dir) throws Exception {
		// Registry before the import: Head with a CT condition, Head_IMPORT_1 with MR and Neck
		// with US, each under a free id.
		DescriptorRegistry registry = DescriptorRegistry.getInstance();
		registry.addElement(descriptor("Head", registry.getFreeDescriptorID(), "CT"));
		Descriptor importedBefore = descriptor("Head_IMPORT_1", registry.getFreeDescriptorID(), "MR");
		registry.addElement(importedBefore);
		Descriptor neck = descriptor("Neck", registry.getFreeDescriptorID(), "US");
		registry.addElement(neck);
		// "Head" differs from the registry's and is imported again as the equal "Head_IMPORT_1"; the
		// file's "Neck" has that descriptor's id and is mapped to the registry's "Neck"
		assertTrue(new SplitSortXmlLoader().importFromFile(agsFile(dir, ExportParameter.Q1_2009.getVersionID(), false,
				true, descriptor("Head", 4801L, "MR"), descriptor("Neck", importedBefore.getId(), "US"))));

		SplitAndSort rules = SplitSortRegistry.getInstance().getSplitAndSort();
		// Head is mapped to the existing Head_IMPORT_1 instead of being imported as a third copy.
		assertEquals(importedBefore.getId(), rules.getConditionalSplitCriterion(0).getReferencedDescriptor(0).getId());
		// Neck, though its file id equals Head_IMPORT_1's id, ends at the registry's Neck and is
		// not moved on to the descriptor Head was mapped to.
		assertEquals(neck.getId(), rules.getConditionalSplitCriterion(1).getReferencedDescriptor(0).getId());
	}
}
