/*
 * Fills the configuration once with two hanging protocols and one split/sort rule, then checks
 * what HPRegistry and SplitSortRegistry read from it and what their save writes back. HPRegistry
 * must order the stored protocols by priority, give an imported one a new name and the next
 * priority, and on save drop the entry of a deleted protocol. SplitSortRegistry must write edited
 * rules and fall back to the shipped value for default ones. The setup writes the configuration
 * before either test fetches a registry instance.
 */
package com.renvorio.pacs.impaxee.hanging.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaveable;
import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.splitsort.model.xml.ConditionalSplitCriterion;
import com.renvorio.pacs.impaxee.splitsort.model.xml.SplitAndSort;
import com.renvorio.pacs.impaxee.splitsort.registry.SplitSortRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The viewer loads its hanging protocols and split/sort rules from the configuration at start and
 * writes the edited ones back at exit, as XML text in enterprise config entries.
 */
class RegistriesConfigTest {

	/**
	 * Config list id of the Abdomen entry, the protocol that sorts first; the save test checks
	 * that this entry is gone once that protocol is deleted.
	 */
	private static String firstId;

	/**
	 * Runs once before both tests, so each of them starts from the same two protocols and the one
	 * CT criterion.
	 */
	@BeforeAll
	static void fillConfig() throws Exception {
		ViewerTestPlatform.join();
		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
		IConfigurationList list = config.getList("impaxee.jvision.HANGMAN.hangingProtocols");
		// stored in the wrong order: the registry sorts by priority
		list.appendItem().setText("content", xml(protocol("Chest", 1)));
		list.appendItem().setText("content", xml(protocol("Abdomen", 0)));
		// Read right after the second append, so it is the id of the Abdomen entry with priority
		// 0.
		firstId = list.getIdOfLastNewElement();

		SplitAndSort splitAndSort = new SplitAndSort();
		splitAndSort.addConditionalSplitCriterion(criterion("CT"));
		// The rules are stored as XML text under one definition key, not as items of a list.
		config.setText("impaxee.jvision.SORTSPLIT.splitAndSortDefinition", new XmlSaver(splitAndSort).toXmlString());
	}

	private static HangingProtocol protocol(String name, int priority) {
		HangingProtocol hp = new HangingProtocol();
		hp.setName(name);
		hp.setPriority(Integer.valueOf(priority));
		return hp;
	}

	private static ConditionalSplitCriterion criterion(String description) {
		ConditionalSplitCriterion criterion = new ConditionalSplitCriterion();
		criterion.setDescription(description);
		return criterion;
	}

	private static String xml(XmlSaveable element) throws Exception {
		return new XmlSaver(element).toXmlString();
	}

	@Test
	void hangingProtocolsLoadInPriorityOrderAndOnlyChangesAreWrittenBack() throws Exception {
		HPRegistry registry = HPRegistry.getInstance();
		List<String> names = new ArrayList<>();
		for (HangingProtocol hp : registry.getAll()) {
			names.add(hp.getName());
		}
		assertEquals(List.of("Abdomen", "Chest"), names);

		// an imported protocol gets a unique name and the last priority
		registry.importHangingProtocol(protocol("Chest", 0));
		// After Abdomen (priority 0) and Chest (priority 1), the import lands at index 2 with
		// priority 2, one past the highest.
		HangingProtocol imported = registry.getAll().get(2);
		assertTrue(!"Chest".equals(imported.getName()), imported.getName());
		assertEquals(Integer.valueOf(2), imported.getPriority());
		// Index 0 is Abdomen, so the save must remove the entry whose id is firstId.
		registry.deleteHangingProtocol(registry.getAll().get(0));
		registry.couldBeEdited();
		registry.save();

		IConfigurationList list = Config.impaxee.jvision.HANGMAN.hangingProtocols.getList();
		List<String> stored = new ArrayList<>();
		// Each remaining child entry holds one protocol as XML text under content, which is parsed
		// back to read its name.
		for (Map.Entry<String, IConfigurationProvider> entry : list.getChildrenItems().entrySet()) {
			stored.add(((HangingProtocol) new XmlLoader().load(entry.getValue().getText("content"), HangingProtocol.class)).getName());
			assertTrue(!entry.getKey().equals(firstId), "the deleted protocol's entry is removed");
		}
		// Compared as a set so the order of the stored entries does not matter; the size check
		// then catches a duplicate entry.
		assertEquals(Set.of("Chest", imported.getName()), new HashSet<>(stored));
		assertEquals(2, stored.size());
		// the default protocol (a blank one in the shipped config) is written as built
		assertTrue(Config.impaxee.jvision.HANGMAN.defaultHangingProtocol.get().length() > 0);
	}

	@Test
	void splitSortRulesAreSavedWhenEditedAndResetWhenOnlyDefaultsRemain() throws Exception {
		// The registry's rules come from the XML written in fillConfig, so the first criterion is
		// the CT one.
		SplitAndSort splitAndSort = SplitSortRegistry.getInstance().getSplitAndSort();
		assertEquals("CT", splitAndSort.getConditionalSplitCriterion(0).getDescription());

		// Changes made through splitCriteriaForEditing are what save writes: CT stays at index 0
		// and MR is stored at index 1.
		splitAndSort.splitCriteriaForEditing().add(criterion("MR"));
		SplitSortRegistry.getInstance().save();
		SplitAndSort stored = (SplitAndSort) new XmlLoader().load(Config.impaxee.jvision.SORTSPLIT.splitAndSortDefinition.get(), SplitAndSort.class);
		assertEquals(2, stored.conditionalSplitCriteria().size());
		assertEquals("MR", stored.getConditionalSplitCriterion(1).getDescription());

		// a single criterion without description is the default: the key falls back to the shipped value (by series)
		splitAndSort.splitCriteriaForEditing().clear();
		// After clear and add, the rules hold exactly one criterion with no field set.
		splitAndSort.splitCriteriaForEditing().add(new ConditionalSplitCriterion());
		SplitSortRegistry.getInstance().save();
		stored = (SplitAndSort) new XmlLoader().load(Config.impaxee.jvision.SORTSPLIT.splitAndSortDefinition.get(), SplitAndSort.class);
		assertEquals("Series", stored.getConditionalSplitCriterion(0).getDescription());
	}
}
