/*
 * Finds the path dumpers registered under one Eclipse extension point and keeps them in a list
 * built when the eager singleton is constructed. Callers read that list through the getter. Lookup
 * runs only in the constructor, so extensions registered later are not picked up.
 */
package com.renvorio.pacs.data.dicom.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestDataDumperFactory {
	
    public static final String TEST_DATA_DUMPER_EXTENSION_POINT_ID = "com.renvorio.pacs.data.dicom.TestDataDumper";
    
    private final static Logger LOGGER = LoggerFactory.getLogger(TestDataDumperFactory.class);

    private List<IFilePathDumper> testDataDumperExtensions;
    
    private static final TestDataDumperFactory instance = new TestDataDumperFactory();
    
    public static TestDataDumperFactory getInstance() {
    	return instance;
    }
    
    public TestDataDumperFactory() {
    	initAllTestDataDumpers();
    }

    public List<IFilePathDumper> getTestDataDumpers(){
    	return this.testDataDumperExtensions;
    }
    
    private void initAllTestDataDumpers() {
    	// Created before the lookup, so the getter returns an empty list rather than null if
    	// loading fails.
    	this.testDataDumperExtensions = new ArrayList<IFilePathDumper>();
    	try {
            IConfigurationElement[] configurationElementsFor = Platform.getExtensionRegistry().getConfigurationElementsFor(
                TEST_DATA_DUMPER_EXTENSION_POINT_ID);
            for (IConfigurationElement element : configurationElementsFor) {
            	// Instantiates the class named in each element's class attribute; objects not
            	// implementing the interface are skipped without logging.
            	Object obj = element.createExecutableExtension("class"); //$NON-NLS-1$
                if (obj instanceof IFilePathDumper) {
                	testDataDumperExtensions.add((IFilePathDumper) obj);
                }
            }
        }
        catch (CoreException e) {
            LOGGER.error("Can not instantiate Extension of ExtensionPoint: " + TEST_DATA_DUMPER_EXTENSION_POINT_ID, e);
        }
    }

}
