/*
 * Holds a set of modules built from the given module classes and optionally filled from a dataset.
 * Every constructor except the no-argument one then calls the init hook, so subclasses can look up
 * and cache the modules they need.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;

public class BasicInformationObject extends ModuleContainer implements Cloneable {

	private static final ALogger log = ALogger.getLogger(BasicInformationObject.class);
	
	public BasicInformationObject() {
		}
	
	public BasicInformationObject(Class<? extends IModule>[] moduleClasses) {
		super(moduleClasses);
		init(true);
		}
	
	/**
	 * Creates the BasicInformationObject filled with content of the dataset. 
	 */
	public BasicInformationObject(Class<? extends IModule>[] moduleClasses, Attributes ds) {
		super(moduleClasses);
		if(ds!=null)
			fromDataset(ds);
		
		init(false);
		
	}
	
	
	/**
	 * Empty hook. The shown subclasses override it to refresh their cached module references,
	 * calling super first.
	 */
	protected void init(boolean init) {
		
	}

	@Override
	public Object clone() {
		BasicInformationObject bio = null;
		try {
			bio = (BasicInformationObject) super.clone();
			for(IModule m: getModules())
				bio.setModule((IModule)m.clone());
			bio.init(false);
		} catch(Exception e) {
			log.error(null, e);
		}
		return bio;
	}

}
