/*
 * Turns each incoming dcm4che Attributes dataset into an ImageObject by running a
 * DatasetDicomDataReader whose callbacks go to an ImageObjectDicomDataListener, then rejects the
 * element if that listener marked the object failed. prepareProcessing shares one UIDMap through
 * the "UID_MAP" property and registers the SOP class of every given Attributes object in it. The
 * lifecycle methods do nothing, and process keeps no state on the instance between elements, which
 * is why concurrent processing is reported as supported.
 */
package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.data.DatasetDicomDataReader;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;

import java.util.List;
import java.util.Properties;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class DicomProcessor implements IProcessingElement {

	@Override
	public void cleanUp() {
		//nothing
	}

	@Override
	public void finishProcessing() {
		//nothing
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> objects) {
		// An existing map is reused, so elements prepared with the same properties add to and read
		// from one map.
		UIDMap map = (UIDMap) properties.get("UID_MAP");
		if (map == null) {
			map = new UIDMap();
			properties.put("UID_MAP", map);
		}
		//if objects are given, retrieve the transfer syntaxes:
		if (objects != null) {
			for (Object el : objects) {
				if (el instanceof Attributes) {
					Attributes dcm = (Attributes) el;
					String transferUID = dcm.getString(Tag.TransferSyntaxUID);
					// The pair is registered only when the dataset names a transfer syntax;
					// otherwise just the SOP class UID is added.
					if (transferUID != null) {
						map.addTransferSyntaxUID(dcm.getString(Tag.SOPClassUID), transferUID);
					} else {
						map.addClassUID(dcm.getString(Tag.SOPClassUID));
					}
				}
			}
		}
	}

	@Override
	public Object process(Object element) throws ProcessingException {
		if (!(element instanceof Attributes)) {
			throw new IllegalArgumentException("Wrong input type");
		}

		Attributes dcm = (Attributes) element;

		ImageObject imageObject = new ImageObject();

		DatasetDicomDataReader dicomDataReader = new DatasetDicomDataReader(dcm, new ImageObjectDicomDataListener(imageObject));
		// run() is called directly on this thread, so every listener callback has reached
		// imageObject before the failure check below.
		dicomDataReader.run();

		// The listener's error callbacks set this flag.
		if (imageObject.isFailed()) {
			throw new ProcessingException("Error retrieving object " + dcm.getString(Tag.SOPInstanceUID),
					ProcessingExceptionMessageFactory.getProcessingExceptionMessage("export.errorLoadingData", dcm, null));
		}

		return imageObject;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		return true;
	}

	@Override
	public ProcessingProperty[] queryProperties() {
		// No configurable properties are offered.
		return null;
	}
}
