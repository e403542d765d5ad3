/*
 * Implemented by objects that refer to descriptors by id; exportDescriptors reads these ids.
 */
package com.renvorio.pacs.impaxee.descriptors;

import java.util.Collection;

public interface IDescriptorIDReference {
	public Collection<Long> referencedDescriptorIDs();
}
