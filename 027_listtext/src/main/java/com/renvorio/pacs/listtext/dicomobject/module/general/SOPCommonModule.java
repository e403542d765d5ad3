/*
 * Holds the per-instance SOP common attributes at object level, copying them between dcm4che
 * Attributes and typed fields. containsModule and isValid both always return true, so this module
 * is treated as present in every dataset. readFrom reads the class and instance UIDs, the
 * character set, the creation date, time and creator UID, and the instance number. writeTo writes
 * the two UIDs, the character set and the instance number as mandatory and the creation fields as
 * optional. createReferencedSOP packages the current class and instance UIDs into a ReferencedSOP.
 */
package com.renvorio.pacs.listtext.dicomobject.module.general;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IInstanceIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * SOP common module
 * 
 */
public class SOPCommonModule extends AbstractModule implements IInstanceIdentifier {

	private String sopClassUID, specificCharacterSet, sopInstanceUID;
	/**
	 * Creation date and time are separate Date fields, each read from its own tag by getDate.
	 */
	private Date instanceCreationDate, instanceCreationTime;
	/**
	 * Boxed so it can be null, and exposed through the IInstanceIdentifier getter and setter.
	 */
	private Integer instanceNumber;
	private String instanceCreatorUID;

	public SOPCommonModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		// No attribute is checked, so even an unread module counts as valid.
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// SOP common module is mandatory
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		// Every field is reassigned, replacing any value set earlier through the setters.
		sopClassUID = getString(ds, Tag.SOPClassUID);
		sopInstanceUID = getString(ds, Tag.SOPInstanceUID);
		specificCharacterSet = getString(ds,Tag.SpecificCharacterSet);
		instanceCreationDate = getDate(ds, Tag.InstanceCreationDate);
		instanceCreationTime = getDate(ds, Tag.InstanceCreationTime);
		instanceCreatorUID = getString(ds, Tag.InstanceCreatorUID);
		instanceNumber = getInteger(ds, Tag.InstanceNumber);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(sopClassUID, ds, Tag.SOPClassUID, Type.Mandatory);
		set(sopInstanceUID, ds, Tag.SOPInstanceUID, Type.Mandatory);
		set(specificCharacterSet, ds, Tag.SpecificCharacterSet, Type.Mandatory);
		set(instanceCreationDate, ds, Tag.InstanceCreationDate, Type.Optional);
		set(instanceCreationTime, ds, Tag.InstanceCreationTime, Type.Optional);
		set(instanceCreatorUID, ds, Tag.InstanceCreatorUID, Type.Optional);
		set(instanceNumber, ds, Tag.InstanceNumber, Type.Mandatory);
	}

	public ReferencedSOP createReferencedSOP() {
		// Uses the UIDs as they are at call time, so call it after readFrom or the UID setters.
		// Later reassignment of the fields does not affect the returned object.
		return new ReferencedSOP(sopClassUID, sopInstanceUID);
	}

	public String getSOPClassUID() {
		return sopClassUID;
	}

	public String getSOPInstanceUID() {
		return sopInstanceUID;
	}

	public String getSpecificCharacterSet() {
		return specificCharacterSet;
	}

	public void setSOPClassUID(String sopClassUID) {
		this.sopClassUID = sopClassUID;
	}

	public void setSOPInstanceUID(String sopInstanceUID) {
		this.sopInstanceUID = sopInstanceUID;
	}

	public void setSpecificCharacterSet(String specificCharacterSet) {
		this.specificCharacterSet = specificCharacterSet;
	}

	public Date getInstanceCreationDate() {
		return instanceCreationDate;
	}

	public Date getInstanceCreationTime() {
		return instanceCreationTime;
	}

	@Override
	public Integer getInstanceNumber() {
		return instanceNumber;
	}

	@Override
	public void setInstanceNumber(Integer instanceNumber) {
		this.instanceNumber = instanceNumber;
	}

	public void setInstanceCreationDate(Date instanceCreationDate) {
		this.instanceCreationDate = instanceCreationDate;
	}

	public void setInstanceCreationTime(Date instanceCreationTime) {
		this.instanceCreationTime = instanceCreationTime;
	}

	public String getInstanceCreatorUID() {
		return instanceCreatorUID;
	}

	public void setInstanceCreatorUID(String instanceCreatorUID) {
		this.instanceCreatorUID = instanceCreatorUID;
	}

}
