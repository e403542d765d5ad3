/*
 * Drives the "Transcode->DicomFile" background task on single-frame images prepared like loaded
 * objects. Each image is a header without pixel data plus one compressed frame held in the data
 * cache. Source images are made with dcmtk tools (dcmcrle for RLE, img2dcm for JPEG) and read back
 * with dcm4che. The results are checked through dcmdump output and a second dcm4che read. export
 * always asks for a DICOMDIR and allows only Implicit VR Little Endian, so every written file must
 * hold decompressed pixels. The tests differ in target, a folder or a ZIP file, and in source
 * compression, and each one is skipped through assumeTrue when the dcmtk tools it needs are not on
 * PATH.
 */
package com.renvorio.pacs.data.export;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.renvorio.pacs.background.IBackgroundProgress;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.export.BackgroundProcessingTask;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Fragments;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.io.DicomOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Export of loaded objects to a folder or a ZIP file with a DICOMDIR, as the viewer's export runs
 * it: the pipeline "Transcode->DicomFile" with only Implicit VR Little Endian allowed. The RLE
 * object is made by dcmtk's dcmcrle, the JPEG one by img2dcm; the written files are read back by dcmtk's dcmdump and by the
 * program's reader.
 */
class DicomExportTest {

	/**
	 * Set on the data set read back from dcmtk's output, because loaded takes the frame's transfer
	 * syntax from the header.
	 */
	private static final String RLE_LOSSLESS = "1.2.840.10008.1.2.5";
	private static final String JPEG_BASELINE = "1.2.840.10008.1.2.4.50";

	/**
	 * 4 × 5 = 20 pixels, small enough that a position in the RGB output can be worked out by hand.
	 */
	private static final int ROWS = 4;
	private static final int COLUMNS = 5;

	@TempDir
	Path dir;

	@BeforeAll
	static void platform() throws Exception {
		PixelTestPlatform.join();
	}

	private static boolean hasTool(String tool) {
		// Looks for an executable file with the tool's name in any PATH entry, using the
		// platform's path separator.
		return Stream.of(System.getenv("PATH").split(File.pathSeparator)).anyMatch(p -> new File(p, tool).canExecute());
	}

	private static String run(String... command) throws Exception {
		// Errors are merged into the output, which is read to the end before waitFor so the
		// process never blocks on a full pipe. A non-zero exit fails the test with the tool's
		// output as message.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor(), out);
		return out;
	}

	private static byte[] pixels() {
		byte[] pixels = new byte[ROWS * COLUMNS];
		for (int i = 0; i < pixels.length; i++) {
			// The first eight bytes are all 17, giving dcmcrle a run of repeats; the rest are i ×
			// 11 cut to a byte, for example 88 at i = 8 and 209 at i = 19.
			pixels[i] = (byte) (i < 8 ? 17 : i * 11);
		}
		return pixels;
	}

