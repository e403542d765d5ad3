/*
 * Holds the single DicomDevice of the process and builds a dataset describing that device.
 * getDicomDevice creates the device on its first call from the device configuration's Device and
 * default AE title, and then reuses it. isDeviceCreated reports whether that has happened without
 * triggering creation. getDeviceInfo copies the Device's identification and institution values
 * into DICOM attributes.
 */
package com.renvorio.pacs.data.dicom.device;

import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfiguration;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.logging.ALogger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Device;

public class DicomDeviceFactory {
	/**
	 * Created when the class loads, so the config field below is also read then, before any caller
	 * asks for a device.
	 */
	private final static DicomDeviceFactory instance = new DicomDeviceFactory();
	private DicomDevice dicomDevice;
	
	private DicomDeviceConfiguration config = DicomDeviceConfigurationFactory.getConfiguration();
	
	private DicomDeviceFactory() {
		
	}
	
	public static DicomDeviceFactory getInstance() {
		return instance;
	}

	public boolean isDeviceCreated() {
		return dicomDevice != null;
	}
	
	/**
	 * Lazy creation: the first call fixes which Device and default AE title are used for the rest
	 * of the process.
	 */
	public DicomDevice getDicomDevice() {
		if (dicomDevice == null) {
			Device device = config.getDevice();
			String defaultAET = config.getDefaultAET();
			dicomDevice = new DicomDevice(device, defaultAET);
		}
		return dicomDevice;
	}
			
	/**
	 * Any exception, including one thrown while the device is first created, is logged and turns
	 * into a null return, so callers must handle null.
	 */
	public static Attributes getDeviceInfo() {
        try {
        	Attributes ds = new Attributes();

            DicomDevice dd = DicomDeviceFactory.getInstance().getDicomDevice();
            Device dev = dd.getDevice();

            ds.setString(Tag.Manufacturer, VR.LO, dev.getManufacturer());
            ds.setString(Tag.StationName, VR.SH, dev.getStationName());
            ds.setString(Tag.ManufacturerModelName, VR.LO, dev.getManufacturerModelName());
            ds.setString(Tag.DeviceSerialNumber, VR.LO, dev.getDeviceSerialNumber());
            // Multiple institution names become one newline-joined string; with none, concat
            // returns null for this attribute.
            ds.setString(Tag.InstitutionName, VR.LO, concat(dev.getInstitutionNames(), "\n"));
            ds.setString(Tag.InstitutionAddress, VR.ST, concat(dev.getInstitutionAddresses(), "\n"));
            ds.setString(Tag.InstitutionalDepartmentName, VR.LO, concat(dev.getInstitutionalDepartmentNames(), "\n"));

            return ds;
        } catch (Exception e) {
            ALogger.getLogger(DicomDeviceFactory.class).error("Could not get device", e);
        }
        return null;
    }

    /**
     * Joins the array with the delimiter between items: {"A", "B"} with "\n" gives "A\nB". A null
     * or empty array gives null.
     */
    private static String concat(String[] s, String delim) {
        if (s == null || s.length == 0)
            return null;

        StringBuffer result = new StringBuffer(s[0]);
        for (int i = 1; i < s.length; i++)
            result.append(delim).append(s[i]);

        return result.toString();
    }			
}
