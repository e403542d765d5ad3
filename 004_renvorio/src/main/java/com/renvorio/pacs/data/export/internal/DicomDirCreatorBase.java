/*
 * Builds a DICOMDIR in a temporary file by adding a patient, study, series and instance record
 * chain for each object given. The constructor creates the empty file and opens a writer on it.
 * Callers then add records, commit or roll back, and close the writer. Finally they read the file
 * as a stream or copy it out. File IDs come from the shared provider unless a subclass passes them
 * in directly.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.export.IFileIDProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.media.DicomDirWriter;
import org.dcm4che3.util.StreamUtils;
import org.dcm4che3.util.UIDUtils;

public class DicomDirCreatorBase {

	private static final ImpaxEEProfile appProfile = new ImpaxEEProfile();

	private String fileSetID;

	private File dirFile;

	private DicomDirWriter dicomDirWriter;

	private final IFileIDProvider fileIDProvider;

	public DicomDirCreatorBase(final String fileSetID, final IFileIDProvider fileIDProvider, final File tempDirFile)
			throws IOException {
		this.fileSetID = fileSetID;
		// Whether the file is supplied or created here, it is marked for deletion when the JVM
		// exits.
		this.dirFile = tempDirFile != null ? tempDirFile : File.createTempFile("listtext", "dicomdir");
		this.dirFile.deleteOnExit();
		this.fileIDProvider = fileIDProvider;

		init();
	}

	public String getFileSetID() {
		return fileSetID;
	}

	public IFileIDProvider getFileIDProvider() {
		return fileIDProvider;
	}

	private void init() throws IOException {
		// Each directory gets a freshly generated file-set UID, and the empty file must exist
		// before the writer can open it.
		DicomDirWriter.createEmptyDirectory(dirFile, UIDUtils.createUID(), fileSetID, null, null);
		dicomDirWriter = DicomDirWriter.open(dirFile);
	}

	public synchronized String[] addToDicomDir(final Attributes data) throws IOException {
		return addToDicomDir(data, null);
	}

	public synchronized String[] addToDicomDir(final Attributes metaInfo, final Attributes data) throws IOException {
		// Passes zero as the key-image count. The resulting IDs go into the instance record and
		// are also returned.
		final String[] fileID = fileIDProvider.getFileIDs(metaInfo, 0);
		return addToDicomDir(metaInfo, data, fileID);
	}

	protected synchronized final String[] addToDicomDir(final Attributes metaInfo, final Attributes data,
			final String[] fileID) throws IOException {

		// fill in missing media storage UIDs from the SOP UIDs
		Attributes rec = null;
		// This fills in the UIDs on the caller's metaInfo object itself, so the change is visible
		// to the caller afterwards.
		if (!metaInfo.contains(Tag.MediaStorageSOPClassUID))
			metaInfo.setString(Tag.MediaStorageSOPClassUID, VR.UI, metaInfo.getString(Tag.SOPClassUID));
		if (!metaInfo.contains(Tag.MediaStorageSOPInstanceUID))
			metaInfo.setString(Tag.MediaStorageSOPInstanceUID, VR.UI,
					metaInfo.getString(Tag.SOPInstanceUID));

		rec = appProfile.makePatientDirectoryRecord(metaInfo);
		final Attributes studyDirectoryRecord = appProfile.makeStudyDirectoryRecord(metaInfo);
		final Attributes seriesDirectoryRecord = appProfile.makeSeriesDirectoryRecord(metaInfo);
		final Attributes instanceDirectoryRecord = appProfile.makeInstanceDirectoryRecord(metaInfo, fileID);

		// A non-null data set becomes the single item of the instance record's icon image
		// sequence.
		if (data != null) {
			instanceDirectoryRecord.newSequence(Tag.IconImageSequence, 1).add(data);
		}

		// Parent records are looked up or added from the top down, so objects that share a
		// patient, study or series reuse one record at that level. Only the instance record is
		// always appended.
		final Attributes patDire = dicomDirWriter.findOrAddPatientRecord(rec);
		final Attributes stuDire = dicomDirWriter.findOrAddStudyRecord(patDire, studyDirectoryRecord);
		final Attributes serDire = dicomDirWriter.findOrAddSeriesRecord(stuDire, seriesDirectoryRecord);
		dicomDirWriter.addLowerDirectoryRecord(serDire, instanceDirectoryRecord);
		return fileID;
	}

	public synchronized void commitDicomDir() throws IOException {
		dicomDirWriter.commit();
	}

	public synchronized void rollbackDicomDir() throws IOException {
		dicomDirWriter.rollback();
	}

	public synchronized void finishDicomDir() throws IOException {
		dicomDirWriter.close();
	}

	public long getSize() throws IOException {
		return dirFile.length();
	}

	public InputStream getAsInputStream() throws IOException {
		return Files.newInputStream(dirFile.toPath());
	}

	public void writeToOutputStream(final OutputStream os) throws IOException {
		// Only the input stream is closed here, and the caller's output stream stays open.
		try (InputStream in = Files.newInputStream(dirFile.toPath())) {
			StreamUtils.copy(in, os);
		}
	}
}