	/** A secondary capture image with uncompressed pixels, compressed to RLE Lossless by dcmcrle. */
	private Attributes rleImage(String iuid) throws Exception {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, UID.SecondaryCaptureImageStorage);
		ds.setString(Tag.SOPInstanceUID, VR.UI, iuid);
		ds.setString(Tag.StudyInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.1");
		ds.setString(Tag.SeriesInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.1.1");
		ds.setString(Tag.PatientName, VR.PN, "Doe^Jane");
		ds.setString(Tag.PatientID, VR.LO, "P42");
		ds.setString(Tag.StudyDate, VR.DA, "20240101");
		ds.setString(Tag.StudyID, VR.SH, "1");
		ds.setString(Tag.SeriesNumber, VR.IS, "1");
		ds.setString(Tag.InstanceNumber, VR.IS, "1");
		ds.setString(Tag.Modality, VR.CS, "OT");
		ds.setInt(Tag.Rows, VR.US, ROWS);
		ds.setInt(Tag.Columns, VR.US, COLUMNS);
		ds.setInt(Tag.SamplesPerPixel, VR.US, 1);
		ds.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
		ds.setInt(Tag.BitsAllocated, VR.US, 8);
		ds.setInt(Tag.BitsStored, VR.US, 8);
		ds.setInt(Tag.HighBit, VR.US, 7);
		ds.setInt(Tag.PixelRepresentation, VR.US, 0);
		ds.setBytes(Tag.PixelData, VR.OB, pixels());
		File plain = dir.resolve(iuid + ".plain").toFile();
		try (DicomOutputStream out = new DicomOutputStream(plain)) {
			// Written as a DICOM file with meta information in Explicit VR Little Endian, so
			// dcmcrle gets a complete file as input.
			out.writeDataset(ds.createFileMetaInformation(UID.ExplicitVRLittleEndian), ds);
		}
		File rle = dir.resolve(iuid + ".rle").toFile();
		run("dcmcrle", plain.getPath(), rle.getPath());
		try (DicomInputStream in = new DicomInputStream(rle)) {
			// Reading the meta information first moves the stream to the data set; the meta
			// information itself is dropped here.
			in.readFileMetaInformation();
			// Lengths of -1 read the whole data set with no stop tag.
			Attributes read = in.readDataset(-1, -1);
			// The transfer syntax is copied into the data set because loaded reads it from the
			// header, not from file meta information.
			read.setString(Tag.TransferSyntaxUID, VR.UI, RLE_LOSSLESS);
			return read;
		}
	}

	/** A colour JPEG written by the test, made a JPEG Baseline secondary capture by img2dcm. */
	private Attributes jpegImage() throws Exception {
		BufferedImage image = new BufferedImage(COLUMNS, ROWS, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < ROWS * COLUMNS; i++) {
			// Fills row by row: i % COLUMNS is the column and i / COLUMNS the row, so i = 7 is
			// column 2, row 1. The colour has red 0xC8, green 0x3C and blue 0x14, the values
			// checked after export.
			image.setRGB(i % COLUMNS, i / COLUMNS, 0xC83C14);
		}
		File jpeg = dir.resolve("colour.jpg").toFile();
		// ImageIO.write returns false when it has no writer for the format, and asserting on it
		// stops the test there.
		assertTrue(ImageIO.write(image, "jpeg", jpeg));
		File dcm = dir.resolve("colour.dcm").toFile();
		run("img2dcm", jpeg.getPath(), dcm.getPath());
		try (DicomInputStream in = new DicomInputStream(dcm)) {
			in.readFileMetaInformation();
			Attributes read = in.readDataset(-1, -1);
			read.setString(Tag.TransferSyntaxUID, VR.UI, JPEG_BASELINE);
			return read;
		}
	}

	/** The object as the loader hands it to the export: header, then each frame from the cache. */
	private static ImageObject loaded(Attributes file) {
		// The header is a copy, so removing pixel data from it leaves the source attributes intact
		// for the fragment lookup below.
		Attributes header = new Attributes(file);
		header.remove(Tag.PixelData);
		// The pixel data is encapsulated: fragment 0 is the offset table and fragment 1 the frame.
		// Taking only fragment 1 requires the single frame to fit in one fragment.
		Fragments fragments = (Fragments) file.getValue(Tag.PixelData);
		ImageObject image = new ImageObject();
		image.setDataset(header);
		image.setNumberOfFrames(1);
		// The cache key combines the study UID with the instance UID plus "F0"; the same cacheID
		// is given to the frame below, so the export reads the bytes stored here.
		CacheID cacheID = DataCacheProviderFactory.getCache().createID(header.getString(Tag.StudyInstanceUID),
				header.getString(Tag.SOPInstanceUID) + "F0", 0);
		DataCacheProviderFactory.getCache().addPersistentObject(new ByteArrayContainer((byte[]) fragments.get(1)),
				ByteArrayContainer.class, cacheID);
		// The frame's transfer syntax comes from the header, which rleImage or jpegImage set to
		// the source's compressed syntax.
		image.setFrame(new CachedPixelDataInfo(header.getString(Tag.TransferSyntaxUID), cacheID, header), 0);
		image.finished();
		return image;
	}

	/**
	 * Adds the DICOMDIR and transfer-syntax options to the caller's Properties, then runs the task
	 * synchronously and returns its success flag.
	 */
	private static boolean export(List<ImageObject> images, Properties options) {
		BackgroundProcessingTask process = new BackgroundProcessingTask("Transcode->DicomFile");
		options.put("CREATE_DICOM_DIR", true);
		options.put("ALLOWED_TRANSFER_SYNTAXES", Collections.singleton(UID.ImplicitVRLittleEndian));
		IBackgroundTask task = process.createTask(images, options, null);
		// The task gets a progress sink that ignores every update.
		task.take(new IBackgroundProgress() {
			@Override
			public void progress(double fraction, String currentWorkingOn) {
			}

			@Override
			public void progress(double fraction) {
			}
		});
		return task.execute();
	}

	/**
	 * Returns the data set and passes the file meta information back through fmi[0], so callers
	 * can check the written transfer syntax as well.
	 */
	private static Attributes readDataset(File file, Attributes[] fmi) throws IOException {
		try (DicomInputStream in = new DicomInputStream(file)) {
			fmi[0] = in.readFileMetaInformation();
			return in.readDataset(-1, -1);
		}
	}

	@Test
	void exportsDecompressedFilesWithDicomDirToFolder() throws Exception {
		assumeTrue(hasTool("dcmcrle") && hasTool("dcmdump"), "dcmtk is not installed");
		Path target = Files.createDirectory(dir.resolve("export"));
		Properties options = new Properties();
		// Names the folder the export writes into.
		options.put("DICOM_DIRECTORY", target.toFile());

		assertTrue(export(List.of(loaded(rleImage("1.2.826.0.1.3680043.2.1125.1.1.1"))), options));

		String dicomdir = run("dcmdump", target.resolve("DICOMDIR").toString());
		assertTrue(dicomdir.contains("1.2.826.0.1.3680043.2.1125.1.1.1"), dicomdir);
		assertTrue(dicomdir.contains("(0004,1430) CS [IMAGE]"), dicomdir);
		List<Path> files;
		try (Stream<Path> walk = Files.walk(target)) {
			// The walk also visits target and any subfolders; keeping regular files other than
			// DICOMDIR leaves only written images.
			files = walk.filter(Files::isRegularFile).filter(p -> !p.endsWith("DICOMDIR")).collect(Collectors.toList());
		}
		assertEquals(1, files.size());
		// the file ID recorded in the DICOMDIR names the written file
		String fileID = String.join("\\", target.relativize(files.get(0)).toString().split("/"));
		assertTrue(dicomdir.contains("[" + fileID + "]"), fileID + "\n" + dicomdir);

		String image = run("dcmdump", files.get(0).toString());
		// dcmdump's label for Implicit VR Little Endian, so the file really was transcoded.
		assertTrue(image.contains("(0002,0010) UI =LittleEndianImplicit"), image);
		Attributes[] fmi = new Attributes[1];
		Attributes written = readDataset(files.get(0).toFile(), fmi);
		assertEquals(UID.ImplicitVRLittleEndian, fmi[0].getString(Tag.TransferSyntaxUID));
		// The written pixels equal the original 20 bytes, so RLE decompression lost nothing.
		assertArrayEquals(pixels(), written.getBytes(Tag.PixelData));
		assertEquals("Doe^Jane", written.getString(Tag.PatientName));
	}

	@Test
	void exportsToZipWithDicomDirAsLastEntry() throws Exception {
		assumeTrue(hasTool("dcmcrle") && hasTool("dcmdump"), "dcmtk is not installed");
		File zip = dir.resolve("export.zip").toFile();
		Properties options = new Properties();
		// With ZIPPED_OUTPUT set, the same DICOM_DIRECTORY key names the ZIP file instead of a
		// folder.
		options.put("DICOM_DIRECTORY", zip);
		options.put("ZIPPED_OUTPUT", true);

		assertTrue(export(List.of(loaded(rleImage("1.2.826.0.1.3680043.2.1125.1.1.2"))), options));

		List<String> names = new ArrayList<>();
		File dicomdir = dir.resolve("DICOMDIR.fromzip").toFile();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				names.add(e.getName());
				if (e.getName().equals("DICOMDIR")) {
					// The DICOMDIR entry is copied to a file so dcmdump can read it.
					Files.write(dicomdir.toPath(), in.readAllBytes());
				}
			}
		}
		// One image plus the DICOMDIR, and the DICOMDIR must be the second and last entry.
		assertEquals(2, names.size(), names.toString());
		assertEquals("DICOMDIR", names.get(1));
		String dump = run("dcmdump", dicomdir.getPath());
		assertTrue(dump.contains("1.2.826.0.1.3680043.2.1125.1.1.2"), dump);
	}

	@Test
	void exportsColourJpegAsUncompressedRgb() throws Exception {
		assumeTrue(hasTool("img2dcm") && hasTool("dcmdump"), "dcmtk is not installed");
		Path target = Files.createDirectory(dir.resolve("jpeg"));
		Properties options = new Properties();
		options.put("DICOM_DIRECTORY", target.toFile());

		assertTrue(export(List.of(loaded(jpegImage())), options));

		File written;
		try (Stream<Path> walk = Files.walk(target)) {
			written = walk.filter(Files::isRegularFile).filter(p -> !p.endsWith("DICOMDIR")).findFirst().get().toFile();
		}
		String dump = run("dcmdump", written.getPath());
		// The written file declares RGB photometric interpretation.
		assertTrue(dump.contains("(0028,0004) CS [RGB]"), dump);
		Attributes[] fmi = new Attributes[1];
		byte[] rgb = readDataset(written, fmi).getBytes(Tag.PixelData);
		// Three samples per pixel: 3 × 4 × 5 = 60 bytes.
		assertEquals(3 * ROWS * COLUMNS, rgb.length);
		// middle = 3 × (20 / 2) = 30, the first of the three bytes of pixel 10 when samples are
		// interleaved per pixel.
		int middle = 3 * (ROWS * COLUMNS / 2);
		// JPEG Baseline is lossy, so each component may differ from the written colour by up to 4.
		assertTrue(Math.abs((rgb[middle] & 0xFF) - 0xC8) <= 4, String.valueOf(rgb[middle] & 0xFF));
		assertTrue(Math.abs((rgb[middle + 1] & 0xFF) - 0x3C) <= 4, String.valueOf(rgb[middle + 1] & 0xFF));
		assertTrue(Math.abs((rgb[middle + 2] & 0xFF) - 0x14) <= 4, String.valueOf(rgb[middle + 2] & 0xFF));
	}
}
