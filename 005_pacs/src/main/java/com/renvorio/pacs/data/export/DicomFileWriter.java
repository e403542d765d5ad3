package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.export.internal.DefaultFileIDsSource;
import com.renvorio.pacs.data.export.internal.DicomDirCreator;
import com.renvorio.pacs.data.export.internal.DicomDirFileIDSource;
import com.renvorio.pacs.data.export.internal.FileSourceDataSink;
import com.renvorio.pacs.data.export.internal.IDataSink;
import com.renvorio.pacs.data.export.internal.ZipDataSink;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;
import com.renvorio.pacs.data.shared.export.ProcessingProperty;
import com.renvorio.pacs.logging.ALogger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dcm4che3.data.Tag;

/**
 * Writes each ImageObject it gets to a directory, or to a ZIP archive if ZIPPED_OUTPUT is true,
 * and may build a DICOMDIR that is written once in finishProcessing.
 */
public class DicomFileWriter implements IProcessingElement {

	private static final ALogger log = ALogger.getLogger(DicomFileWriter.class);

	/**
	 * The destination File (Directory or ZIP File)
	 */
	public static final String DESTINATION = "DICOM_DIRECTORY";
	public static final String FILE_NAME = "DICOM_FILE_NAME";
	public static final String ZIPPED_OUTPUT = "ZIPPED_OUTPUT";
	public static final String FLAT_STRUCTURE = "FLAT_STRUCTURE";
	/**
	 * If ZIPPED_OUTPUT is set as well, the Files get stored to the ZIP_OUTPUTSTREAM instead of the destination File
	 */
	public static final String ZIP_OUTPUTSTREAM = "ZIP_OUTPUTSTREAM";
	public static final String CREATE_DICOM_DIR = "CREATE_DICOM_DIR";
	public static final String INCLUDE_THUMBNAILS = "INCLUDE_THUMBNAILS";

	/**
	 * the name of a map entry to add to the given properties where all files written are contained are return.
	 * If added to the map, the map is not replaced so the entry can be read directly from the given properties.
	 * If the map is not added in the property, the writer will create an empty map itself and also return it in the properties.
	 */
	public static final String FILE_MAP = "DICOM_FILE_MAP";

	/**
	 * If defined as property, a certain file suffix will be used for new Files in the Target directory, e.g. ".dcm"
	 */
	public static final String FILE_SUFFIX = "FILE_SUFFIX";

	private File destination;
	private boolean createDicomDir;
	private boolean addThumbnails;

	private DicomDirCreator dirCreator = null;

	private IFileIDsSource fileIDSource = null;

	private IDataSink dataTarget = null;

	private boolean zipped = false;

	private boolean flatStructure = false;

	private ZipOutputStream zippedOS = null;

	private String fileSuffix = null;


	@Override
	public void finishProcessing() throws ProcessingException {
		// In ZIP mode the DICOMDIR becomes the last entry, and the stream is closed here even if
		// it came in through ZIP_OUTPUTSTREAM. An IOException is thrown, so a broken archive
		// fails the export.
		if (zipped) {
			// add the DICOMDIR to the Zip
			try {
				if (dirCreator != null) {
					dirCreator.finishDicomDir();
					ZipEntry ze = new ZipEntry("DICOMDIR");
					zippedOS.putNextEntry(ze);
					dirCreator.writeToOutputStream(zippedOS);
					zippedOS.closeEntry();
				}
				zippedOS.close();
			} catch (IOException e) {
				log.error("Error", e);
				throw new ProcessingException("Problem with storing zip output", Messages.getString("export.errorWritingFiles"), e);
			}
		} else {
			try {
				if (dirCreator != null) {
					// In directory mode the DICOMDIR is finished first and then written next to
					// the exported files. A failure here is thrown, as in ZIP mode.
					dirCreator.finishDicomDir();
					try (OutputStream fos = Files.newOutputStream(destination.toPath().resolve("DICOMDIR"))) {
						dirCreator.writeToOutputStream(fos);
					}
				}
			} catch (IOException e) {
				throw new ProcessingException("Problem with storing dicom dir", Messages.getString("export.errorWritingFiles"), e);
			}
		}
	}

	@Override
	public void cleanUp() {
		destination = null;
		dirCreator = null;
		dataTarget = null;
	}

	@Override
	public String getErrorMessage() {
		return null;
	}

