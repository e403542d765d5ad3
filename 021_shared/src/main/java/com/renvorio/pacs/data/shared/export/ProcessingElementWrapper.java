package com.renvorio.pacs.data.shared.export;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * wrapper for data processors, uses lazy initialization to create the data processor only when needed.<br/>
 * contains references to the {@link IConfigurationElement} with additional meta information<br/>
 * and descriptions of the processors input and output dataTypes for better information and UI querying (e.g. popup
 * menus, buttons and the like)
 */
class ProcessingElementWrapper {

    /**
     * the {@link IProcessingElement}'s name
     */
    public final String name;
    /**
     * {@link IProcessingElement}'s input dataType as defined in the dataType extension point
     */
    public final String inputType;
    /**
     * {@link IProcessingElement}'s output dataType as defined in the dataType extension point
     */
    public final String outputType;

    private final IConfigurationElement provider;

    /**
     * @param provider
     *            the {@link IProcessingElement}'s configuration element
     */
    public ProcessingElementWrapper(String name, String inputType, String outputType, IConfigurationElement provider) {
        this.name = name;
        // An empty type attribute is stored as null so callers only test for null to find an
        // undeclared type.
        if (inputType != null && inputType.length() == 0) {
            inputType = null;
        }
        this.inputType = inputType;
        if (outputType != null && outputType.length() == 0) {
            outputType = null;
        }
        this.outputType = outputType;
        this.provider = provider;
    }

    /**
     * @return a new instance of the contained element's processor
     * @throws CoreException
     *             if a new instance cannot be created (exception arising from
     *             {@link IConfigurationElement#createExecutableExtension}
     */
    public IProcessingElement createProcessor() throws CoreException {
        // Every call builds a new processor from the "class" attribute; nothing is cached here.
        return (IProcessingElement) provider.createExecutableExtension("class");
    }

}
