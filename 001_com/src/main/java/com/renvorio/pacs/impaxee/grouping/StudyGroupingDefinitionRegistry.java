/*
 * Process-wide holder of the grouping definitions, read once from configuration when the class is
 * initialised. Readers see the loaded list; editors obtain a single shared modifiable copy, and
 * saving writes that copy to configuration and discards it.
 */
package com.renvorio.pacs.impaxee.grouping;

public class StudyGroupingDefinitionRegistry implements IStudyGroupingDefinitionRegistry {
	
	private static final StudyGroupingDefinitionRegistry INSTANCE = new StudyGroupingDefinitionRegistry();
	
	private final StudyGroupingDefinitions loadedDefinitions;
	private StudyGroupingDefinitionCollection modifiedDefinitions;
	
	private StudyGroupingDefinitionRegistry() {
		this.loadedDefinitions = StudyGroupingDefinitions.loadFromConfig();
	}
	
	public static StudyGroupingDefinitionRegistry getInstance() {
		return INSTANCE;
	}
	
	@Override
	public Iterable<? extends IStudyGroupingDefinition> getDefinitions() {
		return loadedDefinitions;
	}
	
	@Override
	public boolean isEmpty() {
		return loadedDefinitions.isEmpty();
	}
	
	public synchronized IStudyGroupingDefinitionCollection getViewForModification() {
		if (modifiedDefinitions == null) {
			modifiedDefinitions = new StudyGroupingDefinitionCollection(loadedDefinitions);
		}
		return modifiedDefinitions;
	}
	
	/**
	 * Saving leaves loadedDefinitions as it was, so getDefinitions keeps returning the startup
	 * list and the next view is copied afresh from it.
	 */
	public synchronized void saveIfModified() {
		if (modifiedDefinitions != null) {
			modifiedDefinitions.saveToConfig();
			modifiedDefinitions = null;
		}
	}
	
	@Override
	public String toString() {
		return loadedDefinitions.toString();
	}
}
