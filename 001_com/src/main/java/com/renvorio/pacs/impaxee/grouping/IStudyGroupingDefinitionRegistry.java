/*
 * Read access to the grouping definitions currently in effect.
 */
package com.renvorio.pacs.impaxee.grouping;

public interface IStudyGroupingDefinitionRegistry {

	Iterable<? extends IStudyGroupingDefinition> getDefinitions();
	
	boolean isEmpty();
}
