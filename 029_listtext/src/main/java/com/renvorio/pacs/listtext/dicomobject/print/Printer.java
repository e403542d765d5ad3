/*
 * Exposes a printer's identity, calibration and status through a printer module, alongside the SOP
 * common module. Every accessor is a getter, so values can only enter through the constructor's
 * dataset or from outside this class.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.ExecutionStatusInfo;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrinterStatus;

import java.util.Date;

import org.dcm4che3.data.Attributes;

public class Printer extends NormalizedInformationObject
{

	public Printer()
	{
		this( null );
	}

	public Printer( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, PrinterModule.class }, ds );
	}

	private PrinterModule	prn;

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		prn = getModule( PrinterModule.class );
	}

	/**
	 * Calibration date and calibration time are returned as two separate Date values, each read
	 * from the printer module.
	 */
	public Date getDateOfLastCalibration()
	{
		return prn.getDateOfLastCalibration();
	}

	public String getDeviceSerialNumber()
	{
		return prn.getDeviceSerialNumber();
	}

	public String getManufacturer()
	{
		return prn.getManufacturer();
	}

	public String getManufacturerModelName()
	{
		return prn.getManufacturerModelName();
	}

	public String getPrinterName()
	{
		return prn.getPrinterName();
	}

	public PrinterStatus getPrinterStatus()
	{
		return prn.getPrinterStatus();
	}

	public ExecutionStatusInfo getPrinterStatusInfo()
	{
		return prn.getPrinterStatusInfo();
	}

	public String[] getSoftwareVersions()
	{
		return prn.getSoftwareVersions();
	}

	public Date getTimeOfLastCalibration()
	{
		return prn.getTimeOfLastCalibration();
	}
}
