/*
 * Holds the print job attributes: execution status and status info, creation date and time,
 * priority, printer name and originator. readFrom fills every field from a dataset, and writeTo
 * puts them all back as optional attributes. The enumerated values go through their type's get
 * lookup on the read string, and are handed back to set as those types on write. The module
 * reports itself as valid and present for any dataset, so callers always read and write it.
 */
package com.renvorio.pacs.listtext.dicomobject.module.print;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.type.print.ExecutionStatus;
import com.renvorio.pacs.listtext.dicomobject.type.print.ExecutionStatusInfo;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrintPriority;

import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PrintJobModule extends AbstractModule {
	
	private ExecutionStatus executionStatus;
	private ExecutionStatusInfo executionStatusInfo;
	private Date creationDate;
	private Date creationTime;
	private PrintPriority printPriority;
	
	private String printerName;
	private String originatorAET;
	
	public PrintJobModule() {
		super(null);
	}
	
	/**
	 * No field is checked, so an empty or partly filled job still counts as valid.
	 */
	@Override
	public boolean isValid() {
		return true;
	}
	
	/**
	 * Claims presence for any dataset, even one without print job attributes.
	 */
	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}
	
	/**
	 * Every field is overwritten, so a value absent from the dataset replaces whatever was held
	 * before. Creation date and creation time are read by the same getDate call into two separate
	 * fields.
	 */
	@Override
	public void readFrom(Attributes ds) {
		executionStatus 	= ExecutionStatus.get(getString(ds, Tag.ExecutionStatus));
		executionStatusInfo = ExecutionStatusInfo.get(getString(ds, Tag.ExecutionStatusInfo));
		creationDate 		= getDate(ds, Tag.CreationDate);
		creationTime 		= getDate(ds, Tag.CreationTime);
		printPriority 		= PrintPriority.get(getString(ds, Tag.PrintPriority));
		printerName 		= getString(ds, Tag.PrinterName);
		originatorAET 		= getString(ds, Tag.Originator);
	}
	
	/**
	 * All seven attributes are optional, so writing a module with unset fields adds no mandatory
	 * entries.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(executionStatus			, ds, Tag.ExecutionStatus		, Type.Optional);
		set(executionStatusInfo		, ds, Tag.ExecutionStatusInfo	, Type.Optional);
		set(creationDate			, ds, Tag.CreationDate			, Type.Optional);
		set(creationTime			, ds, Tag.CreationTime			, Type.Optional);
		set(printPriority			, ds, Tag.PrintPriority			, Type.Optional);
		set(printerName				, ds, Tag.PrinterName			, Type.Optional);
		set(originatorAET			, ds, Tag.Originator			, Type.Optional);
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public ExecutionStatus getExecutionStatus() {
		return executionStatus;
	}

	public void setExecutionStatus(ExecutionStatus executionStatus) {
		this.executionStatus = executionStatus;
	}

	public ExecutionStatusInfo getExecutionStatusInfo() {
		return executionStatusInfo;
	}

	public void setExecutionStatusInfo(ExecutionStatusInfo executionStatusInfo) {
		this.executionStatusInfo = executionStatusInfo;
	}

	public String getOriginatorAET() {
		return originatorAET;
	}

	public void setOriginatorAET(String originatorAET) {
		this.originatorAET = originatorAET;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public PrintPriority getPrintPriority() {
		return printPriority;
	}

	public void setPrintPriority(PrintPriority printPriority) {
		this.printPriority = printPriority;
	}
}
