/*
 * An object-level module that identifies a presentation state: instance number, label,
 * description, creation date and time, and creator's name. It declares itself a specialization of
 * SOPCommonModule. containsModule tests the separate creation date and creation time tags.
 * readFrom and writeTo use dcm4che's combined date-and-time tag key, which joins the two into one
 * Date.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationStateIdentificationModule extends AbstractModule {
	
	/**
	 * The instance number is an Integer rather than an int, so it is null when getInteger finds no
	 * value.
	 */
	private Integer instanceNumber;
	private String contentLabel;
	private String contentDescription;
	private Date presentationCreationDateTime;
	private String contentCreatorsName;
	
	@Override
	public Class<? extends IModule>[] specializationOf() {
		return new Class[]{SOPCommonModule.class};
	}
	
	public PresentationStateIdentificationModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// All four tags must be present. ContentDescription and ContentCreatorName are not
		// required here, even though writeTo always writes them.
		return ds.contains(Tag.InstanceNumber) && 
				ds.contains(Tag.ContentLabel) && 
				ds.contains(Tag.PresentationCreationDate) && 
				ds.contains(Tag.PresentationCreationTime);
	}

	@Override
	public void readFrom(Attributes ds) {
		instanceNumber = getInteger(ds, Tag.InstanceNumber);
		contentLabel = getString(ds, Tag.ContentLabel);
		contentDescription = getString(ds, Tag.ContentDescription);
		// getDate with the combined key reads the date and time tags together into one Date, or
		// null when they are absent.
		presentationCreationDateTime = ds.getDate(Tag.PresentationCreationDateAndTime);
		contentCreatorsName = getString(ds, Tag.ContentCreatorName);
	}

	/**
	 * The label, instance number and creation date-time are Mandatory. The description and creator
	 * name are MandatoryOrEmpty, so these two are written even when they are null.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(instanceNumber, ds, Tag.InstanceNumber, Type.Mandatory);
		set(contentLabel, ds, Tag.ContentLabel, Type.Mandatory);
		set(contentDescription, ds, Tag.ContentDescription, Type.MandatoryOrEmpty);
		set(presentationCreationDateTime, ds, Tag.PresentationCreationDateAndTime, Type.Mandatory);
		set(contentCreatorsName, ds, Tag.ContentCreatorName, Type.MandatoryOrEmpty);
	}

	public String getContentCreatorsName() {
		return contentCreatorsName;
	}
	public String getContentDescription() {
		return contentDescription;
	}
	public String getContentLabel() {
		return contentLabel;
	}
	public Integer getInstanceNumber() {
		return instanceNumber;
	}
	public Date getPresentationCreationDateTime() {
		return presentationCreationDateTime;
	}

	public void setContentCreatorsName(String contentCreatorsName) {
		this.contentCreatorsName = contentCreatorsName;
	}
	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}
	public void setContentLabel(String contentLabel) {
		this.contentLabel = contentLabel;
	}
	public void setInstanceNumber(Integer instanceNumber) {
		this.instanceNumber = instanceNumber;
	}
	public void setPresentationCreationDateTime(Date presentationCreationDateTime) {
		this.presentationCreationDateTime = presentationCreationDateTime;
	}
	
}
