/*
 * Holds the secondary-capture equipment attributes of a dataset at series level, copying them
 * between dcm4che Attributes and typed fields. Presence is decided by the ConversionType attribute
 * alone. readFrom turns its code string into a ConversionType constant and reads the six device
 * and format strings, and writeTo writes the constant as mandatory and the strings as optional.
 * The module is valid only while a conversion type is set, so a dataset whose code matches no
 * constant reads in as invalid.
 */
package com.renvorio.pacs.listtext.dicomobject.module.equipment;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Secondary Capture equipment module
 * 
 */
public class SCEquipmentModule extends AbstractModule {

	private String deviceID, deviceManufacturer, deviceManufacturerModelName, deviceSoftwareVersion;
	private String videoImageFormatAcquired, digitalImageFormatAcquired;

	/**
	 * Null after readFrom when the dataset's code matches no ConversionType constant, e.g. a
	 * lowercase "wsd", and isValid then returns false.
	 */
	private ConversionType conversionType;

	/**
	 * Series-level module, as passed to the base class.
	 */
	public SCEquipmentModule() {
		super(Level.Series);
	}

	@Override
	public boolean isValid() {
		// This is the sole validity rule, so the device and format strings may all be absent.
		return conversionType != null;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return ds.contains(Tag.ConversionType);
	}

	@Override
	public void readFrom(Attributes ds) {
		// Exact lookup via ConversionType.get: "DF" gives DigitizedFilm, and anything unlisted
		// gives null.
		conversionType = ConversionType.get(getString(ds, Tag.ConversionType));

		deviceID = getString(ds, Tag.SecondaryCaptureDeviceID);
		deviceManufacturer = getString(ds, Tag.SecondaryCaptureDeviceManufacturer);
		deviceManufacturerModelName = getString(ds, Tag.SecondaryCaptureDeviceManufacturerModelName);
		// Software versions are read here as one string with getString, unlike the array used in
		// the general equipment module.
		deviceSoftwareVersion = getString(ds, Tag.SecondaryCaptureDeviceSoftwareVersions);
		
		videoImageFormatAcquired = getString(ds, Tag.VideoImageFormatAcquired);
		digitalImageFormatAcquired = getString(ds, Tag.DigitalImageFormatAcquired);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(conversionType, ds, Tag.ConversionType, Type.Mandatory);

		set(deviceID, ds, Tag.SecondaryCaptureDeviceID, Type.Optional);
		set(deviceManufacturer, ds, Tag.SecondaryCaptureDeviceManufacturer, Type.Optional);
		set(deviceManufacturerModelName, ds, Tag.SecondaryCaptureDeviceManufacturerModelName, Type.Optional);
		set(deviceSoftwareVersion, ds, Tag.SecondaryCaptureDeviceSoftwareVersions, Type.Optional);
		set(videoImageFormatAcquired, ds, Tag.VideoImageFormatAcquired, Type.Optional);
		set(digitalImageFormatAcquired, ds, Tag.DigitalImageFormatAcquired, Type.Optional);
	}

	public ConversionType getConversionType() {
		return conversionType;
	}

	/**
	 * Setting null makes isValid return false.
	 */
	public void setConversionType(ConversionType conversionType) {
		this.conversionType = conversionType;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceManufacturerModelName() {
		return deviceManufacturerModelName;
	}

	public void setDeviceManufacturerModelName(String deviceManufacturerModelName) {
		this.deviceManufacturerModelName = deviceManufacturerModelName;
	}

	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
		this.deviceSoftwareVersion = deviceSoftwareVersion;
	}

	public String getDigitalImageFormatAcquired() {
		return digitalImageFormatAcquired;
	}

	public void setDigitalImageFormatAcquired(String digitalImageFormatAcquired) {
		this.digitalImageFormatAcquired = digitalImageFormatAcquired;
	}

	public String getVideoImageFormatAcquired() {
		return videoImageFormatAcquired;
	}

	public void setVideoImageFormatAcquired(String videoImageFormatAcquired) {
		this.videoImageFormatAcquired = videoImageFormatAcquired;
	}

}
