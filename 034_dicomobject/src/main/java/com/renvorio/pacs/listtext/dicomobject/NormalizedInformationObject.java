/*
 * Information object with no behaviour beyond DicomInformationObject; both constructors pass the
 * module classes, and optionally a dataset, straight to the parent.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.listtext.dicomobject.module.IModule;

import org.dcm4che3.data.Attributes;

public class NormalizedInformationObject extends DicomInformationObject {

	public NormalizedInformationObject(Class<? extends IModule>[] moduleClasses, Attributes ds) {
		super(moduleClasses, ds);
	}
	
	public NormalizedInformationObject(Class<? extends IModule>[] moduleClasses) {
		super(moduleClasses);
	}
}
