/*
 * A condition rule that converts to and from a compact string: the name, an underscore, then the
 * referenced descriptor ids joined by '#'. The parsing constructor reads the form that
 * toXMLAttribute writes, and clone copies the name, the cached conditions and the descriptors,
 * each through its own clone.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class DisplaySetConditionRule extends AbstractCondition {

	private static final char NAME_SEPARATOR = '_';
	private static final String DESCRIPTOR_SEPARATOR = "#";

	private static final Pattern NAME_SEPARATOR_PATTERN = createPattern(NAME_SEPARATOR); 
	private static final Pattern DESCRIPTOR_SEPARATOR_PATTERN = Pattern.compile(Pattern.quote(DESCRIPTOR_SEPARATOR));
	
	public DisplaySetConditionRule() {
		super();
	}
	
	public DisplaySetConditionRule(String rule) {
		super();
		// The separator is quoted, so '_' is matched literally; the last '_' separates the name
		// from the ids, so a name may itself contain '_'.
		int separatorIndex = rule.lastIndexOf(NAME_SEPARATOR);
		// Example: "Left_CT_12#34" splits at the last '_' into name "Left_CT" and ids "12#34",
		// giving descriptors 12 and 34. Without any '_', the whole string becomes the name part.
		String[] parts = separatorIndex < 0 ? NAME_SEPARATOR_PATTERN.split(rule)
			: new String[] { rule.substring(0, separatorIndex), rule.substring(separatorIndex + 1) };
		// A blank name part, as in "_12", leaves the name unset.
		if (StringUtils.isNotBlank(parts[0])) {
			setName(parts[0]);
		}
		
		if (parts.length > 1 && !parts[1].isEmpty()) {
			String[] descriptors = DESCRIPTOR_SEPARATOR_PATTERN.split(parts[1]);
			
			for (String descriptor : descriptors) {
				ReferencedDescriptor referencedDescriptor = new ReferencedDescriptor();
				// A non-numeric id throws NumberFormatException out of the constructor.
				referencedDescriptor.setId(Long.parseLong(descriptor));
				addReferencedDescriptor(referencedDescriptor);
			}
		}
	}

	private static Pattern createPattern(char character) {
		return Pattern.compile(Pattern.quote(Character.toString(character))); 
	}

	public String toXMLAttribute() {
		StringBuilder stringBuilder = new StringBuilder();
		String name = getName();
		if (name != null) {
			stringBuilder.append(name);
		}
		// The separator is always written, so a null name gives "_12" and a rule without ids ends
		// in '_'; both parse back to the same state.
		stringBuilder.append(NAME_SEPARATOR);
		
		stringBuilder.append(referencedDescriptorList().stream()
			.map(ReferencedDescriptor::getId)
			.map(Object::toString)
			.collect(Collectors.joining(DESCRIPTOR_SEPARATOR)));

		return stringBuilder.toString();
	}
	
	@Override
	public DisplaySetConditionRule clone() {
		// The name is copied into the clone.
		DisplaySetConditionRule clone = new DisplaySetConditionRule();
		clone.setName(getName());
		for (Condition condition : cachedConditions) {
			clone.cachedConditions.add(condition.clone());
		}
		for (ReferencedDescriptor referencedDescriptor : referencedDescriptors) {
			clone.referencedDescriptors.add(referencedDescriptor.clone());
		}
		return clone;
	}

}
