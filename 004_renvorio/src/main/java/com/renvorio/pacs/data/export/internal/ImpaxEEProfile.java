package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.shared.dicom.DicomDirRecordType;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;

/**
 * Builds the DICOMDIR directory records (PS3.3 F.5) of this application from the file meta
 * information and dataset of an instance: which attributes each record level carries.
 */
public class ImpaxEEProfile {

	/**
	 * Every level copies Specific Character Set, so each record can decode its own text values.
	 */
	private static final int[] PATIENT_KEYS = { Tag.SpecificCharacterSet, Tag.PatientName, Tag.PatientID,
			Tag.IssuerOfPatientID, Tag.PatientBirthDate, Tag.PatientSex };

	private static final int[] STUDY_KEYS = { Tag.SpecificCharacterSet, Tag.StudyDate, Tag.StudyTime,
			Tag.AccessionNumber, Tag.ReferringPhysicianName, Tag.StudyDescription, Tag.StudyInstanceUID, Tag.StudyID };

	private static final int[] SERIES_KEYS = { Tag.SpecificCharacterSet, Tag.SeriesDate, Tag.SeriesTime,
			Tag.Modality, Tag.SeriesDescription, Tag.SeriesInstanceUID, Tag.SeriesNumber };

	private static final int[] INSTANCE_KEYS = { Tag.SpecificCharacterSet, Tag.ContentDate, Tag.ContentTime,
			Tag.ImageType, Tag.InstanceNumber, Tag.Rows, Tag.Columns, Tag.NumberOfFrames, Tag.ContentLabel,
			Tag.ContentDescription, Tag.PresentationCreationDate, Tag.PresentationCreationTime,
			Tag.ContentCreatorName, Tag.CompletionFlag, Tag.VerificationFlag, Tag.ConceptNameCodeSequence,
			Tag.DocumentTitle, Tag.MIMETypeOfEncapsulatedDocument };

	public Attributes makePatientDirectoryRecord(Attributes dataset) {
		return makeRecord(DicomDirRecordType.Patient, dataset, PATIENT_KEYS);
	}

	public Attributes makeStudyDirectoryRecord(Attributes dataset) {
		return makeRecord(DicomDirRecordType.Study, dataset, STUDY_KEYS);
	}

	public Attributes makeSeriesDirectoryRecord(Attributes dataset) {
		return makeRecord(DicomDirRecordType.Series, dataset, SERIES_KEYS);
	}

	/**
	 * The record references the file by its file ID components and by the media storage SOP
	 * class and instance UIDs and the transfer syntax of the file.
	 */
	public Attributes makeInstanceDirectoryRecord(Attributes dataset, String[] fileIDs) {
		Attributes rec = makeRecord(recordTypeOf(dataset), dataset, INSTANCE_KEYS);
		rec.setString(Tag.ReferencedFileID, VR.CS, fileIDs);
		// These UIDs come from the file meta information, so the dataset passed in has to include
		// it.
		rec.setString(Tag.ReferencedSOPClassUIDInFile, VR.UI, dataset.getString(Tag.MediaStorageSOPClassUID));
		rec.setString(Tag.ReferencedSOPInstanceUIDInFile, VR.UI, dataset.getString(Tag.MediaStorageSOPInstanceUID));
		String tsuid = dataset.getString(Tag.TransferSyntaxUID, null);
		if (tsuid != null) {
			rec.setString(Tag.ReferencedTransferSyntaxUIDInFile, VR.UI, tsuid);
		}
		return rec;
	}

	private static Attributes makeRecord(DicomDirRecordType type, Attributes dataset, int[] keys) {
		// Only an initial capacity; the record grows as attributes are added.
		Attributes rec = new Attributes(keys.length + 4);
		rec.setString(Tag.DirectoryRecordType, VR.CS, type.dicom());
		// Keys the dataset does not contain are left out of the record.
		rec.addSelected(dataset, keys);
		return rec;
	}

	/**
	 * The record type follows the kind of object: key object, presentation state, structured
	 * report, waveform and encapsulated document each have their own; other objects with pixel
	 * data are images.
	 */
	static DicomDirRecordType recordTypeOf(Attributes dataset) {
		// Media Storage SOP Class UID takes precedence; the dataset's SOP Class UID is the
		// fallback.
		String cuid = dataset.getString(Tag.MediaStorageSOPClassUID, dataset.getString(Tag.SOPClassUID, null));
		String modality = dataset.getString(Tag.Modality, null);
		// Order matters: a key object selection also has a Content Sequence, so it has to be
		// checked before the structured report test.
		if (UID.KeyObjectSelectionDocumentStorage.equals(cuid)) {
			return DicomDirRecordType.KeyObject;
		}
		if ("PR".equals(modality)) { //$NON-NLS-1$
			return DicomDirRecordType.Presentation;
		}
		if ("SR".equals(modality) || dataset.contains(Tag.ContentSequence)) { //$NON-NLS-1$
			return DicomDirRecordType.SRDocument;
		}
		if (dataset.contains(Tag.WaveformSequence)) {
			return DicomDirRecordType.Waveform;
		}
		if (dataset.contains(Tag.EncapsulatedDocument) || dataset.contains(Tag.MIMETypeOfEncapsulatedDocument)) {
			return DicomDirRecordType.EncapsulatedDocument;
		}
		// Either Rows or Pixel Data suffices, so a dataset read without its pixel data still
		// becomes an image.
		if (dataset.contains(Tag.Rows) || dataset.contains(Tag.PixelData)) {
			return DicomDirRecordType.Image;
		}
		// Anything else gets a private record.
		return DicomDirRecordType.Private;
	}
}
