/*
 * Models a DICOM structured report as a composite object whose SR series, general and content
 * modules are cached by init. When init is asked to initialize, it sets modality SR and stamps the
 * content date and time from one Date. Reads and writes of document content and relationship are
 * passed straight to the content module. The static factories build a report from a raw dataset,
 * or from an existing information object under one of three fixed SOP class UIDs. They return null
 * when the factory throws DicomInformationObjectException.
 */
package com.renvorio.pacs.listtext.dicomobject.iod.sr;

import com.renvorio.pacs.listtext.dicomobject.CompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObject;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectException;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactory;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentContentModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentGeneralModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentSeriesModule;
import com.renvorio.pacs.listtext.dicomobject.sr.content.ContentTemplate;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentContent;
import com.renvorio.pacs.listtext.dicomobject.sr.content.DocumentRelationship;
import com.renvorio.pacs.logging.ALogger;

import java.util.Date;

import org.dcm4che3.data.Attributes;

/**
 * DICOM structured report (SR). 
 */
public class StructuredReportInformationObject extends CompositeInformationObject{
	private static final ALogger LOG=ALogger.getLogger(StructuredReportInformationObject.class);
	/**
	 * These module fields stay null until init runs, and every accessor and delegate below reads
	 * them without a null check.
	 */
	private SRDocumentSeriesModule series;
	private SRDocumentGeneralModule general;
	private SRDocumentContentModule content;

	@Override
	public void init(boolean initialize) {
		super.init(initialize);
		series=getModule(SRDocumentSeriesModule.class);
		general=getModule(SRDocumentGeneralModule.class);
		content=getModule(SRDocumentContentModule.class);
		// Only an initializing call sets defaults, so init(false) does not overwrite the modality
		// or the content timestamps.
		if(initialize){
			  series.setModality("SR");
              Date now = new Date();
              general.setContentDate(now);
              general.setContentTime(now);
		}
	}
	
	public DocumentContent getDocumentContent() {
		return content.getDocumentContent();
	}
	
	public DocumentRelationship getDocumentRelationship() {
		return content.getDocumentRelationship();
	}
	
	public void setDocumentContent(DocumentContent documentContent) {
		content.setDocumentContent(documentContent);
	}
	
	public void setDocumentRelationship(DocumentRelationship documentRelationship) {
		content.setDocumentRelationship(documentRelationship);
	}
	
	public SRDocumentGeneralModule getGeneral() {
		return general;
	}
	
	public SRDocumentSeriesModule getSeries() {
		return series;
	}
	
	public SRDocumentContentModule getContent() {
		return content;
	}
	
	/**
	 * Requires the root document content to be a ContainerContent. Another kind throws
	 * ClassCastException, and a null root throws NullPointerException before the template is read.
	 */
	public ContentTemplate getContentTemplate(){
		return ((DocumentContent.ContainerContent)content.getDocumentContent()).getContentTemplate();
	}

	public static StructuredReportInformationObject createInstance(
			Attributes sourceObject) {
		try {
			// The factory chooses the concrete class from the dataset, so the cast fails with
			// ClassCastException when it builds another type. Only the factory's own exception
			// becomes null.
			return (StructuredReportInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject(sourceObject);
		} catch (DicomInformationObjectException e) {
			LOG.error("Error creating instance", e);
			return null;
		}
	}
	
	/**
	 * The basic text, enhanced and comprehensive variants differ only in the SOP class UID they
	 * pass to the factory. Each one also hands sourceObject on to the factory.
	 */
	public static StructuredReportInformationObject createBasicTextSR(
			DicomInformationObject sourceObject) {
		try {
			return (StructuredReportInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject("1.2.840.10008.5.1.4.1.1.88.11", sourceObject);
		} catch (DicomInformationObjectException e) {
			LOG.error("Error creating instance", e);
			return null;
		}
	}
	
	public static StructuredReportInformationObject createEnhancedSR(
			DicomInformationObject sourceObject) {
		try {
			return (StructuredReportInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject("1.2.840.10008.5.1.4.1.1.88.22", sourceObject);
		} catch (DicomInformationObjectException e) {
			LOG.error("Error creating instance", e);
			return null;
		}
	}
	
	public static StructuredReportInformationObject createComprehensiveSR(
			DicomInformationObject sourceObject) {
		try {
			return (StructuredReportInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject("1.2.840.10008.5.1.4.1.1.88.33", sourceObject);
		} catch (DicomInformationObjectException e) {
			LOG.error("Error creating instance", e);
			return null;
		}
	}
}
