/*
 * Exposes a print job's status, priority, originator and creation moment as a normalized object of
 * SOP common and print job modules. Every accessor here is a getter, so values can only enter
 * through the constructor's dataset or from outside this class. Unlike the film objects, no SOP
 * Class UID is fixed here.
 */
package com.renvorio.pacs.listtext.dicomobject.print;

import com.renvorio.pacs.listtext.dicomobject.NormalizedInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrintJobModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.ExecutionStatus;
import com.renvorio.pacs.listtext.dicomobject.type.print.ExecutionStatusInfo;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrintPriority;

import java.util.Date;

import org.dcm4che3.data.Attributes;

public class PrintJob extends NormalizedInformationObject
{

	public PrintJob()
	{
		this( null );
	}

	public PrintJob( Attributes ds )
	{
		super( new Class[] { SOPCommonModule.class, PrintJobModule.class }, ds );
	}

	private PrintJobModule	prj;

	@Override
	protected void init( boolean initialize )
	{
		super.init( initialize );
		prj = getModule( PrintJobModule.class );
	}

	public Date getCreationDate()
	{
		return prj.getCreationDate();
	}

	/**
	 * Creation time comes back as its own Date, separate from the value of getCreationDate.
	 */
	public Date getCreationTime()
	{
		return prj.getCreationTime();
	}

	public ExecutionStatus getExecutionStatus()
	{
		return prj.getExecutionStatus();
	}

	public ExecutionStatusInfo getExecutionStatusInfo()
	{
		return prj.getExecutionStatusInfo();
	}

	public String getOriginatorAET()
	{
		return prj.getOriginatorAET();
	}

	public String getPrinterName()
	{
		return prj.getPrinterName();
	}

	public PrintPriority getPrintPriority()
	{
		return prj.getPrintPriority();
	}
}
