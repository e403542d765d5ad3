package com.renvorio.pacs.impaxee.hanging.model.xml;

/**
 * One rule of a hanging protocol's applicability: the protocol applies when the conditions of
 * all its referenced descriptors are met.
 */
public class HangingCondition extends AbstractCondition {

	public HangingCondition() {
		super();
	}

	@Override
	public HangingCondition clone() {
		// A deep copy: every condition and referenced descriptor is cloned, so changing the copy
		// leaves the original untouched.
		HangingCondition clone = new HangingCondition();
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
