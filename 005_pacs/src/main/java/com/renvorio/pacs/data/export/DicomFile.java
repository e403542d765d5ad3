/*
 * Holds a DICOM file's meta information and dataset, read from disk with bulk data included or
 * passed in directly; a failed read leaves both null.
 */
package com.renvorio.pacs.data.export;

import java.io.File;
import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.io.DicomInputStream;

public class DicomFile {

	public Attributes	dataset;

	public Attributes	fmi;
	
	public final File	file;

	public DicomFile(File f) {
		file = f;
		try (DicomInputStream dis = new DicomInputStream(f)) {
			dis.setIncludeBulkData(DicomInputStream.IncludeBulkData.YES);
			fmi = dis.readFileMetaInformation();
			// Reads the rest of the stream with no stop tag.
			dataset = dis.readDataset(-1, -1);
		} catch (IOException io) {
			dataset = null;
			fmi = null;
		}
	}

	public Attributes getFileMetainformation() {
		return fmi;		
	}

	public Attributes getDataset() {
		return dataset;
	}

	public DicomFile(Attributes fmi, Attributes dataset) {
		this.fmi = fmi;
		this.dataset = dataset;
		// No backing file here, so file stays null.
		this.file = null;
	}

}
