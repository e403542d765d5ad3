/*
 * Groups one or more DisplaySetConditionRule objects for a display set. The first rule is the
 * primary one: the name and descriptor accessors read and write it, while rules after it travel as
 * one '|'-joined string through getAdditionalDescriptors and setAdditionalDescriptors. The
 * constructor seeds that first rule, so the accessors work until removeRule empties the list;
 * after that, getters return null and setters do nothing.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class DisplaySetCondition extends AbstractIntermediateXMLElement {
        
	private static final String CONDITION_SEPARATOR = "|";
	private static final Pattern CONDITION_SEPARATOR_PATTERN = Pattern.compile(Pattern.quote(CONDITION_SEPARATOR));
	
	/**
	 * Set only at runtime and not copied by clone.
	 */
	private IDisplaySet baseDisplaySet;
	private final List<DisplaySetConditionRule> rules = new ArrayList<DisplaySetConditionRule>();

	public DisplaySetCondition() {
		super();
		rules.add(new DisplaySetConditionRule());
	}

	public void runtimeSetBaseDisplaySet(final IDisplaySet displaySet) {
		baseDisplaySet = displaySet;
	}

	public IDisplaySet baseDisplaySet() {
		return baseDisplaySet;
	}

	public String getName() {
		if (rules.isEmpty()) {
			return null;
		} else {
			return rules.get(0).getName();
		}
	}
	
	public void setName(final String name) {
		if (!rules.isEmpty()) {
			rules.get(0).setName(name);
		}
	}
	
	public final ReferencedDescriptor getReferencedDescriptor(final int index) {
		if (rules.isEmpty()) {
			return null;
		} else {
			return rules.get(0).getReferencedDescriptor(index);
		}
	}

	public void addReferencedDescriptor(ReferencedDescriptor referencedDescriptor) {
		if (!rules.isEmpty()) {
			rules.get(0).addReferencedDescriptor(referencedDescriptor);
		}
	}

	public List<DisplaySetConditionRule> rules() {
		return rules;
	}

	public DisplaySetConditionRule createRule(String name) {
		DisplaySetConditionRule rule = new DisplaySetConditionRule();
		rule.setName(name);
		rules.add(rule);
		return rule;
	}
	
	public void removeRule(int ruleIndexToRemove) {
		rules.remove(ruleIndexToRemove);
	}
	
	public boolean hasNoConditions() {
		return rules.isEmpty() || rules.stream().allMatch(rule -> rule.referencedDescriptorList().isEmpty());
	}

	public String getAdditionalDescriptors() {
		// Example: a second rule named A with ids 1 and 2 and a third rule named B without ids
		// give "A_1#2|B_"; with only the primary rule the result is empty.
		return rules.stream()
			.skip(1)
			.map(DisplaySetConditionRule::toXMLAttribute)
			.collect(Collectors.joining(CONDITION_SEPARATOR));
	}

	/*
	 * Adds a rule for each '|'-separated entry, in the form written by
	 * getAdditionalDescriptors(), after the existing rules.
	 */
	public void setAdditionalDescriptors(String additionalDescriptorsString) {
		// An empty input still splits into one empty entry and so adds a rule with no name and no
		// ids; trailing empty entries are dropped by Pattern.split.
		for (String condition : CONDITION_SEPARATOR_PATTERN.split(additionalDescriptorsString)) {
			rules.add(new DisplaySetConditionRule(condition));
		}
	}
	
	@Override
	public DisplaySetCondition clone() {
		DisplaySetCondition clone = new DisplaySetCondition();
		// The constructor has already added a default rule; clearing it keeps the clone's rule
		// count equal to the source's.
		clone.rules.clear();
		for (DisplaySetConditionRule rule : rules) {
			clone.rules.add(rule.clone());
		}
		return clone;
	}

}
