/*
 * Holds the ordered display set conditions of one screen in a conditional hanging, with
 * bounds-checked lookup, a count, removal by equals and a read-only view. clone builds an
 * independent list by cloning each condition.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConditionalHangingScreen extends AbstractIntermediateXMLElement {

	private ArrayList<DisplaySetCondition> displaySetConditions = new ArrayList<DisplaySetCondition>();

	public ConditionalHangingScreen() {
		super();
	}

	public DisplaySetCondition getDisplaySetCondition(final int i) {
		// Indices outside 0 to size-1 give null.
		if (i >= 0 && i < displaySetConditions.size()) {
			return displaySetConditions.get(i);
		}
		return null;
	}

	public int runtimeGetDisplaySetConditionCount() {
		return displaySetConditions != null ? displaySetConditions.size() : 0;
	}

	public void addDisplaySetCondition(final DisplaySetCondition displaySetSelection) {
		displaySetConditions.add(displaySetSelection);
	}

	public void clear() {
		displaySetConditions.clear();
	}

	@Override
	public ConditionalHangingScreen clone() {
		ConditionalHangingScreen clone = new ConditionalHangingScreen();
		for (DisplaySetCondition displaySetCondition : displaySetConditions) {
			clone.displaySetConditions.add(displaySetCondition.clone());
		}
		return clone;
	}

	public void removeDisplaySetCondition(final DisplaySetCondition displaySetCondition) {
		// Removes the first entry equal to the argument; it has no effect if none is found.
		displaySetConditions.remove(displaySetCondition);
	}

	public List<DisplaySetCondition> displaySetConditions() {
		// Unmodifiable view, so changes made through add, remove or clear show through it.
		return Collections.unmodifiableList(displaySetConditions);
	}

}
