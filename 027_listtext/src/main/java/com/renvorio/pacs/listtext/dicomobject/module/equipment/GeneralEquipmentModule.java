/*
 * Holds the general equipment attributes of a DICOM dataset at series level and copies them
 * between a dcm4che Attributes object and typed fields. The module counts as present only when the
 * dataset carries a Manufacturer attribute. readFrom then fills every field through the inherited
 * typed getters, and writeTo puts them back, marking Manufacturer as mandatory-or-empty and all
 * others optional. Getters return whatever readFrom or the setters last stored. Manufacturer,
 * model name and software versions are also exposed through IManufacturerInfo.
 */
package com.renvorio.pacs.listtext.dicomobject.module.equipment;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * General equipment module
 */
public class GeneralEquipmentModule extends AbstractModule implements IManufacturerInfo {

	/**
	 * The only attribute whose presence decides containsModule, and the only one written as
	 * mandatory-or-empty rather than optional.
	 */
	private String manufacturer;
	private String institutionName, stationName, institutionalDepartmentName, institutionAddress;
	private String manufacturerModelName, deviceSerialNumber;
	/**
	 * Read with the multi-value getter getStrings, unlike the single-string fields above.
	 */
	private String[] softwareVersions;
	private Double spatialResolution;
	/**
	 * Calibration date and time are kept as two separate Date fields, each read from its own tag
	 * with getDate.
	 */
	private Date dateOfLastCalibration, timeOfLastCalibration;

	/**
	 * Boxed, so it can hold null, which a primitive int could not.
	 */
	private Integer pixelPaddingValue;

	/**
	 * Registers the module at series level with the base class.
	 */
	public GeneralEquipmentModule() {
		super(Level.Series);
	}

	@Override
	public boolean isValid() {
		// No attribute is required here, so any state, including all fields null, counts as valid.
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Only Manufacturer is checked, so a dataset with institution or station data but no
		// Manufacturer is treated as lacking this module.
		return ds.contains(Tag.Manufacturer);
	}

	@Override
	public void readFrom(Attributes ds) {
		// Every field is reassigned from the dataset, so values set earlier through setters are
		// replaced on each call.
		manufacturer = getString(ds, Tag.Manufacturer);
		institutionName = getString(ds, Tag.InstitutionName);
		institutionAddress = getString(ds, Tag.InstitutionAddress);
		stationName = getString(ds, Tag.StationName);
		institutionalDepartmentName = getString(ds, Tag.InstitutionalDepartmentName);
		manufacturerModelName = getString(ds, Tag.ManufacturerModelName);
		deviceSerialNumber = getString(ds, Tag.DeviceSerialNumber);
		softwareVersions = getStrings(ds, Tag.SoftwareVersions);
		spatialResolution = getDouble(ds, Tag.SpatialResolution);
		dateOfLastCalibration = getDate(ds, Tag.DateOfLastCalibration);
		timeOfLastCalibration = getDate(ds, Tag.TimeOfLastCalibration);
		pixelPaddingValue = getInteger(ds, Tag.PixelPaddingValue);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(manufacturer, ds, Tag.Manufacturer, Type.MandatoryOrEmpty);
		set(institutionName, ds, Tag.InstitutionName, Type.Optional);
		set(institutionAddress, ds, Tag.InstitutionAddress, Type.Optional);
		set(stationName, ds, Tag.StationName, Type.Optional);
		set(institutionalDepartmentName, ds, Tag.InstitutionalDepartmentName, Type.Optional);
		set(manufacturerModelName, ds, Tag.ManufacturerModelName, Type.Optional);
		set(deviceSerialNumber, ds, Tag.DeviceSerialNumber, Type.Optional);
		set(softwareVersions, ds, Tag.SoftwareVersions, Type.Optional);
		set(spatialResolution, ds, Tag.SpatialResolution, Type.Optional);
		set(dateOfLastCalibration, ds, Tag.DateOfLastCalibration, Type.Optional);
		set(timeOfLastCalibration, ds, Tag.TimeOfLastCalibration, Type.Optional);
		set(pixelPaddingValue, ds, Tag.PixelPaddingValue, Type.Optional);
	}

	public Date getDateOfLastCalibration() {
		return dateOfLastCalibration;
	}

	public String getDeviceSerialNumber() {
		return deviceSerialNumber;
	}

	public String getInstitutionAddress() {
		return institutionAddress;
	}

	public String getInstitutionalDepartmentName() {
		return institutionalDepartmentName;
	}

	public String getInstitutionName() {
		return institutionName;
	}

	@Override
	public String getManufacturer() {
		return manufacturer;
	}

	@Override
	public String getManufacturerModelName() {
		return manufacturerModelName;
	}

	public Integer getPixelPaddingValue() {
		return pixelPaddingValue;
	}

	@Override
	public String[] getSoftwareVersions() {
		// Returns the stored array itself, so changes the caller makes to its elements also change
		// what writeTo emits.
		return softwareVersions;
	}

	public Double getSpatialResolution() {
		return spatialResolution;
	}

	public String getStationName() {
		return stationName;
	}

	public Date getTimeOfLastCalibration() {
		return timeOfLastCalibration;
	}

	public void setDateOfLastCalibration(Date dateOfLastCalibration) {
		this.dateOfLastCalibration = dateOfLastCalibration;
	}

	public void setDeviceSerialNumber(String deviceSerialNumber) {
		this.deviceSerialNumber = deviceSerialNumber;
	}

	public void setInstitutionAddress(String institutionAddress) {
		this.institutionAddress = institutionAddress;
	}

	public void setInstitutionalDepartmentName(String institutionalDepartmentName) {
		this.institutionalDepartmentName = institutionalDepartmentName;
	}

	public void setInstitutionName(String institutionName) {
		this.institutionName = institutionName;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}
	
	public void setManufacturerModelName(String manufacturerModelName) {
		this.manufacturerModelName = manufacturerModelName;
	}

	public void setPixelPaddingValue(Integer pixelPaddingValue) {
		this.pixelPaddingValue = pixelPaddingValue;
	}

	/**
	 * Stores the caller's array by reference, so later changes to it show up in this module.
	 */
	public void setSoftwareVersions(String[] softwareVersions) {
		this.softwareVersions = softwareVersions;
	}

	public void setSpatialResolution(Double spatialResolution) {
		this.spatialResolution = spatialResolution;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	public void setTimeOfLastCalibration(Date timeOfLastCalibration) {
		this.timeOfLastCalibration = timeOfLastCalibration;
	}
	

}
