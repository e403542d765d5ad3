/*
 * Holds the printer attributes: status, status info, name, manufacturer, model name, serial
 * number, software versions and last calibration date and time. readFrom fills all nine fields
 * from a dataset, and writeTo writes them all back as optional attributes. Status goes through the
 * PrinterStatus lookup, while status info uses the same ExecutionStatusInfo lookup as the print
 * job's execution status info. The module reports itself as valid and present for any dataset, so
 * it is read and written for any dataset.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.ExecutionStatusInfo;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrinterStatus;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PrinterModule extends AbstractModule {

    private PrinterStatus printerStatus;
    private ExecutionStatusInfo printerStatusInfo;
    private String printerName;
    private String manufacturer;
    private String manufacturerModelName;
    private String deviceSerialNumber;
    /**
     * Multi-valued, so it is read with getStrings and kept as an array rather than a single
     * string.
     */
    private String[] softwareVersions;
    /**
     * Calibration date and time are kept as two separate Date fields, each read and written with
     * its own tag.
     */
    private Date dateOfLastCalibration;
    private Date timeOfLastCalibration;

    public PrinterModule() {
        super(null);
    }

    /**
     * No field is checked, so a module with every field null still counts as valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    /**
     * Claims presence for any dataset, even one without printer attributes.
     */
    @Override
    public boolean containsModule(Attributes ds) {
        return true;
    }

    /**
     * Every field is overwritten, so an attribute missing from the dataset replaces the value held
     * before. Status info is parsed as ExecutionStatusInfo, not as a printer-specific type, so it
     * shares its lookup with PrintJobModule.
     */
    @Override
    public void readFrom(Attributes ds) {
        printerStatus = PrinterStatus.get(getString(ds, Tag.PrinterStatus));
        printerStatusInfo = ExecutionStatusInfo.get(getString(ds, Tag.PrinterStatusInfo));
        printerName = getString(ds, Tag.PrinterName);
        manufacturer = getString(ds, Tag.Manufacturer);
        manufacturerModelName = getString(ds, Tag.ManufacturerModelName);
        deviceSerialNumber = getString(ds, Tag.DeviceSerialNumber);
        softwareVersions = getStrings(ds, Tag.SoftwareVersions);
        dateOfLastCalibration = getDate(ds, Tag.DateOfLastCalibration);
        timeOfLastCalibration = getDate(ds, Tag.TimeOfLastCalibration);
    }

    /**
     * All nine attributes are optional, so a partly filled module writes without mandatory
     * entries. The order follows readFrom, which keeps the two methods easy to compare when a
     * field is added.
     */
    @Override
    public void writeTo(Attributes ds) {
        set(printerStatus, ds, Tag.PrinterStatus, Type.Optional);
        set(printerStatusInfo, ds, Tag.PrinterStatusInfo, Type.Optional);
        set(printerName, ds, Tag.PrinterName, Type.Optional);
        set(manufacturer, ds, Tag.Manufacturer, Type.Optional);
        set(manufacturerModelName, ds, Tag.ManufacturerModelName, Type.Optional);
        set(deviceSerialNumber, ds, Tag.DeviceSerialNumber, Type.Optional);
        set(softwareVersions, ds, Tag.SoftwareVersions, Type.Optional);
        set(dateOfLastCalibration, ds, Tag.DateOfLastCalibration, Type.Optional);
        set(timeOfLastCalibration, ds, Tag.TimeOfLastCalibration, Type.Optional);
    }

    public Date getDateOfLastCalibration() {
        return dateOfLastCalibration;
    }

    public void setDateOfLastCalibration(Date dateOfLastCalibration) {
        this.dateOfLastCalibration = dateOfLastCalibration;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getManufacturerModelName() {
        return manufacturerModelName;
    }

    public void setManufacturerModelName(String manufacturerModelName) {
        this.manufacturerModelName = manufacturerModelName;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public PrinterStatus getPrinterStatus() {
        return printerStatus;
    }

    public void setPrinterStatus(PrinterStatus printerStatus) {
        this.printerStatus = printerStatus;
    }

    public ExecutionStatusInfo getPrinterStatusInfo() {
        return printerStatusInfo;
    }

    public void setPrinterStatusInfo(ExecutionStatusInfo printerStatusInfo) {
        this.printerStatusInfo = printerStatusInfo;
    }

    /**
     * Returns the stored array itself, so changes to its elements show up in the next writeTo.
     */
    public String[] getSoftwareVersions() {
        return softwareVersions;
    }

    public void setSoftwareVersions(String[] softwareVersions) {
        this.softwareVersions = softwareVersions;
    }

    public Date getTimeOfLastCalibration() {
        return timeOfLastCalibration;
    }

    public void setTimeOfLastCalibration(Date timeOfLastCalibration) {
        this.timeOfLastCalibration = timeOfLastCalibration;
    }
}
