/*
 * Round-trips a hanging protocol through XmlSaver and XmlLoader, checks the defaults of a new
 * protocol, and checks that cloned conditions share no descriptor list. It also checks that a
 * display rule name containing an underscore survives both loading and cloning.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;
import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;

import org.junit.jupiter.api.Test;

/**
 * Hanging protocols are stored as XML text in the configuration (HPRegistry) and imported from
 * .AGH files: what is saved must load back the same.
 */
class HangingProtocolXmlTest {

	@Test
	void savedProtocolLoadsBackWithItsSettingsAndRules() throws Exception {
		HangingProtocol hp = new HangingProtocol();
		hp.setName("CT Chest");
		hp.setCreatedBy("alice");
		hp.setPriority(Integer.valueOf(3));
		hp.setUsePriors(UsePriors.FIRST_X_PRIORS);
		hp.setNumberOfPriors(Integer.valueOf(2));
		// FALSE is chosen because Active defaults to TRUE, so reading it back proves the value was
		// written rather than defaulted.
		hp.setFitToBreast(Boolean.FALSE);
		hp.setActive(Boolean.FALSE);
		HangingApplicability applicability = new HangingApplicability();
		HangingCondition rule = new HangingCondition();
		rule.setName("Rule1");
		applicability.addHangingCondition(rule);
		hp.setHangingApplicability(applicability);
		hp.setHangingDefinition(new HangingDefinition());

		String xml = new XmlSaver(hp).toXmlString();
		// Loads from the text alone, so every assertion below checks what the XML carried.
		HangingProtocol loaded = (HangingProtocol) new XmlLoader().load(xml, HangingProtocol.class);

		assertEquals("CT Chest", loaded.getName());
		assertEquals("alice", loaded.getCreatedBy());
		assertEquals(Integer.valueOf(3), loaded.getPriority());
		assertEquals(UsePriors.FIRST_X_PRIORS, loaded.getUsePriors());
		assertEquals(Integer.valueOf(2), loaded.getNumberOfPriors());
		assertEquals(Boolean.FALSE, loaded.getFitToBreast());
		assertEquals(Boolean.FALSE, loaded.getActive());
		assertEquals(1, loaded.getHangingApplicability().hangingConditions().size());
		assertEquals("Rule1", loaded.getHangingApplicability().getHangingCondition(0).getName());
		assertTrue(loaded.getHangingDefinition() != null);
	}

	@Test
	void newProtocolDefaultsToActiveWithoutPriors() {
		HangingProtocol hp = new HangingProtocol();
		assertEquals(Boolean.TRUE, hp.getActive());
		assertEquals(UsePriors.NO_PRIORS, hp.getUsePriors());
		// A new protocol has a number of priors of 0, not null, and no hanging definition.
		assertEquals(Integer.valueOf(0), hp.getNumberOfPriors());
		assertNull(hp.getHangingDefinition());
	}

	@Test
	void clonedHangingConditionKeepsNameButSharesNoState() {
		HangingCondition rule = new HangingCondition();
		rule.setName("Rule2");
		HangingCondition clone = rule.clone();
		assertEquals("Rule2", clone.getName());
		// The clone holds its own descriptor list, so editing it leaves the original rule
		// untouched.
		assertNotSame(rule.referencedDescriptorList(), clone.referencedDescriptorList());
	}

	@Test
	void displayRuleWithUnderscoreInItsNameLoadsBackAndIsCopiedWithItsName() {
		DisplaySetCondition condition = new DisplaySetCondition();
		// The created rule is found at index 1 below, so the list already holds a rule at index 0.
		condition.createRule("left_CC");

		DisplaySetCondition loaded = new DisplaySetCondition();
		// The descriptors are copied into a fresh condition, as loading does, and the rule list is
		// rebuilt from them.
		loaded.setAdditionalDescriptors(condition.getAdditionalDescriptors());

		assertEquals("left_CC", loaded.rules().get(1).getName());
		assertEquals("left_CC", condition.clone().rules().get(1).getName());
	}
}
