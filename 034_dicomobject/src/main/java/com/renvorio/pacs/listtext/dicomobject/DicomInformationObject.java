/*
 * Adds SOP identity on top of the module container. Both init and setModule keep references to the
 * SOP Common module and to a module implementing the instance identifier interface, and the SOP
 * UID getters and setters delegate to that cached module.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.listtext.dicomobject.interfaces.IInstanceIdentifier;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IInstanceRef;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;

import org.dcm4che3.data.Attributes;

public class DicomInformationObject extends BasicInformationObject implements IInstanceRef {

    protected SOPCommonModule sopCommon;
    private IInstanceIdentifier instanceIdentifier;

	public DicomInformationObject(Class<? extends IModule>[] moduleClasses, Attributes ds) {
		super(moduleClasses, ds);
	}

	public DicomInformationObject(Class<? extends IModule>[] moduleClasses) {
		super(moduleClasses);
	}

	public DicomInformationObject() {
	}

	@Override
	protected void init(boolean init) {
		super.init(init);

			// Looked up by exact class key, whereas setModule below matches by instanceof, so a
			// subclass of SOPCommonModule gets cached only when it passes through setModule.
			sopCommon = getModule(SOPCommonModule.class);
			instanceIdentifier = getObject(IInstanceIdentifier.class);
	}
	
	@Override
	public synchronized void setModule(IModule m) {
		// Also reached from the ModuleContainer constructor for each initial module, so the caches
		// fill during construction too.
		super.setModule(m);
		
		if(m instanceof SOPCommonModule)
			sopCommon = (SOPCommonModule)m;
		if(m instanceof IInstanceIdentifier)
			instanceIdentifier = (IInstanceIdentifier)m;
	}

	public SOPCommonModule getSOPCommon() {
		return sopCommon;
	}
	
	public String getSOPClassUID() {
		// Throws NullPointerException when no SOP Common module has been cached.
		return sopCommon.getSOPClassUID();
	}
	
	public String getSOPInstanceUID() {
		return sopCommon.getSOPInstanceUID();
	}
	
	public void setSOPClassUID(String sopClassUID) {		
		sopCommon.setSOPClassUID(sopClassUID);
	}

	public void setSOPInstanceUID(String sopInstanceUID) {
		sopCommon.setSOPInstanceUID(sopInstanceUID);
	}

	public IInstanceIdentifier getInstanceIdentifier() {
		return this.instanceIdentifier;
	}
}
