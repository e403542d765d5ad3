/*
 * Wraps a composite DICOM object built by the shared factory and exposes its key object document,
 * series and SR content modules. init runs the superclass setup, then caches those three modules
 * in fields. When asked to initialize, it also stamps modality KO and a content date and time. The
 * static createInstance methods build an instance from a raw dataset, from an existing information
 * object, or empty, and return null when the factory reports failure.
 */
package com.renvorio.pacs.listtext.dicomobject.iod.sr;

import com.renvorio.pacs.listtext.dicomobject.CompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObject;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectException;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactory;
import com.renvorio.pacs.listtext.dicomobject.IModuleContainer;
import com.renvorio.pacs.listtext.dicomobject.module.ko.KeyObjectDocumentModule;
import com.renvorio.pacs.listtext.dicomobject.module.ko.KeyObjectDocumentSeriesModule;
import com.renvorio.pacs.listtext.dicomobject.module.sr.SRDocumentContentModule;
import com.renvorio.pacs.logging.ALogger;

import java.util.Date;

import org.dcm4che3.data.Attributes;

public class KeyObjectSelectionDocumentInformationObject extends CompositeInformationObject {
	private static final ALogger LOG=ALogger.getLogger(KeyObjectSelectionDocumentInformationObject.class);

	private KeyObjectDocumentSeriesModule series;
	private KeyObjectDocumentModule document;
	private SRDocumentContentModule content;

	@Override
	public void init(boolean initialize) {
		super.init(initialize);
		series=getModule(KeyObjectDocumentSeriesModule.class);
		document=getModule(KeyObjectDocumentModule.class);
		content=getModule(SRDocumentContentModule.class);
		// Defaults are written only when initializing, so init(false) does not overwrite what the
		// modules hold. Date and time come from the same Date, so they describe one instant.
		if (initialize) {
			series.setModality("KO");
            Date now = new Date();
            document.setContentDate(now);
            document.setContentTime(now);
		}
	}

	public SRDocumentContentModule getSRDocumentContent() {
		return content;
	}
	
	public KeyObjectDocumentModule getKeyObjectDocument() {
		return document;
	}
	
	public KeyObjectDocumentSeriesModule getKeyObjectDocumentSeries() {
		return series;
	}

	public static KeyObjectSelectionDocumentInformationObject createInstance(
			Attributes sourceObject) {
		try {
			// The factory picks the class from the dataset itself. The cast throws
			// ClassCastException if it builds another type, because only
			// DicomInformationObjectException is caught and turned into null.
			return (KeyObjectSelectionDocumentInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject(sourceObject);
		} catch (DicomInformationObjectException e) {
			LOG.error("Key object creation failed", e);
			return null;
		}
	}

	public static KeyObjectSelectionDocumentInformationObject createInstance(
			DicomInformationObject sourceObject) {
		try {
			return (KeyObjectSelectionDocumentInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject("1.2.840.10008.5.1.4.1.1.88.59", sourceObject);
		} catch (DicomInformationObjectException e) {
			LOG.error("Key object creation failed", e);
			return null;
		}
	}

	public static KeyObjectSelectionDocumentInformationObject createInstance() {
		try {
			// The cast on null selects the factory overload that takes an IModuleContainer.
			return (KeyObjectSelectionDocumentInformationObject) DicomInformationObjectFactory.getInstance().createDicomInformationObject("1.2.840.10008.5.1.4.1.1.88.59", (IModuleContainer)null);
		} catch (DicomInformationObjectException e) {
			LOG.error("Key object creation failed", e);
			return null;
		}
	}
	
}