	@Override
	public void prepareProcessing(Properties properties, List<? extends Object> objects) throws ProcessingException {

		// The flag values are unboxed with casts, so a value that is not a Boolean throws
		// ClassCastException. Keys that are absent leave the field as it was before.
		if (properties.containsKey(ZIPPED_OUTPUT)) {
			zipped = (boolean) properties.get(ZIPPED_OUTPUT);
		}

		if (properties.containsKey(FLAT_STRUCTURE)) {
			flatStructure = (boolean) properties.get(FLAT_STRUCTURE);
		}

		if (properties.containsKey(ZIP_OUTPUTSTREAM)) {
			zippedOS = (ZipOutputStream) properties.get(ZIP_OUTPUTSTREAM);
		}

		if (properties.containsKey(DESTINATION)) {
			destination = (File) properties.get(DESTINATION);
		}

		// The output is checked before any resource is built. ZIP mode needs a file or a stream,
		// and directory mode needs a directory that already exists.
		if (zipped) {
			if (destination == null && zippedOS == null) {
				throw new IllegalArgumentException("Output is not specified");
			}
			if (destination != null && destination.isDirectory()) {
				throw new ProcessingException("For Zip destination has to be a file",
				Messages.getString("export.errorWritingFiles"));
			}
		} else {
			if (destination == null) {
				throw new IllegalArgumentException("Output directory is not specified");
			}
			if (!destination.isDirectory()) {
				throw new IllegalArgumentException("Not a directory");
			}
		}

		if (properties.containsKey(CREATE_DICOM_DIR)) {
			createDicomDir = (boolean) properties.get(CREATE_DICOM_DIR);
		}
		if (properties.containsKey(INCLUDE_THUMBNAILS)) {
			addThumbnails = (boolean) properties.get(INCLUDE_THUMBNAILS);
		}

		// With a DICOMDIR the file IDs come from the creator, so the stored paths match the
		// entries it records.
		if (createDicomDir) {
			try {
				dirCreator = new DicomDirCreator("1", new DicomDirFileIDSource(flatStructure));
				fileIDSource = dirCreator.getFileIDProvider();
			} catch (IOException e) {
				log.error("Could not create Temp file");
				throw new ProcessingException("Internal problem creating dicom dir", Messages.getString("export.errorWritingFiles"), e);
			}

		} else {
			fileIDSource = new DefaultFileIDsSource();
		}

		if (properties.containsKey(FILE_SUFFIX)) {
			fileSuffix = (String) properties.get(FILE_SUFFIX);
		}


		if (zipped) {
			try {
				// A stream passed in through ZIP_OUTPUTSTREAM takes precedence over DESTINATION.
				// The archive file is created only when no stream was given.
				if (zippedOS == null) {
					zippedOS = new ZipOutputStream(Files.newOutputStream(destination.toPath()));
				}
				dataTarget = new ZipDataSink(zippedOS);
			} catch (IOException e) {
				throw new ProcessingException("Zip output cannot be created", Messages.getString("export.errorWritingFiles"), e);
			}

		} else {

			// A caller's FILE_MAP is used as is, so written files show up in the caller's own map.
			// Otherwise a new map is created and put back into the properties.
			Map<String, File> fileMap = null;
			if (properties.containsKey(FILE_MAP)) {
				fileMap = (Map<String, File>) properties.get(FILE_MAP);
			} else {
				fileMap = new Hashtable<>(200);
			}

			dataTarget = new FileSourceDataSink(destination, fileSuffix, fileMap);
			properties.put(FILE_MAP, fileMap);
		}
	}

	@Override
	public Object process(Object element) {
		if (element instanceof ImageObject) {
			ImageObject image = (ImageObject) element;

			String instanceUID = image.getDataset().getString(Tag.SOPInstanceUID);

			final String[] fileIDs;
			// The object info, if present, takes precedence over the dataset for the file IDs.
			// Frame 0 is always passed, so each instance gets one file.
			if (image.getObjectInfo() != null) {
				fileIDs = fileIDSource.getFileIDs(image.getObjectInfo(), 0);
			} else {
				fileIDs = fileIDSource.getFileIDs(image.getDataset(), 0);
			}

			// The DICOMDIR is updated before the file is written. A DICOMDIR failure only logs a
			// warning and the file is still written.
			if (dirCreator != null) { //write to DicomDir

				try {
					if (addThumbnails) {
					}
					dirCreator.addToDicomDir(image.getObjectInfo(), image.getDataset());
				} catch (IOException e) {
					log.warn("DicomDir Exception", e);
				}
			}

			// The sink keys its streams by SOP Instance UID, so the same UID is used to close the
			// stream after writing.
			OutputStream outputStream = dataTarget.getOutputStream(instanceUID, fileIDs);

			ImageObjectWriter imageObjectWriter = new ImageObjectWriter(image, true);
			imageObjectWriter.writeTo(outputStream);

			dataTarget.closeOutputStream(instanceUID);
		}

		return element;
	}


	@Override
	public ProcessingProperty[] queryProperties() {
		ProcessingProperty[] props = new ProcessingProperty[4];
		props[0] = new ProcessingProperty(DESTINATION, File.class, null);
		props[1] = new ProcessingProperty(FILE_NAME, String.class, null);
		props[2] = new ProcessingProperty(CREATE_DICOM_DIR, Boolean.class, null);
		props[3] = new ProcessingProperty(INCLUDE_THUMBNAILS, Boolean.class, null);
		return props;
	}

	@Override
	public boolean supportsConcurrentProcessing() {
		return true;
	}
}
