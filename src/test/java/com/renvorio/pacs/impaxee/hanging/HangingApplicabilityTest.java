/*
 * Exercises HangingRuntimeManager.checkApplicability. Descriptors are registered in the global
 * DescriptorRegistry, and protocols are built from rules that refer to them. A study is faked as a
 * Proxy container paired with a list of display-set evaluation contexts. Each display set maps a
 * tag to one string value, and each descriptor tests one tag for equality. The descriptors are
 * registered once in @BeforeAll and stay in the registry for every test.
 */
package com.renvorio.pacs.impaxee.hanging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.util.expressions.EvaluationContext;
import com.dordarex.util.expressions.IEvaluableData;
import com.dordarex.util.expressions.IEvaluationContext;
import com.dordarex.util.expressions.OperatorEnum;
import com.renvorio.pacs.impaxee.descriptors.Descriptor;
import com.renvorio.pacs.impaxee.descriptors.DescriptorRegistry;
import com.renvorio.pacs.impaxee.hanging.model.enums.UsePriors;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.ReferencedDescriptor;
import com.renvorio.pacs.impaxee.model.xml.shared.AbstractReferencedDescriptorsContainer;

import org.apache.commons.lang3.tuple.Pair;
import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Whether a hanging protocol applies to a study: its rules (hanging conditions) are ORed, the
 * descriptors of a rule ANDed, a descriptor's tag conditions hold when some display set of the study
 * meets them, and a protocol asking for priors needs enough relevant priors.
 */
class HangingApplicabilityTest {

	/**
	 * These ints serve both as the descriptors' condition tags and as the keys of the display-set
	 * maps, so one constant is used for both.
	 */
	private static final int MODALITY = 0x00080060;
	private static final int BODY_PART = 0x00180015;

	private static Descriptor ct;
	private static Descriptor mr;
	private static Descriptor head;

	@BeforeAll
	static void descriptors() throws Exception {
		ViewerTestPlatform.join();
		ct = descriptor("CT", MODALITY, "CT");
		mr = descriptor("MR", MODALITY, "MR");
		head = descriptor("Head", BODY_PART, "HEAD");
	}

	private static Descriptor descriptor(String name, int tag, String value) {
		Descriptor d = new Descriptor();
		d.setName(name);
		// A free ID keeps the three descriptors from clashing with each other or with entries
		// already in the registry.
		d.setId(DescriptorRegistry.getInstance().getFreeDescriptorID());
		d.addCondition(new Condition(tag, OperatorEnum.EQUAL, value));
		DescriptorRegistry.getInstance().addElement(d);
		return d;
	}

	private static HangingCondition rule(Descriptor... descriptors) {
		HangingCondition rule = new HangingCondition();
		for (Descriptor d : descriptors) {
			rule.addReferencedDescriptor(new ReferencedDescriptor(d));
		}
		return rule;
	}

	private static HangingProtocol protocol(HangingCondition... rules) {
		HangingProtocol hp = new HangingProtocol();
		hp.setName("test");
		HangingApplicability applicability = new HangingApplicability();
		for (HangingCondition rule : rules) {
			applicability.addHangingCondition(rule);
		}
		hp.setHangingApplicability(applicability);
		return hp;
	}

	/** Tag values of one display set. */
	private static IEvaluationContext displaySet(String modality, String bodyPart) {
		Map<Integer, String> values = new HashMap<>();
		values.put(MODALITY, modality);
		values.put(BODY_PART, bodyPart);
		// Only resolveString and resolveStrings answer; the last argument of EvaluationContext is
		// null.
		return new EvaluationContext(new IEvaluableData() {
			public String resolveString(int tag) {
				return values.get(tag);
			}

			public String[] resolveStrings(int tag) {
				// An absent tag gives null rather than an empty array; a present one gives a
				// one-element array.
				return values.get(tag) == null ? null : new String[] { values.get(tag) };
			}

			public Attributes resolveStringEnhanced(int[] tagList, int index) {
				return null;
			}
		}, null);
	}

	/** A study with the given relevant priors and display sets. */
	private static Pair<IStudyContainer, List<IEvaluationContext>> study(int priors, IEvaluationContext... displaySets) {
		// Answers getRelevantPriorCount with the given number. Every boolean method returns false,
		// because a proxy returning null for a primitive return type throws a
		// NullPointerException. Every other method returns null.
		IStudyContainer container = (IStudyContainer) Proxy.newProxyInstance(IStudyContainer.class.getClassLoader(),
				new Class<?>[] { IStudyContainer.class }, (proxy, method, args) -> {
					if (method.getName().equals("getRelevantPriorCount")) {
						return priors;
					}
					return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
				});
		List<IEvaluationContext> list = new ArrayList<>();
		for (IEvaluationContext ds : displaySets) {
			list.add(ds);
		}
		return Pair.of(container, list);
	}

	private static boolean applies(HangingProtocol hp, Pair<IStudyContainer, List<IEvaluationContext>> study) {
		return HangingRuntimeManager.checkApplicability(hp.getHangingApplicability(), study, hp);
	}

	@Test
	void rulesAreOredAndTheirDescriptorsAnded() {
		// The protocol applies on CT, or on MR together with Head.
		HangingProtocol hp = protocol(rule(ct), rule(mr, head));

		// CT CHEST meets the first rule, since that rule does not look at body part.
		assertTrue(applies(hp, study(0, displaySet("CT", "CHEST"))));
		assertTrue(applies(hp, study(0, displaySet("MR", "HEAD"))));
		// MR KNEE fails Head in the second rule and is not CT, so neither rule holds.
		assertFalse(applies(hp, study(0, displaySet("MR", "KNEE"))));
		// one matching display set is enough
		assertTrue(applies(hp, study(0, displaySet("US", "ABDOMEN"), displaySet("CT", "CHEST"))));
		// A study with no display sets matches nothing. A null study, on the next line, gives
		// false rather than an exception.
		assertFalse(applies(hp, study(0)));
		assertFalse(applies(hp, null));
	}

	@Test
	void emptyRulesUnknownDescriptorsAndMissingPriorsDoNotApply() {
		// A rule with no descriptors does not apply, even to a display set that other rules would
		// match.
		assertFalse(applies(protocol(rule()), study(0, displaySet("CT", "CHEST"))));

		Descriptor removed = new Descriptor();
		// This ID is never registered, so the reference cannot be resolved.
		removed.setId(Long.valueOf(-42));
		HangingCondition dangling = new HangingCondition();
		// kept unresolved, as when a protocol file is read
		AbstractReferencedDescriptorsContainer.ignoreUnregisteredDescriptors = false;
		try {
			dangling.addReferencedDescriptor(new ReferencedDescriptor(removed));
		} finally {
			// Set back to true whatever happens, because the flag is static and shared with the
			// other tests.
			AbstractReferencedDescriptorsContainer.ignoreUnregisteredDescriptors = true;
		}
		// An unresolved reference makes its rule fail rather than pass by default.
		assertFalse(applies(protocol(dangling), study(0, displaySet("CT", "CHEST"))));

		HangingProtocol withPriors = protocol(rule(ct));
		withPriors.setUsePriors(UsePriors.FIRST_X_PRIORS);
		withPriors.setNumberOfPriors(Integer.valueOf(2));
		// FIRST_X_PRIORS with 2 needs at least two relevant priors: one fails, and two are enough
		// on the next line.
		assertFalse(applies(withPriors, study(1, displaySet("CT", "CHEST"))));
		assertTrue(applies(withPriors, study(2, displaySet("CT", "CHEST"))));
	}
}
