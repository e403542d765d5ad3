/*
 * Holds the hanging conditions under which a hanging applies, with bounds-checked lookup, a
 * read-only view, and removal by object or by index; clone clones each condition.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HangingApplicability extends AbstractIntermediateXMLElement {

	private List<HangingCondition> hangingConditions = new ArrayList<HangingCondition>();

	public HangingApplicability() {
		super();
	}

	public void addHangingCondition(final HangingCondition hangingCondition) {
		if (hangingCondition != null) {
			hangingConditions.add(hangingCondition);
		}
	}

	public HangingCondition getHangingCondition(final int index) {
		// Out-of-range indices give null.
		if (index >= 0 && index < hangingConditions.size()) {
			return hangingConditions.get(index);
		}
		return null;
	}

	public List<HangingCondition> hangingConditions() {
		return Collections.unmodifiableList(hangingConditions);
	}

	public void clearHangingConditions() {
		hangingConditions.clear();
	}

	public boolean removeHangingCondition(final HangingCondition hangingCondition) {
		// Removes the first equal entry and reports whether one was found.
		return hangingConditions.remove(hangingCondition);
	}

	@Override
	public HangingApplicability clone() {
		HangingApplicability clone = new HangingApplicability();
		for (HangingCondition hangingCondition : hangingConditions) {
			clone.addHangingCondition(hangingCondition.clone());
		}
		return clone;
	}

	public void removeHangingCondition(final int index) {
		// Unlike the lookup, an out-of-range index here throws IndexOutOfBoundsException.
		hangingConditions.remove(index);
	}

}
