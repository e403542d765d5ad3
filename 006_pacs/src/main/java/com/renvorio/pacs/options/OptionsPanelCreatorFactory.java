/*
 * Discovers every contribution to the options-panel extension point through the Eclipse extension
 * registry. It instantiates each contribution's "class" attribute as an IOptionsPanelCreator and
 * keeps the creators in one list, sorted by descending sorting priority. Loading runs once, in the
 * private constructor, while the class initializes its singleton, so the registry must be
 * available by then.
 */
package com.renvorio.pacs.options;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * A factory which loads all implemented extension to the OptionsView ("com.renvorio.pacs.core.shared.OptionsPanelCreator").
 */
public class OptionsPanelCreatorFactory {

    private static final String EXTENSION_POINT = "com.renvorio.pacs.core.shared.OptionsPanelCreator";
    private final List<IOptionsPanelCreator> creators = new ArrayList<IOptionsPanelCreator>();
    /**
     * Built eagerly during class initialization, so a loading failure surfaces when the class is
     * first used.
     */
    private static final OptionsPanelCreatorFactory INSTANCE = new OptionsPanelCreatorFactory();

    /**
     * Returns the singleton instance.
     * 
     * @return The instance.
     */
    public static OptionsPanelCreatorFactory getInstance() {
        return INSTANCE;
    }
    
    /**
     *  All extensions found to the OptionsPanelCreator.
     *  @return A list with all extensions known to iSYS.
     */
    public List<IOptionsPanelCreator> getOptionsPanelCreators(){
    	// Returns the internal list itself, so callers share its sorted order and any change they
    	// make to it.
    	return creators;
    }
    
    private OptionsPanelCreatorFactory() {
        loadExtensions(EXTENSION_POINT);
    }

    private void loadExtensions(String extensionPointId){
        IConfigurationElement[] configurationElements = 
            Platform.getExtensionRegistry().getConfigurationElementsFor(extensionPointId);

        for (IConfigurationElement configElement : configurationElements) {
        	try {
				IOptionsPanelCreator creator = (IOptionsPanelCreator) configElement.createExecutableExtension("class");
				creators.add(creator);
			} catch (CoreException e) {
				// One failing contribution aborts the whole load. A class that is not an
				// IOptionsPanelCreator fails with a ClassCastException instead.
				throw new RuntimeException(e);
			}
        }
        
        // Higher priority comes first: for priorities 10 and 3 the comparator gives 3 - 10 = -7,
        // placing 10 ahead.
        Collections.sort(creators, (o1,o2) -> o2.getSortingPriority() - o1.getSortingPriority());
        }
}
