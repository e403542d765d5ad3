/*
 * Bundle activator that initializes dcm4che3 first and then applies the program's log
 * configuration when the bundle starts; stopping the bundle does nothing.
 */
package com.renvorio.pacs.login;

import com.renvorio.pacs.thirdparty.dcm4che3.Dcm4Che3Initializer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
    	Dcm4Che3Initializer.init();
    	// log4j gets the program's log configuration before anything logs
    	new PacsLogConfiguration().applyConfiguration();
    }

    @Override
    public void stop(BundleContext context) throws Exception {

    }

}
